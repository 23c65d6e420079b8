/*
 * Activity helpers that return the support action bar, show an error dialog with an OK button, or
 * show a dialog offering to stop background radio.
 */
package com.jalleria.fundacionsanpedro.utils;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalleria.fundacionsanpedro.R;
import com.jalleria.fundacionsanpedro.services.RadioManager;

public class Methods {

    public static ActionBar getActionBar(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    public static void errorDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void backgroundPlayingErrorDialog(Activity activity, RadioManager radioManager) {
        new AlertDialog.Builder(activity).setTitle(R.string.error).setMessage(R.string.background_playing_error)
                .setPositiveButton(R.string.stop_radio, (dialog, which) -> {
                    // Stopping works by passing the service's own current URL to playOrPause,
                    // which stops when that URL is already playing. The null checks cover a
                    // missing manager or an unbound service.
                    if (radioManager != null && RadioManager.getService() != null) {
                        radioManager.playOrPause(RadioManager.getService().getStreamUrl());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
