/*
 * Base checked exception here; every instance, subclasses included, carries error code 100001, and
 * toString renders it as [errorCode:100001 message:<message>].
 */
package app.exception;

import app.credential.StringResources;

public class GnssException extends Exception {

    private final int errorCode;

    public GnssException(String msg) {
        super(msg);
        errorCode = 100001;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return StringResources.newBuilder("[errorCode:")
            .append(errorCode)
            .append(" message:")
            .append(getMessage())
            .append("]")
            .toString();
    }
}
