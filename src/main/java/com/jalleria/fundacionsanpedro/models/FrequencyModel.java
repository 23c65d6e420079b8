/*
 * Holds one station's title, radio stream URL and live-TV URL. It has getters only, and nothing
 * here sets the fields.
 */
package com.jalleria.fundacionsanpedro.models;

public class FrequencyModel {

    private String title, radio_url, live_tv_url;

    public String getTitle() {
        return title;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public String getLive_tv_url() {
        return live_tv_url;
    }
}
