/*
 * Extracts the message text of a ServiceStartNotAllowedException and returns it unchanged, which
 * may be null.
 */
package app.settings;

import android.app.ServiceStartNotAllowedException;

public abstract class ErrorMessages {
    public static String messageOf(ServiceStartNotAllowedException exception) {
        return exception.getMessage();
    }
}
