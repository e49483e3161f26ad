/*
 * Makes one attempt and, on any throwable, pairs the error with the owner counter's next value.
 */
package unnamed

suspend fun retryOutcome(owner: RetryOwner): RetryResult {
    val outcome = try {
        owner.attempt(true)
    } catch (error: Throwable) {
        val count = owner.counter()
        RetryFailure(error, count.next().toInt())
    }

    return RetryResult(outcome, true)
}
