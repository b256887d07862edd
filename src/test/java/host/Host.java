package host;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the host device gives the app under Robolectric: media files that play (the shipped tones
 * are half-second placeholders, so every source lasts 500 ms), and the application's process
 * name, which Android sets to the package name when the manifest names no process (WorkManager
 * runs work only in that process).
 */
public final class Host {
    private Host() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Context context = RuntimeEnvironment.getApplication();
        context.getApplicationInfo().processName = context.getPackageName();
    }
}
