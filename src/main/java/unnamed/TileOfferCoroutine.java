package unnamed;

/** Suspend block that reads (variant 0) or sets (other variants) the "tile_offered" flag. */
public final class TileOfferCoroutine extends ib0 implements wn {

    public final int variant;

    public final ProbeScheduler scheduler;

    public TileOfferCoroutine(ProbeScheduler probeScheduler, za continuation, int n) {
        super(2, continuation);
        this.variant = n;
        this.scheduler = probeScheduler;
    }

    @Override
    public final Object e(Object object, Object object2) {
        int n = this.variant;
        re0 done = re0.a;
        PayloadProvider provider = (PayloadProvider) object;
        za continuation = (za) object2;
        switch (n) {
            case 0:
                // Variant 0 returns the flag read by k; other variants discard it and return done.
                return ((TileOfferCoroutine) this.h(continuation, provider)).k(done);
            default: {
                ((TileOfferCoroutine) this.h(continuation, provider)).k(done);
                return done;
            }
        }
    }

    @Override
    public final za h(za continuation, Object object) {
        int n = this.variant;
        ProbeScheduler probeScheduler = this.scheduler;
        switch (n) {
            case 0:
                // Each call makes a fresh instance of the same variant bound to the given
                // continuation.
                return new TileOfferCoroutine(probeScheduler, continuation, 0);
            default:
                return new TileOfferCoroutine(probeScheduler, continuation, 1);
        }
    }

    @Override
    public final Object k(Object object) {
        int n = this.variant;
        ProbeScheduler probeScheduler = this.scheduler;
        switch (n) {
            case 0:
                tc.E(object);
                // True only when the stored value is exactly "1"; get must not return null.
                return probeScheduler.store.get("tile_offered").equals("1");
            default: {
                tc.E(object);
                // Once set, variant 0 reads true until the value is changed elsewhere.
                probeScheduler.store.put("tile_offered", "1");
                return re0.a;
            }
        }
    }
}
