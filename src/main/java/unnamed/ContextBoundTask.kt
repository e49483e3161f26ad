/*
 * Applies params to owner, either by running ParamsBlock on the dispatcher tied to owner's context
 * (strategy 0) or directly through ContextOwner.applyParams.
 */
package unnamed

import kotlinx.coroutines.withContext

class ContextBoundTask(
    val owner: ContextOwner,
    val params: List<String>,
    val strategy: Int
) {
    suspend fun run(): Any? {
        return if (strategy == 0) {
            val dispatcher = ContextDispatchers.forContext(owner.context)
            withContext(dispatcher, ParamsBlock(params))
        } else {
            ContextOwner.applyParams(owner, params)
        }
    }
}
