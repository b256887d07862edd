/*
 * Builds a prompt that asks the user whether to send usage data, titled with the app's own label
 * and icon and closable only through its buttons. Each of the three buttons first calls its
 * matching inherited hook (onAccept, onIgnore or onCancel). Accepting then starts a service with
 * the SEND_USAGE action within this app's package, while the other two buttons cancel the dialog.
 */
package com.solroren.prayers.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.solroren.prayers.lite.R;
import com.solroren.usage.UsageLib;
import com.solroren.usage.ui.SenderDialog;

public class UsageDialog extends SenderDialog {

    public UsageDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Dialog onCreateDialog() {
        Dialog dlg = null;

        /* gather dialogs' information first */
        Context context = UsageLib.getContext();
        // Icon, label and package are all read from the library-supplied context, so they reflect
        // the host application and not the owner activity.
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = context.getApplicationInfo();

        Drawable icon = ai.loadIcon(pm);
        String packageName = context.getPackageName();

        String titleMessage = ai.loadLabel(pm).toString();

        String messageText = context.getString(R.string.message_send_usage);
        AlertDialog.Builder builder = new AlertDialog.Builder(getOwnerActivity());
        builder.getContext();
        // With setCancelable(false) the back key and outside touches do not close the dialog, so
        // one of the three button handlers always runs.
        dlg = builder.setMessage(messageText)
                .setIcon(icon).setTitle(titleMessage)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.send_send_usage),
                        (dialog, id) -> {
                            onAccept();

                            /* send intent to the usage API service */
                            Intent intent = new Intent("com.solroren.usage.action.SEND_USAGE");
                            // Setting the package limits which services can receive the SEND_USAGE
                            // intent to those in this app.
                            intent.setPackage(packageName);
                            context.startService(intent);

                })
                .setNegativeButton(context.getString(R.string.ignore_send_usage),
                        (dialog, id) -> {
                            // Ignore and Later differ only in which hook runs; both then cancel
                            // the dialog the same way.
                            onIgnore();
                            dialog.cancel();
                })
                .setNeutralButton(context.getString(R.string.later_send_usage),
                        (dialog, id) -> {
                            onCancel();
                            dialog.cancel();
                }).create();

        return dlg;
    }
}
