/*
 * Robolectric tests drive MainActivity's player through taps on the All list, the panel's buttons,
 * broadcasts to the notification's receiver and a run of MediaPlayerService. One test exercises
 * DatabaseHandler directly. Each test starts from PlayerTestBase.launch, which leaves the activity
 * with a filled All list. The first play() runs the service and keeps it in the base's service
 * field, so later taps and notification actions reach that same running service. Every state
 * change is awaited with Host.waitFor before it is asserted, not checked at once.
 */
package com.lannedor.radioonline;

import static com.lannedor.radioonline.AppStartTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lannedor.radioonline.helper.DatabaseHandler;
import com.lannedor.radioonline.model.Station;
import com.lannedor.radioonline.utils.PreferencesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;

import host.Host;

public class PlayerTest extends PlayerTestBase {

    @Test
    public void aTappedStationPlaysTheDirectorysStreamsThroughTheService() throws Exception {
        // With no argument, no stream is made unreachable, so the station's first stream is the
        // one expected to play.
        Host.streams();
        // getView(0, null, all) builds row 0's view, and performClick fires the row's click
        // handler as a tap would; row 0 is the station the next lines check.
        all.getAdapter().getView(0, null, all).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Classic Rock Fm", text(panel, R.id.tv_station_name));
        // peekNextStartedService leaves the start intent queued, so it can still be read at the
        // next line and then run by Host.runStartedService.
        Host.waitFor("the service's start", () -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
        Intent start = shadowOf(activity.getApplication()).peekNextStartedService();
        // Both stream URLs travel in the intent in this order, and the fallback test relies on
        // that order when FM_1 fails.
        assertEquals(Arrays.asList(FM_1, FM_2), start.getStringArrayListExtra("streams"));
        // The tapped station is stored in preferences as JSON; id 1001 ties the stored value to
        // row 0.
        assertEquals(1001, new Gson().fromJson(PreferencesManager.getStoredLiveStation(activity), Station.class).getId());

        // Until the service runs, nothing plays, so the panel only reaches "Playing" after this
        // call.
        Host.runStartedService();
        waitForPanel("Playing");
        assertEquals("Playing", notificationText(activity));
        assertEquals(DataSource.toDataSource(FM_1), shadowOf(Host.player()).getDataSource());
        assertTrue(shadowOf(Host.player()).isReallyPlaying());
        // While the station plays, the play button shows the stop icon.
        assertEquals(R.drawable.ic_stop, icon(R.id.iv_player_station_play));
    }

    @Test
    public void stopAndPlayAgainFromThePanelAndFromTheNotification() throws Exception {
        play(0, "Playing");
        View button = panel.findViewById(R.id.iv_player_station_play);
        // A tap on the play button while playing stops playback without stopping the service, as
        // the next checks show.
        button.performClick();
        waitForPanel("Stopped");
        assertEquals("Stopped", notificationText(activity));
        assertFalse(Host.player().isPlaying());
        assertEquals(R.drawable.ic_start, icon(R.id.iv_player_station_play));

        // As in play(), the streams are set with none unreachable before the button starts
        // playback again.
        Host.streams();
        button.performClick();
        waitForPanel("Playing");
        // The service field was set by the first play(), so this tap reaches the same running
        // service, and no new start is awaited.
        assertTrue("the running service plays the station again", Host.player().isPlaying());

        // notificationButton sends the broadcast a tap on the notification's button would; the
        // "Stop" action stops playback.
        notificationButton(activity, "Stop");
        waitForPanel("Stopped");
        assertFalse(Host.player().isPlaying());
        // On a stopped player the "Playing" action starts playback again; on a playing one it
        // stops it instead, as the last test shows.
        notificationButton(activity, "Playing");
        waitForPanel("Playing");
        assertTrue(Host.player().isPlaying());
        assertEquals("Playing", notificationText(activity));
    }

    @Test
    public void favoritesToggleFromPanelAndNotificationAndTheTabShowsThemNewestFirst() throws Exception {
        // Tab 2 is the Favorites tab; with no favorites yet, its empty-list view is visible.
        View favorites = tabs(activity).get(2).getView();
        ListView favoriteList = favorites.findViewById(R.id.listView_station);
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.ln_empty_list).getVisibility());

        play(0, "Playing");
        assertEquals(R.drawable.ic_dislike, icon(R.id.iv_player_station_favorite));
        // A tap on the panel's favorite button adds the playing station, and the icon turns from
        // ic_dislike to ic_like.
        panel.findViewById(R.id.iv_player_station_favorite).performClick();
        Host.waitFor("the favorite", () -> favoriteList.getCount() == 1);
        assertEquals(R.drawable.ic_like, icon(R.id.iv_player_station_favorite));
        // Puts over a second between the two additions before their newest-first order is checked.
        Thread.sleep(1100);
        // The service is already set, so play() only taps row 1 and waits for the panel.
        play(1, "Playing");
        notificationButton(activity, "favorite");
        Host.waitFor("the second favorite", () -> favoriteList.getCount() == 2);
        // Newest first: row 1's station, added second, is at position 0, and row 0's station is at
        // position 1.
        assertEquals("Classic Rock Radio", ((Station) favoriteList.getItemAtPosition(0)).getName());
        assertEquals("Classic Rock FM", ((Station) favoriteList.getItemAtPosition(1)).getName());
        assertEquals(R.drawable.ic_like, icon(R.id.iv_player_station_favorite));

