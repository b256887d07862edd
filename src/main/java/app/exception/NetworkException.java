/*
 * GnssException subtype adding only a distinct type; it keeps the same fixed error code.
 */
package app.exception;

public class NetworkException extends GnssException {

    public NetworkException(String msg) {
        super(msg);
    }

}
