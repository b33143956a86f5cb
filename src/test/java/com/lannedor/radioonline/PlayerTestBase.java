/*
 * Every player test starts here: launch builds MainActivity and waits for the All tab's list to
 * fill. play() taps a row with the chosen streams unreachable and waits for the panel's state
 * text. Only the first play() of a test awaits the service's start and runs it; later taps reach
 * the service it keeps. The other helpers read the panel's text, the notification's text, its
 * button actions and the resource id behind a panel icon.
 */
package com.lannedor.radioonline;

import static com.lannedor.radioonline.AppStartTest.tabs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannedor.radioonline.activities.MainActivity;
import com.lannedor.radioonline.receiver.MediaPlayerService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** A started MainActivity, its All list and player panel, and the way to play a row. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {

    /**
     * Row 0's two streams, in the order the service tries them.
     */
    static final String FM_1 = "http://stream1.classic-rock-fm.test/live";
    static final String FM_2 = "http://stream2.classic-rock-fm.test/live";

    MainActivity activity;
    ListView all;
    View panel;
    /**
     * Null until the first play() of a test, because JUnit builds a new instance for each test;
     * once set, it is reused for the rest of that test.
     */
    MediaPlayerService service;

    @Before
    public void launch() throws Exception {
        Host.startDirectory();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        all = tabs(activity).get(0).getView().findViewById(R.id.listView_station);
        panel = activity.findViewById(R.id.player_panel);
        // play() needs rows to tap, so setup waits until the list has at least one.
        Host.waitFor("the All list", () -> all.getCount() > 0);
    }

    /**
     * Taps a row of the All tab with the given streams failing, runs the service when the app
     * starts it, and waits for the panel to show the state.
     */
    void play(int row, String state, String... unreachable) throws Exception {
        Host.streams(unreachable);
        all.getAdapter().getView(row, null, all).performClick();
        // A second start would not be awaited here: only the first tap runs a service, and later
        // taps reach the one already running.
        if (service == null) {
            Host.waitFor("the service's start", () -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
            service = Host.runStartedService();
        }
        waitForPanel(state);
    }

    void waitForPanel(String state) throws InterruptedException {
        // The panel's tv_station_category view carries the playing state, such as "Playing" or
        // "Stopped", not a category.
        Host.waitFor(state, () -> state.equals(text(panel, R.id.tv_station_category)));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String notificationText(Context context) {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(101);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** What a tap on the notification's button delivers. */
    static void notificationButton(Context context, String action) {
        context.sendBroadcast(new Intent(context, MediaPlayerService.NotificationRadioReceiver.class).setAction(action));
    }

    int icon(int id) {
        // getCreatedFromResId gives the drawable's resource id, so the tests can compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
