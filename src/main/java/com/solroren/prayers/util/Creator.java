package com.solroren.prayers.util;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;

/**
 * Creator.
 *
 */
interface Creator {

    /**
     * Notify.
     * @param id the id
     */
    void notify(int id);

    /**
     * Cancel.
     *
     * @param id the id
     */
    void cancel(int id);

    /**
     *
     * @param icon R.drawable id of the icon
     * @param contentTitle title
     * @param contentText text
     * @param tickerText ticker
     * @return built notification
     */
    Notification create(int icon, String contentTitle, String contentText, String tickerText);

    /**
     *
     * @param icon R.drawable id of the icon
     * @param contentTitle title
     * @param contentText text
     * @param tickerText ticker
     * @param onGoing bool
     * @param autoCancel bool
     * @return built notification
     */
    Notification create(int icon, String contentTitle, String contentText, String tickerText, boolean onGoing, boolean autoCancel, boolean vibrate);

    /**
     *
     * @param icon R.drawable id of the icon
     * @param contentTitle title
     * @param contentText text
     * @param tickerText ticker
     * @param intent intent
     * @param onGoing bool
     * @param autoCancel bool
     * @return built notification
     */
    Notification create(int icon, String contentTitle, String contentText, String tickerText, Intent intent, int requestCode, boolean vibrate, boolean onGoing, boolean autoCancel);

    /**
     *
     * @param icon R.drawable id of the icon
     * @param contentTitle title
     * @param contentText text
     * @param tickerText ticker
     * @param intent intent
     * @param soundUri sound uri
     * @param onGoing bool
     * @param autoCancel bool
     * @return built notification
     */
    Notification create(int icon, String contentTitle, String contentText, String tickerText, Intent intent, int requestCode, Uri soundUri, boolean onGoing, boolean autoCancel);

    /**
     *
     * @param icon R.drawable id of the icon
     * @param contentTitle title
     * @param contentText text
     * @param tickerText ticker
     * @param soundUri sound uri
     * @param onGoing bool
     * @param autoCancel bool
     * @return built notification
     */
    Notification create(int icon, String contentTitle, String contentText, String tickerText, Uri soundUri, boolean onGoing, boolean autoCancel);

    /**
     *
     * @param icon R.drawable id of the icon
     * @param contentTitle title
     * @param contentText text
     * @param tickerText ticker
     * @param intent intent
     * @param defaults defaults
     * @param when when
     * @param flags flags
     * @param soundUri sound uri
     * @param vibrationPattern vibration
     * @param lightsPattern lights
     * @return built notification
     */
    Notification create(
            int icon,
            int requestCode,
            String contentTitle,
            String contentText,
            String tickerText,
            Intent intent,
            int defaults,
            long when,
            int flags,
            Uri soundUri,
            long[] vibrationPattern,
            int[] lightsPattern
    );
}
