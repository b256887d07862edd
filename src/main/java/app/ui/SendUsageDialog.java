/*
 * Builds the non-cancelable prompt that asks the user to send usage data, titled with the
 * application's label and icon. Each of the three buttons reports to a different callback of the
 * SenderDialog base: accept, ignore or later. Accept also starts the usage-sending service through
 * an action-based intent limited to this application's package.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import app.res2.StringResources;
import app.usage.UsageManager;
import com.solroren.usage.ui.SenderDialog;

public class SendUsageDialog extends SenderDialog {

    public SendUsageDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Dialog onCreateDialog() {

        // The button lambdas call the base-class callbacks through this reference.
        final SendUsageDialog dialog = this;
        // Strings, icon and package come from the UsageManager context, while the builder is tied
        // to the owner activity.
        final Context context = UsageManager.getContext();
        final PackageManager packageManager = context.getPackageManager();
        final Drawable icon = context.getApplicationInfo().loadIcon(packageManager);
        final String packageName = context.getPackageName();
        final String title = context.getApplicationInfo().loadLabel(packageManager).toString();
        final String message = context.getString(StringResources.message_send_usage);
        AlertDialog.Builder builder = new AlertDialog.Builder(getOwnerActivity());

        builder.setMessage(message)
                .setIcon(icon)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(context.getString(StringResources.send_send_usage), (dlg, id) -> {
                    dialog.onAccept();
                    Intent intent = new Intent("com.solroren.usage.action.SEND_USAGE");
                    // Restricting the intent to this package makes it explicit enough for
                    // startService, which rejects implicit service intents on newer Android
                    // versions.
                    intent.setPackage(packageName);
                    context.startService(intent);
                })
                .setNegativeButton(context.getString(StringResources.ignore_send_usage), (dlg, id) -> {
                    dialog.onIgnore();
                    dlg.cancel();
                })
                .setNeutralButton(context.getString(StringResources.later_send_usage), (dlg, id) -> {
                    dialog.onCancel();
                    dlg.cancel();
                });
        return builder.create();
    }
}
