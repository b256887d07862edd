/*
 * Binds cursor rows of audio entries to single-choice list rows and routes clicks on each row's
 * buttons to a per-row listener. bindView fills the title, the like/dislike/download counts and
 * the download icon from the cursor. getView then sets the thumb images from the row's user like
 * value and attaches a fresh MyClickListener. That listener saves like changes through
 * SynoTroDataProvider, keeps at most one radio selected and previews its audio through
 * MediaHelper, or queues a download worker with WorkManager. The selected position, the last radio
 * button with its listener, and the player are adapter fields that all row listeners share.
 */
package com.solroren.prayers.audio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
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

import app.settings.Protection;
import com.solroren.prayers.Settings;
import com.solroren.prayers.audio.update.SynoTroUpdateWorker;
import com.solroren.prayers.lite.R;
import com.solroren.prayers.provider.SynoTroDataProvider;
import com.solroren.prayers.ui.preference.SynoTroListScreen;
import com.solroren.update.utils.Logger;
import com.solroren.prayers.util.MediaHelper;
import com.solroren.utils.LanguageUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A custom {@link SimpleCursorAdapter} that binds audio gallery rows together with
 * their like, dislike, preview and download buttons.
 */
public class SynoTroCursorAdapter extends SimpleCursorAdapter {

    /**
     * FROM_DATA and TO_RES_IDS are parallel arrays, so column FROM_DATA[i] feeds view
     * TO_RES_IDS[i]. user_likes and downloaded each appear twice because each drives two views.
     * bindView relies on these indices: 1 for the title, 4 to 6 for the counts and 7 for the
     * download button.
     */
    private static final String[] FROM_DATA = {
            "_id",
            "title",
            "user_likes",
            "user_likes",
            "likes",
            "dislikes",
            "downloads",
            "downloaded",
            "downloaded"
    };
    /**
     * Entry 0 is 0 because _id has no view, and bindView starts its loop at 1 so it never looks it
     * up.
     */
    private static final int[] TO_RES_IDS = {
            0,
            R.id.text1,
            R.id.btnLike,
            R.id.btnDislike,
            R.id.textLikes,
            R.id.textDislikes,
            R.id.textDownloads,
            R.id.btnDownloadAGFile,
            R.id.btnRadio
    };

    private final Context m_Context;
    public MediaHelper m_MediaHelper;
    /**
     * Last radio button clicked and, below, its listener, so a click in another row can reset that
     * row's image and flag.
     */
    private View m_RadioOld;
    private SynoTroCursorAdapter.MyClickListener m_OldClickListener;
    private SynoTroDataProvider m_agProvider;
    /**
     * Position of the row whose radio was last switched on; -1 until then, which getItem turns
     * into null.
     */
    private int m_SelectedItem = -1;

    public SynoTroCursorAdapter(Context context, Cursor c) {
        super(context, R.layout.not_simple_list_item_single_choice, c,
                FROM_DATA, TO_RES_IDS);
        this.m_Context = context;
        m_agProvider = SynoTroDataProvider.getInstance(context);
    }

    /**
     * Returns {title, id} for a cursor row, for example {"Dawn", "5"}. If the id column is null,
     * the Cursor itself is returned, and a negative position returns null.
     */
    @Override
    public Object getItem(int position) {
        if (position < 0)
            return null;
        Object item = super.getItem(position);
        if (item instanceof Cursor) {
            final Cursor cursor = (Cursor) item;
            String title = cursor.getString(cursor.getColumnIndexOrThrow(FROM_DATA[1]));
            String id = cursor.getString(cursor.getColumnIndexOrThrow(FROM_DATA[0]));
            if (id != null)
                item = new CharSequence[]{title, id};
        } else {
            Logger.e("SynoTroCursorAdapter: getItem(), Item is not a cursor type!!");
        }
        return item;
    }

    /**
     * Toggling the same radio off does not reset m_SelectedItem, so this still returns that row
     * afterwards.
     */
    public Object getSelectedItem() {
        return getItem(m_SelectedItem);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // super.getView runs newView/bindView first, so texts and the download icon are set before
        // the buttons are wired below.
        view = super.getView(position, view, parent);
        int id = 0;
        int mnLike = 0;
        String title = "";
        // CursorAdapter.getItem moves the shared cursor to this position and returns it, so the
        // reads below come from this row.
        Object item = super.getItem(position);
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            id = cursor.getInt(cursor.getColumnIndexOrThrow(FROM_DATA[0]));
            title = cursor.getString(cursor.getColumnIndexOrThrow(FROM_DATA[1]));
            mnLike = cursor.getInt(cursor.getColumnIndexOrThrow(FROM_DATA[2]));
        }
        // A new listener on every getView call keeps recycled views tied to the current row; its
        // like value starts from the database value.
        MyClickListener clickListener = new MyClickListener(position, id, view, (ListView) parent, mnLike, title);

