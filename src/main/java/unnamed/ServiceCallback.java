package unnamed;

import app.beldazo.android.tunnel.BobVpnService;

public final class ServiceCallback extends CallableRef implements Transformer {
    public final int kind;

    public ServiceCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.kind = kind;
    }

    @Override
    public final Object apply(Object argument) {
        int kind = this.kind;
        Done done = Done.INSTANCE;

        Object listener = this.receiver;
        switch (kind) {
            case 0:
                String reason = (String) argument;
                reason.getClass();
                BobVpnService service = (BobVpnService) listener;
                service.mainHandler.post(new TunnelMessageTask(service, reason, 1));
                return done;

            default:
                Throwable err = (Throwable) argument;
                ((ErrorHandler) listener).onError(err);
                return done;
        }
    }
}
