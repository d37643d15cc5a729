/*
 * Lets the user browse Instagram in a WebView and download a post's video. A fab tap on a URL
 * containing /p/ shows a spinner and starts a thread that fetches the post with Jsoup. That thread
 * takes the video address from the og:video meta tag, reads the file size with a HEAD request, and
 * stores both in fields. A Handler post then, on the main thread, either reports failure or shows
 * a dialog with the size and a Download button, which queues the file under the post's code.
 */
package com.sytetor.allvid.easyvideodownload;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetor.allvid.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.jsoup.Jsoup;

public class InstaActivity extends AppCompatActivity {
    /**
     * Created with the activity on the main thread, so the post made after the fetch runs its UI
     * work there.
     */
    private Handler progressBarHandler = new Handler();
    ProgressDialog progressBar;
    String url;
    String file_size;
    FloatingActionButton fab;
    WebView mWebView;
    /**
     * Carries the fetch result to the main thread: the video address, or an empty string when the
     * fetch failed.
     */
    String furl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://www.instagram.com/");
        mWebView.setWebViewClient(new myWebClient());
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                url = mWebView.getUrl();
                // Any /p/ URL passes, whether the post is a video or a photo; a photo fails later
                // because its page has no og:video tag.
                if (!url.contains("/p/")) {
                    Toast.makeText(InstaActivity.this, "please open video page", Toast.LENGTH_LONG).show();
                    return;
                }
                InstaActivity.this.progressBar = new ProgressDialog(InstaActivity.this);
                InstaActivity.this.progressBar.setCancelable(true);
                InstaActivity.this.progressBar.setMessage("Loading ...");
                InstaActivity.this.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                InstaActivity.this.progressBar.setProgress(0);
                InstaActivity.this.progressBar.show();
                InstaActivity.this.basicInitializations();
            }
        });
    }

    /**
     * Each page start dismisses the dialog still showing before replacing it, so two starts before
     * one finish leave no dialog open.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (InstaActivity.this.progressBar != null) {
                InstaActivity.this.progressBar.dismiss();
            }
            InstaActivity.this.progressBar = new ProgressDialog(InstaActivity.this);
            InstaActivity.this.progressBar.setCancelable(true);
            InstaActivity.this.progressBar.setMessage("Loading ...");
            InstaActivity.this.progressBar.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            InstaActivity.this.progressBar.dismiss();
        }
    }

    public void basicInitializations() {
        new Thread() {
            public void run() {
                try {
                    // a video post names its file in <meta property="og:video">; a photo post has none
                    furl = Jsoup.connect(url).get().select("meta[property=og:video]").attr("content");
                    // When the tag is missing, attr gives an empty string, so new URL throws and
                    // the catch below takes the failure path.
                    HttpURLConnection conn = (HttpURLConnection) new URL(furl).openConnection();
                    conn.setRequestMethod("HEAD");
                    // Dividing bytes by 1,048,576 gives mebibytes, and "0.##" drops trailing
                    // zeros. For example, 3,145,728 bytes shows as 3 and 2,411,725 shows as 2.3.
                    file_size = new DecimalFormat("0.##").format(conn.getContentLength() / 1.048576e6f);
                    conn.disconnect();
                } catch (Exception e) {
                    // Resets furl so that a failed fetch after a successful one doesn't offer the
                    // earlier video again.
                    furl = "";
                }
                InstaActivity.this.progressBarHandler.post(new Runnable() {
                    public void run() {
                        InstaActivity.this.progressBar.dismiss();
                        // An empty furl is the only failure signal that the main thread checks.
                        if (furl.isEmpty()) {
                            Toast.makeText(InstaActivity.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                            return;
                        }
                        final Dialog dialog = new Dialog(InstaActivity.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.delayytime_pop);
                        ((TextView) dialog.findViewById(R.id.instatitle)).setText("Instagram Video");
                        ((TextView) dialog.findViewById(R.id.instasize)).setText(file_size + "MB");
                        Button instadwnbtn = (Button) dialog.findViewById(R.id.instadown);
                        instadwnbtn.setOnClickListener(new View.OnClickListener() {
                            // The name is the segment after /p/, cut at the next / or ?; for
                            // example, .../p/CxVid/?hl=en gives CxVid.mp4.
                            @Override
                            public void onClick(View v) {
                                // the post's code follows /p/ in its URL
                                Utils.downloadFromUrl(InstaActivity.this, furl, "Instagram Video", url.split("/p/")[1].split("[/?]")[0] + ".mp4");
                                dialog.dismiss();
                                Toast.makeText(InstaActivity.this, "download added", Toast.LENGTH_LONG).show();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history and closes the screen only when no history is left; other
        // keys get the default handling.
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
