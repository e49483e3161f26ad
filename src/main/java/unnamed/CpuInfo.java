/*
 * Processor count is read once when the class initializes and is never refreshed.
 */
package unnamed;

public abstract class CpuInfo {

    public static final int processorCount = Runtime.getRuntime().availableProcessors();
}
