/*
 * Starts the home screen under Robolectric and checks that it asks for READ_EXTERNAL_STORAGE. It
 * also checks that the grid has six tiles, titled in order, each opening its own screen when
 * tapped.
 */
package com.sytetor.allvid.easyvideodownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sytetor.allvid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Home1ActivityTest {

    @Test
    public void homeShowsSixTilesThatOpenTheirScreens() {
        Home1Activity home = Robolectric.buildActivity(Home1Activity.class).setup().get();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        GridView grid = home.findViewById(R.id.grid);
        String[] titles = {"Instagram", "Facebook", "Dailymotion", "Vimeo", "Tune PK", "Download"};
        Class<?>[] screens = {InstaActivity.class, FBdata.class, DaillyActivity.class, VimActivity.class,
                TuneActivity.class, DownloadListFragment.class};
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // A null convertView makes the adapter inflate a new tile.
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.gridrtext1)).getText().toString());
            grid.performItemClick(tile, i, i);
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // screen that its own tap started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
