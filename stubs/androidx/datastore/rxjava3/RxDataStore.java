/*
 * Stand-in for androidx.datastore:datastore-rxjava3, which Maven Central does not serve: the
 * members the app calls, handing on to the served DataStore (datastore-core) through
 * kotlinx-coroutines-rx3.
 */
package androidx.datastore.rxjava3;

import androidx.datastore.core.DataStore;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.rx3.RxAwaitKt;
import kotlinx.coroutines.rx3.RxConvertKt;
import kotlinx.coroutines.rx3.RxSingleKt;

public final class RxDataStore<T> {
    private final DataStore<T> delegate;
    /**
     * The scope's dispatcher without its Job: each Rx subscription runs its own coroutine.
     */
    private final CoroutineContext context;

    public RxDataStore(DataStore<T> delegate, CoroutineScope scope) {
        this.delegate = delegate;
        this.context = scope.getCoroutineContext().minusKey(Job.Key);
    }

    /**
     * The stored data: the current value first, then each change.
     */
    public Flowable<T> data() {
        return RxConvertKt.asFlowable(delegate.getData(), context);
    }

    /**
     * Replaces the stored data with what transform makes of it, atomically.
     */
    public Single<T> updateDataAsync(Function<T, Single<T>> transform) {
        return RxSingleKt.rxSingle(context, (coroutineScope, continuation) ->
                delegate.updateData((data, next) -> RxAwaitKt.await(apply(transform, data), next), continuation));
    }

    private static <T> Single<T> apply(Function<T, Single<T>> transform, T data) {
        try {
            return transform.apply(data);
        } catch (Throwable e) {
            return Single.error(e);
        }
    }
}
