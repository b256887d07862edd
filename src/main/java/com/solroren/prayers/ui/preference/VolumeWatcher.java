/*
 * Reports volume changes for one audio stream to a listener. Registering observes system settings
 * changes through a ContentObserver whose callbacks run on the main looper; the observer reads the
 * stream volume on each change and calls the listener only when it differs from the last value
 * seen. Each watcher holds at most one observer, and unregister removes it.
 */
package com.solroren.prayers.ui.preference;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class VolumeWatcher {
    public interface VolumeListener {
        void onVolumeChanged(int currentVolume, int maxVolume);
    }

    private final Context context;
    private VolumeContentObserver registeredObserver;

    public VolumeWatcher(Context context) {
        this.context = context;
    }

    /**
     * Unregisters any earlier observer first, so calling register again replaces the stream and
     * listener rather than adding a second observer.
     */
    public void register(int stream, VolumeListener listener) {
        unregister();

        Handler handler = new Handler(Looper.getMainLooper());
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        registeredObserver = new VolumeContentObserver(handler, am, stream, listener);
        // Watches all of the system settings, including descendant URIs, so many unrelated changes
        // also call onChange; the volume check filters them out.
        context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                registeredObserver
        );
    }

    public void unregister() {
        if (registeredObserver == null) return;
        context.getContentResolver().unregisterContentObserver(registeredObserver);
        registeredObserver = null;
    }

    private static class VolumeContentObserver extends ContentObserver {
        private final AudioManager audioManager;
        private final int streamType;
        private final VolumeListener listener;

        private int lastVolume;

        public VolumeContentObserver(Handler handler, AudioManager audioManager, int streamType, VolumeListener listener) {
            super(handler);
            this.audioManager = audioManager;
            this.streamType = streamType;
            this.listener = listener;
            // Takes the starting volume as the baseline so the first callback fires only on a real
            // change.
            this.lastVolume = audioManager.getStreamVolume(streamType);
        }

        @Override
        public void onChange(boolean selfChange) {
            // For example, if the volume goes from 5 to 7, lastVolume becomes 7 and the listener
            // receives (7, max); another settings change with the volume still at 7 calls nothing.
            int current = audioManager.getStreamVolume(streamType);
            int max = audioManager.getStreamMaxVolume(streamType);

            // Only fire when the stream volume actually changes
            if (current != lastVolume) {
                lastVolume = current;
                listener.onVolumeChanged(current, max);
            }
        }
    }
}
