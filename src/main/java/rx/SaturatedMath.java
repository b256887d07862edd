/*
 * Adds to long counters without overflow. A sum that goes negative becomes Long.MAX_VALUE, and a
 * saturated counter then stays fixed.
 */
package rx;

import java.util.concurrent.atomic.AtomicLong;

public abstract class SaturatedMath {
    public static long addCap(AtomicLong requested, long amount) {
        long current;
        do {
            current = requested.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
        } while (!requested.compareAndSet(current, saturatedAdd(current, amount)));
        // Returns the value before the addition, or Long.MAX_VALUE when the counter was already
        // saturated.
        return current;
    }

    public static long saturatedAdd(long a, long b) {
        long sum = a + b;
        return sum < 0 ? Long.MAX_VALUE : sum;
    }
}
