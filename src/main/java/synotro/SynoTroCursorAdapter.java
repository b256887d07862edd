package synotro;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.solroren.prayers.audio.update.SynoTroUpdateWorker;
import com.solroren.prayers.ui.preference.SynoTroListScreen;

import app.data.SynoTroDbHelper;
import com.solroren.utils.LanguageUtils;
import app.res2.DrawableResources;
import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import app.settings.Protection;
import app.settings.Settings2;
import app.util2.LogFileManager;
import app.util2.MediaHelper;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Binds audio gallery rows to the not_simple_list_item_single_choice layout. It also handles each
 * row's like, dislike, radio (play) and download buttons.
 */
public class SynoTroCursorAdapter extends SimpleCursorAdapter {
    /**
     * Parallel to viewIds: columns[i] feeds the view viewIds[i]. bindView switches on these
     * indexes (4, 5, 6, 7), so reordering either array breaks it. user_likes and downloaded appear
     * twice because each feeds two views.
     */
    private static final String[] columns = {
            "_id",
            "title",
            "user_likes",
            "user_likes",
            "likes",
            "dislikes",
            "downloads",
            "downloaded",
            "downloaded",
    };
    /**
     * Index 0 (_id) has no view and is skipped by bindView.
     */
    private static final int[] viewIds = {
            0,
            ViewIdResources.text1,
            ViewIdResources.btnLike,
            ViewIdResources.btnDislike,
            ViewIdResources.textLikes,
            ViewIdResources.textDislikes,
            ViewIdResources.textDownloads,
            ViewIdResources.btnDownloadAGFile,
            ViewIdResources.btnRadio,
    };
    public MediaHelper player;
    private final Context context; // The context the adapter was created with
    private int selectedPosition = ListView.INVALID_POSITION;
    private View selectedView;
    private RowClickListener selectedListener;
    private app.data.SynoTroDbHelper storage;

    /***********************************************************************************************
     * @param context The context where the ListView associated with this adapter is running
     * @param cursor The database cursor.  Can be null if the cursor is not available yet.
     */
    public SynoTroCursorAdapter(Context context, Cursor cursor) {
        super(
                context,
                LayoutResources.not_simple_list_item_single_choice,
                cursor,
                columns,
                viewIds
        );
        this.context = context;
        storage = SynoTroDbHelper.getInstance(context);
    }

