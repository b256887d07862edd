/*
 * Holds one audio entry parsed from a JSON object, plus constants shared with the list adapter:
 * the user like values, JSON key names and the media folder path. The constructor reads every
 * expected key but keeps only id, type, size, version, title, description, artist and has_fajr.
 * The getters return those fields.
 */
package com.solroren.prayers.audio;

import com.solroren.update.utils.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link SynoTroFile} class represents an SynoTro audio file with its data, parsed from JSON.
 */
public class SynoTroFile {

    /**
     * Values stored in the user_likes column. The adapter compares against USER_LIKE_UNKNOWN:
     * above it means liked and below it means disliked.
     */
    public static final int USER_DISLIKE_SET = -1;
    public static final int USER_LIKE_UNKNOWN = 0;
    public static final int USER_LIKE_SET = 1;
    public static final String FILES_LIST = "audio_record_list";
    public static final String FILE_ID = "audio_files_id";
    public static final String FILE_RESPONSE_PATH = "file_base_uri";
    /**
     * With a "/" separator MEDIA_PATH is "/Solroren/Media". It is relative to whatever storage
     * root callers prepend.
     */
    private static final String SOLROREN_PATH_ROOT = File.separator + "Solroren";
    public static final String MEDIA_PATH = SOLROREN_PATH_ROOT + File.separator + "Media";
    private static final String FILE_YEAR = "year";
    private static final String FILE_SUBMITTER = "submitter_id";
    private static final String FILE_TYPE = "type";
    private static final String FILE_SIZE = "size";
    private static final String FILE_VERSION_ID = "version_id";
    private static final String FILE_TITLE = "title";
    private static final String FILE_DESCRIPTION = "description";
    private static final String FILE_ARTIST = "artist";
    private static final String FILE_EXT = "ext";
    private static final String FILE_SUBMITTER_DATE = "submit_date";
    private static final String FILE_HAS_FAJR = "has_fajr";
    private static final String FILE_DELETED = "deleted";
    public static final String FILE_LIKES = "likes";
    public static final String FILE_DISLIKES = "dislikes";
    public static final String FILE_DOWNLOADS = "downloads";

    private int m_nId;
    private int m_nType;
    private int m_nSize;
    private int m_nHasFajr;
    private int m_nVersion;
    private String m_sTitle;
    private String m_sArtist;
    private String m_sDescription;

    /**
     * Keys are read in order, and the first missing or wrongly typed key throws JSONException,
     * which is logged and swallowed. The object is still built, and fields after that point keep 0
     * or null. Example: if "size" is absent, id and type are set, while size, version, title,
     * description, artist and has_fajr stay default.
     */
    public SynoTroFile(JSONObject audioFile) {
        try {
            m_nId = audioFile.getInt(FILE_ID);
            // fields read only to validate the JSON, their values are not kept
            audioFile.getInt(FILE_YEAR);
            audioFile.getInt(FILE_SUBMITTER);
            m_nType = audioFile.getInt(FILE_TYPE);
            m_nSize = audioFile.getInt(FILE_SIZE);
            m_nVersion = audioFile.getInt(FILE_VERSION_ID);
            m_sTitle = audioFile.getString(FILE_TITLE);
            m_sDescription = audioFile.getString(FILE_DESCRIPTION);
            m_sArtist = audioFile.getString(FILE_ARTIST);
            audioFile.getString(FILE_EXT);
            audioFile.getString(FILE_SUBMITTER_DATE);
            m_nHasFajr = audioFile.getInt(FILE_HAS_FAJR);
            audioFile.getInt(FILE_DELETED);
        } catch (JSONException e) {
            Logger.e("SynoTroFile: SynoTroFile(), InvalidJson: " + e.getMessage());
        }
    }

    public int getId() {
        return m_nId;
    }

    public String getTitle() {
        return m_sTitle;
    }

    public String getDescription() {
        return m_sDescription;
    }

    public String getArtist() {
        return m_sArtist;
    }

    public int getType() {
        return m_nType;
    }

    public int getSize() {
        return m_nSize;
    }

    public int getHasFajr() {
        return m_nHasFajr;
    }

    public int getVersion() {
        return m_nVersion;
    }
}
