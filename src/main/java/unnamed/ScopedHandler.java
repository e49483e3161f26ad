/*
 * Message handler that forwards a host call onto the main dispatcher. Based on kind, it runs
 * either a task with no arguments or one that takes a name and a timestamp unpacked from the
 * message.
 */
package unnamed;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ScopedHandler implements MessageHandler {
    public final int kind;
    public final HostApi scope;

    @Override
    public final void invoke(Object obj, PluginBridge bridge) {
        int i = this.kind;
        HostApi api = this.scope;
        switch (i) {
            case 0: {
                // Kind 0 ignores obj, and each call launches into a new main-dispatcher scope that
                // is not kept.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HostCallTask(api, bridge));
                return;
            }
            default: {
                // Arguments arrive as [name, timestamp].
                obj.getClass();
                List list = (List) obj;
                Object first = list.get(0);
                first.getClass();
                String str = (String) first;
                Object second = list.get(1);
                second.getClass();
                long longValue = (Long) second;
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HostCallWithArgsTask(api, str, longValue, bridge));
                return;
            }
        }
    }

    public ScopedHandler(HostApi api, int i) {
        this.kind = i;
        this.scope = api;
    }
}
