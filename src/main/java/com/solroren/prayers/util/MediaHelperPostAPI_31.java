/*
 * Makes the base MediaHelper call release() when the phone's call state changes to a non-idle
 * state other than m_nInitialCallState, using the TelephonyCallback API on API 31 and later.
 * listenOnIncomingCall registers such a callback. stopListenOnIncomingCall unregisters it and also
 * detaches any PhoneStateListener held in the field. Both methods are synchronized on the
 * instance, and CustomTelephonyCallback adapts the platform listener to the small CallBack lambda.
 */
package com.solroren.prayers.util;

import com.solroren.update.utils.Logger;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

class MediaHelperPostAPI_31 extends MediaHelper
{
    protected PhoneStateListener m_PhoneStateListener;
    protected CustomTelephonyCallback m_CustomTelephonyCallback;

    MediaHelperPostAPI_31(final Context context)
    {
	super(context);
    }

    @Override protected synchronized void listenOnIncomingCall()
    {
	if (Build.VERSION.SDK_INT >= 31)
	{
	    m_CustomTelephonyCallback = new CustomTelephonyCallback(callState ->
	    {
		// Idle and the state recorded when listening began are both ignored, so only a change to
		// another active state triggers release.
		if (callState != TelephonyManager.CALL_STATE_IDLE && callState != m_nInitialCallState)
		{
		    Logger.d("MediaHelperPostAPI_31: " + "listenOnIncomingCall_callStateChanged(), API31+");
		    release();
		}
	    });

	    try
	    {
		// The main executor delivers state changes on the main thread. A SecurityException is only
		// logged, and the method then returns with no callback registered.
		m_TelephonyManager.registerTelephonyCallback(m_Context.getMainExecutor(),
			m_CustomTelephonyCallback);
	    }
	    catch (SecurityException e)
	    {
		Logger.v("MediaHelperPostAPI_31: " + "listenOnIncomingCall(), Security exception, " + e.getMessage());
	    }

	    Logger.d("MediaHelperPostAPI_31: " + "listenOnIncomingCall(), API31+");
	}
    }

    @Override protected synchronized void stopListenOnIncomingCall()
    {
	if (Build.VERSION.SDK_INT >= 31)
	{
	    if (m_CustomTelephonyCallback != null)
	    {
		m_TelephonyManager.unregisterTelephonyCallback(m_CustomTelephonyCallback);
		Logger.d("MediaHelperPostAPI_31: " + "stopListenOnIncomingCall(), API31+");
	    }
	}

	// backup for not API 31 in case field m_PhoneStateListener is not null
	if (m_PhoneStateListener != null)
	{
	    // LISTEN_NONE detaches the listener from every event.
	    m_TelephonyManager.listen(m_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
	    Logger.d("MediaHelperPostAPI_31: " + "stopListenOnIncomingCall(), -API31");
	}
    }

    interface CallBack
    {
	void callStateChanged(int callState);
    }

    /**
     * Bridges TelephonyCallback.CallStateListener to the CallBack interface, so the callback logic
     * can be supplied as a lambda.
     */
    static class CustomTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener
    {
	private final CallBack m_CallBack;

	public CustomTelephonyCallback(final CallBack callBack)
	{
	    m_CallBack = callBack;
	}

	@Override public void onCallStateChanged(final int callState)
	{
	    m_CallBack.callStateChanged(callState);
	}
    }
}
