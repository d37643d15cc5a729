package com.sytetor.allvid.easyvideodownload;

import org.json.JSONArray;
import org.json.JSONTokener;

// Vimeo's screen: DaillyActivity's flow, on vimeo.com and its player's list of files
public class VimActivity extends DaillyActivity {

    {
        home = "https://vimeo.com/";
    }

    // the player's config lists each mp4 file with its quality after "progressive":
    @Override
    void readQualities(String page) throws Exception {
        JSONArray files = (JSONArray) new JSONTokener(page.split("\"progressive\":", 2)[1]).nextValue();
        for (int i = 0; i < files.length(); i++) {
            addQuality(files.getJSONObject(i).getString("quality"), files.getJSONObject(i).getString("url"));
        }
    }
}
