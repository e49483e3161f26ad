package unnamed

/**
 * Runs the pending sync handlers once under a lock, then reports the latest value
 * together with its hash and the current version.
 */
internal fun syncTask(runner: TaskRunner, files: AppFiles): suspend () -> SyncSnapshot = {
    val lock = SyncLock()
    val finished = BooleanBox()
    val latest = ValueBox()
    latest.value = runner.loadSnapshot(true).value
    val scope = SyncScope(lock, finished, latest, runner)
    val pending = files.handlers
    if (pending != null) {
        for (handler in pending) {
            handler.handle(scope)
        }
    }
    files.handlers = null
    lock.lock()
    try {
        // Set under the lock shared with the handlers through the scope, so they see the finished
        // flag change only while holding that lock.
        finished.value = true
    } finally {
        lock.unlock(null)
    }
    val value = latest.value
    SyncSnapshot(value, value?.hashCode() ?: 0, runner.versionSource().current())
}
