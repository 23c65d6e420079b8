/*
 * Keeps a static list of event listeners and delivers each playback state string to all of them.
 */
package com.jalleria.fundacionsanpedro.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tools {

    private static final List<EventListener> listeners = new ArrayList<>();

    public Tools(Context context) {
    }

    public interface EventListener {
        void onEvent(String state);

        void onAudioSessionId(Integer audioSessionId);
    }

    public static void registerAsListener(EventListener listener) {
        listeners.add(listener);
    }

    public static void unregisterAsListener(EventListener listener) {
        listeners.remove(listener);
    }

    public static void onEvent(String state) {
        // Iterates over a copy, so a listener may register or unregister during delivery without
        // breaking the loop.
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(state);
        }
    }
}
