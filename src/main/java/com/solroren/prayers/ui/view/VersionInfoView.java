/*
 * Shows an HTML page stored as a raw resource inside a non-cancelable dialog with a Close button.
 * The page text is read as UTF-8 and loaded into the WebView of the html_message layout. If the
 * layout cannot be inflated, the dialog still appears with its title and Close button but with no
 * body.
 */
package com.solroren.prayers.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebView;

import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class VersionInfoView {

    /**
     * Owns the dialog builder and supplies the Close label; the Context passed to getInfoDialog is
     * used only for inflating the layout and reading the raw resource.
     */
    private final Activity m_ParentActivity;
    final int m_nHTMLResId;
    final int m_nTitleResId;

    public VersionInfoView(Activity parentActivity, int nHTMLResId, int nTitleResId) {
    	m_ParentActivity = parentActivity;
    	m_nHTMLResId = nHTMLResId;
    	m_nTitleResId = nTitleResId;
    }
    
    public Dialog getInfoDialog(Context context) {
        Dialog infoDialog = getContentDialog(context);
        return infoDialog;
    }

    private Dialog getContentDialog(Context context) {
		
        View content = null;
        // try to inflate the view
		try {
			// Inflation errors are logged rather than thrown, leaving content null so that the
			// body is skipped below.
			content = View.inflate(context, R.layout.html_message, null); 
		} catch (AndroidRuntimeException e) {
			Logger.e("VersionInfoView: getContentDialog(), AndroidRuntimeException: " + e.getMessage());
		} catch (InflateException e) {
			Logger.e("VersionInfoView: getContentDialog(), InflateException: " + e.getMessage());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(m_ParentActivity);
		builder.getContext();
		if (content!=null) {
			WebView webview = (WebView) content.findViewById(R.id.webview);
			/* we're using base 64 to handle custom UTF-8 glyphs */
			String html_content = getRawString(context, m_nHTMLResId);
			// The page is passed as base64 together with a UTF-8 charset, so non-ASCII glyphs
			// reach the WebView without escaping.
			webview.loadData(Base64.encodeToString(html_content.getBytes(), Base64.DEFAULT), "text/html; charset=UTF-8", "base64");
			builder.setView(content);
		}
		// Title, icon and Close button are set whether or not the body was attached, and the Close
		// handler only dismisses the dialog.
		builder.setIcon(R.drawable.ic_launcher_prayers)
				.setTitle(m_nTitleResId)
				.setCancelable(false)
				.setPositiveButton(m_ParentActivity.getApplicationContext().getString(R.string.btn_close),
						(dialog, id) -> dialog.dismiss());
		return builder.create();
    }

    /**
     * Reads the whole raw resource as UTF-8 text in chunks of 2048 chars; read errors are logged,
     * and the text read up to that point is returned.
     */
    private String getRawString(Context context, int nResId){

        StringBuilder contentBuilder = null;

        InputStream is = context.getResources().openRawResource(nResId);
        try{
            contentBuilder = new StringBuilder(100 * 1024);
            Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
            char[] buf = new char[2048];
            int read;
            // The reader returns -1 at end of stream, which ends the loop; each pass appends only
            // the first read chars of buf.
            while ((read = reader.read(buf, 0, buf.length)) > 0) {
                contentBuilder.append(new String(buf, 0 ,read));
            }
        }
        catch (IOException e){
            Logger.e("VersionInfoView: getRawString(), IOException:" + e.getMessage());
        }
        catch (OutOfMemoryError e){
            Logger.e("VersionInfoView: getRawString(), OutOfMemory:" + e.getMessage());
        }
        finally {
            // The stream is closed on every path, including after a logged read error.
            try {
                is.close();
            }
            catch (IOException ex){
                Logger.e("VersionInfoView: getRawString(), IOException:" + ex.getMessage());
            }
        }
        return contentBuilder.toString();
    }

}
