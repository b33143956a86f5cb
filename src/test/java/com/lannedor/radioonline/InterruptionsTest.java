/*
 * Robolectric tests of interruptions, built on PlayerTestBase's activity, panel, play,
 * waitForPanel and text helpers. Each test first plays station 0 to "Playing", then fakes an
 * interruption through shadows: lost and returning connectivity, audio focus changes, unplugged
 * headphones and phone calls. The panel's state text and the player's state show the result.
 * Delayed stops are reached by advancing the main looper's clock instead of waiting.
 */
package com.lannedor.radioonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.stream.StreamSupport;

import host.Host;

public class InterruptionsTest extends PlayerTestBase {

    /**
     * Searches every broadcast the application has sent so far in the test for an exact action
     * match, so a hit may come from any earlier point in the test.
     */
    private boolean sent(String action) {
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> action.equals(intent.getAction()));
    }

    /**
     * Moves the main looper's clock forward and runs the delayed tasks that fall due, so a
     * two-minute timer fires at once.
     */
    private static void minutesPass(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void aLostConnectionPausesAndItsReturnResumes() throws Exception {
        play(0, "Playing");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkUtil reports 0; the CONNECTIVITY_CHANGE broadcast then
        // reaches the receiver that AppController registered. The test expects a pause, a
        // CONNECTIVITY_LOST broadcast and "Paused" in the notification.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitForPanel("Paused");
        assertTrue(sent("CONNECTIVITY_LOST"));
        assertEquals("Paused", notificationText(activity));
        assertFalse(Host.player().isPlaying());

        // A connected Wi-Fi network makes NetworkUtil report 1; the test expects playback to
        // resume and a CONNECTIVITY_DISPO broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitForPanel("Playing");
        assertTrue(sent("CONNECTIVITY_DISPO"));
        assertTrue(Host.player().isPlaying());
    }

    @Test
    public void focusLossPausesAndStopsTwoMinutesLaterUnlessFocusReturnsWhileATransientLossOnlyPauses() throws Exception {
        play(0, "Playing");
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // A full focus loss pauses playback. Regaining focus within 1 minute resumes it, and 2
        // more minutes passing must not stop it, which shows the pending stop was cancelled.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitForPanel("Paused");
        minutesPass(1);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitForPanel("Playing");
        minutesPass(2);
        assertEquals("a regained focus cancels the stop", "Playing", text(panel, R.id.tv_station_category));

        // A transient loss only pauses: 3 minutes later the panel must still read "Paused".
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitForPanel("Paused");
        minutesPass(3);
        assertEquals("Paused", text(panel, R.id.tv_station_category));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitForPanel("Playing");

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // The check reads only the left channel's volume, which is set to 0.1 when the audio
        // ducks.
        assertEquals(0.1f, shadowOf(Host.player()).getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("a regained focus restores the volume", 1f, shadowOf(Host.player()).getLeftVolume(), 0);

        // A full loss that is never regained leads to "Stopped" once 2 minutes have passed.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitForPanel("Paused");
        minutesPass(2);
        waitForPanel("Stopped");
    }

    @Test
    public void unpluggedHeadphonesPause() throws Exception {
        play(0, "Playing");
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitForPanel("Paused");
        assertFalse(Host.player().isPlaying());
    }

    @Test
    public void aCallPausesAndItsEndResumesOnlyWhatTheCallPaused() throws Exception {
        play(0, "Playing");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        // The private shadow method is called by reflection to list the call-state listeners, and
        // exactly one must be registered.
        Iterable<?> callListeners = (Iterable<?>) listeners.invoke(shadowOf(telephony), PhoneStateListener.LISTEN_CALL_STATE);
        assertEquals("one call listener however often a stream starts", 1, StreamSupport.stream(callListeners.spliterator(), false).count());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitForPanel("Paused");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitForPanel("Playing");

        // After the user stops playback, a call and its end must not start it again. The extra
        // minute lets any delayed resume run before the checks.
        panel.findViewById(R.id.iv_player_station_play).performClick();
        waitForPanel("Stopped");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        minutesPass(1);
        assertEquals("Stopped", text(panel, R.id.tv_station_category));
        assertFalse(Host.player().isPlaying());
    }
}
