/*
 * Lists the .mp4 files in the public Downloads folder, sorted by name, in a ListView built in
 * code, and opens a tapped file in an app that handles video. The one names list feeds both the
 * adapter and the click handler, so a row's position picks out the same file name in both.
 */
package com.sytetor.allvid.easyvideodownload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// the Download tile's screen: the videos saved in the public Downloads folder
public class DownloadListFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final ArrayList<String> names = new ArrayList<>();
        String[] files = folder.list();
        // list() gives null when the folder is missing or unreadable; the empty array then leaves
        // the list empty instead of throwing.
        for (String name : files == null ? new String[0] : files) {
            // endsWith is case-sensitive, so a name such as "clip.MP4" is not listed.
            if (name.endsWith(".mp4")) {
                names.add(name);
            }
        }
        Collections.sort(names);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is rebuilt from the folder and the sorted name at that position, e.g.
                // row 0 opens the alphabetically first file.
                intent.setDataAndType(Uri.fromFile(new File(folder, names.get(position))), "video/*");
                startActivity(intent);
            }
        });
        setContentView(list);
    }
}
