// Stand-in for Play services' RuntimeExecutionException: thrown by getResult of a failed Task, the failure as its cause.
package com.google.android.gms.tasks;

public final class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