    /***********************************************************************************************
     * Bind an existing view to an item position.
     * <p/>
     * This method is called when the system needs to bind a view to an item.
     * A view is a row or item (which has the layout of not_simple_list_item_single_choice) in
     * the list view.  The binding process is: when we get a view, we need to set
     * the values of each of the view's widgets to the values from the columns of the cursor.
     * You do that here.
     *
     * @param view    Existing view, returned earlier by newView, which needs to be bound
     *                to cursor values.  Here, we need to set the text of the text and value
     *                views.
     * @param context The application context.  You'll need the context
     *                for certain calls, such as getting text.
     * @param cursor  The cursor mapped to the view.  You can assume that
     *                the cursor is positioned at the correct row already.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int colCount = columns.length;
        // Starts at 1 because index 0 is _id, which has no view to bind.
        for (int idx = 1; idx < colCount; idx++) {
            View v = view.findViewById(viewIds[idx]);
            if (v == null) {
                continue;
            }
            // Find the column data that corresponds to this view.
            String text = cursor.getString(cursor.getColumnIndexOrThrow(columns[idx]));
            // A null column becomes the empty string. The count columns then turn it into "0".
            if (text == null) {
                text = "";
            }
            // Checked before TextView because RadioButton is a TextView subclass. Without this
            // skip, its label would be overwritten with the downloaded value.
            if (v instanceof RadioButton) {
                continue;
            }
            // Only the download button (index 7) is drawn here: the downloaded icon when downloaded
            // is "1", otherwise the layout's download icon, so a recycled row gets it back. The
            // like and dislike images are set in getView.
            if (v instanceof ImageButton) {
                switch (idx) {
                    case 7: // btnDownloadAGFile
                        if (text.equals("1"))
                            ((ImageButton) v).setImageResource(DrawableResources.downloaded);
                        else
                            ((ImageButton) v).setImageResource(android.R.drawable.stat_sys_download);
                        break;
                }
                continue;
            }
            if (v instanceof TextView) {
                // The title (index 1) is shown as stored.
                if (idx != 1) {
                    switch (idx) {
                        case 4:  // like
                        case 5:  // dislike
                        case 6:  // downloads
                            if (text.length() == 0)
                                text = "0";
                            else {
                                try {
                                    // For example, "12345" becomes "12,345", and then its digits
                                    // are localized. Non-numeric or out-of-int-range text raises
                                    // NumberFormatException, an IllegalArgumentException. That
                                    // text is logged and shown unformatted.
                                    text = NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(text));
                                    text = LanguageUtils.fixNumbersToArOrHindi(context, text);
                                } catch (IllegalArgumentException ae) {
                                    LogFileManager.logError("SynoTroCursorAdapter: bindView(), IllegalArgumentException: " + ae.getMessage());
                                }
                            }
                            break;
                    }
                }
            } else {
                // Only ImageButton, RadioButton and TextView targets are supported. Any other view
                // type in the layout fails fast here.
                throw new IllegalStateException(v.getClass().getName() + " is not a " +
                        " view that can be bounds by this SimpleCursorAdapter");
            }
            // Reached only for TextViews that are not RadioButtons.
            setViewText((TextView) v, text);
        }
    }

    /***
     * Returns the row's {title, id} pair, or the raw item when the id is null.
     *
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        // Covers ListView.INVALID_POSITION (-1), so getSelectedItem returns null until a row has
        // been selected.
        if (position < 0) return null;

        Object item = super.getItem(position);
        if (!(item instanceof Cursor)) {
            LogFileManager.logError("SynoTroCursorAdapter: getItem(), Item is not a cursor type!!");
            return item;
        }

        Cursor cursor = (Cursor) item;
        CharSequence text = cursor.getString(cursor.getColumnIndexOrThrow(columns[1]));
        CharSequence value = cursor.getString(cursor.getColumnIndexOrThrow(columns[0]));
        // With a null _id, the raw cursor is returned instead of the pair.
        if (value != null)
            item = new CharSequence[]{text, value};

        return item;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    /***********************************************************************************************
     * Attaches a click listener to the like, dislike, radio and download buttons of the row.
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // These defaults are used when the item is not a Cursor: id 0, empty title, neutral like
        // state.
        int audioFileId = 0;
        String title = "";
        int userLike = 0;
        Object item = super.getItem(position);
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            audioFileId = cursor.getInt(cursor.getColumnIndexOrThrow(columns[0])); // 0 is _id
            title = cursor.getString(cursor.getColumnIndexOrThrow(columns[1]));   // 1 is title
            userLike = cursor.getInt(cursor.getColumnIndexOrThrow(columns[2]));   // 2 is user_likes
        }

        // A new listener is built on every getView call. It captures this row's position, id,
        // title and current like state.
        RowClickListener listener = new RowClickListener(position, audioFileId, view, (ListView) parent, userLike, title);
        ImageButton btnLike = (ImageButton) view.findViewById(ViewIdResources.btnLike);
        ImageButton btnDislike = (ImageButton) view.findViewById(ViewIdResources.btnDislike);
        // A like state of 0 shows both images unpressed.
        if (userLike > 0) {
            btnLike.setImageResource(DrawableResources.thumbs_up_pressed);
            btnDislike.setImageResource(DrawableResources.thumbs_down);
        } else if (userLike < 0) {
            btnLike.setImageResource(DrawableResources.thumbs_up);
            btnDislike.setImageResource(DrawableResources.thumbs_down_pressed);
        } else {
            btnLike.setImageResource(DrawableResources.thumbs_up);
            btnDislike.setImageResource(DrawableResources.thumbs_down);
        }
        // Only -1, 0 and 1 are interactive. Any other stored value disables both buttons.
        if (userLike < -1 || userLike > 1) {
            btnLike.setEnabled(false);
            btnDislike.setEnabled(false);
        } else {
            btnLike.setEnabled(true);
            btnDislike.setEnabled(true);
            btnLike.setOnClickListener(listener);
            btnDislike.setOnClickListener(listener);
        }

        ImageButton btn = (ImageButton) view.findViewById(ViewIdResources.btnRadio);
        btn.setOnClickListener(listener);

        btn = (ImageButton) view.findViewById(ViewIdResources.btnDownloadAGFile);
        btn.setOnClickListener(listener);

        return view;
    }

    /***********************************************************************************************
     * Return the item in the data set at the currently selected position.
     *
     * @return the selected row's {title, id} pair, or null if there is no selection.
     */
    public Object getSelectedItem() {
        return getItem(selectedPosition);
    }

    /**
     * Plays the gallery file with the given id. If no file is found, or its uri is the default,
     * invalid or missing, the current player is released and cleared instead.
     */
    private void playTone(int audioFileId) {
        Uri uri = null;
        String audioFilePath = SynoTroListScreen.findAudioFileById(audioFileId, context);
        if (audioFilePath != null) {
            LogFileManager.logDebug("SynoTroCursorAdapter: playTone(), AudioFileName=" + audioFilePath);
            uri = Uri.fromFile(new File(audioFilePath));
        }

        if (uri == null || MediaHelper.isDefaultUri(uri, context) ||
                MediaHelper.isUriInvalidOrNotFound(uri, context)) {
            if (player != null) {
                player.release();
                player = null;
            }
            return;
        }

        // use a resource id when the uri maps to one
        int resId = MediaHelper.getResIdFromUri(uri);
        if (player != null) {
            player.release();
            player = null;
        }
        // 0 means the uri does not map to a resource id, so it is played from the uri.
        if (resId != 0)
            player = MediaHelper.createResource(context, "SynoTroCursorAdapter", resId);
        else {
            LogFileManager.logDebug("SynoTroCursorAdapter: playTone(), will init soundUri:" + uri);
            player = MediaHelper.createUri(context, "SynoTroCursorAdapter", uri);
        }
        player.play(context);
    }

