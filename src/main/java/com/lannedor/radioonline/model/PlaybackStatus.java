/*
 * Three playback states: PLAYING, PAUSED and STOPPED.
 */
package com.lannedor.radioonline.model;

public enum PlaybackStatus {
    PLAYING,
    PAUSED,
    STOPPED
}
