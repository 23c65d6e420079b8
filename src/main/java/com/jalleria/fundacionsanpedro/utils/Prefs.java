/*
 * Stores the chosen station in a private preferences file named "frequency": its list position,
 * title, radio URL and live-TV URL, written together in one edit. Each reader returns an empty
 * string when nothing has been saved.
 */
package com.jalleria.fundacionsanpedro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("frequency", Context.MODE_PRIVATE);
    }

    public static void setPreference(Context context, int position, String title, String radioUrl, String liveTvUrl) {
        // apply() writes to disk in the background, but reads made straight afterwards already see
        // the new values.
        preferences(context).edit().putInt("position", position).putString("title", title)
                .putString("radio_url", radioUrl).putString("live_tv_url", liveTvUrl).apply();
    }

    public static String getPreferenceTitle(Context context) {
        return preferences(context).getString("title", "");
    }

    public static String getRadioUrl(Context context) {
        return preferences(context).getString("radio_url", "");
    }

    public static String getLiveTVUrl(Context context) {
        return preferences(context).getString("live_tv_url", "");
    }
}
