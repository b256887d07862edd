/*
 * Shows the text of a raw resource as HTML in a WebView inside a non-cancelable alert dialog with
 * a close button. getDialog builds a new dialog on each call: createDialog inflates the layout,
 * readRawResource supplies the text, and the result is loaded into the WebView. If inflation fails
 * the error is logged, and the dialog still appears with only its icon, title and button.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import app.res2.DrawableResources;
import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import app.util2.LogFileManager;

public class VersionInfoDialog  {

    private final Activity activity;

    /**
     * Raw resource whose text is rendered as HTML.
     */
    final int rawResId;

    /**
     * String resource used as the dialog title.
     */
    final int titleResId;



    public VersionInfoDialog(Activity activity,
                             final int rawResId,
                             final int titleResId) {

        super();
        this.activity = activity;
        this.rawResId = rawResId;
        this.titleResId = titleResId;
    }

    private Dialog createDialog(final Context context){
        View  view = null;
        try {
            view = View.inflate(context, LayoutResources.html_message, null);
        }
        catch (AndroidRuntimeException ex){
            LogFileManager.logError("VersionInfoView: getContentDialog(), AndroidRuntimeException: "+ ex.getMessage());
        }
        catch (InflateException ex){
            LogFileManager.logError("VersionInfoView: getContentDialog(), InflateException: "+ ex.getMessage());
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (view != null) {
            final WebView webView = view.findViewById(ViewIdResources.webview);

            // The text is base64-encoded so that loadData does not treat characters such as '#' or
            // '%' specially. getBytes uses the platform default charset, which is UTF-8 on Android
            // and matches the declared charset.
            final String raw = readRawResource(context, rawResId);
            final String base64 = Base64.encodeToString(raw.getBytes(), Base64.DEFAULT);
            webView.loadData(base64, "text/html; charset=UTF-8", "base64");
            builder.setView(view);
        }

        builder.setIcon(DrawableResources.ic_launcher_prayers)
                .setTitle(titleResId)
                .setCancelable(false)
                .setPositiveButton(activity.getApplicationContext().getString(StringResources.btn_close), (dialog, id) -> dialog.dismiss());

        return builder.create();
    }

    /**
     * Reads the whole resource as UTF-8 in 2048-char chunks into a builder presized to 100*1024
     * chars. An IOException or OutOfMemoryError is logged and whatever was read so far is
     * returned. The stream is closed in finally on every path.
     */
    private String readRawResource(final Context context, final int rawResId){
        InputStream is = context.getResources().openRawResource(rawResId);
        StringBuilder sb = null;
        try {
            sb = new StringBuilder(100*1024);
            InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            char buffer[] = new char[2048];
            int bytesRead;
            while ( (bytesRead = reader.read(buffer, 0, buffer.length)) > 0){
                sb.append(new String(buffer, 0, bytesRead));
            }
        }
        catch (IOException ex){
            LogFileManager.logError("VersionInfoView: getRawString(), IOException:" + ex.getMessage());
        }
        catch (OutOfMemoryError err){
            LogFileManager.logError("VersionInfoView: getRawString(), OutOfMemory:" + err.getMessage());
        }
        finally {
            try {
                is.close();
            }
            catch (IOException ex){
                LogFileManager.logError("VersionInfoView: getRawString(), IOException:" + ex.getMessage());
            }
        }

        return sb.toString();
    }

    /**
     * The given context is used for inflation and resources, and the stored activity owns the
     * dialog.
     */
    public Dialog getDialog(final Context context) {
        return createDialog(context);
    }

}
