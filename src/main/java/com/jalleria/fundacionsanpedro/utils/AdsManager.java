/*
 * Stand-in for the ad network, which is not rebuilt here: no interstitial is ever loaded, so
 * showInterAdOnClick hands position and type straight to the listener.
 */
package com.jalleria.fundacionsanpedro.utils;

import android.app.Activity;

import com.jalleria.fundacionsanpedro.interfaces.InterAdListener;

public class AdsManager {

    private final InterAdListener interAdListener;

    /**
     * The listener must be non-null, since showInterAdOnClick calls it without a check.
     */
    public AdsManager(Activity activity, InterAdListener interAdListener) {
        this.interAdListener = interAdListener;
    }

    public void showInterAdOnClick(Activity activity, int position, String type) {
        interAdListener.onClick(position, type);
    }
}
