/*
 * GnssException subtype adding only a distinct type; it keeps the same fixed error code.
 */
package app.exception;

public class ConfigException extends GnssException {

    public ConfigException(String msg) {
        super(msg);
    }

}
