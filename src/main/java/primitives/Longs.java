/*
 * Long helpers: a three-way compare, a hash that folds the high 32 bits into the low ones, and the
 * maximum of a non-empty varargs array.
 */
package primitives;

import base.Preconditions;

public abstract class Longs {
    public static int compare(long x, long y) {
        if (x < y) {
            return -1;
        }
        return x > y ? 1 : 0;
    }

    public static int b(long value) {
        // XORs the two 32-bit halves, so a value with bit 32 and bit 0 set hashes to 0.
        return (int) (value ^ (value >>> 32));
    }

    public static long max(long... array) {
        // An empty array is rejected before array[0] is read.
        Preconditions.checkArgument(array.length > 0);
        long max = array[0];
        for (int i = 1; i < array.length; i++) {
            long candidate = array[i];
            if (candidate > max) {
                max = candidate;
            }
        }
        return max;
    }
}
