// The coroutine body DeviceStateMonitor launches for a changed state: sends the snapshot to Dart.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SnapshotSendBlock implements Function2<CoroutineScope, Continuation<? super kotlin.Unit>, Object> {
    public final DeviceStateMonitor owner;
    public final Snapshot snapshot;

    public SnapshotSendBlock(DeviceStateMonitor owner, Snapshot snapshot) {
        this.owner = owner;
        this.snapshot = snapshot;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super kotlin.Unit> continuation) {
        // send is called in the compiled form of a suspend call: the continuation goes last. The
        // Object it returns is either the result or the suspended marker, and the coroutine
        // machinery resumes on either.
        return this.owner.messenger.send(this.snapshot, continuation);
    }
}