    // Handles clicks on a row's buttons
    public class RowClickListener implements View.OnClickListener {

        private final int position;
        private final ListView listView;
        private final View rowView;
        private final int audioFileId;
        private final String title;
        private int likeState;
        public boolean selected;

        public RowClickListener(int position, int audioFileId, View rowView, ListView listView, int likeState, String title) {
            this.position = position;
            this.rowView = rowView;
            this.listView = listView;
            this.audioFileId = audioFileId;
            this.likeState = likeState;
            this.title = title;
            this.selected = false;
        }

        /**
         * @param v
         */
        @Override
        public void onClick(View v) {
            Context context = v.getContext();

            // helps visualize the row clicks
            listView.performItemClick(v, position, 0);

            int id = v.getId();
            if (id == ViewIdResources.btnLike) {
                // Like toggles between 1 and 0. Liking from -1 also resets the dislike image. The
                // new state is saved immediately.
                if (likeState <= 0) {
                    ((ImageButton) v).setImageResource(DrawableResources.thumbs_up_pressed);
                    ((ImageButton) rowView.findViewById(ViewIdResources.btnDislike)).setImageResource(DrawableResources.thumbs_down);
                    likeState = 1;
                } else {
                    ((ImageButton) v).setImageResource(DrawableResources.thumbs_up);
                    likeState = 0;
                }
                if (storage == null)
                    storage = app.data.SynoTroDbHelper.getInstance(context);
                storage.setUserLikes(audioFileId, likeState);
            } else if (id == ViewIdResources.btnDislike) {
                // Mirrors the like branch: toggles between -1 and 0.
                if (likeState >= 0) {
                    ((ImageButton) v).setImageResource(DrawableResources.thumbs_down_pressed);
                    ((ImageButton) rowView.findViewById(ViewIdResources.btnLike)).setImageResource(DrawableResources.thumbs_up);
                    likeState = -1;
                } else {
                    ((ImageButton) v).setImageResource(DrawableResources.thumbs_down);
                    likeState = 0;
                }
                if (storage == null)
                    storage = app.data.SynoTroDbHelper.getInstance(context);
                storage.setUserLikes(audioFileId, likeState);
            } else if (id == ViewIdResources.btnRadio) {
                // Only one radio is active across all rows. selectedView and selectedListener
                // track it, so a click on another row deactivates the previous one.
                if (selectedView != null && v != selectedView) {
                    ((ImageButton) selectedView).setImageResource(DrawableResources.radio_btn_inactive);
                    selectedListener.selected = false;
                }
                // A second click on the same radio toggles it off and stops playback.
                selected = ! selected;
                ((ImageButton) v).setImageResource(selected ? DrawableResources.radio_btn_active : DrawableResources.radio_btn_inactive);
                selectedView = v;
                selectedListener = this;
                if (selected) {
                    playTone(audioFileId);
                    // Updated only when a row becomes selected.
                    selectedPosition = position;
                } else {
                    if (player != null) {
                        player.stop();
                        player = null;
                    }
                }
            } else if (id == ViewIdResources.btnDownloadAGFile) {
                Settings2 settings = Settings2.getInstance(context);
                // only start a download when none is pending
                if (settings.getSynoTroDownloadId() == -1) {
                    Protection protection = Protection.getInstance(SynoTroCursorAdapter.this.context);
                    boolean allow = ! protection.isAdsOrUnlicensed();
                    allow = protection.isLicensedWithoutAds() || allow;
                    // The once-per-day limit applies only when allow is true. Other users skip
                    // this check.
                    if (allow && settings.isSynoTroDownloadedToday()) {
                        Toast.makeText(context, context.getString(StringResources.toast_help_ag_limited_downloading), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(context, context.getString(StringResources.toast_ag_start_downloading, title),
                            Toast.LENGTH_LONG).show();

                    Data data = new Data.Builder()
                            .putString("REQ_ARGUMENT_FILE_ID", "" + audioFileId)
                            .putString("AGRequest", "REQ_COMMAND_DOWNLOAD_FILE")
                            .build();
                    LogFileManager.logDebug("SynoTroCursorAdapter: onClick(), Use Worker");
                    OneTimeWorkRequest request =
                            new OneTimeWorkRequest.Builder(SynoTroUpdateWorker.class)
                                    .setInputData(data)
                                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                    .build();
                    WorkManager workManager;
                    // getInstance throws IllegalStateException when WorkManager has not been
                    // initialized. It is then initialized here with logging level 4 and fetched
                    // again. The adapter's context is used, not the clicked view's.
                    try {
                        workManager = WorkManager.getInstance(SynoTroCursorAdapter.this.context);
                    } catch (IllegalStateException e) {
                        LogFileManager.logVerboseFrom(this, "IllegalStateException(" + e.getMessage() + ")");
                        final int loggingLevel = 4;
                        Configuration config = new Configuration.Builder().setMinimumLoggingLevel(loggingLevel).build();
                        WorkManager.initialize(SynoTroCursorAdapter.this.context, config);
                        workManager = WorkManager.getInstance(SynoTroCursorAdapter.this.context); // retry
                    }
                    workManager.enqueue(request);
                }
            }
        }
    }
}
