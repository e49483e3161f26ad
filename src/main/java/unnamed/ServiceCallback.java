/*
 * Function reference whose kind picks what apply does with its argument. Kind 0 treats it as a
 * reason string and posts a TunnelMessageTask for it to the BobVpnService main handler. Any other
 * kind passes it as a Throwable to the receiver's onError. Both paths return Unit.
 */
package unnamed;

import app.beldazo.android.tunnel.BobVpnService;

import kotlin.Unit;
import kotlin.jvm.internal.FunctionReference;

public final class ServiceCallback extends FunctionReference implements Transformer {
    public final int kind;

    public ServiceCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object apply(Object argument) {
        int kind = this.kind;
        Unit done = Unit.INSTANCE;

        Object listener = this.receiver;
        switch (kind) {
            case 0:
                String reason = (String) argument;
                // Calling getClass throws NullPointerException at once for a null reason.
                reason.getClass();
                BobVpnService service = (BobVpnService) listener;
                // Posting moves the work onto the service's main-thread handler instead of running
                // it on the caller's thread.
                service.mainHandler.post(new TunnelMessageTask(service, reason, 1));
                return done;

            default:
                Throwable err = (Throwable) argument;
                ((ErrorHandler) listener).onError(err);
                return done;
        }
    }
}
