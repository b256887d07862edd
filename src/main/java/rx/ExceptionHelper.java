/*
 * Accumulates errors in an AtomicReference with lock-free compare-and-set loops and merges several
 * errors into a CompositeException. The reference is sealed with the shared TERMINATED marker,
 * after which additions fail. Also builds null-value messages and turns a Throwable into something
 * the caller can throw.
 */
package rx;

import exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ExceptionHelper {
    public static final Throwable TERMINATED = new TerminatedException();

    // marker stored once no further errors may be added
    static final class TerminatedException extends Throwable {
        TerminatedException() {
            super("No further exceptions");
        }

        @Override // java.lang.Throwable
        public Throwable fillInStackTrace() {
            return this;
        }
    }

    public static boolean addThrowable(AtomicReference reference, Throwable error) {
        Throwable current;
        Object update;
        do {
            current = (Throwable) reference.get();
            // Once the reference is sealed the error is not stored, and false tells the caller to
            // report it elsewhere.
            if (current == TERMINATED) {
                return false;
            }
            if (current == null) {
                update = error;
            } else {
                update = new CompositeException(current, error);
            }
        } while (!reference.compareAndSet(current, update));
        return true;
    }

    public static NullPointerException b(String message) {
        return new NullPointerException(c(message));
    }

    public static String c(String message) {
        return message + " Null values are generally not allowed in 3.x operators and sources.";
    }

    public static Throwable terminate(AtomicReference reference) {
        Throwable current = (Throwable) reference.get();
        Throwable terminated = TERMINATED;
        // Swapping in TERMINATED returns the errors gathered so far. If the reference is already
        // sealed, TERMINATED itself is returned, and callers compare against it.
        return current != terminated ? (Throwable) reference.getAndSet(terminated) : current;
    }

    public static RuntimeException wrapOrThrow(Throwable error) {
        // An Error is thrown directly, a RuntimeException is returned as is, and any other
        // throwable is wrapped.
        if (error instanceof Error) {
            throw ((Error) error);
        }
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        return new RuntimeException(error);
    }
}
