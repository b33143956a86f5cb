/*
 * Robolectric tests of browsing: paging and refresh of the All list, failed and refused requests,
 * clean-up after the activity is destroyed, and the Styles tab. Each test starts the directory
 * server through Host and gives it the app's api key so its requests are answered. Setting any
 * other key makes the server refuse them. asked() looks in the server's request log to confirm
 * which query parameters were sent.
 */
package com.lannedor.radioonline;

import static com.lannedor.radioonline.AppStartTest.tabs;
import static com.lannedor.radioonline.PlayerTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.lannedor.radioonline.activities.MainActivity;
import com.lannedor.radioonline.utils.Constants;
import com.lannedor.radioonline.utils.RequestUrlConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import directory.DirectoryServer;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private DirectoryServer directory;

    @Before
    public void startDirectory() throws Exception {
        directory = Host.startDirectory();
        directory.key = RequestUrlConstant.api_key;
    }

    /**
     * Each logged request is URL-decoded and split on '?' and '&' into its path and name=value
     * pieces. The result is true when a single request holds all the given pieces, in any order;
     * for example "genre_id=0" and "limit=50,50" match one request carrying both. The log is
     * searched while holding the list's lock.
     */
    private boolean asked(String... parts) {
        synchronized (directory.requests) {
            return directory.requests.stream().anyMatch(
                    r -> Arrays.asList(URLDecoder.decode(r, StandardCharsets.UTF_8).split("[?&]"))
                            .containsAll(Arrays.asList(parts)));
        }
    }

    /**
     * Selects the last row and waits until a layout has drawn it, because only then can the list's
     * scroll callback see the end.
     */
    private static void scrollToEnd(ListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        Host.waitFor("a layout", () -> list.getLastVisiblePosition() == list.getCount() - 1);
    }

    /** What a pull on the list does: the spinner shows and the listener runs. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The private mListener field is read by reflection because setRefreshing(true) alone
        // never calls the refresh listener; renaming the field in the library breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void allPagesOnScrollUntilAnEmptyPageAndRefreshReloadsPageOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View all = tabs(activity).get(0).getView();
        ListView list = all.findViewById(R.id.listView_station);
        Host.waitFor("page 1", () -> list.getCount() == 50);
        // The drawn row text can differ from the model: the name is drawn as "Classic Rock Fm",
        // and row 2's category line joins genres as "Classic Rock, Rock".
        assertEquals("Classic Rock Fm", text(list.getAdapter().getView(0, null, list), R.id.tv_station_name));
        assertEquals("Classic Rock, Rock", text(list.getAdapter().getView(2, null, list), R.id.tv_station_category));

        Host.stopDirectory();
        scrollToEnd(list);
        Host.waitFor("page 2's error", () -> ShadowToast.getLatestToast() != null);
        directory = Host.startDirectory();
        // Scrolling back to the top first makes the next scroll to the end a new arrival at the
        // bottom.
        list.setSelection(0);
        scrollToEnd(list);
        Host.waitFor("page 2", () -> list.getCount() == 59);
        assertTrue(asked("genre_id=0", "limit=50,50", "mt=audio/mpeg"));
        scrollToEnd(list);
        Host.waitFor("page 3", () -> asked("limit=100,50"));
        // An empty page adds no rows to wait for, so the test waits a fixed 500 ms to let the
        // answer arrive.
        long answered = System.currentTimeMillis() + 500;
        Host.waitFor("page 3's answer", () -> System.currentTimeMillis() > answered);
        int requests = directory.requests.size();
        list.setSelection(0);
        scrollToEnd(list);
        assertEquals("an empty page ends paging", requests, directory.requests.size());
        assertEquals(59, list.getCount());

        SwipeRefreshLayout swipe = all.findViewById(R.id.station_swipe_refresh);
        list.setSelection(0);
        pullToRefresh(swipe);
        Host.waitFor("the refresh", () -> !swipe.isRefreshing());
        assertEquals(50, list.getCount());
        // Row 49 is the last of the 50 refreshed rows, so selecting it must trigger page 2 again.
        list.setSelection(49);
        Host.waitFor("page 2 after the refresh", () -> list.getCount() == 59);
    }

    @Test
    public void aFailedRequestToastsItsErrorAndARefusedOneStillEndsItsSpinner() throws Exception {
        Host.stopDirectory();
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View spinner = tabs(activity).get(0).getView().findViewById(R.id.progressBar_station);
            Host.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.message_error_network), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, spinner.getVisibility());
        } finally {
            // The restart sits in finally so that the following tests still have a running server
            // when an assertion here fails.
            directory = Host.startDirectory();
        }
        directory.key = "a revoked key";
        SwipeRefreshLayout swipe = tabs(activity).get(0).getView().findViewById(R.id.station_swipe_refresh);
        pullToRefresh(swipe);
        Host.waitFor("the refused refresh to end", () -> !swipe.isRefreshing());
    }

    @Test
    public void leavingLetsGoOfTheScreenAndItsLateFailuresStayQuiet() throws Exception {
        Host.stopDirectory();
        try {
            ActivityController<MainActivity> leaving = Robolectric.buildActivity(MainActivity.class).setup();
            pullToRefresh(tabs(leaving.get()).get(0).getView().findViewById(R.id.station_swipe_refresh));
            leaving.pause().stop().destroy();
            long later = System.currentTimeMillis() + 1000;
            Host.waitFor("the failures", () -> System.currentTimeMillis() > later);
        } finally {
            directory = Host.startDirectory();
        }
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.intentFilter.hasAction(Constants.ACTION_BROADCAST_ADS_REMOVED)));
    }

    @Test
    public void aStyleFlipsToItsStationsAndBackClosesThePlayerThenFlipsBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View styles = tabs(activity).get(1).getView();
        ExpandableListView tree = styles.findViewById(R.id.expandableListView_category);
        ViewFlipper flipper = styles.findViewById(R.id.viewFlipper);
        ListView stations = styles.findViewById(R.id.listView_station);
        ((TabLayout) activity.findViewById(R.id.result_tabs)).getTabAt(1).select();
        // The tree's adapter is polled for only after the Styles tab is selected.
        Host.waitFor("the style tree", () -> tree.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        assertEquals(7, adapter.getGroupCount());
        View rock = adapter.getGroupView(0, false, null, tree);
        assertEquals("Rock (13)", text(rock, R.id.tv_category_name));
        assertEquals(3, adapter.getChildrenCount(0));
        assertEquals("Classic Rock (5)", text(adapter.getChildView(0, 0, false, null, tree), R.id.lblListItem));

        rock.findViewById(R.id.tv_category_name).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        Host.waitFor("Rock's stations", () -> stations.getCount() > 0);
        assertEquals(11, stations.getCount());
        scrollToEnd(stations);
        Host.waitFor("Rock's page 2", () -> asked("genre_id=1", "limit=50,50"));

        stations.getAdapter().getView(0, null, stations).performClick();
        assertTrue(activity.checkPlayerStatus());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertFalse("Back closes the player first", activity.checkPlayerStatus());
        assertEquals(1, flipper.getDisplayedChild());
        activity.dispatchKeyEvent(back);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(0, stations.getCount());

        View swing = adapter.getChildView(1, 2, false, null, tree);
        assertEquals("Swing (0)", text(swing, R.id.lblListItem));
        swing.findViewById(R.id.lblListItem).performClick();
        View empty = styles.findViewById(R.id.ln_empty_list);
        Host.waitFor("the empty layout", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, stations.getVisibility());

        // Returns to the tree before the refused style is clicked.
        activity.dispatchKeyEvent(back);
        directory.key = "a revoked key";
        adapter.getGroupView(2, false, null, tree).findViewById(R.id.tv_category_name).performClick();
        View spinner = styles.findViewById(R.id.progressBar_category);
        Host.waitFor("a refused style's spinner to go", () -> spinner.getVisibility() == View.GONE);
    }
}
