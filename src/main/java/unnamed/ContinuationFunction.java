/*
 * Two-argument function shape for suspend lambdas: it takes a scope and a continuation and returns
 * a result.
 */
package unnamed;

public interface ContinuationFunction extends kotlin.jvm.functions.Function2<Object, Object, Object> {
    Object invoke(Object coroutineScope, Object obj);
}