        ImageButton likeImgBtn = view.findViewById(R.id.btnLike);
        ImageButton dislikeImgBtn = view.findViewById(R.id.btnDislike);
        // We should check and assign like or dislike ImageButton image
        if (mnLike > SynoTroFile.USER_LIKE_UNKNOWN) {
            likeImgBtn.setImageResource(R.drawable.thumbs_up_pressed);
            dislikeImgBtn.setImageResource(R.drawable.thumbs_down);
        } else if (mnLike < SynoTroFile.USER_LIKE_UNKNOWN) {
            likeImgBtn.setImageResource(R.drawable.thumbs_up);
            dislikeImgBtn.setImageResource(R.drawable.thumbs_down_pressed);
        } else {
            likeImgBtn.setImageResource(R.drawable.thumbs_up);
            dislikeImgBtn.setImageResource(R.drawable.thumbs_down);
        }
        // We do not check if SynoTroFile.USER_LIKE_UNKNOWN; we need to enable ImageButtons
        if (mnLike >= SynoTroFile.USER_LIKE_UNKNOWN - 1 && mnLike <= SynoTroFile.USER_LIKE_UNKNOWN + 1) {
            likeImgBtn.setEnabled(true);
            dislikeImgBtn.setEnabled(true);
            likeImgBtn.setOnClickListener(clickListener);
            dislikeImgBtn.setOnClickListener(clickListener);
        } else {
            // Values outside -1..1 leave both thumbs disabled, so they ignore clicks.
            likeImgBtn.setEnabled(false);
            dislikeImgBtn.setEnabled(false);
        }

        ((ImageButton) view.findViewById(R.id.btnRadio)).setOnClickListener(clickListener);

        ((ImageButton) view.findViewById(R.id.btnDownloadAGFile))
                .setOnClickListener(clickListener);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    /**
     * Replaces SimpleCursorAdapter's binding. It skips mapped views missing from the layout, shows
     * a null column as "", and handles each view type separately.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int count = FROM_DATA.length;
        // Column 0 (_id) has no view to bind
        for (int i = 1; i < count; i++) {
            final View v = view.findViewById(TO_RES_IDS[i]);
            if (v != null) {
                final String text = cursor.getString(cursor.getColumnIndexOrThrow(FROM_DATA[i]));
                String s = text != null ? text : "";
                // RadioButton is tested first because it is also a TextView and would otherwise
                // get text.
                if (v instanceof RadioButton) {
                    // Do nothing, the radio button clicks are dealt with in getView
                } else if (v instanceof ImageButton) {
                    // Only the download button (index 7) is drawn here, for "1" and otherwise. The
                    // radio button (index 8) is also an ImageButton and is left to getView.
                    if (i == 7) {//FROM_DATA index is 7 which is audio files downloaded column from DB, and if the file was downloaded before, we should change the icon
                        String dld = s;
                        ImageButton fileDownloadImageButton = (ImageButton) v;
                        // The icon is set in both cases because row views are recycled and would
                        // otherwise keep another row's icon.
                        if (dld.equals("1")) {
                            fileDownloadImageButton.setImageResource(R.drawable.downloaded);
                        } else {
                            // A recycled row gets the layout's download icon back.
                            fileDownloadImageButton.setImageResource(android.R.drawable.stat_sys_download);
                        }
                    }
                } else if (v instanceof TextView) {
                    if (i != 1) {
                        // For the three counts, empty text shows "0". Otherwise "12345" is
                        // formatted with US grouping as "12,345" and then passed for localized
                        // digits. Non-numeric text makes Integer.valueOf throw
                        // NumberFormatException, an IllegalArgumentException, so the raw text is
                        // shown.
                        if (i == 4 || i == 5 || i == 6) {
                            if (s.length() == 0)
                                s = "0";
                            else {
                                try {
                                    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                                    s = numberFormat.format(Integer.valueOf(s));
                                    // Convert the digits to Arabic or Hindi numerals where needed
                                    s = LanguageUtils.fixNumbersToArOrHindi(context, s);
                                } catch (IllegalArgumentException ex) {
                                    Logger.e("SynoTroCursorAdapter: bindView(), IllegalArgumentException: " + ex.getMessage());
                                }
                            }
                        }
                    }
                    setViewText((TextView) v, s);
                } else {
                    // Any mapped view that is neither ImageButton nor TextView stops binding with
                    // this exception.
                    throw new IllegalStateException(v.getClass().getName() + " is not a  view that can be bounds by this SimpleCursorAdapter");
                }
            }
        }
    }

    /**
     * Previews the audio for a file id. With no path, a sound set to off, or an invalid Uri, it
     * only releases any current player. Otherwise it releases the old player before creating a new
     * one, so at most one preview is held.
     */
    private void playTone(int fileId) {
        Uri soundUri = null;
        String AudioFileName = SynoTroListScreen.getFilePathFromFileId(fileId, m_Context);
        if (AudioFileName != null) {
            Logger.d("SynoTroCursorAdapter: playTone(), AudioFileName=" + AudioFileName);
            soundUri = Uri.fromFile(new File(AudioFileName));
        }
        if (soundUri == null || MediaHelper.isSelectedSoundIsOff(soundUri, m_Context) || MediaHelper.isUriInvalidOrNotFound(soundUri, m_Context)) {
            if (m_MediaHelper != null) {
                m_MediaHelper.release();
                m_MediaHelper = null;
            }
        } else {
            if (m_MediaHelper != null) {
                m_MediaHelper.release();
                m_MediaHelper = null;
            }
            // A non-zero resource id selects the resource form of MediaHelper.init; otherwise the
            // file Uri is used.
            int selectedResourceId = MediaHelper.getResIdFromUri(soundUri);
            if (selectedResourceId != 0) {
                m_MediaHelper = MediaHelper.init(m_Context, "SynoTroCursorAdapter", selectedResourceId);
            } else {
                Logger.d("SynoTroCursorAdapter: playTone(), will init soundUri:" + soundUri);
                m_MediaHelper = MediaHelper.init(m_Context, "SynoTroCursorAdapter", soundUri);
            }
            m_MediaHelper.play(m_Context);
        }
    }

