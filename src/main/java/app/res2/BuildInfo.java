/*
 * Holds one boxed Long millisecond count, which readers load at run time.
 */
package app.res2;

public abstract class BuildInfo {
    public static final Long timestampMillis = 1771490278718L;
}
