/*
 * Watches the phone call state through a TelephonyManager listener and calls release() once the
 * state turns non-idle and differs from the state stored in m_nInitialCallState.
 * listenOnIncomingCall registers the listener, and stopListenOnIncomingCall unregisters it; both
 * are synchronized and share m_PhoneStateListener.
 */
package com.solroren.prayers.util;

import com.solroren.update.utils.Logger;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class MediaHelperPreAPI_31 extends MediaHelper {

    protected PhoneStateListener m_PhoneStateListener;

    MediaHelperPreAPI_31(Context context) {
        super(context);
    }

    @Override
    protected synchronized void listenOnIncomingCall() {
        // Each call builds a fresh listener and overwrites the field, so stopListenOnIncomingCall
        // unregisters only the most recently created one.
        m_PhoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                // Example: with ringing as the initial state, a later ringing report is ignored,
                // off-hook triggers release(), and idle never does.
                if ((TelephonyManager.CALL_STATE_IDLE != state)
                        && (state != m_nInitialCallState)) {
                    Logger.d("MediaHelperPreAPI_31: listenOnIncomingCall_callStateChanged(), -API31");
                    release();
                }
            }
        };
        // A registration failure is only logged, so the helper carries on without call monitoring.
        try {
            m_TelephonyManager.listen(m_PhoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (IllegalStateException ise) {
            Logger.w("MediaHelperPreAPI_31: listenOnIncomingCall(), IllegalState exception, "
                    + ise.getMessage());
        }
    }

    @Override
    protected synchronized void stopListenOnIncomingCall() {

        // Skipped if listening never started; the field is not cleared, so a repeat call
        // unregisters the same listener again.
        if (m_PhoneStateListener != null) {
            m_TelephonyManager.listen(m_PhoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
            Logger.d("MediaHelperPreAPI_31: stopListenOnIncomingCall(), -API31");
        }
    }

    interface CallBack {

        void callStateChanged(int state);
    }
}
