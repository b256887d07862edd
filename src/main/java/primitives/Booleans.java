/*
 * Orders booleans with false before true, returning -1, 0 or 1.
 */
package primitives;

public abstract class Booleans {
    public static int compare(boolean x, boolean y) {
        if (x == y) {
            return 0;
        }
        return x ? 1 : -1;
    }
}