        // The same action on a station that is already a favorite removes it, so the count drops
        // back to 1.
        notificationButton(activity, "favorite");
        Host.waitFor("the removal", () -> favoriteList.getCount() == 1);
        assertEquals(R.drawable.ic_dislike, icon(R.id.iv_player_station_favorite));
        // Stops row 1's playback; row 0 then plays, and removing it from the panel empties the
        // tab.
        panel.findViewById(R.id.iv_player_station_play).performClick();
        play(0, "Playing");
        panel.findViewById(R.id.iv_player_station_favorite).performClick();
        Host.waitFor("no favorite", () -> favoriteList.getCount() == 0);
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.ln_empty_list).getVisibility());

        // The row is written straight to the database, so the tab shows it only after the pull to
        // refresh below reads the database again.
        new DatabaseHandler(activity).addFavoriteStation((Station) all.getItemAtPosition(2));
        BrowseTest.pullToRefresh(favorites.findViewById(R.id.station_swipe_refresh));
        assertEquals("a pull to refresh reads the database again", 1, favoriteList.getCount());
        assertEquals(View.VISIBLE, favoriteList.getVisibility());
    }

    @Test
    public void aFailingStreamFallsBackToTheNextAndWhenAllFailTheErrorShows() throws Exception {
        // FM_1 is unreachable, so the service falls back to FM_2, the station's next stream.
        play(0, "Playing", FM_1);
        assertEquals(DataSource.toDataSource(FM_2), shadowOf(Host.player()).getDataSource());
        assertTrue(Host.player().isPlaying());
        // Kept so the next start can be checked to have released it.
        MediaPlayer played = Host.player();

        panel.findViewById(R.id.iv_player_station_play).performClick();
        waitForPanel("Stopped");
        // Clearing earlier toasts means the wait below can only be satisfied by this failure's
        // toast.
        ShadowToast.reset();
        // Both streams are unreachable, so the panel ends at "Stopped" and the error path runs.
        play(0, "Stopped", FM_1, FM_2);
        assertEquals("a new start releases the last player", ShadowMediaPlayer.State.END, shadowOf(played).getState());
        Host.waitFor("the error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.message_error_radio), ShadowToast.getTextOfLatestToast());
        assertNull("the notification goes", notificationText(activity));
        assertTrue("the service leaves the foreground", shadowOf(service).isForegroundStopped());

        // Robolectric's ShadowMediaPlayer.addException makes setDataSource throw this IOException
        // for FM_1; after this tap the service stops itself instead of only leaving the
        // foreground.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FM_1), new IOException("a URL the player rejects"));
        all.getAdapter().getView(0, null, all).performClick();
        Host.waitFor("the service to stop itself", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFavoriteKeepsEveryColumnThroughTheDatabase() {
        Station station = new Station();
        station.setId(42);
        station.setName("N");
        station.setLogo("http://logo");
        station.setMt("audio/aacp");
        station.setBr(128);
        station.setLc(3);
        station.setCt("Song");
        station.setMl(500);
        station.setGenre("Rock");
        station.setGenre2("Pop");
        station.setGenre3("Jazz");
        station.setGenre4("Folk");
        station.setGenre5("Blues");
        DatabaseHandler db = new DatabaseHandler(activity);
        db.addFavoriteStation(station);
        // Adding the same station twice still leaves one row.
        db.addFavoriteStation(station);
        assertEquals(1, db.getAllFavoriteStations().size());
        Gson gson = new Gson();
        // Comparing the Gson JSON of both objects checks every field at once, so any column lost
        // or changed on the way through the database fails here.
        assertEquals(gson.toJson(station), gson.toJson(db.getAllFavoriteStations().get(0)));
        db.deleteFavoriteStation(station);
        assertFalse(db.isStationFavorite(42));
    }

    @Test
    public void theNotificationButtonsActOnlyWhereTheyApply() throws Exception {
        play(0, "Playing");
        // The "Playing" action on a playing station stops it.
        notificationButton(activity, "Playing");
        waitForPanel("Stopped");
        MediaPlayer stopped = Host.player();
        notificationButton(activity, "Stop");
        Host.waitFor("a while", () -> true);
        assertEquals("Stop does nothing while stopped", stopped, Host.player());

        // The stored live station has id -1, which the last check treats as a station without an
        // id.
        PreferencesManager.setStoredLiveStation(activity, "{\"id\":-1,\"name\":\"No id\"}");
        Host.streams();
        // The PlayRadio broadcast starts playback of one stream without a tap on the list.
        activity.sendBroadcast(new Intent("com.lannedor.radioonline.audioplayer.PlayRadio")
                .putStringArrayListExtra("streams", new java.util.ArrayList<>(Arrays.asList(FM_1))));
        Host.waitFor("Playing", () -> "Playing".equals(notificationText(activity)));
        notificationButton(activity, "Stop");
        Host.waitFor("Stopped", () -> "Stopped".equals(notificationText(activity)));
        notificationButton(activity, "Playing");
        // The notification still shows Playing and Stopped for this station, but the "Playing"
        // action while stopped removes the notification, so its text reads null.
        Host.waitFor("no notification for a station without id", () -> notificationText(activity) == null);
    }
}
