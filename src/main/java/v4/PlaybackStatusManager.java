/*
 * Broadcasts playback status strings to registered listeners. The list is static and shared by
 * every instance, and announce posts delivery to the main looper, so listeners run on the main
 * thread in call order.
 */
package v4;

import android.content.Context;
import android.os.Handler;

import java.util.*;

public class PlaybackStatusManager {

    private static final List<PlaybackStatusListener> listeners = new ArrayList<>();

    private final Handler handler;

    public interface PlaybackStatusListener {
        void onPlaybackStatusChanged(String status);
    }

    public PlaybackStatusManager(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static void register(PlaybackStatusListener listener) {
        listeners.add(listener);
    }

    /**
     * A listener added twice is called twice per status; remove drops one occurrence.
     */
    public static void unregister(PlaybackStatusListener listener) {
        listeners.remove(listener);
    }

    public void announce(String status) {
        handler.post(() -> {
            for (PlaybackStatusListener listener : listeners)
                listener.onPlaybackStatusChanged(status);
        });
    }
}
