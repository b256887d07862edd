/*
 * GnssException subtype adding only a distinct type; it keeps the same fixed error code.
 */
package app.exception;

public class ServiceException extends GnssException {

    public ServiceException(String msg) {
        super(msg);
    }

}
