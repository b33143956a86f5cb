/*
 * Robolectric test of app start-up. It starts the directory server through Host and builds
 * MainActivity with setup, which runs create, start and resume. It then checks the three tab
 * labels and the first page of the All list. The tabs helper is shared with BrowseTest.
 */
package com.lannedor.radioonline;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lannedor.radioonline.activities.MainActivity;
import com.lannedor.radioonline.model.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The tabs' fragments of a started MainActivity, in tab order. */
    static List<Fragment> tabs(MainActivity activity) {
        // Returns the child fragments of the fragment in R.id.fragment_channel, in the child
        // FragmentManager's list order.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_channel)
                .getChildFragmentManager().getFragments();
    }

    @Test
    public void startsWithThreeTabsAndTheAllListFromTheDirectory() throws Exception {
        Host.startDirectory();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabLayout = activity.findViewById(R.id.result_tabs);
        assertEquals(3, tabLayout.getTabCount());
        assertEquals("All", tabLayout.getTabAt(0).getText());
        assertEquals("Styles", tabLayout.getTabAt(1).getText());
        assertEquals("Favorites", tabLayout.getTabAt(2).getText());

        ListView all = tabs(activity).get(0).getView().findViewById(R.id.listView_station);
        // The list fills from a network request, so the test polls until it has rows before
        // checking the count of 50.
        Host.waitFor("the All list", () -> all.getCount() > 0);
        assertEquals(50, all.getCount());
        // Reads the model name, which keeps the casing "Classic Rock FM"; BrowseTest reads the
        // drawn row, which shows "Classic Rock Fm".
        assertEquals("Classic Rock FM", ((Station) all.getItemAtPosition(0)).getName());
    }
}
