/*
 * Kotlin function type that maps one Object to another through apply.
 */
package unnamed;

public interface Transformer extends kotlin.Function {
    Object apply(Object obj);
}
