/*
 * Holds keys, broadcast action names, monetization settings and status labels shared across the
 * app. A broadcast is sent with one of these action strings and received through a filter on the
 * same string, so both sides must use the same constant.
 */
package com.lannedor.radioonline.utils;

public class Constants {
    
    //Pagination Maximum Items
    public static final int limit = 50;
    
    //Favorite Action
    public static final String favorite_action = "favorite";

    //Key
    public static final String connectivity_status = "connectivity_status";

    //Broadcast
    public static final String ACTION_BROADCAST_PLAYING_RADIO = "PLAYING_RADIO";
    public static final String ACTION_BROADCAST_BUFFERING_RADIO = "BUFFERING_RADIO";
    public static final String ACTION_BROADCAST_STOPPED_RADIO = "STOPPED_RADIO";
    public static final String ACTION_BROADCAST_PAUSED_RADIO = "PAUSED_RADIO";
    public static final String ACTION_BROADCAST_FAVORITE_STATION = "FAVORITE_STATION";
    public static final String ACTION_BROADCAST_CONNECTIVITY_CHANGE = "CONNECTIVITY_CHANGE";
    public static final String ACTION_BROADCAST_CONNECTIVITY_DISPO = "CONNECTIVITY_DISPO";
    public static final String ACTION_BROADCAST_CONNECTIVITY_LOST = "CONNECTIVITY_LOST";
    public static final String ACTION_BROADCAST_ERROR_RADIO = "ERROR_RADIO";
    public static final String ACTION_BROADCAST_ADS_REMOVED = "ACTION_BROADCAST_ADS_REMOVED";

    //IDs for monetization
    public static final String PRODUCT_ID = "get_free_app";
    /**
     * This is the only non-final field here, so it can be changed while the app runs and every
     * later read sees the new value.
     */
    public static Boolean isAdMobEnabled = true;
    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    //IDs for state station
    public static final String stop_status = "Stop";
    /**
     * These labels are plain display or state text, and they are separate from the broadcast
     * actions above.
     */
    public static final String play_status = "Playing";
    public static final String buffering_status = "Buffering";
    public static final String pause_status = "Pause";


}
