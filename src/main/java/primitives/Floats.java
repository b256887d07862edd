/*
 * Hashes a float the same way a boxed Float does.
 */
package primitives;

public abstract class Floats extends PrimitiveBase {
    public static int a(float value) {
        return Float.valueOf(value).hashCode();
    }
}
