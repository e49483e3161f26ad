package unnamed;

import java.util.List;

/**
 * Kind 0 launches a task with no arguments. Any other kind expects a list argument.
 */
public final class ScopedHandler implements MessageHandler {
    public final int kind;
    public final HostApi scope;

    @Override
    public final void invoke(Object obj, PluginBridge bridge) {
        int i = this.kind;
        HostApi api = this.scope;
        switch (i) {
            case 0: {
                SchedulerDispatcher defaultDispatcher = DispatcherRegistry.defaultDispatcher;
                // The task is launched on the main dispatcher, and the handler returns without
                // waiting for it.
                KotlinUtils.launch(KotlinUtils.createScope(MainDispatcherHolder.dispatcher), null, new HostCallTask(api, bridge, null, 0), 3);
                return;
            }
            default: {
                // Arguments arrive as [name, timestamp].
                obj.getClass();
                List list = (List) obj;
                // A short list, a null entry or a wrong type throws before anything is launched.
                Object first = list.get(0);
                first.getClass();
                String str = (String) first;
                Object second = list.get(1);
                second.getClass();
                long longValue = (Long) second;
                SchedulerDispatcher defaultDispatcher = DispatcherRegistry.defaultDispatcher;
                KotlinUtils.launch(KotlinUtils.createScope(MainDispatcherHolder.dispatcher), null, new HostCallWithArgsTask(api, str, longValue, bridge, null, 0), 3);
                return;
            }
        }
    }

    public ScopedHandler(HostApi api, int i) {
        this.kind = i;
        this.scope = api;
    }
}
