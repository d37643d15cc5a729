/*
 * Checks under Robolectric that the download list shows only the .mp4 files of the public
 * Downloads folder, sorted by name, and that tapping one asks to play it. The three files are
 * created out of order and include a non-video, so the count of 2 and a.mp4 at position 0 test
 * both the filter and the sort.
 */
package com.sytetor.allvid.easyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {

    @Test
    public void listsTheDownloadedVideosAndPlaysTheTappedOne() throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        for (String name : new String[] {"b.mp4", "notes.txt", "a.mp4"}) {
            new File(folder, name).createNewFile();
        }
        DownloadListFragment screen = Robolectric.buildActivity(DownloadListFragment.class).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", list.getAdapter().getItem(0));
        assertEquals("b.mp4", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(folder, "b.mp4")), view.getData());
        assertEquals("video/*", view.getType());
    }
}
