package app.settings;

import android.app.ForegroundServiceStartNotAllowedException;

public abstract class ErrorMessages {
    /**
     * Returns the exception's own message, without wrapping or fallback.
     */
    public static String messageOf(ForegroundServiceStartNotAllowedException exception) {
        return exception.getMessage();
    }
}
