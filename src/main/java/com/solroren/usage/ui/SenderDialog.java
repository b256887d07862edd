package com.solroren.usage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.solroren.prayers.lite.R;
import app.usage.UsageManager;

/**
 * A class that creates/shows the usage sender dialog.
 */
public class SenderDialog {

    /**
     * The dialog's owner.
     */
    private final Activity m_OwnerActivity;

    /**
     * The actual dialog.
     */
    private Dialog m_Dialog;

    /**
     * Creates an instance of the sender dialog
     *
     * @param ownerActivity - the owner activity
     */
    protected SenderDialog(Activity ownerActivity) {
        m_OwnerActivity = ownerActivity;
    }

    /**
     * Gets the owner activity
     *
     * @return the owner activity
     */
    protected Activity getOwnerActivity() {
        return m_OwnerActivity;
    }

    /**
     * Gets the dialog
     *
     * @return the dialog
     */
    public Dialog getDialog() {
        return m_Dialog;
    }

    protected Dialog onCreateDialog() {
        // fetch system resources
        Context context = UsageManager.getContext();
        // Icon, label and texts come from UsageManager's context, while the builder is created
        // from the owner activity.
        PackageManager packageManager = context.getPackageManager();
        Drawable appIcon = context.getApplicationInfo().loadIcon(packageManager);
        String appLabel = context.getApplicationInfo().loadLabel(packageManager).toString();
        String sendUsageStatsTxt = context.getString(R.string.message_send_usage);

        // build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(m_OwnerActivity);
        builder
                .getContext();
        // Not cancelable, so back or an outside touch cannot close it; one of the three buttons
        // must be used.
        builder
                .setMessage(sendUsageStatsTxt)
                .setIcon(appIcon)
                .setTitle(appLabel)
                .setCancelable(false)

                .setPositiveButton(context.getString(R.string.send_send_usage), (dialog, id) -> onAccept())

                .setNegativeButton(context.getString(R.string.ignore_send_usage), (dialog, id) -> {
                    // Runs before cancel(), while m_Dialog still refers to this dialog.
                    onIgnore();
                    dialog.cancel();
                })

                .setNeutralButton(context.getString(R.string.later_send_usage), (dialog, id) -> {
                    // "Later" also schedules the sender alarm; "Ignore" cancels it instead.
                    onCancel();
                    dialog.cancel();
                });

        return builder.create();
    }

    /**
     * Prepare the dialog.
     *
     * @param dialog - the dialog to prepare
     */
    private void onPrepareDialog(Dialog dialog) {
        dialog.setOwnerActivity(m_OwnerActivity);
    }

    /**
     * Show the dialog.
     */
    public void showDialog() {

        // create the dialog, or return if we can't
        Dialog dialog = onCreateDialog();
        // onCreateDialog is protected and can be overridden; a null result skips showing and
        // leaves any earlier m_Dialog in place.
        if (dialog == null) {
            return;
        }

        // prepare and show the dialog
        onPrepareDialog(dialog);
        // Stored before show() because the button handlers read m_Dialog's context, so it must
        // already be set when a button is clicked.
        m_Dialog = dialog;
        m_Dialog.show();
    }

    /**
     * Dismiss the dialog.
     */
    public void dismissDialog() {
        // Does nothing if showDialog never stored a dialog. m_Dialog is not cleared afterwards, so
        // a later call dismisses the same instance again.
        if (m_Dialog != null) {
            m_Dialog.dismiss();
        }
    }

    /**
     * Handles the accept action when the user clicks the send button
     */
    protected void onAccept() {
        // Send, later and ignore each store a different status: 3, 2 and 1.
        UsageManager usageLib = UsageManager.getInstance(m_Dialog.getContext());
        usageLib.setSendUsageStatus(3);
    }

    /**
     * Handles the cancel action when the user clicks the later button
     */
    protected void onCancel() {
        UsageManager usageLib = UsageManager.getInstance(m_Dialog.getContext());
        usageLib.setSendUsageStatus(2);
        usageLib.scheduleUsageAlarm();
    }

    /**
     * Handles the ignore action when the user clicks the ignore button
     */
    protected void onIgnore() {
        UsageManager usageLib = UsageManager.getInstance(m_Dialog.getContext());
        usageLib.setSendUsageStatus(1);
        usageLib.cancelUsageAlarm();
    }

}
