/*
 * Tells whether a string array is null or has no elements.
 */
package logging;

public abstract class ArrayChecks {
    public static boolean isEmpty(String[] items) {
        return items == null || items.length == 0;
    }
}
