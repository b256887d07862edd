/*
 * Listens for call-state changes with the pre-API-31 PhoneStateListener and calls the inherited
 * release when a state arrives that is neither idle nor equal to callState. startListening
 * registers a new listener for LISTEN_CALL_STATE and stopListening unregisters it; both are
 * synchronized on the instance. telephonyManager, callState and release come from MediaHelper.
 */
package app.util2;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class MediaHelperPreApi31 extends MediaHelper{

    protected PhoneStateListener listener;

    MediaHelperPreApi31(Context context) {
        super(context);
    }

    @Override
    protected synchronized void startListening() {
        // Each call makes a new listener and overwrites the field, so stopListening unregisters
        // the latest one.
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Idle, and any state equal to the inherited callState, are skipped; every other
                // state change calls release.
                if (state == TelephonyManager.CALL_STATE_IDLE || state == callState) return; // ignore idle and unchanged states
                LogFileManager.logDebug("MediaHelperPreAPI_31: listenOnIncomingCall_callStateChanged(), -API31");
                release();
            }
        };
        // If registration throws IllegalStateException, it is only logged, and this listener
        // reports no call changes.
        try {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (IllegalStateException caught) {
            LogFileManager.logWarning("MediaHelperPreAPI_31: listenOnIncomingCall(), IllegalState exception, " + caught.getMessage());
        }
    }

    @Override
    protected synchronized void stopListening() {
        // Before any startListening the field is null, so nothing is unregistered.
        if (listener != null) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            LogFileManager.logDebug("MediaHelperPreAPI_31: stopListenOnIncomingCall(), -API31");
        }
    }

}
