package unnamed;

/**
 * TileOfferCoroutine casts its first argument to this type.
 */
public interface PayloadProvider {

    public gb getPayload();
}
