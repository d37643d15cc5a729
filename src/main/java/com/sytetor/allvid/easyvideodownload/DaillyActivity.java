/*
 * Lets the user browse a video site in a WebView and download one of a video's mp4 streams by
 * tapping the fab on any page other than the start page. The tap shows a spinner and starts a
 * thread that fetches the page with Jsoup. On that thread, readQualities picks the streams out of
 * the player's config, and addQuality reads each stream's size with a HEAD request into three
 * parallel lists. A main-thread Handler then shows a dialog with one row per stream, and a tapped
 * row goes to Utils.downloadFromUrl. VimActivity reuses this flow, replacing home and
 * readQualities.
 */
package com.sytetor.allvid.easyvideodownload;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetor.allvid.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;

public class DaillyActivity extends AppCompatActivity {

    WebView mWebView;
    ProgressDialog progressBar;
    FloatingActionButton fab;
    /**
     * addQuality appends to all three lists together, so index i names the same stream in each,
     * and a dialog row's position indexes linkarray and qualityarray directly.
     */
    ArrayList<String> qualityarray = new ArrayList<>();
    ArrayList<String> linkarray = new ArrayList<>();
    ArrayList<String> sizearray = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so runnables that the fetch
     * thread posts here run where views may be touched.
     */
    private Handler progressBarHandler = new Handler();
    /**
     * The fab refuses only a URL equal to this exact string; VimActivity sets another value in an
     * instance initializer, before onCreate runs.
     */
    String home = "https://www.dailymotion.com/";
    String url = "";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tune);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(home);
        mWebView.setWebViewClient(new myWebClient());
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Read at tap time and kept in the field, because the fetch thread must not call
                // the WebView.
                url = mWebView.getUrl();
                if (url.equals(home)) {
                    Toast.makeText(DaillyActivity.this, "please open video page", Toast.LENGTH_LONG).show();
                    return;
                }
                progressBar = new ProgressDialog(DaillyActivity.this);
                progressBar.setCancelable(true);
                progressBar.setMessage("Loading ...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.setProgress(0);
                progressBar.show();
                basicInitializations();
            }
        });
    }

    // the player's config maps each height to its streams after "qualities":
    void readQualities(String page) throws Exception {
        // The split with limit 2 cuts at the first "qualities": only, and nextValue reads just the
        // one JSON object that starts there, ignoring the rest of the page. A page without that
        // key makes index 1 throw before anything is added, so the lists stay empty.
        JSONObject qualities = (JSONObject) new JSONTokener(page.split("\"qualities\":", 2)[1]).nextValue();
        Iterator<String> heights = qualities.keys();
        while (heights.hasNext()) {
            String height = heights.next();
            JSONArray streams = qualities.getJSONArray(height);
            for (int i = 0; i < streams.length(); i++) {
                // Only video/mp4 entries are kept, and the height key becomes the label: key "720"
                // with an mp4 entry becomes the row "720p", while an entry of another type is
                // skipped.
                if (streams.getJSONObject(i).getString("type").equals("video/mp4")) {
                    addQuality(height + "p", streams.getJSONObject(i).getString("url"));
                }
            }
        }
    }

    void addQuality(String quality, String link) throws Exception {
        // Only headers are requested, and the size comes from Content-Length; getContentLength
        // gives -1 when the header is missing, and readableFileSize shows that as "0".
        HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
        conn.setRequestMethod("HEAD");
        linkarray.add(link);
        qualityarray.add(quality);
        sizearray.add(TuneActivity.readableFileSize(conn.getContentLength()));
        conn.disconnect();
    }

    public void basicInitializations() {
        new Thread() {
            public void run() {
                // Cleared on each tap, so rows from an earlier video never reach the next dialog.
                linkarray.clear();
                qualityarray.clear();
                sizearray.clear();
                try {
                    // The fetch runs off the main thread with a 10-second timeout. The Document's
                    // string form is the page HTML, which readQualities searches as plain text.
                    readQualities(String.valueOf(Jsoup.connect(url).timeout(10000).get()));
                } catch (Exception e) {
                }
                // Posted after every list write on this thread, so the main thread sees the filled
                // lists. It dismisses whichever dialog progressBar holds at that moment, and page
                // starts also replace that field.
                progressBarHandler.post(new Runnable() {
                    public void run() {
                        progressBar.dismiss();
                        if (linkarray.isEmpty()) {
                            Toast.makeText(DaillyActivity.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                            return;
                        }
                        final Dialog dialog = new Dialog(DaillyActivity.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.demolayout);
                        final String title = mWebView.getTitle();
                        ((TextView) dialog.findViewById(R.id.instatitle1)).setText(title);
                        dialog.findViewById(R.id.instasize1).setVisibility(View.GONE);
                        ListView datalist = (ListView) dialog.findViewById(R.id.mainListView);
                        datalist.setAdapter(new ListAdapterCustom(DaillyActivity.this, qualityarray, sizearray));
                        datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                dialog.dismiss();
                                // The file name is the title with each whitespace character turned
                                // into _, with \ / : * ? " < > | removed, followed by the quality
                                // and .mp4. For example, "Big Match Highlights" at 720p gives
                                // Big_Match_Highlights720p.mp4.
                                Utils.downloadFromUrl(DaillyActivity.this, linkarray.get(position), title, TextUtils.join("_", title.split("\\s")).replaceAll("[\\\\/:*?\"<>|]", "") + qualityarray.get(position) + ".mp4");
                                Toast.makeText(DaillyActivity.this, "download added", Toast.LENGTH_LONG).show();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }.start();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press is handled here. Back walks the WebView history and closes the
        // screen only when no history is left.
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
        return true;
    }

    public class myWebClient extends WebViewClient {
        /**
         * Dismisses the dialog still showing before replacing it, so a redirect that starts a
         * second page before the first finishes leaves one dialog, which onPageFinished closes.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (DaillyActivity.this.progressBar != null) {
                DaillyActivity.this.progressBar.dismiss();
            }
            DaillyActivity.this.progressBar = new ProgressDialog(DaillyActivity.this);
            DaillyActivity.this.progressBar.setCancelable(true);
            DaillyActivity.this.progressBar.setMessage("Loading ...");
            DaillyActivity.this.progressBar.show();
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DaillyActivity.this.progressBar.dismiss();
        }
    }
}
