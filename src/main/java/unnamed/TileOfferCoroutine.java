/*
 * Reads or writes the "tile_offered" entry in ProbeScheduler's store as a two-argument suspend
 * block. invoke makes a fresh instance with create and runs its invokeSuspend at once, passing
 * Unit as the resumed value. invokeSuspend has no suspension points, so each call finishes in one
 * step. create keeps variant 0 and maps every other variant to 1, so a copy of variant 5 writes
 * the flag just as variant 1 does.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Suspend block that reads (variant 0) or sets (other variants) the "tile_offered" flag. */
public final class TileOfferCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final int variant;

    public final ProbeScheduler scheduler;

    public TileOfferCoroutine(ProbeScheduler probeScheduler, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.scheduler = probeScheduler;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int n = this.variant;
        Unit done = Unit.INSTANCE;
        CoroutineScope provider = (CoroutineScope) object;
        Continuation continuation = (Continuation) object2;
        switch (n) {
            case 0:
                // Variant 0 returns the flag invokeSuspend read; other variants discard it and return done.
                return ((TileOfferCoroutine) this.create(provider, continuation)).invokeSuspend(done);
            default: {
                ((TileOfferCoroutine) this.create(provider, continuation)).invokeSuspend(done);
                return done;
            }
        }
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        int n = this.variant;
        ProbeScheduler probeScheduler = this.scheduler;
        switch (n) {
            case 0:
                return new TileOfferCoroutine(probeScheduler, continuation, 0);
            default:
                return new TileOfferCoroutine(probeScheduler, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object object) {
        int n = this.variant;
        ProbeScheduler probeScheduler = this.scheduler;
        switch (n) {
            case 0:
                // With the Unit passed from invoke this does nothing; a failure Result given to
                // invokeSuspend directly is rethrown here.
                ResultKt.throwOnFailure(object);
                // The result is a boxed Boolean that is true only when the stored text is exactly
                // "1".
                return probeScheduler.store.get("tile_offered").equals("1");
            default: {
                ResultKt.throwOnFailure(object);
                // Only this one entry is written before Unit is returned.
                probeScheduler.store.put("tile_offered", "1");
                return Unit.INSTANCE;
            }
        }
    }
}
