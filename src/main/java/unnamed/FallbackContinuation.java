/*
 * Holds outer, request, result and token so that l can retry a handoff: a candidate from
 * cs.N(result) is offered to outer.W, and only when two attempts both fail does it fall back to
 * outer.q(outer.z(request, token)).
 */
package unnamed;

public final class FallbackContinuation extends yr {
    public final cs outer;
    public final bs request;
    public final q8 result;
    public final Object token;

    public FallbackContinuation(cs outer, bs request, q8 result, Object token) {
        this.outer = outer;
        this.request = request;
        this.result = result;
        this.token = token;
    }

    @Override
    public final boolean k() {
        return false;
    }

    @Override
    public final void l(Throwable th) {
        q8 result = this.result;
        q8 next = cs.N(result);
        cs outer = this.outer;
        bs request = this.request;
        Object token = this.token;
        if (next == null || !outer.W(request, next, token)) {
            // Runs only after the first attempt fails, before cs.N is asked again; th is never
            // read.
            request.k.e(new eu(2), 2);
            q8 nextAgain = cs.N(result);
            if (nextAgain == null || !outer.W(request, nextAgain, token)) {
                outer.q(outer.z(request, token));
                return;
            }
        }
    }
}
