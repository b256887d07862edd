/*
 * Lists the audio files in the device's external media store and lets the user pick one. The pick
 * is either returned to the calling activity or shared through a send chooser. setupViews queries
 * MediaStore, wraps the cursor in a RadioTrackAdapter and wires the list and three buttons. Save
 * and share stay disabled until an item is clicked. Returning and sharing both read the adapter's
 * selected item as a CharSequence array: index 0 is returned as the entry, and index 1 is returned
 * as the value and also parsed as a URI whose path is shared. SendAudioTask builds the shareable
 * URI in the background and then opens the chooser.
 */
package com.solroren.prayers.ui.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.RadioTrackAdapter;
import app.ui.SelectableList;
import app.util2.LogFileManager;
import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;

import com.solroren.prayers.ui.view.RingtoneListView;

import java.io.File;
import java.util.Date;

import com.solroren.utils.LanguageUtils;

public class AudioExternalListScreen extends Activity implements View.OnClickListener {
    /**
     * Both start null and are filled in setupViews. onRetainNonConfigurationInstance clears them.
     */
    private RingtoneListView ringtoneList = null;
    private RadioTrackAdapter audioAdapter = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the user's selected locale to this screen's resources and strings.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    //region Event handlers

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIdResources.btnAccept) {
            returnSelectedRingtone();
            return;
        }

        if (viewId == ViewIdResources.btnCancel) {
            cancelSelection();
            return;
        }

        if (viewId == ViewIdResources.btnShareOrDelete) {
            shareSelectedRingtone();
        }
    }

    //endregion Event handlers

    //region Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // should be called before super.onCreate() method
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // draw behind the system bars; the insets are applied as padding
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setupViews();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Clears both fields and retains nothing, so a recreated activity runs the media query and
        // builds the adapter again.
        ringtoneList = null;
        audioAdapter = null;
        return (null);
    }

    //endregion Overrides

    //region Methods

    private void setupViews() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screens reporting low density are locked to portrait.
        if(DisplayMetrics.DENSITY_LOW == metrics.densityDpi) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(LayoutResources.audio_list_screen);

        // get root view
        View rootView = findViewById(android.R.id.content);

        // Pads the root view by the system-bar insets because the window draws behind the bars
        // since onCreate. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // Apply the insets to root view
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );

            return windowInsets;
        });

        Button shareBtn = (Button) findViewById(ViewIdResources.btnShareOrDelete);
        shareBtn.setVisibility(View.VISIBLE);
        // enable highlighting the Send button when an audio selected
        shareBtn.setEnabled(false);
        shareBtn.setOnClickListener(this);

        getLastNonConfigurationInstance();

        if(ringtoneList == null)
            ringtoneList = findViewById(ViewIdResources.listAudio);

        if(audioAdapter == null) {
            Cursor itemsCursor = null;
            try {
                // Queries all external audio, sorted by the title column, using the adapter's
                // projection. managedQuery ties the cursor's lifecycle to this activity.
                itemsCursor = this.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, RadioTrackAdapter.projection, null, null, "title");
            } catch(SecurityException e) {
                // no Read permission
                LogFileManager.logError("AudioExternalListScreen: init(), managedQuery() sec exception: " + e.getMessage());
                Toast.makeText(this, "Please check storage permissions.", Toast.LENGTH_SHORT).show();
            }
            // A null, closed or empty cursor hides the list and shows the empty text. The adapter
            // is still built afterwards, possibly on a null cursor.
            if(itemsCursor == null || itemsCursor.isClosed() || itemsCursor.getCount() <= 0) {
                ringtoneList.setVisibility(View.GONE);
                findViewById(ViewIdResources.txtEmpty).setVisibility(View.VISIBLE);
            }

            audioAdapter = new RadioTrackAdapter(this, itemsCursor);
        }

        ringtoneList.setAdapter(audioAdapter);
        // Item clicks go through onRingtoneItemClick, so the buttons are enabled before the list
        // records the selection.
        ringtoneList.setOnItemClickListener((parent, v, position, id) -> {
            onRingtoneItemClick(parent, v, position, id);
        });

        Button cancelBtn = (Button) findViewById(ViewIdResources.btnCancel);
        cancelBtn.setOnClickListener(this);

        Button saveBtn = (Button) findViewById(ViewIdResources.btnAccept);
        // The accept button is relabelled as save and, like share, stays disabled until a click.
        saveBtn.setText(StringResources.save);
        saveBtn.setEnabled(false);
        saveBtn.setOnClickListener(this);
    }

    private void returnSelectedRingtone() {
        final ListAdapter listAdapter = ringtoneList.getAdapter();
        // Any failed check returns RESULT_CANCELED: an adapter that is not a SelectableList, a
        // selection that is not a CharSequence array, or an array of fewer than two entries.
        // finish runs in every case.
        if (listAdapter instanceof SelectableList) {
            Object data = ((SelectableList) listAdapter).getSelectedItem();
            if (data instanceof CharSequence[]) {
                CharSequence[] chosenArray = (CharSequence[]) data;
                if (chosenArray.length > 1) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("extra_external_media_entry", chosenArray[0]);
                    returnIntent.putExtra("extra_external_media_entry_value", chosenArray[1]);
                    setResult(RESULT_OK, returnIntent);
                } else {
                    setResult(RESULT_CANCELED, null);
                }
            } else {
                setResult(RESULT_CANCELED, null);
            }
        } else {
            setResult(RESULT_CANCELED, null);
        }
        finish();
    }

    private void onRingtoneItemClick(AdapterView parent, View v, int position, long id) {
        // Enable highlighting the save and share button when a ringtone is selected
        findViewById(ViewIdResources.btnAccept).setEnabled(true);
        findViewById(ViewIdResources.btnShareOrDelete).setEnabled(true);

        // let the parent handle the selection
        ringtoneList.onItemClick(parent, v, position, id);
    }

    private void cancelSelection() {
        // The cancelled result carries no intent.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    private void shareSelectedRingtone() {
        final ListAdapter listAdapter = ringtoneList.getAdapter();
        if (listAdapter instanceof SelectableList) {
            Object data = ((SelectableList)listAdapter).getSelectedItem();
            if (data instanceof CharSequence[]) {
                CharSequence[] chosenArray = (CharSequence[]) data;
                if (chosenArray.length > 1) {
                    // Only the path part of index 1 is kept. Example: a URI string with path
                    // /music/a.mp3 yields /music/a.mp3, which SendAudioTask opens as a file.
                    String audioUriPath = Uri.parse((String)chosenArray[1]).getPath();
                    // With no selection or fewer than two entries, nothing is sent and the user
                    // gets no message.
                    new SendAudioTask(this, audioUriPath).execute(new Void[0]);
                }
            }
        }
    }

    // -> Private Classes

    private class SendAudioTask extends AsyncTask {
        private final Context context;
        private final String filePath;
        private ProgressDialog progressDialog;

        public SendAudioTask(Context context, String filePath) {
            this.context = context;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String msg = context.getString(StringResources.audio_email_msg_progress);
            progressDialog = ProgressDialog.show(context, null, msg, false, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute passes an empty Void array, so this cast holds, and buildFileUri does not
            // read its arguments.
            Uri uri = buildFileUri((Void[]) params);
            return uri;
        }

        @Override
        protected void onPostExecute(Object o) {
            sendByEmail((Uri) o);
        }

        protected Uri buildFileUri(Void... voids) {
            File audioFile = new File(filePath);
            if (!audioFile.exists()) {
                // A missing file yields null; sendByEmail then reports it and shares nothing.
                return null;
            }
            // Shared through the app's FileProvider: from Android 7 a file URI in the intent raises
            // FileUriExposedException. A file outside the provider's folders keeps its file URI.
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", audioFile);
            } catch (IllegalArgumentException e) {
                return Uri.fromFile(audioFile);
            }
        }

        protected void sendByEmail(Uri audioUri) {
            // The dialog is closed here too, because this early return skips the dismissal at the
            // end of the method.
            if (audioUri == null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Audio file not found.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Recipient, subject and body come from string resources. EXTRA_EMAIL expects an
            // array, so the one recipient is wrapped in one.
            String[] addresses = new String[]{getString(StringResources.audio_email_sendto)};
            String subject = getString(StringResources.audio_email_subject);
            String body = getString(StringResources.audio_email_body);

            Intent audioIntent = new Intent(Intent.ACTION_SEND);
            audioIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The read grant lets the app chosen in the chooser open a content URI served by the
            // FileProvider.
            audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            audioIntent.setType("application/audio");
            audioIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
            audioIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            audioIntent.putExtra(Intent.EXTRA_TEXT, body);
            audioIntent.putExtra(Intent.EXTRA_STREAM, audioUri);

            // The dialog is closed after this call even when no chooser could start, because
            // startShareChooser catches those failures itself.
            startShareChooser(audioIntent);

            if(progressDialog != null) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        private void startShareChooser(Intent sendItemsIntent) {
            try {
                LogFileManager.logDebug("AudioExternalListScreen: sendAudioAPI24AndUp(), Sending audio at " + new Date());
                // Both failures below are only logged, and the user sees no message.
                startActivity(Intent.createChooser(sendItemsIntent, getText(StringResources.send_audio)));
            } catch (ActivityNotFoundException e) {
                LogFileManager.logWarning("AudioExternalListScreen: sendAudioAPI24AndUp(), No way to share this audio");
            } catch (FileUriExposedException e1) {
                LogFileManager.logWarning("AudioExternalListScreen: sendAudioAPI24AndUp(), FileUriExposedException: " + e1.getMessage());
            }
        }
    }

    // <- Private Classes

    //endregion Methods
}
