package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: launches MainActivity in Robolectric, the host here, against the directory stand-in,
 * prints what the screen shows and saves a screenshot to target/screenshot.png.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Station directory stand-in at " + Host.startDirectory().baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Fragment> tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_channel)
                .getChildFragmentManager().getFragments();
        ListView all = tabs.get(0).getView().findViewById(R.id.listView_station);
        ExpandableListView styles = tabs.get(1).getView().findViewById(R.id.expandableListView_category);
        Host.waitFor("the lists", () -> all.getCount() > 0 && styles.getExpandableListAdapter() != null);

        TabLayout tabLayout = activity.findViewById(R.id.result_tabs);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            System.out.println("== Tab " + tabLayout.getTabAt(i).getText());
            if (i == 1) {
                ExpandableListAdapter adapter = styles.getExpandableListAdapter();
                for (int g = 0; g < adapter.getGroupCount(); g++) {
                    System.out.println(text(adapter.getGroupView(g, false, null, styles), R.id.tv_category_name));
                    for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                        System.out.println("    " + text(adapter.getChildView(g, c, false, null, styles), R.id.lblListItem));
                    }
                }
            } else {
                ListView list = tabs.get(i).getView().findViewById(R.id.listView_station);
                ListAdapter adapter = list.getAdapter();
                for (int row = 0; row < adapter.getCount(); row++) {
                    View view = adapter.getView(row, null, list);
                    System.out.println(text(view, R.id.tv_station_name) + "  |  " + text(view, R.id.tv_station_category));
                }
                if (adapter.getCount() == 0) {
                    System.out.println("(empty)");
                }
            }
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
