// Receives the error of a completed job (ServiceCallback's kinds other than 0).
package unnamed;

public interface ErrorHandler {
    void onError(Throwable error);
}
