/*
 * Collects errors for one stream in an atomic reference. b adds an error through ExceptionHelper.
 * c passes the error to RxJavaPlugins when the holder is already terminated. d terminates the
 * holder and tells a subscriber to complete or fail.
 */
package rx;

import java.util.concurrent.atomic.AtomicReference;

import plugins.RxJavaPlugins;

import reactivestreams.Subscriber;

public final class AtomicThrowable extends AtomicReference<Throwable> {
    public Throwable terminate() {
        return ExceptionHelper.terminate(this);
    }

    public boolean b(Throwable tr) {
        return ExceptionHelper.addThrowable(this, tr);
    }

    public boolean c(Throwable tr) {
        if (b(tr)) {
            return true;
        }
        RxJavaPlugins.onError(tr);
        return false;
    }

    public void d(Subscriber<?> subscriber) {
        Throwable ex = terminate();
        // When the holder was already terminated, terminate returns TERMINATED and no signal is
        // sent, so a subscriber is notified at most once.
        if (ex == null) {
            subscriber.onComplete();
        } else if (ex != ExceptionHelper.TERMINATED) {
            subscriber.onError(ex);
        }
    }
}
