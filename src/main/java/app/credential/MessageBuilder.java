/*
 * Appends a GnssException's message to the given builder and returns the builder's full text.
 */
package app.credential;

import app.exception.GnssException;

public abstract class MessageBuilder {

    public static String appendMessage(GnssException rootCause, StringBuilder sb) {
        sb.append(rootCause.getMessage());
        return sb.toString();
    }
}
