/*
 * Shows a sortable list of gallery entries from a local database and keeps it in step with a
 * server through background work. The update button, or an empty first load, enqueues
 * SynoTroUpdateWorker jobs. Their results come back as PROCESS_RESPONSE broadcasts, which the
 * inner receiver writes to the database before rebuilding the list from a fresh cursor. A file
 * download is tracked by one stored download id: a response stores it, and either a
 * DOWNLOAD_COMPLETE broadcast or the next onCreate resolves it, marks the entry downloaded and
 * reports completion to the server. The receiver is registered only while the screen is resumed,
 * and onCreate sets the activity field before initialize, which needs it.
 */
package com.solroren.prayers.ui.preference;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import com.solroren.prayers.audio.update.SynoTroUpdateWorker;
import com.solroren.prayers.ui.view.RingtoneListView;

import synotro.SynoTroCursorAdapter;
import synotro.SynoTroFile;

import app.data.SynoTroDbHelper;
import app.res2.ArrayResources;
import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import app.util2.LogFileManager;
import app.util2.MediaHelper;
import com.solroren.utils.LanguageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists audio gallery entries and fetches updates through SynoTroUpdateWorker. When started
 * with extras it works as a picker and returns the chosen file's URI; without extras it is
 * browse-only.
 */
public class SynoTroListScreen extends Activity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Inner, non-static receiver, so it can show toasts on and refresh this activity and share its
     * dataHelper. One instance handles both the app's response action and DownloadManager
     * completions.
     */
    public class SynoTroRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The database helper is fetched lazily, so onReceive works even after onDestroy has
            // closed and nulled it.
            if (dataHelper == null) {
                dataHelper = SynoTroDbHelper.getInstance(context);
            }
            LogFileManager.logDebug("SynoTroListScreen.SynoTroRequestReceiver: onReceive(), action:" + action);
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // a download finished
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The download is resolved before the refresh, so the rebuilt list already shows
                // the entry as downloaded.
                onDownloadFinished(downloadId);
                refreshList();
            } else {
                // json message
                if (action.equals("com.solroren.prayers.action.PROCESS_RESPONSE")) {
                    String command = intent.getStringExtra(AG_REQUEST_RESULT);
                    String message = intent.getStringExtra(AG_REQUEST_RESULT_MESSAGE);
                    String error = intent.getStringExtra(AG_REQUEST_RESULT_ERROR);
                    // A response without a command or a message is dropped silently, even when an
                    // error extra is present. Commands are matched by prefix, so a command
                    // carrying a suffix still reaches its branch.
                    if (command == null || message == null) return;
                    if (command.startsWith("REQ_COMMAND_GET_BRIEFING")) {
                        // A non-empty error extra takes precedence over the message: it is shown
                        // as a toast and nothing is saved.
                        if (error != null && error.length() > 0) {
                            Toast.makeText(SynoTroListScreen.this, "Audio Gallery: " + error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            JSONObject data = new JSONObject(message);
                            // For example, three records give a toast with the count 3, then three
                            // saveItem calls and one refresh. A message without
                            // "audio_record_list" is taken to mean there are no updates.
                            if (data.has("audio_record_list")){
                                JSONArray jsonArrayReport = data.getJSONArray("audio_record_list");
                                Toast.makeText(SynoTroListScreen.this,
                                        context.getString(StringResources.toast_ag_updates_brief, jsonArrayReport.length()), Toast.LENGTH_LONG).show();
                                for (int i = 0; i < jsonArrayReport.length(); i++) {
                                    SynoTroFile report = new SynoTroFile(jsonArrayReport.getJSONObject(i));
                                    dataHelper.saveItem(report);
                                }
                                refreshList();
                            } else {
                                Toast.makeText(SynoTroListScreen.this, StringResources.toast_ag_no_updates_available, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed message is only logged. Records saved before the failing
                            // element stay in the database.
                            LogFileManager.logError("SynoTroListScreen.SynoTroRequestReceiver: onReceive(), InvalidJson_1: " + e.getMessage());
                        }
                    } else if (command.startsWith("REQ_COMMAND_DOWNLOAD_AUDIO_DATA")) {
                        if (error != null && error.length() > 0) {
                            Toast.makeText(SynoTroListScreen.this, "Audio Gallery: " + error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // Clearing comes before parsing, so a message that fails to parse
                            // leaves the audio data empty until the next successful response.
                            dataHelper.clearAudioData();
                            JSONObject data = new JSONObject(message);
                            JSONArray jsonArray = data.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element must carry all four integer fields. A missing field
                                // throws JSONException, which ends the loop and keeps the rows
                                // inserted so far.
                                int audio_files_id = jsonArray.getJSONObject(i).getInt("audio_files_id");
                                int likes = jsonArray.getJSONObject(i).getInt("likes");
                                int dislikes = jsonArray.getJSONObject(i).getInt("dislikes");
                                int downloads = jsonArray.getJSONObject(i).getInt("downloads");
                                dataHelper.insertAudioData(audio_files_id, likes, dislikes, downloads);
                            }
                            refreshList();
                        } catch (JSONException e) {
                            LogFileManager.logError("SynoTroListScreen.SynoTroRequestReceiver: onReceive(), InvalidJson_2: " + e.getMessage());
                        }
                     } else if (command.startsWith("REQ_COMMAND_DOWNLOAD_FILE")) {
                        if (error != null && error.length() > 0) {
                            Toast.makeText(SynoTroListScreen.this, "Audio Gallery: " + error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // The message is the DownloadManager id of the started download.
                            // Storing it lets onCreate resolve the download later if the
                            // completion broadcast arrives while no receiver is registered.
                            long downloadId = Long.parseLong(message);
                             //set downloadId
                            Settings2.getInstance(context).saveSynoTroDownload(downloadId);
                        } catch (NumberFormatException e) {
                            LogFileManager.logError("SynoTroListScreen.SynoTroRequestReceiver: onReceive(), Invalid DownloadRef: " + e.getMessage());
                        }
                    }  else if (command.startsWith("REQ_COMMAND_UPDATE_LIKES")) {
                        if (error != null && error.length() > 0) {
                            Toast.makeText(SynoTroListScreen.this, "Audio Gallery: " + error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            //message is not used, just reset local tracking of actions performed
                            if (dataHelper == null) {
                                dataHelper = SynoTroDbHelper.getInstance(context);
                            }
                            // The reply content is not read. A reply without an error clears the
                            // locally tracked likes, so the next requestUpdate does not post the
                            // same pending likes again.
                            dataHelper.resetUserLikes();
                            refreshList();
                        } catch (NumberFormatException e) {
                            LogFileManager.logError("SynoTroListScreen.SynoTroRequestReceiver: onReceive(), Invalid DownloadRef: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks for the audio file of the given gallery entry in the media,
     * music and downloads directories.
     *
     * @param context Context
     */
    public static String findAudioFileById(int id, Context context) {
        //find filePath
        String downloadPath = null;
        String musicPath = null;
        String parentPath = null;
        // Ids are zero-padded to four digits, so id 7 matches names such as "0007.mp3" or
        // "0007-song.mp3" through the "0007*.mp3" wildcard. Ids above 9999 print all their digits.
        String audioFileName = String.format(Locale.US, "%04d", id);
        parentPath = Environment.getExternalStoragePublicDirectory(SynoTroFile.mediaDirectory).getAbsolutePath();
        musicPath = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_MUSIC).getAbsolutePath();
        downloadPath = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        audioFileName += ".mp3";
        audioFileName += File.separator;
        WildcardFileFilter fileFilter = new WildcardFileFilter(String.format(Locale.US, "%04d", id) + "*.mp3");
        // Directories are searched in the order media, music, downloads. The first one that yields
        // a valid match wins, later ones are not read, and the method returns null when none does.
        String audioFileFound = getValidAudioFileFromFoundFiles(fileFilter, parentPath, context);
        if (audioFileFound == null) {
            audioFileFound = getValidAudioFileFromFoundFiles(fileFilter, musicPath, context);
        }
        if (audioFileFound == null) {
            audioFileFound = getValidAudioFileFromFoundFiles(fileFilter, downloadPath, context);
        }
        return audioFileFound;
    }

    /**
     * Returns the path of the last valid match in listFiles order, which is not sorted. Returns null
     * when the folder is missing, unreadable or has no match.
     */
    private static String getValidAudioFileFromFoundFiles(FileFilter fileFilter, String parentPath, Context context) {
        File parentFolder = new File(parentPath);
        // listFiles returns null for a folder that is missing or cannot be listed, and the null
        // check turns that into a null result.
        File[] candidateFiles = parentFolder.listFiles(fileFilter);
        String audioFileName = null, candidateFileName = "";
        if (candidateFiles != null) {
            for (int i = 0; i < candidateFiles.length; i++) {
                candidateFileName = candidateFiles[i].getAbsolutePath();
                LogFileManager.logDebug("SynoTroListScreen: getValidAudioFileFromFoundFiles(), Found AudioFileName: " + candidateFileName);
                Uri audioUri = Uri.fromFile(new File(candidateFileName));
                // Candidates that MediaHelper rejects are only logged and never become the result.
                if (MediaHelper.isUriInvalidOrNotFound(audioUri, context)) {
                    LogFileManager.logDebug("SynoTroListScreen: getValidAudioFileFromFoundFiles(), Invalid Found AudioFileName: " + candidateFileName);
                } else {
                    audioFileName = candidateFileName;
                }
            }
        }
        if (audioFileName != null)
            LogFileManager.logDebug("SynoTroListScreen: getValidAudioFileFromFoundFiles(), Returned AudioFileName: " + audioFileName);

        return audioFileName;
    }

    /**
     * Key under which the worker's input Data carries the command string. The three keys below
     * name the extras read back from PROCESS_RESPONSE broadcasts.
     */
    private static final String AG_REQUEST_COMMAND = "AGRequest";
    private static final String AG_REQUEST_RESULT = "AGResponse";
    private static final String AG_REQUEST_RESULT_MESSAGE = "AGResponseMessage";
    private static final String AG_REQUEST_RESULT_ERROR = "AGResponseError";
    /**
     * Shared by the receiver, refreshList, onDownloadFinished and requestUpdate, each of which
     * re-fetches it when it is null. onDestroy closes the database and nulls this field.
     */
    private SynoTroDbHelper dataHelper;
    /**
     * Keeps registerReceivers and the unregistering in onPause balanced across initialize,
     * onResume and onPause.
     */
    private boolean receiverRegistered = false;
    private SynoTroCursorAdapter adapter;
    /**
     * Sort order passed to queryItems. The spinner sets values 0 to 2, and the field starts at 0.
     */
    private int sortMode = 0;
    private SynoTroRequestReceiver receiver;
    private ListView listView;

    /**
     * Set to this in onCreate before initialize. refreshList, initialize, resetTitle and
     * requestUpdate use it as their Context.
     */
    private Activity activity;

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in the activity goes through the context returned by
        // LanguageUtils.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(base));
    }

    private void onDownloadFinished(long downloadId) {
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query getQuery = new DownloadManager.Query();
        getQuery.setFilterById(downloadId);
        Cursor downloadCursor = manager.query(getQuery);
        // The status stays STATUS_FAILED when the query finds no row, which makes the code below
        // clear the stored id.
        int status = DownloadManager.STATUS_FAILED;
        if (downloadCursor != null && downloadCursor.getCount() > 0) {
            if (downloadCursor.moveToFirst()) {
                status = getDownloadStatus(downloadCursor);
            }
        }
        Uri audioUri = manager.getUriForDownloadedFile(downloadId);
        Settings2 settings = Settings2.getInstance(this);
        // Success needs both a successful status and a URI for the file. The id parsed from the
        // local file name selects the entry to mark, for example "0042.mp3" gives 42.
        if (status == DownloadManager.STATUS_SUCCESSFUL
                && audioUri != null) {
            //downloaded and moved to local directory
            LogFileManager.logDebug("SynoTroListScreen: FileDownloadFinished(), AudioFileName: " + getAudioFileName(downloadCursor));
            int id = parseFileId(getAudioFileName(downloadCursor));
            if (dataHelper == null) {
                dataHelper = SynoTroDbHelper.getInstance(this);
            }
            // The server is told about the download only when markDownloaded returns nonzero. The
            // toast and the clearing of the stored id happen in either case.
            if (dataHelper.markDownloaded(id) != 0) {
                //update download on server, prepare a worker
                Data.Builder worker = new Data.Builder();
                worker.putString(AG_REQUEST_COMMAND, "REQ_COMMAND_DOWNLOAD_FILE_FINISH");
                worker.putString("REQ_ARGUMENT_FILE_ID", id + "");
                Data workerData = worker.build();
                //find or create a new workRequest
                LogFileManager.logDebug("SynoTroListScreen: FileDownloadFinished(), Use Worker");
                WorkRequest.Builder workRequest = new OneTimeWorkRequest.Builder(SynoTroUpdateWorker.class)
                        .setInputData(workerData)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
                WorkManager workManager = null;
                // getInstance throws IllegalStateException when WorkManager has not been
                // initialized. In that case it is initialized here with its own Configuration and
                // fetched again.
                try {
                    workManager = WorkManager.getInstance(this);
                } catch (IllegalStateException isEx) {
                    LogFileManager.logVerboseFrom(this, "IllegalStateException(" + isEx.getMessage() + ")");
                    WorkManager.initialize(this, new Configuration.Builder().setMinimumLoggingLevel(4).build());
                    workManager = WorkManager.getInstance(this);
                }
                workManager.enqueue(workRequest.build());
            }
            Toast.makeText(this, StringResources.toast_ag_download_complete, Toast.LENGTH_LONG).show();
            //clear downloadId
            settings.saveSynoTroDownload(-1L);
        } else if (status == DownloadManager.STATUS_FAILED
                || (status == DownloadManager.STATUS_PAUSED && audioUri == null)) {
            //remove downloadId
            settings.saveSynoTroDownload(-1L);
        }
        // The cursor is closed only after the success branch has read the file name from it.
        if (downloadCursor != null) {
            downloadCursor.close();
        }
    }


    /**
     * Called when an entry of the sort spinner is selected; applies
     * the chosen sort order and refreshes the list.
     */
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // Positions 0 to 2 map directly to sortMode. Position 3, or any other, keeps the current
        // sort, and the list is refreshed in every case.
        switch (position) {
            case 0:
                sortMode = 0;
                break;
            case 1:
                sortMode = 1;
                break;
            case 2:
                sortMode = 2;
                break;
            case 3:
                break;
        }
        refreshList();
    }

    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, no broadcasts are received; a stored download id still lets onCreate
        // resolve a completion. The catch tolerates a receiver that is already unregistered.
        if (receiverRegistered) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                //receiver not registered
            }
            receiverRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            registerReceivers();
        }
    }

    private void refreshList() {
        // Running off the main thread is only logged. The method still continues and touches
        // views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogFileManager.logDebug("SynoTroListScreen: RefreshList(), not running in the UI thread!!");
        }
        if (dataHelper == null) {
            dataHelper = SynoTroDbHelper.getInstance(activity);
        }
        // Each refresh queries a new cursor with the current sortMode. A null, closed or empty
        // result hides the list, shows the empty text and closes that cursor.
        Cursor cursor = dataHelper.queryItems(sortMode);
        if (cursor != null && cursor.isClosed() == false && cursor.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            findViewById(ViewIdResources.txtEmpty).setVisibility(View.GONE);
            // The first non-empty result creates the adapter and attaches it. Later results swap
            // their cursor into the existing adapter.
            if (adapter == null) {
                try {
                    adapter = new SynoTroCursorAdapter(activity, cursor);
                } catch (IllegalArgumentException ex) {
                    LogFileManager.logError("SynoTroListScreen: RefreshList(), SynoTroCursorAdapter exception.");
                }
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(cursor);
            }
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            findViewById(ViewIdResources.txtEmpty).setVisibility(View.VISIBLE);
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Before a configuration change, the adapter's player is released and the list and adapter
        // are dropped. Returning null means the new instance rebuilds everything in initialize.
        if (adapter != null && adapter.player != null) {
            adapter.player.release();
            adapter.player = null;
        }
        listView=null;
        adapter=null;
        return null;
    }

    private void initialize() {
        // Registration happens here, before onResume runs, so the receiverRegistered flag makes
        // the call in onResume do nothing.
        registerReceivers();
        dataHelper = SynoTroDbHelper.getInstance(activity);

        // nothing is kept across configuration changes, see onRetainNonConfigurationInstance()
        getLastNonConfigurationInstance();

        // The view is cast to RingtoneListView, so the layout's listAudio view must be of that
        // class.
        if (listView == null) listView = (RingtoneListView) findViewById(ViewIdResources.listAudio);

        if (adapter == null) {
            // An empty database triggers requestUpdate on start. The worker responses then fill
            // the database, and the receiver refreshes the list.
            Cursor cursor = dataHelper.queryItems(sortMode);
            if (cursor != null && cursor.isClosed() == false && cursor.getCount() > 0) {
                try {
                    adapter = new SynoTroCursorAdapter(activity, cursor);
                } catch (IllegalArgumentException ex) {
                    LogFileManager.logError("SynoTroListScreen: init(), SynoTroCursorAdapter exception.");
                }
            } else {
                listView.setVisibility(View.GONE);
                findViewById(ViewIdResources.txtEmpty).setVisibility(View.VISIBLE);
                if (cursor != null) cursor.close();
                //trigger and update to get the new data
                requestUpdate();
            }
        }
        // The adapter can still be null here when the list was empty. refreshList creates it once
        // data arrives.
        listView.setAdapter(adapter);
        // Any item click enables Accept. This matters only in picker mode, where Accept starts
        // disabled.
        listView.setOnItemClickListener((adapterView, v, pos, id) -> findViewById(ViewIdResources.btnAccept).setEnabled(true));

        ImageButton updateButton = (ImageButton) findViewById(ViewIdResources.btnUpdate);
        updateButton.setOnClickListener(this);
        Spinner sortSpinner = (Spinner) findViewById(ViewIdResources.ag_sort_spinner);
        ArrayAdapter<CharSequence> sortAdapter = ArrayAdapter.createFromResource(this,
                ArrayResources.array_audio_gallery_sort_by, android.R.layout.simple_spinner_item);
        sortAdapter.setDropDownViewResource(LayoutResources.audio_gallery_spinner_drop_down);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setOnItemSelectedListener(this);

        Button cancelButton = findViewById(ViewIdResources.btnCancel);
        cancelButton.setOnClickListener(this);
        Button acceptButton = findViewById(ViewIdResources.btnAccept);

        // Any extras at all switch on picker mode: Accept is relabelled and waits for an item
        // click. With no extras, Cancel is relabelled and Accept is hidden.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            acceptButton.setText(StringResources.add);
            acceptButton.setEnabled(false);
            acceptButton.setOnClickListener(this);
        } else {
            cancelButton.setText(StringResources.close);
            acceptButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the selected audio file as the result of the activity.
     */
    private void confirmSelection() {
        Object selection = null;
        Intent resultIntent = new Intent();
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof SynoTroCursorAdapter) {
            SynoTroCursorAdapter cursorAdapter = (SynoTroCursorAdapter) listAdapter;
            selection = cursorAdapter.getSelectedItem();
            // The adapter's selection must be a CharSequence array with at least two entries.
            // Index 0 is returned as the entry extra, and index 1 is the numeric id used to find
            // the file.
            if (selection instanceof CharSequence[] && ((CharSequence[]) selection).length > 1) {
                int entryId = 0;
                resultIntent.putExtra("extra_external_media_entry", ((CharSequence[]) selection)[0]);
                try {
                    // An id that cannot be parsed leaves 0, so the search then looks for names
                    // matching "0000*.mp3".
                    entryId = Integer.parseInt(((CharSequence[]) selection)[1].toString(), 10);
                } catch (NumberFormatException ne) {
                    // entry id stays 0
                }
                // If no valid file is found on storage, the result is RESULT_CANCELED even though
                // an entry was chosen. Otherwise the value extra is a file URI string built from
                // the found path.
                String filePath = findAudioFileById(entryId, this);
                if (filePath != null) {
                    resultIntent.putExtra("extra_external_media_entry_value", Uri.fromFile(new File(filePath)).toString());
                    setResult(RESULT_OK, resultIntent);
                } else {
                    setResult(RESULT_CANCELED, null);
                }
            } else {
                setResult(RESULT_CANCELED, null);
            }
        } else {
            setResult(RESULT_CANCELED, null);
        }
        // Every path finishes the activity, so the caller always receives a result code.
        finish();
    }

    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id for the three buttons that use this listener. Clicks from any
        // other view do nothing.
        if (id == ViewIdResources.btnUpdate) {
            requestUpdate();
        } else if (id == ViewIdResources.btnAccept) {
            confirmSelection();
        } else if (id == ViewIdResources.btnCancel) {
            cancelSelection();
        }
    }

    /**
     * Sets the activity result code to RESULT_CANCELED.
     */
    private void cancelSelection() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    private String getAudioFileName(Cursor cursor) {
        String audioFileName = "";
        // Reads the cursor's current row. It returns "" when the download has no local URI, and
        // parseFileId turns that into 0.
        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        if (localUri != null) {
            audioFileName = Uri.parse(localUri).getLastPathSegment();
        }
        return audioFileName;
    }

    private int getDownloadStatus(Cursor cursor) {
        // Returns the status of the cursor's current row. The file name is read only for logging.
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        if (localUri != null) {
            String audioFileName = Uri.parse(localUri).getLastPathSegment();
            LogFileManager.logDebug("SynoTroListScreen.SynoTroRequestReceiver: checkStatus(), AudioFileName: " + audioFileName);
        }
        return status;
    }

    private static int parseFileId(String audioFileName) {
        // For example, "0042.mp3" loses its extension and parses to 42. The dash rule cuts the
        // original name at its last "-", so "0042-1.mp3" also gives 42, while "0042-a-b.mp3"
        // leaves "0042-a" and returns 0.
        String fileId = audioFileName;
        if (audioFileName.contains(".")) {
            fileId = audioFileName.substring(0, audioFileName.lastIndexOf("."));
        }
        if (audioFileName.contains("-")) {
            fileId = audioFileName.substring(0, audioFileName.lastIndexOf("-"));
        }
        int recordId = 0;
        LogFileManager.logDebug("SynoTroListScreen: getFileIdFromFileName(), AudioFileName: " + fileId);
        try {
            recordId = Integer.parseInt(fileId, 10);
        } catch (NumberFormatException ne) {
            recordId = 0;
            LogFileManager.logError("SynoTroListScreen: getFileIdFromUri(), Invalid FileName; " + ne.getMessage());
        }
        return recordId;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Edge to edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(LayoutResources.audio_gallery_list_title);
        View rootView = findViewById(android.R.id.content);
        // Edge-to-edge drawing places content under the system bars. This listener pads the root
        // by the bar insets and passes the insets on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets =
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets paddings to the view.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            // Return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            return windowInsets;
        });

        Settings2 settings = Settings2.getInstance(this);
        // A stored id other than -1 marks a download that was started but not yet resolved. It is
        // checked before the list is built, so the entry already shows as downloaded.
        long downloadId = settings.getSynoTroDownloadId();
        if (downloadId != -1) {
            onDownloadFinished(downloadId);
        }
        // activity must be set before initialize and resetTitle, which use it as their Context.
        activity = this;
        initialize();
        resetTitle();
    }

    @Override
    protected void onDestroy() {
        try {
            // onPause has normally unregistered the receiver already, so the
            // IllegalArgumentException is expected and ignored.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
        if (adapter != null) {
            if(adapter.player != null) {
                adapter.player.release();
                adapter.player = null;
            }
        }
        // Closing and nulling the helper means any later caller re-fetches it through getInstance.
        if (dataHelper != null) {
            dataHelper.closeDatabase();
            dataHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Reset the title to the default activity title
     */
    private void resetTitle() {
        // reset the title.
        PackageManager pm = activity.getPackageManager();
        try {
            // Looks up the manifest label of this activity. A labelRes of 0 means the label is not
            // a resource, and the title is then left unchanged.
            ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            int labelResourceId = info.labelRes;
            if (labelResourceId != 0) {
                activity.setTitle(labelResourceId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("SynoTroListScreen: resetTitle(),  exception:" + e.getMessage());
        }
    }

    /**
     * Registers the broadcast receiver for audio gallery responses and finished downloads.
     */
    private void registerReceivers() {
        // Guarded by the flag, because initialize and onResume both call this method.
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter("com.solroren.prayers.action.PROCESS_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new SynoTroRequestReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            // The app's own response action is registered as not exported on API 33 and above, so
            // only broadcasts sent from within the app reach it.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) {
            // DOWNLOAD_COMPLETE is sent by the system download service, outside the app, so that
            // filter is registered as exported.
            registerReceiver(receiver, downloadFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, downloadFilter);
        }
        receiverRegistered = true;
    }

    private void requestUpdate() {
        //Get Audio Gallery Status and perform updates
        Data.Builder worker = new Data.Builder();
        // First job: the briefing, whose response saves new gallery records. The jobs are enqueued
        // separately without chaining, so their responses can arrive in any order, and the
        // receiver handles each by its command prefix.
        worker.putString(AG_REQUEST_COMMAND, "REQ_COMMAND_GET_BRIEFING");
        Data workerData = worker.build();

        //find or create a new workRequest
        LogFileManager.logDebug("SynoTroListScreen: onClickUpdate(), Use Worker");
        WorkRequest.Builder workRequest = new OneTimeWorkRequest.Builder(SynoTroUpdateWorker.class)
                .setInputData(workerData)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);

        WorkManager workManager = null;
        try {
            workManager = WorkManager.getInstance(this);
        } catch (IllegalStateException isEx) {
            LogFileManager.logVerboseFrom(this, "IllegalStateException(" + isEx.getMessage() + ")");
            WorkManager.initialize(this, new Configuration.Builder().setMinimumLoggingLevel(4).build());
            workManager = WorkManager.getInstance(this);
        }
        workManager.enqueue(workRequest.build());

        //Get downloads list and likes data
        worker = new Data.Builder();
        // Second job: the download and like counts, which replace the local audio data when the
        // response arrives.
        worker.putString(AG_REQUEST_COMMAND, "REQ_COMMAND_DOWNLOAD_AUDIO_DATA");
        workerData = worker.build();
        LogFileManager.logDebug("SynoTroListScreen: onClickUpdate(), Use Worker");
        workManager.enqueue(new OneTimeWorkRequest.Builder(SynoTroUpdateWorker.class).setInputData(workerData).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build());

        //Fetch localLikes and post them to server
        if (dataHelper == null) {
            dataHelper = SynoTroDbHelper.getInstance(activity);
        }
        // Third job, enqueued only when rows exist: locally recorded likes not yet posted.
        Cursor cursor = dataHelper.queryUserLikes();
        if (cursor.getCount() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Each row becomes {"pending": user_likes, "audio_files_id": _id}; for example,
                // _id 12 with user_likes 1 gives {"pending":1,"audio_files_id":12}. A row that
                // fails to serialize is skipped.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int likes = cursor.getInt(cursor.getColumnIndex("user_likes"));
                try {
                    JSONObject data = new JSONObject()
                            .put("pending", likes)
                            .put("audio_files_id", id);
                    jsonArray.put(data);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                cursor.moveToNext();
            }
            worker = new Data.Builder();
            worker.putString(AG_REQUEST_COMMAND, "REQ_COMMAND_UPDATE_LIKES");
            // The whole array is passed as one string argument. A response without an error clears
            // these likes locally.
            worker.putString("REQ_ARGUMENT_LIKES_STRING", jsonArray.toString());
            workerData = worker.build();
            LogFileManager.logDebug("SynoTroListScreen: onClickUpdate(), Use Worker");
            workManager.enqueue(new OneTimeWorkRequest.Builder(SynoTroUpdateWorker.class).setInputData(workerData).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST).build());
        }
        // The cursor is closed whether or not any likes were sent.
        cursor.close();
    }
}
