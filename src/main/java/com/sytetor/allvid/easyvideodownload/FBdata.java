/*
 * Lets the user browse mobile Facebook in a WebView and download the video of the story page being
 * viewed. A floating button reads the WebView's current URL and, on a story.php page, takes the
 * first query value as videoid. It then calls basicInitializations, which starts a worker thread.
 * The worker scrapes the page with Jsoup into furl and measures its size into file_size. It then
 * posts back to the main thread a dialog whose button hands furl to DownloadManager. The fields
 * url, furl, videoid, file_size, progressBar and isUpdateRequired are shared between the UI thread
 * and that worker, so the worker must finish writing them before its posted runnable reads them.
 */
package com.sytetor.allvid.easyvideodownload;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetor.allvid.R;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FBdata extends AppCompatActivity{
    /**
     * Set to true by initializeApp when fetching or parsing the page throws. The posted UI
     * runnable reads it, resets it to false and shows a connection toast instead of the download
     * dialog.
     */
    private boolean isUpdateRequired = false;
    /**
     * Created in onCreate on the main thread, so the runnables the worker posts through it run on
     * the main thread and may touch views.
     */
    private Handler progressBarHandler;
    private int progressBarStatus = 0;
    ProgressBar pbar;
    ProgressDialog progressBar;
    Button btn1;
    String url,videoid;
    String file_size;
    FloatingActionButton fab;
    WebView mWebView;
    String furl;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.progressBarHandler = new Handler();
        // The spinner appears at once and is later dismissed or replaced by myWebClient as pages
        // start and finish loading.
        this.progressBar = new ProgressDialog(this);
        this.progressBar.setCancelable(true);
        this.progressBar.setMessage("Loading ...");
        this.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressBar.setProgress(0);
        this.progressBar.show();
        fab = (FloatingActionButton)findViewById(R.id.fab);
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://m.facebook.com/");
        mWebView.setWebViewClient(new myWebClient());
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                url = mWebView.getUrl();
                // Only story.php URLs are treated as video posts; any other page opens the
                // tutorial popup instead.
                if((url.contains("m.facebook.com/story.php"))){
                    try {
                        // lets get the query string by .getQuery()
                        URL u = new URL(url);
                        String query = u.getQuery();
// this query will match story_fbid=piping&id=concat
// lets split everything by & first
                        String[] queryList = query.split("&");
                        // Example: query "story_fbid=123&id=456" gives queryList[0] =
                        // "story_fbid=123", and splitting on "=" gives videoid "123". If
                        // story_fbid is not the first parameter, the first parameter's value is
                        // taken instead. If the URL has no query, the exception is swallowed and
                        // videoid keeps its previous value.
                        String voLinkM = queryList[0];
                        String[] finalSplitUp = voLinkM.split("=");
                        String facebookVideoIdM = finalSplitUp[1];

                        videoid = facebookVideoIdM;
// This is easy then, as now we can directly access the id of the video.
                    } catch (Exception e) {
                    }
                    // A fresh dialog is stored in the shared field so that the worker's posted
                    // runnable dismisses this one once scraping ends.
                    FBdata.this.progressBar = new ProgressDialog(FBdata.this);
                    FBdata.this.progressBar.setCancelable(true);
                    FBdata.this.progressBar.setMessage("Loading ...");
                    FBdata.this.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    FBdata.this.progressBar.setProgress(0);
                    FBdata.this.progressBar.show();
                    FBdata.this.basicInitializations();
                }else {
                    Dialog dialog = new Dialog(FBdata.this);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.tutorial_pop);
                    ImageView im = (ImageView)dialog.findViewById(R.id.tutimage);
                    im.setBackgroundResource(R.drawable.fbtut);
                    dialog.show();
                }
            }
        });
    }
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The old spinner is dismissed before it is replaced, so each navigation shows one
            // spinner; onPageFinished dismisses it.
            FBdata.this.progressBar.dismiss();
            FBdata.this.progressBar = new ProgressDialog(FBdata.this);
            FBdata.this.progressBar.setCancelable(true);
            FBdata.this.progressBar.show();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            FBdata.this.progressBar.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            // Returning false keeps every link inside this WebView instead of passing it to
            // another app.
            return false;

        }
        /**
         * Runs the same scrape as initializeApp as an AsyncTask, then builds the size dialog in
         * onPostExecute; its dialog has no click listener on the download button.
         */
        private class PrefetchData extends AsyncTask<Void, Void, Void> {
            private ProgressDialog pdialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... params) {


                try {
                    Document doc = Jsoup.connect(url).get();
                    doc.select("script");

                    // Same pattern as in initializeApp; the loop keeps only the last match.
                    Pattern pattern = Pattern.compile("&quot;,&quot;src&quot;:&quot;(.+?)&quot;,&quot;width&");
                    Matcher matcher = pattern.matcher(doc.html());
                    //check all occurancies
                    while (matcher.find()) {
                        furl = matcher.group(1);
                    }
                    Log.d("dddddddddddddd", "doInBackground: " + furl);
                    furl = furl.replace("\\", "/");
                    furl = furl.replace("//", "/");
                    furl = furl.replace("&amp;", "&");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    if (pdialog.isShowing())
                        pdialog.dismiss();
                    final Dialog dialog = new Dialog(FBdata.this);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.delayytime_pop);
                    Button instadwnbtn = (Button) dialog
                            .findViewById(R.id.instadown);
                    TextView instasize = (TextView) dialog
                            .findViewById(R.id.instasize);
                    TextView title = (TextView) dialog
                            .findViewById(R.id.instatitle);
                    title.setText("Facebook Video");
                    try {
                        URL urls = new URL(furl);
                        file_size = getFileSize(urls);
                    } catch (MalformedURLException e) {

                        e.printStackTrace();
                    }

                    instasize.setText(file_size + "MB");

                    Pattern videodwnlnk = Pattern.compile("story_fbid=(.+?)&");
                    Matcher matcher = videodwnlnk.matcher(furl);

                    dialog.show();

                } catch (Exception e) {
                    Toast.makeText(FBdata.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                }
            }


        }

    }
    /**
     * Sends a HEAD request and converts Content-Length bytes to mebibytes, because 1.048576e6 is
     * 1024 × 1024. Example: 5,242,880 bytes gives 5.0, formatted as "5"; 1,572,864 bytes gives
     * "1.5". It returns "1" if anything throws. DecimalFormat uses the default locale, so large
     * values may contain grouping separators.
     */
    String getFileSize(URL url) {
        HttpURLConnection conn = null;
        String filesize="1";
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            // Opening the input stream is what actually sends the HEAD request before the length
            // is read.
            conn.getInputStream();
            int size=conn.getContentLength();
            DecimalFormat df=new DecimalFormat();
            df.setMaximumFractionDigits(2);
            float file=size/1.048576e6f;
            filesize=df.format(file);
        } catch (Exception e) {
        } finally {
            conn.disconnect();
        }
        return filesize;
    }
    /**
     * Must run after url is set, because initializeApp scrapes url. The worker thread performs
     * both network steps off the main thread, and only the posted runnable builds UI.
     */
    public void basicInitializations() {
        try{
            new Thread() {
                public void run() {
                    // The spinner cannot be cancelled while the scrape and size check run.
                    FBdata.this.progressBar.setCancelable(false);
                    initializeApp();
                    try {
                        URL urls = new URL(furl);
                        file_size = getFileSize(urls);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    FBdata.this.progressBarHandler.post(new Runnable() {
                        public void run() {
                            // Failure branch: the flag is cleared so the next attempt starts
                            // clean, and no dialog is built.
                            if (FBdata.this.isUpdateRequired) {
                                FBdata.this.progressBar.dismiss();
                                FBdata.this.isUpdateRequired = false;
                                Toast.makeText(FBdata.this.getApplicationContext(),"Check your Internet connection", Toast.LENGTH_LONG).show();
                                return;
                            }
                            FBdata.this.progressBar.dismiss();
                            try{
                                final Dialog dialog = new Dialog(FBdata.this);
                                dialog.getWindow().setBackgroundDrawable(
                                        new ColorDrawable(Color.TRANSPARENT));
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCancelable(true);
                                dialog.setContentView(R.layout.delayytime_pop);
                                Button instadwnbtn = (Button) dialog
                                        .findViewById(R.id.instadown);
                                TextView instasize = (TextView) dialog
                                        .findViewById(R.id.instasize);
                                TextView title = (TextView) dialog
                                        .findViewById(R.id.instatitle);
                                title.setText("Facebook Video");
                                // file_size is "1" when the HEAD request failed, so the dialog
                                // then shows "1MB".
                                instasize.setText(file_size+"MB");

                                Pattern videodwnlnk = Pattern.compile("story_fbid=(.+?)&");
                                Matcher matcher = videodwnlnk.matcher(furl);
                                instadwnbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Example with videoid "123": the notification title
                                        // becomes "fb123.mp4Facebook Video" and the file is saved
                                        // as "123.mp4".
                                        downloadFromUrl(furl, "fb"+videoid+".mp4" + "Facebook Video", videoid + ".mp4");
                                        dialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "download added", Toast.LENGTH_LONG).show();

                                    }
                                });

                                dialog.show();

                            }catch (Exception e) {
                                Toast.makeText(FBdata.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                }


                public void initializeApp() {


                    // Cleared first so a link from an earlier video cannot survive a failed
                    // scrape. If nothing matches, furl stays null, the replace below throws, and
                    // the catch sets isUpdateRequired.
                    furl = null;
                    try {
                        Document doc = Jsoup.connect(url).get();
                        doc.select("script");

                        // Captures the text between the HTML-escaped JSON fragments ","src":" and
                        // ","width in the page source; when several match, the last one wins.
                        Pattern pattern = Pattern.compile("&quot;,&quot;src&quot;:&quot;(.+?)&quot;,&quot;width&");
                        Matcher matcher = pattern.matcher(doc.html());
                        //check all occurancies
                        while (matcher.find()) {
                            furl = matcher.group(1);
                        }
                        Log.d("dddddddddddddd", "doInBackground: " + furl);
                        furl = furl.replace("\\", "/");
                        furl = furl.replace("//", "/");
                        furl = furl.replace("&amp;", "&");

                    } catch (Exception e) {
                        e.printStackTrace();
                        FBdata.this.isUpdateRequired = true;
                    }
                }
            }.start();
        }catch (Exception e)
        {

        }

    }
    @SuppressLint("NewApi")
    private void downloadFromUrl(String YouTubeUrl, String downloadTitle, String fileName) {
        Uri uri = Uri.parse(YouTubeUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(downloadTitle);  // Title of the Download Notification

        // Android Honeycomb
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Media scanning and the completed-download notification are only applied on Honeycomb
            // and above.
            request.allowScanningByMediaScanner();
            // Notify user when download is completed
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // Directory and name of local file
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // Start download
        DownloadManager dm = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        dm.enqueue(request);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the WebView history and closes the activity only when there is no
        // history left; returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
