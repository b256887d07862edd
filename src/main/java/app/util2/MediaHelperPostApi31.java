/*
 * Watches phone call state on API 31 and later, and releases the shared media helper when a call
 * begins or changes. startListening registers a TelephonyCallback on the main executor that
 * compares each reported state with the state recorded when the helper was created. stopListening
 * unregisters whichever listener fields are set.
 */
package app.util2;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

/**
 * createInstance builds this class only when the SDK level is S or higher, which the annotation
 * declares.
 */
@RequiresApi(api = Build.VERSION_CODES.S)
class MediaHelperPostApi31 extends MediaHelper {
    MediaHelperPostApi31(Context context) {
        super(context);
    }
    protected CallStateCallback telephonyCallback;
    /**
     * Lets a lambda receive call states without subclassing TelephonyCallback.
     */
    interface StateCallback {
        void onStateChanged(int callState);
    }
    /**
     * TelephonyCallback needs a subclass that implements CallStateListener, so this adapter
     * forwards each state to the lambda.
     */
    static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        private final StateCallback callback;
        public CallStateCallback(StateCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onCallStateChanged(int state) {
            callback.onStateChanged(state);
        }
    }
    protected PhoneStateListener phoneStateListener;
    @Override
    protected synchronized void stopListening() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (telephonyCallback != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                LogFileManager.logDebug("MediaHelperPostAPI_31: stopListenOnIncomingCall(), API31+");
            }
        }
        if (phoneStateListener!=null){
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            LogFileManager.logDebug("MediaHelperPostAPI_31: stopListenOnIncomingCall(), -API31");
        }
    }
    @Override
    protected synchronized void startListening() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            assert telephonyManager != null;
            telephonyCallback = new MediaHelperPostApi31.CallStateCallback(state -> {
                // release the player when a call starts or the call state changes
                if (state != TelephonyManager.CALL_STATE_IDLE) {
                    if (state != this.callState) {
                        LogFileManager.logDebug("MediaHelperPostAPI_31: listenOnIncomingCall_callStateChanged(), API31+");
                        release();
                    }
                }
            });

           try {
                telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
            } catch(SecurityException ex){
                LogFileManager.logVerbose("MediaHelperPostAPI_31: listenOnIncomingCall(), Security exception, " + ex.getMessage());
            } catch(IllegalStateException ex){
                LogFileManager.logVerbose("MediaHelperPostAPI_31: listenOnIncomingCall(), Illegal State exception, " + ex.getMessage());
            }
            LogFileManager.logDebug("MediaHelperPostAPI_31: listenOnIncomingCall(), API31+");
        }
    }
}
