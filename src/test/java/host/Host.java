package host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the host device gives the app under Robolectric: media files that play (the shipped tones
 * are half-second placeholders, so every source lasts 500 ms).
 */
public final class Host {
    private Host() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }
}
