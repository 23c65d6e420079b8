/*
 * Keeps one shared RadioManager that binds to RadioService and forwards play, stop and station
 * changes to it. The service lives in a static field filled by the connection callback, so it is
 * null until binding completes and again after unbind. Each method that calls into it checks for
 * null first and does nothing otherwise.
 */
package com.jalleria.fundacionsanpedro.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class RadioManager {

    private static RadioManager instance;
    private static RadioService service;
    /**
     * Records whether bindService succeeded, so repeated bind calls bind only once and unbind acts
     * only after a successful bind.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.RadioBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static RadioManager with() {
        if (instance == null) {
            instance = new RadioManager();
        }
        return instance;
    }

    public static RadioService getService() {
        return service;
    }

    // The application context holds the binding, so that it outlives the screen that asked for it.
    public void bind(Context context) {
        if (!bound) {
            bound = context.getApplicationContext().bindService(new Intent(context, RadioService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind(Context context) {
        if (bound) {
            context.getApplicationContext().unbindService(connection);
            bound = false;
            service = null;
        }
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void playOrPause(String url) {
        if (service == null) {
            return;
        }
        // The same URL while playing toggles to stop. Any other URL, or nothing playing, starts
        // that URL and replaces whatever played before.
        if (service.isPlaying() && url.equals(service.getStreamUrl())) {
            service.stop();
        } else {
            service.play(url);
        }
    }

    public void ChangeFrequency(String url) {
        if (isPlaying()) {
            service.play(url);
        }
    }
}
