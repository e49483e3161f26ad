/*
 * Wraps one remote call so that its outcome lands on a task source. The options object supplies
 * the required features, the minimum version, the auto-resolve flag and, through its nested
 * builder, the remote call itself. doExecute runs that call against the entry's client and routes
 * each failure by kind: a dead-object exception is rethrown, any other remote exception becomes a
 * status failure, and a runtime exception goes straight to the source. A status failure becomes a
 * resolvable exception when the status has a non-null m, and a plain status exception otherwise.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.Objects;

public final class ApiCallTask extends BaseApiCall {
    public final ExceptionMapper holder;
    public final TaskRequestBuilder options;
    public final TaskSource callback;

    public ApiCallTask(int type, TaskRequestBuilder options, TaskSource callback, ExceptionMapper holder) {
        super(type);
        this.callback = callback;
        this.options = options;
        this.holder = holder;
        // Only type 2 checks the options: it rejects options that ask to auto-resolve missing
        // features, and every other type skips the check.
        if (type != 2) {
            return;
        }
        if (options.autoResolve) {
            Checks.throwIllegalArgument("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
            throw null;
        }
    }

    @Override
    public final boolean autoResolveMissingFeatures(ClientEntry entry) {
        return this.options.autoResolve;
    }

    @Override
    public final void doExecute(ClientEntry entry) {
        TaskSource source = this.callback;
        try {
            // never runs; lets the checked catch clauses below compile
            if (false) {
                throw (DeadObjectException) null;
            }
            ((RemoteCall) ((TaskRequestBuilder) this.options.nested).data).accept(entry.client, source);
        } catch (DeadObjectException e) {
            // sneakyThrow rethrows the exception unchanged although doExecute declares no checked
            // exceptions, so a lost connection propagates to the caller instead of failing the
            // task.
            throw sneakyThrow(e);
        } catch (RemoteException e) {
            // Any other remote error is converted to a status and reported through setFailure.
            setFailure(BaseApiCall.statusFromException(e));
        } catch (RuntimeException e) {
            source.setException(e);
        }
    }

    @Override
    public final Feature[] getRequiredFeatures(ClientEntry entry) {
        return (Feature[]) this.options.data;
    }

    @Override
    public final void notifyListener(KeyValueStore store, boolean state) {
        // Records the state for this callback in the store's map, then queues a pair of the source
        // and the store on the source's task.
        Boolean bool = Boolean.valueOf(state);
        ((Map) store.second).put(this.callback, bool);
        TaskSource source = this.callback;
        Task2 task = source.task;
        KeyValueStore entry = new KeyValueStore();
        entry.first = source;
        Objects.requireNonNull(store);
        entry.second = store;
        task.enqueue(entry);
    }

    @Override
    public final int getMinimumVersion(ClientEntry entry) {
        return this.options.id;
    }

    @Override
    public final void setException(Exception exc) {
        this.callback.setException(exc);
    }

    @Override
    public final void setFailure(Status status) {
        this.holder.getClass();
        ApiStatusException error = status.m != null ? new ResolvableStatusException(status) : new ApiStatusException(status);
        this.callback.setException(error);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
