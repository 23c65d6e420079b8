/*
 * Shared static URLs: the current station's radio and video streams, and the station list address.
 */
package com.jalleria.fundacionsanpedro.utils;

public class Constant {

    public static String RADIO_STREAM_URL, VIDEO_STREAM_URL;
    public static String STATION_LIST_URL = "https://app.streaming.example/app-radiotv-json/station.json";
}
