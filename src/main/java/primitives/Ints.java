/*
 * Static int helpers: a cast from long that rejects values outside the int range, a three-way
 * compare, a clamp into [min, max], and conversion of a number collection into an int array. The
 * checks go through Preconditions.
 */
package primitives;

import androidx.appcompat.app.w_2;

import base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collection;
import java.util.RandomAccess;

public abstract class Ints extends PrimitiveCore {
    private static abstract class AbstractIntList extends AbstractList<Integer> implements RandomAccess, Serializable {
    }

    public static int checkedCast(long value) {
        // Narrowing keeps only the low 32 bits, so comparing back with the long catches overflow;
        // for example 2^31 casts to -2^31 and fails the check.
        int result = (int) value;
        Preconditions.checkArgument(result == value, "Out of range: %s", value);
        return result;
    }

    public static int compare(int a, int b) {
        if (a < b) {
            return -1;
        }
        return a > b ? 1 : 0;
    }

    public static int c(int value, int min, int max) {
        Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        // With min 0 and max 10, value 15 gives 10 and -3 gives 0.
        return Math.min(Math.max(value, min), max);
    }

    public static int[] toArray(Collection<? extends Number> collection) {
        if (collection instanceof AbstractIntList) {
            // no such list is ever created, so this path cannot complete
            w_2.a(collection);
            throw null;
        }
        Object[] array = collection.toArray();
        int length = array.length;
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            // Each element is narrowed with intValue, so fractions are truncated and larger longs
            // wrap; a null element is rejected first.
            result[i] = ((Number) Preconditions.checkNotNull(array[i])).intValue();
        }
        return result;
    }
}
