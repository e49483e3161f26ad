/*
 * Single-method callback taking one value plus a Kotlin continuation and returning an Object, the
 * shape used by suspending calls.
 */
package unnamed;

public interface SuspendAction {
    Object invoke(Object obj, kotlin.coroutines.Continuation baseContinuation);
}