    /**
     * One listener per bound row. It captures position, id, title and its own copy of the like
     * value, so repeated clicks on the same row toggle from the updated value, not the cursor's.
     */
    public class MyClickListener implements View.OnClickListener {
        private final int m_nId;
        private final View m_Parent;
        private final ListView m_ListView;
        private final int m_nPosition;
        private final String m_sTitle;
        /**
         * This row's radio state, also cleared by another row's listener through
         * m_OldClickListener.
         */
        public boolean mbRadioSelected;
        private int mnLike;

        public MyClickListener(int position, int id, View parent, ListView lv, int Like, String title) {
            m_nPosition = position;
            m_Parent = parent;
            m_ListView = lv;
            m_nId = id;
            mnLike = Like;
            m_sTitle = title;
            mbRadioSelected = false;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // highlight in ListView the selected list item and store its index for later use
            m_ListView.performItemClick(v, m_nPosition, 0);

            int id1 = v.getId();
            if (id1 == R.id.btnLike) {
                // From 0 or -1 a like click sets 1 and resets the dislike image; from 1 it returns
                // to 0. Example: -1 goes straight to 1 with one database write.
                if (mnLike <= SynoTroFile.USER_LIKE_UNKNOWN) {
                    ((ImageButton) v).setImageResource(R.drawable.thumbs_up_pressed);//User has liked it, so change the looks immediately
                    ImageButton dislikeImageButton = ((ImageButton) m_Parent
                            .findViewById(R.id.btnDislike));
                    dislikeImageButton.setImageResource(R.drawable.thumbs_down);
                    mnLike = SynoTroFile.USER_LIKE_SET;
                } else {
                    ((ImageButton) v).setImageResource(R.drawable.thumbs_up);//User has "unliked" it, so change the looks
                    mnLike = SynoTroFile.USER_LIKE_UNKNOWN;
                }
                if (m_agProvider == null) {
                    m_agProvider = SynoTroDataProvider.getInstance(context);
                }
                // now update the database with this change in user like
                m_agProvider.addOrUpdateLikeState(m_nId, mnLike);
            } else if (id1 == R.id.btnDislike) {
                // Mirrors the like branch: from 0 or 1 it goes to -1 and resets the like image;
                // from -1 it returns to 0.
                if (mnLike >= SynoTroFile.USER_LIKE_UNKNOWN) {
                    ((ImageButton) v).setImageResource(R.drawable.thumbs_down_pressed);//User has disliked it, so change the looks immediately
                    ImageButton likeImageButton = (ImageButton) m_Parent.findViewById(R.id.btnLike);
                    likeImageButton.setImageResource(R.drawable.thumbs_up);
                    mnLike = SynoTroFile.USER_DISLIKE_SET;
                } else {
                    ((ImageButton) v).setImageResource(R.drawable.thumbs_down);//User has "undisliked" it, so change the looks
                    mnLike = SynoTroFile.USER_LIKE_UNKNOWN;
                }
                if (m_agProvider == null) {
                    m_agProvider = SynoTroDataProvider.getInstance(context);
                }
                //now update the database with this change in user like
                m_agProvider.addOrUpdateLikeState(m_nId, mnLike);
            } else if (id1 == R.id.btnRadio) {
                // Only a different button is reset; a second click on the same button falls
                // through to the toggle and switches it off.
                if (m_RadioOld != null) {
                    if (v != m_RadioOld) {
                        ((ImageButton) m_RadioOld).setImageResource(R.drawable.radio_btn_inactive);//Deselect the previously selected item
                        m_OldClickListener.mbRadioSelected = false;
                    }
                }
                mbRadioSelected = !mbRadioSelected; //toggle

                ((ImageButton) v).setImageResource(mbRadioSelected ? R.drawable.radio_btn_active : R.drawable.radio_btn_inactive);//User has selected this item, so change the looks
                m_RadioOld = v;
                m_OldClickListener = this;
                // Switching on plays the preview and records the position; switching off stops the
                // player and drops the reference.
                if (mbRadioSelected) {
                    playTone(m_nId);
                    m_SelectedItem = m_nPosition;
                } else {
                    if (m_MediaHelper != null) {
                        m_MediaHelper.stop();
                        m_MediaHelper = null;
                    }
                }
            } else if (id1 == R.id.btnDownloadAGFile) {
                Settings m_Settings = Settings.getInstance(context);
                // A stored download id blocks a new download, and the click then does nothing.
                if (m_Settings.getSynoTroFileDownloadId() == -1) {//-1 means no download id is stored
                    Protection m_Protection = Protection.getInstance(m_Context);
                    // Downloads are limited when the user is not ads-or-unlicensed, or is licensed
                    // without ads. For those users, a true isSynoTroFileDownloadDateSame shows a
                    // toast and ends the click.
                    boolean playerNotAllowedToDownload = !m_Protection.isAdsOrUnlicensed();
                    // users licensed only through ads are limited as well
                    if (m_Protection.isLicensedWithoutAds()) playerNotAllowedToDownload = true;
                    if (playerNotAllowedToDownload) {
                        if (m_Settings.isSynoTroFileDownloadDateSame()) {//a file was already downloaded today, so don't allow another one
                            String toastMessageToInform = context.getString(R.string.toast_help_ag_limited_downloading);
                            Toast.makeText(context, toastMessageToInform, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    String msg = context.getString(R.string.toast_ag_start_downloading, m_sTitle);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    // Worker input is the file id as a string plus the download command under
                    // "AGRequest". The request runs expedited and falls back to normal work when
                    // the expedited quota is used up.
                    Data.Builder builder = new Data.Builder();
                    builder.putString("REQ_ARGUMENT_FILE_ID", "" + m_nId);
                    builder.putString("AGRequest", "REQ_COMMAND_DOWNLOAD_FILE");
                    Data inputData = builder.build();
                    Logger.d("SynoTroCursorAdapter: onClick(), Use Worker");
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(SynoTroUpdateWorker.class)
                            .setInputData(inputData).setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
                    WorkManager workManager = null;
                    // getInstance throws IllegalStateException when WorkManager is not
                    // initialized, so it is initialized here with INFO logging and fetched again.
                    try {
                        workManager = WorkManager.getInstance(m_Context);
                    } catch (IllegalStateException ise) {
                        Logger.v(this, "IllegalStateException(" + ise.getMessage() + ")");
                        Configuration config = new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
                        WorkManager.initialize(m_Context, config);
                        workManager = WorkManager.getInstance(m_Context);
                    }
                    workManager.enqueue(requestBuilder.build());
                }
            }
        }
    }
}
