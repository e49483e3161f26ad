// The app update's shared state: the installer's confirmation intent and the stream of update events.
package unnamed;

import android.content.Intent;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/**
 * UpdateReceiver keeps the confirmation intent here and posts events with tryEmit; the activity's
 * DependencyContainer collects them and launches the intent. An event nobody collects is dropped,
 * the intent stays until an activity takes it.
 */
public final class UpdateState {
    public static volatile Intent pendingConfirmation;

    public static final MutableSharedFlow<UpdateEvent> events =
            SharedFlowKt.MutableSharedFlow(0, 16, BufferOverflow.DROP_OLDEST);

    private UpdateState() {
    }
}
