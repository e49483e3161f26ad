package unnamed;

/**
 * kotlinx CoroutineScope re-typed (getPayload is getCoroutineContext); TileOfferCoroutine casts to the real one.
 */
public interface PayloadProvider {

    public kotlin.coroutines.CoroutineContext getPayload();
}
