/*
 * Serializes signals to a subscriber through a work-in-progress counter. Only the caller that
 * moves wip up from 0 delivers anything, and terminal signals go through errors.d.
 */
package rx;

import java.util.concurrent.atomic.AtomicInteger;

import reactivestreams.Subscriber;

public abstract class DrainHelper {
    public static void drain(Subscriber subscriber, AtomicInteger wip, AtomicThrowable errors) {
        if (wip.getAndIncrement() == 0) {
            errors.d(subscriber);
        }
    }

    public static void drainWithError(Subscriber subscriber, Throwable error, AtomicInteger wip, AtomicThrowable errors) {
        if (errors.c(error) && wip.getAndIncrement() == 0) {
            errors.d(subscriber);
        }
    }

    public static boolean emitNext(Subscriber subscriber, Object value, AtomicInteger wip, AtomicThrowable errors) {
        // The value is emitted only when no other signal is in flight. If wip rose during onNext,
        // another caller asked for termination but did not deliver it, so it is delivered here.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            subscriber.onNext(value);
            if (wip.decrementAndGet() == 0) {
                return true;
            }
            errors.d(subscriber);
        }
        return false;
    }
}
