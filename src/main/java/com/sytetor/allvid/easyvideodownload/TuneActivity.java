/*
 * Lets the user browse tune.pk in an embedded WebView and, from the floating button, download one
 * stream of the open video page through the system DownloadManager. The button shows a spinner and
 * starts a worker thread that fetches the same URL with Jsoup, cuts the JSON stream list out of
 * the HTML, and fills three parallel lists with the URL, quality label and readable size of each
 * stream. The worker then posts back to the main thread, which either reports failure, signalled
 * through isUpdateRequired, or shows a dialog of qualities. Picking a row builds a file name from
 * the page title and queues the download. The web client shows a spinner while each page loads.
 */
package com.sytetor.allvid.easyvideodownload;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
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
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class TuneActivity extends AppCompatActivity {


    WebView mWebView;
    ProgressDialog progressBar;
    FloatingActionButton fab;
    /**
     * Parallel lists filled in the same loop step, so index i in each describes the same stream;
     * the dialog's row position indexes all three.
     */
    ArrayList<String> qualityarray;
    ArrayList<String> linkarray;
    ArrayList<String> sizearray;
    String file_size = "1.0";
    String furl = "";
    private Handler handler;
    /**
     * Set by the worker thread when fetching or parsing fails, then read and cleared by the posted
     * runnable on the main thread.
     */
    private boolean isUpdateRequired = false;
    /**
     * Created as the activity is constructed on the main thread, so runnables posted to it run on
     * the UI thread, where dialogs may be shown.
     */
    private Handler progressBarHandler = new Handler();
    private int progressBarStatus = 0;
    String title = "";
    String url = "";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tune);
        qualityarray = new ArrayList<>();
        linkarray = new ArrayList<>();
        sizearray = new ArrayList<>();
        fab = (FloatingActionButton)findViewById(R.id.fab);
        mWebView = (WebView)findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://tune.pk/");
        mWebView.setWebViewClient(new myWebClient());
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                url = mWebView.getUrl();
                // Only the exact home URL is rejected; any other page is treated as a video page
                // and scraped.
                if (url.equals("https://tune.pk/")) {
                    Toast.makeText(TuneActivity.this, "please open video page", Toast.LENGTH_LONG).show();
                    return;
                }
                progressBar = new ProgressDialog(TuneActivity.this);
                progressBar.setCancelable(true);
                progressBar.setMessage("Loading ...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.setProgress(0);
                progressBar.show();
                basicInitializations();
            }
        });
    }

    /**
     * Sends a HEAD request and returns the Content-Length in mebibytes with at most two fraction
     * digits, e.g. 5242880 bytes gives "5"; any exception returns "1".
     */
    String getFileSize(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.getInputStream();
            int size = connection.getContentLength();
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            return decimalFormat.format(size / 1048576.0f);
        } catch (Exception e) {
            return "1";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void basicInitializations() {
        try {
            // The network work runs off the main thread, and the result goes back through
            // progressBarHandler.
            new Thread() {
                public void run() {

                    progressBar.setCancelable(false);
                    initializeApp();
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            if (isUpdateRequired) {
                                progressBar.dismiss();
                                isUpdateRequired = false;
                                Toast.makeText(getApplicationContext(), "could not fetch data of this video", Toast.LENGTH_LONG).show();
                            } else {
                                progressBar.dismiss();
                                try {
                                    final Dialog dialog = new Dialog(TuneActivity.this);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(true);
                                    dialog.setContentView(R.layout.demolayout);
                                    // The title is read from the WebView here on the main thread,
                                    // not in the worker.
                                    title = TuneActivity.this.mWebView.getTitle();
                                    ((TextView) dialog.findViewById(R.id.instatitle1)).setText(title);
                                    dialog.findViewById(R.id.instasize1).setVisibility(View.GONE);
                                    final String dtitle = title;
                                    final String fileBase = TextUtils.join("_", title.split("\\s"));
                                    ListView datalist = (ListView) dialog.findViewById(R.id.mainListView);
                                    datalist.setAdapter(new ListAdapterCustom(TuneActivity.this, qualityarray, sizearray));
                                    datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                            dialog.dismiss();
                                            // The file name is the title with whitespace turned
                                            // into underscores, the characters \ / : * ? " < > |
                                            // stripped, then the quality label and .mp4 appended,
                                            // e.g. title "My Clip: Part 1" with label "720p" gives
                                            // "My_Clip_Part_1720p.mp4".
                                            TuneActivity.this.downloadFromUrl(linkarray.get(position), dtitle, fileBase.replaceAll("[\\\\/:*?\"<>|]", "") + qualityarray.get(position) + ".mp4");
                                            Toast.makeText(TuneActivity.this, "download added", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    dialog.show();
                                } catch (Exception e) {
                                    Toast.makeText(TuneActivity.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }

                public void initializeApp() {
                    try {
                        // Cleared first so a second press does not append to the previous video's
                        // streams.
                        linkarray.clear();
                        qualityarray.clear();
                        sizearray.clear();
                        // the page embeds the stream list as JSON between "sources" and "configurations"
                        String datta = String.valueOf(Jsoup.connect(url).timeout(10000).get());
                        // A page without "sources" makes index 1 out of bounds, which the catch
                        // turns into the failure flag.
                        String text = datta.split("sources")[1];
                        Log.v("Tune Data", text);
                        String sub =text.split("configurations")[0];
                        Log.v("Tune Data11", sub.substring(2,sub.length()-2));


                        // Drops two characters at each end of the cut text, which must then leave
                        // exactly the JSON array; anything else throws in the JSONArray
                        // constructor.
                        JSONArray  jsonarray = new JSONArray(sub.substring(2,sub.length()-2));
                        for (int i = 0 ; i < jsonarray.length(); i ++) {

                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            Log.v("label", jsonobject.getString("label"));
                            Log.v("file", jsonobject.getString("file"));

                            // Opens a connection per stream only to read its Content-Length; an
                            // unknown length of -1 is shown as "0".
                            URL u = new URL(jsonobject.getString("file"));
                            URLConnection conn = u.openConnection();
                            conn.connect();
                            linkarray.add(jsonobject.getString("file"));
                            qualityarray.add(jsonobject.getString("label"));
                            sizearray.add(readableFileSize(conn.getContentLength()));
                        }

                }
                    catch (Exception e) {
                        e.printStackTrace();
                        isUpdateRequired = true;
                    }
                }
            }.start();
        } catch (Exception e) {
        }
    }


    @SuppressLint("NewApi")
    private void downloadFromUrl(String videoUrl, String downloadTitle, String fileName) {
        Uri uri = Uri.parse(videoUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(downloadTitle);
        // Media scanning and the completion notification are requested only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The file lands in the public Downloads folder under the name built from the title and
        // quality.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Back walks the WebView history first and closes the activity only when there is none left.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
         * Any earlier spinner is dismissed before a new one replaces it in progressBar, so a fresh
         * spinner covers each page load.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v("url", mWebView.getUrl());
            if (TuneActivity.this.progressBar != null) {
                TuneActivity.this.progressBar.dismiss();
            }
            TuneActivity.this.progressBar = new ProgressDialog(TuneActivity.this);
            TuneActivity.this.progressBar.setCancelable(true);
            TuneActivity.this.progressBar.setMessage("Loading ...");
            TuneActivity.this.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            TuneActivity.this.progressBar.setProgress(0);
            TuneActivity.this.progressBar.show();
        }

        /**
         * Dismisses whichever spinner onPageStarted last stored in progressBar.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TuneActivity.this.progressBar.dismiss();
            Log.v("url11", mWebView.getUrl());
        }

        /**
         * Returning false lets the WebView load every link itself instead of handing it to another
         * app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return false;
        }
    }
    /**
     * Picks the unit by how many whole powers of 1024 fit: for 1536 bytes log10(1536)/log10(1024)
     * is about 1.06, giving 1, so the result is "1.5 kB"; 500 bytes gives "500 B"; zero or
     * negative gives "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + new String[]{"B", "kB", "MB", "GB", "TB"}[digitGroups];
    }
}
