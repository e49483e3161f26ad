package unnamed;

/**
 * An exception that carries an error code alongside its message.
 */
public final class ApiException extends Exception {
    public final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }
}
