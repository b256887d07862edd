/*
 * Lets the user pick an audio tone for one reminder preference from a list. The list is built from
 * default entries passed in the launching intent, followed by external entries kept in settings as
 * two parallel semicolon-separated strings of names and values. init reads the extras and builds
 * the list through generateAudioItems, which also records inconsistent stored positions in
 * invalidIndexes. It then migrates the stored id and wires the list and buttons. Child screens add
 * entries through onActivityResult, the context menu removes them, and accept saves the choice and
 * prunes flagged positions. When volume control is allowed, the stream level is driven per
 * preference while the screen is resumed and restored in onDestroy.
 */
package com.solroren.prayers.ui.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.solroren.utils.LanguageUtils;

import app.res2.LayoutResources;
import app.res2.MenuResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;

import app.settings.RemindersMiniSettings;
import app.settings.Settings2;
import app.settings.SettingsBase;

import app.ui.SingleChoiceAdapter;

import app.util2.LogFileManager;

import com.solroren.prayers.ui.view.RingtoneListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AudioListScreen extends Activity implements View.OnClickListener,
    AdapterView.OnItemLongClickListener, VolumeWatcher.VolumeListener {

    /**
     * Replaced by the reminder settings' stream type in init when extras are present; every volume
     * read and write below uses it.
     */
    private int streamType = AudioManager.STREAM_NOTIFICATION;
    private RingtoneListView listView;
    /**
     * Holds two-element CharSequence arrays of {display name, value}. The adapter shares this
     * list, so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList audioItems;
    private SingleChoiceAdapter adapter;
    /**
     * Set by onItemLongClick just before the context menu is built, then read and reset to false
     * in onCreateContextMenu.
     */
    private boolean defaultEntrySelected;
    private String preferenceKey;
    private String preferenceTitle;
    /**
     * Positions in the stored external strings that generateAudioItems flagged, for example
     * "1;3;". An empty string means onClickAccept has nothing to clean.
     */
    private String invalidIndexes;
    /**
     * Position i in the names string pairs with position i in the values string under the next
     * key; every writer below keeps both strings the same length.
     */
    private String externalEntriesKey;
    private String externalEntryValuesKey;
    private CharSequence[] defaultEntries;
    private CharSequence[] defaultEntryValues;
    private VolumeWatcher volumeMonitor;
    /**
     * Stream level read in init and restored in onDestroy. It stays 0 when volume control is off,
     * and onDestroy then skips the restore.
     */
    private int originalVolume;
    /**
     * Level chosen for this preference. It is applied on resume, updated by onVolumeChanged and
     * saved on accept.
     */
    private int currentVolume;
    private int maxVolume;
    private Boolean allowVolumeControl = Boolean.FALSE;

    /**
     * Linear search on the value slot (index 1) using contentEquals, returning the first match or
     * -1. With [{"Azan","12"},{"Tone","/sdcard/a.mp3"}] and "/sdcard/a.mp3", it returns 1.
     */
    private int indexOfAudioEntry(ArrayList list, String value) {
        int index = -1;

        for (int i = 0; i < list.size(); i++) {
            CharSequence entryValue = ((CharSequence[])list.get(i))[1];

            if (value.contentEquals(entryValue)) {
                index = i;

                break;
            }
        }

        return index;
    }

    /**
     * Rewrites both stored strings, dropping each flagged position whose file no longer exists or
     * whose name already appears at an earlier position. Unflagged positions are kept even if they
     * are invalid.
     */
    private void cleanExternalAudioList() {
        SettingsBase settings = Settings2.getInstance(this);
        // Read existing preserved array
        String keys = settings.getStringValue(externalEntriesKey, "", true);
        // split drops trailing empty strings, so "A;B;" gives two parts and "" gives a single
        // empty part.
        String entries[] = keys.split(";");
        String values = settings.getStringValue(externalEntryValuesKey, "", true);
        String entryValues[] = values.split(";");

        ArrayList entriesList = new ArrayList(Arrays.asList(entries));
        ArrayList entryValuesList = new ArrayList(Arrays.asList(entryValues));

        // Remove non-existent or duplicate items; each index is shifted by the number of items already removed
        int totalRemoved = 0;
        // Indexes come from generateAudioItems in ascending order, so subtracting the count
        // already removed maps each one onto the shrinking lists; "1;3;" gives list positions 1
        // and 2.
        String [] badItemIndexes = invalidIndexes.split(";");

        for (String badItemIndex : badItemIndexes) {
            int cleanedRemovedIndex = -1;

            try {
                cleanedRemovedIndex = Integer.parseInt(badItemIndex) - totalRemoved;
                Object object = entriesList.get(cleanedRemovedIndex);
                // indexOf returns the first equal name, so a different position means an earlier
                // entry has the same name. Only names are compared here, not values.
                boolean hasDuplicates = entriesList.indexOf(object) != cleanedRemovedIndex;
                Uri audioFile = Uri.parse((String) entryValuesList.get(cleanedRemovedIndex));
                File audioFileObj = new File(audioFile.getPath());

                // The counter grows only when something is removed, so kept positions do not shift
                // later indexes.
                if (!audioFileObj.exists() || hasDuplicates) {
                    entriesList.remove(cleanedRemovedIndex);
                    entryValuesList.remove(cleanedRemovedIndex);
                    totalRemoved++;
                }
            } catch (NumberFormatException | IndexOutOfBoundsException whenInvalid) {
                // No action required
            }
        }

        // Update existing audio preferences
        StringBuilder entriesBuilder = new StringBuilder(1024);
        StringBuilder valuesBuilder = new StringBuilder(1024);

        for (int j = 0; j < entryValuesList.size(); j++) {
            // Missing or empty names are padded with "AudioEntry" so both strings keep one name
            // per value.
            String entry = (j < entriesList.size() && !TextUtils.isEmpty((String) entriesList.get(j)))?(String) entriesList.get(j):"AudioEntry"; // Default name in case of a missing key
            entriesBuilder.append(entry).append(";");

            String value = (String) entryValuesList.get(j);
            valuesBuilder.append(value).append(";");
        }

        entriesBuilder.trimToSize();
        valuesBuilder.trimToSize();
        LogFileManager.logDebug("AudioListScreen: cleanExternalAudioList(), clean: " + invalidIndexes +", Key:" + entriesBuilder + ", Val: " + valuesBuilder);
        settings.putStringValue(externalEntriesKey, entriesBuilder.toString(), true);
        settings.putStringValue(externalEntryValuesKey, valuesBuilder.toString(), true);
    }

    /**
     * Builds the display list with defaults first, then each stored external value that is
     * non-empty, points to an existing readable file, has a non-empty name at the same position
     * and is not already in the list. Every other stored position is recorded in invalidIndexes.
     */
    private ArrayList generateAudioItems() {
        Context context = this;
        SettingsBase settings = Settings2.getInstance(context);
        String keys = settings.getStringValue(externalEntriesKey, "", true);

        String entries[] = keys.split(";");
        String entryValues = settings.getStringValue(externalEntryValuesKey, "", true);
        String entryValuesArray[] = entryValues.split(";");
        ArrayList audioItems = new ArrayList(100);

        // Defaults are added only when both arrays are present and have the same length; otherwise
        // none are listed.
        if ((defaultEntries != null) && (defaultEntryValues != null) && (defaultEntries.length == defaultEntryValues.length)) {
            for (int i = 0; i < defaultEntries.length; i++) {
                audioItems.add(new CharSequence[] {
                    defaultEntries[i], defaultEntryValues[i]
                });
            }
        }

        StringBuilder invalidIndexesBuilder = new StringBuilder(50); // 10 characters * 5 items, should be enough

        // j counts positions in the stored strings, not list positions, because defaults come
        // first in the list.
        for (int j = 0; j < entryValuesArray.length; j++) {
            if (!TextUtils.isEmpty(entryValuesArray[j])) {
                Uri audioFileName = Uri.parse(entryValuesArray[j]);
                File audioFileName_File = new File(audioFileName.getPath());
                boolean audioFileNameExists = audioFileName_File.exists();
                String audioEntryName = null;

                if (audioFileNameExists) {
                    boolean audioFileNameCanRead = audioFileName_File.canRead();

                    if (!audioFileNameCanRead) {
                        LogFileManager.logWarning(
                                "AudioListScreen: generateAudioItems(), Cannot read AudioFileName!!:" +
                                audioFileName);
                    } else {
                        // The name comes from the same stored position. A missing or empty name
                        // leaves it null, which marks the entry invalid below.
                        audioEntryName = (j < entries.length) && !TextUtils.isEmpty(entries[j]) ?
                                entries[j] : null;

                    }
                } else {
                    LogFileManager.logWarning(
                            "AudioListScreen: generateAudioItems(), AudioFileName not found!!:" +
                            audioFileName);
                }

                // Validity rests on the name alone; missing and unreadable files never get one.
                boolean validAudioFile = audioEntryName != null;

                // The value check rejects duplicates of defaults and of earlier external entries.
                if ((validAudioFile) && (indexOfAudioEntry(audioItems, entryValuesArray[j].toString()) == -1)) {
                    audioItems.add(new CharSequence[] {
                        audioEntryName, entryValuesArray[j]
                    });
                } else {
                    // There is some inconsistency in audio files/values, flag this index as erroneous
                    invalidIndexesBuilder.append(j);
                    invalidIndexesBuilder.append(";");
                }
            } else {
                // There is some inconsistency in audio files/values, flag this index as erroneous
                invalidIndexesBuilder.append(j);
                invalidIndexesBuilder.append(";");
            }
        }

        invalidIndexesBuilder.trimToSize();
        // Saved on the field for onClickAccept and removeAudioItem; callers that only want this
        // side effect may ignore the returned list.
        invalidIndexes = invalidIndexesBuilder.toString();
        audioItems.trimToSize();

        return audioItems;
    }

    private void init() {
        audioItems = new ArrayList();

        int selectedIndex = 0;
        // Without extras, the list stays empty, the selection stays at 0 and the settings keys
        // stay null.
        Bundle data = getIntent().getExtras();

        if (null != data) {
            preferenceKey = data.getString("extra_preference_key");
            allowVolumeControl = Boolean.valueOf(data.getBoolean("extra_allow_audio_volume_control"));
            preferenceTitle = data.getString("extra_preference_title");
            externalEntriesKey = data.getString("extra_external_media_entries_key");
            externalEntryValuesKey = data.getString("extra_external_media_entry_values_key");
            defaultEntries = data.getCharSequenceArray("extra_default_media_entries");
            defaultEntryValues = data.getCharSequenceArray("extra_default_media_entry_values");

            // The list is built before migration, and the lookup at the end uses the migrated id.
            audioItems = generateAudioItems();

            // Detect old entries, if any, and update them
            Settings2 settings = Settings2.getInstance(this);
            // The current stored value for this preference, or "" when none is set.
            String resourceId = settings.getStringValue(preferenceKey, "", true);

            RemindersMiniSettings remindersSettings = RemindersMiniSettings.getInstance(this);
            streamType = remindersSettings.getAudioStreamType();

            // A value accepted by isValidSoundId is mapped through getResIdForCode and saved back,
            // so the later lookup matches a list value.
            if (remindersSettings.isValidSoundId(resourceId)) {
                int resId = Integer.parseInt(resourceId);
                resId = remindersSettings.getResIdForCode(resId);
                LogFileManager.logDebug("AudioListScreen: init(), id was=" + Integer.toHexString(Integer.parseInt(resourceId)) + "(" + Integer.parseInt(resourceId) + "), changed to:" + resId);
                resourceId = String.valueOf(resId);
                settings.putStringValue(preferenceKey, resourceId, true);
            } else if (!remindersSettings.isLegacySoundId(resourceId)) {
                // Values that are not legacy ids are compared against
                // getResourceSoundFromPreference. Non-numeric values such as file URIs throw
                // NumberFormatException here and stay unchanged.
                try {
                    int oldId = Integer.parseInt(resourceId);
                    int newId = remindersSettings.getResourceSoundFromPreference(preferenceKey, 0);

                    if (oldId != newId) {
                        resourceId = String.valueOf(remindersSettings.getResIdForCode(newId));
                        LogFileManager.logDebug("AudioListScreen: init(), id was=" + Integer.toHexString(oldId) + "(" + oldId + "), changed to:" + Integer.toHexString(newId) + "(" + newId + ") -> " + resourceId);
                        settings.putStringValue(preferenceKey, resourceId, true);
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            if (allowVolumeControl) {
                AudioManager audio = null;

                try {
                    audio = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
                } catch (NullPointerException ignored) {
                    LogFileManager.logError(
                            "AudioListScreen: init(), getSystemService failed: , " + ignored.getMessage());
                }

                // Falls back to level 5 when no AudioManager was obtained.
                originalVolume = (audio != null) ? (audio.getStreamVolume(streamType)) : 5;
                // The level saved for this preference. A negative result means none is stored, so
                // the current stream level is used instead.
                currentVolume = settings.getReminderInt(preferenceKey, originalVolume); // Volume stored for this preference
                if (currentVolume < 0) {
                    currentVolume = originalVolume;
                }
                maxVolume = remindersSettings.getMaxAudioVolume();
                LogFileManager.logDebug(
                        "AudioListScreen: init(), AudioVolume: " + currentVolume + "/" +
                        maxVolume + "=" + ((float) currentVolume/ (float) maxVolume));
                Toast.makeText(this, StringResources.toast_help_audio_change_volume,
                        Toast.LENGTH_LONG).show();
            }

            // indexOfAudioEntry returns -1 when the stored value matches no item.
            selectedIndex = indexOfAudioEntry(audioItems, resourceId);
        }

        getLastNonConfigurationInstance();

        // These are null on a new activity, and onRetainNonConfigurationInstance also clears them.
        if (null == listView) {
            listView = (RingtoneListView) findViewById(ViewIdResources.listAudio);
        }

        if (null == adapter) {
            adapter = new SingleChoiceAdapter(this, audioItems);
        }

        listView.setAdapter(adapter);
        // Clicks go through onItemClicked, which enables accept and then forwards to the list
        // view's own handler.
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, viewClicked, position, id) -> AudioListScreen.this.onItemClicked((AdapterView) parent, viewClicked, position, id));
        listView.setOnItemLongClickListener(this);
        // The list view's selected position is what onClickAccept reads. setSelection scrolls to
        // the item, and the adapter call draws the highlight.
        listView.setSelectedPosition(selectedIndex);
        listView.setSelection(selectedIndex);
        adapter.setSelectedIndex(selectedIndex); // Force selection noticeable

        Button cancelButton = (Button) findViewById(ViewIdResources.btnCancel);

        // Hide 'Cancel'
        cancelButton.setVisibility(View.GONE);

        Button acceptButton = (Button) findViewById(ViewIdResources.btnAccept);

        if (cancelButton.getVisibility() == View.VISIBLE) {
            acceptButton.setEnabled(false);
        } else // The following is just to 're-skin' the accept button
        {
            acceptButton.setEnabled(true);
            acceptButton.setText(StringResources.apply);
        }

        acceptButton.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(ViewIdResources.txtTitle);
        titleTextView.setText(preferenceTitle);

        ImageButton addButton = (ImageButton) findViewById(ViewIdResources.btnAdd);
        addButton.setOnClickListener(this);

        ImageButton addGButton = (ImageButton) findViewById(ViewIdResources.btnAddAG);

        // Gallery can be used only for external azan
        if ((externalEntriesKey != null) && externalEntriesKey.equals("preference_audio_external_azan_external_entries")) {
            addGButton.setOnClickListener(this);
        } else {
            addGButton.setVisibility(View.GONE);

            ImageView sepAddAGButton = (ImageView) findViewById(ViewIdResources.btnSepAddAG);
            sepAddAGButton.setVisibility(View.GONE);
        }

        // Enables the long-press menu that offers removal.
        registerForContextMenu(listView);
    }

    /**
     * Saves the value (index 1) of the list view's selected item under preferenceKey, then the
     * volume if allowed. It then prunes flagged stored entries and closes the screen.
     */
    private void onClickAccept() {
        Settings2 settings = Settings2.getInstance(this);
        int position = listView.getSelectedPosition();
        Object obj = null;

        try {
            // If an out-of-range position throws, obj stays null and nothing is stored, but
            // cleaning and finish still run.
            obj = listView.getItemAtPosition(position);
        } catch (IndexOutOfBoundsException ignored) {
            LogFileManager.logError("AudioListScreen: onClickAccept(), position:" + position + ", caused exceptino" + ignored.getMessage());
        }

        if (obj instanceof CharSequence[]) {
            CharSequence[] item = (CharSequence[]) obj;

            if (item.length > 1) { // the first is the entry name
                settings.putStringValue(preferenceKey, item[1].toString(), true);

                // Warn when the stored tone resolves to none
                if (settings.getReminderValue(preferenceKey) == 0) {
                    Toast.makeText(this, StringResources.toast_help_audio_file_too_long, Toast.LENGTH_LONG).show();
                }

                // Store volume changes
                if (allowVolumeControl) {
                    // Stores the level together with the maximum it was measured against.
                    settings.setAudioVolume(preferenceKey, currentVolume, maxVolume);
                }
            }
        }

        // Cleaning runs whenever generateAudioItems flagged a position, whether or not a selection
        // was saved.
        if (!TextUtils.isEmpty(invalidIndexes)) {
            cleanExternalAudioList();
        }

        finish();
    }

    private void openExternalAudioScreen() {
        Intent intent = new Intent(this, AudioExternalListScreen.class);
        // Request code 1 is the one onActivityResult accepts; the gallery screen uses it too.
        startActivityForResult(intent, 1);
    }

    private void openGalleryScreen() {
        Intent intent = new Intent(this, SynoTroListScreen.class);
        intent.putExtra("requestCode", 1);
        startActivityForResult(intent, 1);
    }

    private void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {

        // Re-enables accept on every click.
        Button acceptButton = (Button) findViewById(ViewIdResources.btnAccept);
        acceptButton.setEnabled(true);

        if (listView != null) {
            listView.onItemClick(adapterView, view, position, id);
        }
    }

    private void onClickCancel() {
        finish();
    }

    /**
     * Asks for confirmation. The list position is read from the menu item's context info only when
     * OK is pressed, and cancel does nothing.
     */
    private void confirmRemove(final MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResources.title_ensure_remove);
        builder.setMessage(StringResources.msg_ensure_remove);
        builder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AdapterView.AdapterContextMenuInfo info =
                            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                        removeAudioItem(info.position);
                    }
                });
        builder.setNegativeButton(StringResources.cancel, (dialog, which) -> {});

        AlertDialog confirmationDialog = builder.create();
        confirmationDialog.show();
    }

    /**
     * Numeric values mark default entries and are left untouched. For a file entry, both stored
     * strings are rewritten without every position holding that path, and the row is then removed
     * from the displayed list.
     */
    private void removeAudioItem(int position) {
        Object object = listView.getItemAtPosition(position);
        String audioFilePath = null;

        if (object instanceof CharSequence[]) {
            CharSequence[] item = (CharSequence[]) object;

            if (item.length > 1) {
                String value = (String) item[1];

                try {
                    Integer.parseInt(value);
                    // This early return leaves the list and the settings unchanged for default
                    // items.
                    return; // A numeric value indicates a default item; ignore it
                } catch (NumberFormatException ignored) {
                }

                audioFilePath = (String) item[1];
            }
        }

        SettingsBase settings = Settings2.getInstance(this);

        // Read existing preserved array
        String keys = settings.getStringValue(externalEntriesKey, "", true);
        String entries[] = keys.split(";");
        String values = settings.getStringValue(externalEntryValuesKey, "", true);
        String entryValues[] = values.split(";");

        // Update existing audio preferences
        StringBuilder entriesBuilder = new StringBuilder(1024);
        StringBuilder valuesBuilder = new StringBuilder(1024);

        // With no path, for example when the row is not an array, the settings are left alone but
        // the row is still removed below.
        if (!TextUtils.isEmpty(audioFilePath)) {
            for (int i = 0; i < entryValues.length; i++) {
                // Every position equal to the path is skipped, so stored duplicates of it are
                // removed as well.
                if (!audioFilePath.contentEquals(entryValues[i])) {
                    String entry = (i < entries.length && !TextUtils.isEmpty(entries[i])) ? (String) entries[i] : "AudioEntry"; // Default name in case of a missing key
                    entriesBuilder.append(entry).append(";");

                    String value = (String) entryValues[i];
                    valuesBuilder.append(value).append(";");
                }
            }

            entriesBuilder.trimToSize();
            valuesBuilder.trimToSize();
            settings.putStringValue(externalEntriesKey, entriesBuilder.toString(), true);
            settings.putStringValue(externalEntryValuesKey, valuesBuilder.toString(), true);
            // Recompute invalidIndexes against the rewritten stored strings
            generateAudioItems();
        }

        audioItems.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pushes currentVolume to the stream with the system volume UI shown. A missing service or a
     * SecurityException is only logged.
     */
    private void applyAudioVolume() {
        AudioManager audio = null;

        try {
            audio = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        } catch (NullPointerException ignored) {
            LogFileManager.logError(
                    "AudioListScreen: onResume(), getSystemService failed: , " + ignored.getMessage());
        }

        if (audio != null) {
            try {
                audio.setStreamVolume(streamType, currentVolume, AudioManager.FLAG_SHOW_UI);
            } catch (SecurityException ignored) {
                LogFileManager.logWarning(
                        "AudioListScreen: onResume(), Permission exception, " + ignored.getMessage());
            }

            LogFileManager.logDebug("AudioListScreen: onResume(), AudioVolume:" + currentVolume + "/" +
                    maxVolume + "=" + ((float) currentVolume/ (float) maxVolume));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by LanguageUtils before the activity uses
        // it.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    @Override
    public void onVolumeChanged(int newVolume, int maxVolume) {
        LogFileManager.logDebug(
                "AudioListScreen: onAudioStreamVolumeChanged(), AudioVolume: " + newVolume + "/" +
                maxVolume + "=" + ((float) newVolume / (float) maxVolume));

        if (newVolume >= 1) {
            currentVolume = newVolume;
            this.maxVolume = maxVolume;
        } else {
            applyAudioVolume();
            Toast.makeText(this, StringResources.toast_help_audio_change_min_reached, Toast.LENGTH_LONG).show();
            LogFileManager.logDebug(
                    "AudioListScreen: onAudioStreamVolumeChanged(), AudioVolume: NOT SAVED!!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle extras = (data != null) ? data.getExtras() : null;

        // -1 is Activity.RESULT_OK, and 1 is the request code both child screens were started
        // with.
        if ((extras != null) && (1 == requestCode) && (-1 == resultCode)) {
            CharSequence[] item = new CharSequence[2];
            item[0] = extras.getString("extra_external_media_entry");
            String value = extras.getString("extra_external_media_entry_value");
            item[1] = value;

            // Prevent same item being added
            if ((indexOfAudioEntry(audioItems, value) == -1) && (item[0] != null) &&
                    (item[1] != null)) {
                // Index of the appended item, used to scroll to it.
                int newItemIndex = audioItems.size();
                audioItems.add(item);

                adapter.notifyDataSetChanged();
                listView.setSelection(newItemIndex);
                // Stops any preview tone that may still be playing.
                listView.stopTone();

                // Update preserved array
                SettingsBase settings = Settings2.getInstance(this);
                StringBuilder entriesBuilder = new StringBuilder(500);
                String oldKeys = settings.getStringValue(externalEntriesKey, "", true);
                // Appends to the existing string; stored strings end with ";", so the format is
                // preserved.
                entriesBuilder.append(oldKeys);

                LogFileManager.logDebug("AudioListScreen: onActivityResult(), Old:" + entriesBuilder + ", Key: " + item[0]);
                // ";" separates stored entries, so it is replaced with "_" (for example "A;B"
                // becomes "A_B"). item is the same array held in audioItems, so the list shows the
                // replaced text too.
                if (item[0].toString().contains(";")) {
                    item[0] = item[0].toString().replace(";", "_");
                    LogFileManager.logDebug("AudioListScreen: onActivityResult(), Key fixed to:" + item[0]);
                }

                entriesBuilder.append(item[0]).append(";");
                entriesBuilder.trimToSize();
                settings.putStringValue(externalEntriesKey, entriesBuilder.toString(), true);

                StringBuilder valuesBuilder = new StringBuilder(500);
                String oldValues = settings.getStringValue(externalEntryValuesKey, "", true);
                valuesBuilder.append(oldValues);
                LogFileManager.logDebug("AudioListScreen: onActivityResult(), Old:" + valuesBuilder + ", Val: " + item[1]);
                // Same replacement for the value; the duplicate check above used the value before
                // replacement.
                if (item[1].toString().contains(";")) {
                    item[1] = item[1].toString().replace(";", "_");
                    LogFileManager.logDebug("AudioListScreen: onActivityResult(), value fixed to:" + item[1]);
                }
                valuesBuilder.append(item[1]).append(";");
                valuesBuilder.trimToSize();
                settings.putStringValue(externalEntryValuesKey, valuesBuilder.toString(), true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id to the add, gallery, accept or cancel action.
        int id = view.getId();

        if (id == ViewIdResources.btnAdd) {
            openExternalAudioScreen();
        } else if (id == ViewIdResources.btnAddAG) {
            openGalleryScreen();
        } else if (id == ViewIdResources.btnAccept) {
            onClickAccept();
        } else if (id == ViewIdResources.btnCancel) {
            onClickCancel();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Remove first asks for confirmation; other menu items go to the default handling.
        if (item.getItemId() == ViewIdResources.id_menu_remove) {
            confirmRemove(item);

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The title feature must be requested before the content view is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Draws behind the system bars; the insets listener below pads the content back inside
        // them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        setContentView(LayoutResources.audio_list_title);
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView().findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the content view by the system bar insets and returns the insets unconsumed.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });

        // init runs after setContentView because it looks up views in this layout.
        this.init();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View viewSelected,
        ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, viewSelected, menuInfo);


        // For the audio list only, remove is disabled when the long-pressed row is a default
        // entry. The flag is then reset so the next menu starts with remove enabled.
        if (ViewIdResources.listAudio == viewSelected.getId()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(MenuResources.audio_list_screen_menu, menu);
            MenuItem menuRemove = menu.findItem(ViewIdResources.id_menu_remove);
            menuRemove.setEnabled(!defaultEntrySelected);
            defaultEntrySelected = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the watcher so no volume callbacks arrive after destruction.
        if (volumeMonitor != null) {
            volumeMonitor.unregister();
            volumeMonitor = null;
        }

        // Skipped when originalVolume is 0, which includes every run with volume control off. Flag
        // 0 restores the level without showing the system UI.
        if (originalVolume != 0) {
            AudioManager audio = null;

            try {
                audio = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
            } catch (NullPointerException ignored) {
                LogFileManager.logError(
                        "AudioListScreen: onDestroy(), getSystemService failed: , " + ignored.getMessage());
            }

            if (audio != null) {
                try {
                    audio.setStreamVolume(streamType, originalVolume, 0);
                } catch (SecurityException ignored) {
                    LogFileManager.logDebug(
                            "AudioListScreen: onDestroy(), Permission exception, " + ignored.getMessage());
                }

                LogFileManager.logDebug("AudioListScreen: onDestroy(), AudioVolume:" + originalVolume + "/" +
                        maxVolume + "=" + ((float) originalVolume/ (float) maxVolume));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
        Object object = listView.getItemAtPosition(position);

        if (object instanceof CharSequence[]) {
            CharSequence[] item = (CharSequence[]) object;

            if (item.length > 1) {
                String value = (String) item[1];

                try {
                    Integer.parseInt(value);
                    defaultEntrySelected = true; // A numeric value indicates a default item
                } catch (NumberFormatException ignored) {
                    defaultEntrySelected = false;
                }
            }
        }

        // Return false to allow normal context menu processing to proceed,
        // true to consume it here.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview tone when the screen leaves the foreground.
        listView.stopTone();
    }

    /**
     * The empty body skips the superclass restore of saved view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    }

    /**
     * On each resume with volume control on, currentVolume is applied and the watcher is
     * registered. The watcher is created once and reused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (allowVolumeControl) {
            applyAudioVolume();

            if (volumeMonitor == null) {
                volumeMonitor = new VolumeWatcher(getApplicationContext());
            }

            volumeMonitor.register(streamType, this);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        listView = null;
        adapter = null;

        return null;
    }
}
