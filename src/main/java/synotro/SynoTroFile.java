/*
 * Builds an audio-file record from one JSON object, keeping its id, type, size, version, text
 * fields and fajr flag, and exposes them through plain getters.
 */
package synotro;

import app.util2.LogFileManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SynoTroFile {

    /**
     * mediaDirectory appends a Media folder to this root with the platform separator, so both
     * values start with the separator.
     */
    private static final String baseDirectory = File.separator + "ExampleCo";
    public static final String mediaDirectory = baseDirectory + File.separator + "Media";
    private int audioFilesId;
    private int type;
    private int size;
    private int versionId;
    private String title;
    private String description;
    private String artist;
    private int hasFajr;

    public SynoTroFile(JSONObject jAddon) {
        // getInt and getString throw JSONException on a missing key or a wrong type, and the catch
        // only logs it. Fields assigned before the failing key keep their values, and the rest
        // stay 0 or null. For example, a missing "size" keeps the id and type but leaves size and
        // versionId at 0 and title null.
        try {
            // fields that are only read so that a missing one makes the JSON invalid
            audioFilesId = jAddon.getInt("audio_files_id");
            int year = jAddon.getInt("year");
            int submitterId = jAddon.getInt("submitter_id");
            type = jAddon.getInt("type");
            size = jAddon.getInt("size");
            versionId = jAddon.getInt("version_id");
            title = jAddon.getString("title");
            description = jAddon.getString("description");
            artist = jAddon.getString("artist");
            String extension = jAddon.getString("ext");
            String submitDate = jAddon.getString("submit_date");
            hasFajr = jAddon.getInt("has_fajr");
            int deleted = jAddon.getInt("deleted");
        } catch (JSONException e) {
            LogFileManager.logError("SynoTroFile: SynoTroFile(), InvalidJson: " +e.getMessage());
        }
    }

    /**
     * Returns 0 when the "audio_files_id" key itself failed to parse.
     */
    public int getId() {
        return audioFilesId;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public int getVersionId() {
        return versionId;
    }

    public int getHasFajr() {
        return hasFajr;
    }
}
