/*
 * Drives the video screens under Robolectric against the VideoSites HTTP server on 127.0.0.1.
 * Before each test, a default ProxySelector is installed that refuses connections from the main
 * looper's thread. Each test adds videos, then tapFab builds a screen, loads a page and clicks the
 * fab. await keeps idling the main looper until the posted dialog or toast appears, and
 * assertDownload then checks the single DownloadManager request. After each test, the saved
 * ProxySelector is restored and the server stops.
 */
package com.sytetor.allvid.easyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.allvid.R;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.VideoSites;

// The video screens, driven as a user does, against the sites' stand-in in stubs/
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoSitesTest.ShadowTitledWebView.class)
public class VideoSitesTest {

    // Robolectric's WebView renders nothing: its title is taken from the loaded page, as a real one shows it;
    // a page that can't be read keeps its URL as its title
    @Implements(WebView.class)
    public static class ShadowTitledWebView extends ShadowWebView {
        @Implementation
        protected String getTitle() {
            String url = getUrl();
            // getTitle is called on the main thread, where connections are refused, so the page is
            // read on a common-pool thread and join waits for it.
            return CompletableFuture.supplyAsync(() -> {
                try {
                    return Jsoup.connect(url).get().title();
                } catch (IOException e) {
                    // A 404 makes Jsoup throw an IOException, so a missing page's title is its
                    // URL.
                    return url;
                }
            }).join();
        }
    }

    VideoSites sites;
    /**
     * Saved so that stopSites can restore it, because the default is JVM-wide and would otherwise
     * stay replaced for later tests.
     */
    ProxySelector systemProxies = ProxySelector.getDefault();

    // as on Android, a connection opened on the main thread is refused
    @Before
    public void startSites() throws IOException {
        sites = new VideoSites();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // HttpURLConnection asks the default ProxySelector when it connects, so any Jsoup
                // fetch or HEAD request made on the main looper's thread fails here.
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void stopSites() {
        ProxySelector.setDefault(systemProxies);
        sites.stop();
    }

    // the screen is started, the user browses to url (none: stays on the start page) and taps the fab
    static <T extends Activity> T tapFab(Class<T> screen, String url) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        if (url != null) {
            ((WebView) activity.findViewById(R.id.webView1)).loadUrl(url);
        }
        activity.findViewById(R.id.fab).performClick();
        return activity;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 200 rounds of 50 ms, about 10 s. Each round idles the main looper so that
        // runnables posted by a fetch thread run, and the last assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static Dialog awaitDialog(int viewId) throws InterruptedException {
        // The latest dialog may still be a loading ProgressDialog, so the wait is for a dialog
        // that holds the given view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String awaitToast() throws InterruptedException {
        // A toast shown before the wait also counts, so tests reset ShadowToast first when an
        // earlier toast could match.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // the one request that DownloadManager received: its URI, and the end of its destination's path
    static void assertDownload(Activity activity, String uri, String destination) {
        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(uri, request.getUri().toString());
        // The destination is passed as the failure message, and only its ending is compared.
        assertTrue(request.getDestination().toString(), request.getDestination().getPath().endsWith(destination));
        assertEquals("download added", ShadowToast.getTextOfLatestToast());
    }

    // the single-file dialog shows its title and size; Download downloads the file
    void assertSingleDownload(Class<? extends Activity> screen, String page, String title, String size,
                              String file, String destination) throws InterruptedException {
        Activity activity = tapFab(screen, page);
        Dialog dialog = awaitDialog(R.id.instadown);
        assertEquals(title, text(dialog, R.id.instatitle));
        assertEquals(size, text(dialog, R.id.instasize));
        dialog.findViewById(R.id.instadown).performClick();
        assertDownload(activity, sites.url(file), destination);
    }

    // the quality dialog lists its rows ("quality size"); tapping the row at tap downloads that file
    void assertQualityDownload(Class<? extends Activity> screen, String page, String title, List<String> rows,
                               int tap, String file, String destination) throws InterruptedException {
        Activity activity = tapFab(screen, page);
        Dialog dialog = awaitDialog(R.id.mainListView);
        assertEquals(title, text(dialog, R.id.instatitle1));
        assertEquals(View.GONE, dialog.findViewById(R.id.instasize1).getVisibility());
        ListView list = dialog.findViewById(R.id.mainListView);
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row's text1 and text2 are joined with a space, so a row reads like "720p 5.2
            // MB".
            shown.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        assertEquals(rows, shown);
        list.performItemClick(null, tap, tap);
        assertDownload(activity, sites.url(file), destination);
    }

    @Test
    public void facebookStoryDownloadsItsVideo() throws Exception {
        // 2,411,725 bytes divided by 1,048,576 is just above 2.3, so the size shows as 2.3MB. The
        // file is the first quality, hd, and the saved name is the story_fbid.
        sites.add("1017", "Goal", "hd", 2_411_725L);
        assertSingleDownload(FBdata.class, sites.url("/m.facebook.com/story.php?story_fbid=1017&id=4"), "Facebook Video",
                "2.3MB", "/files/1017/hd.mp4", "/Download/1017.mp4");
    }

    @Test
    public void facebookStartPageShowsTheTutorial() {
        tapFab(FBdata.class, null);
        // There is no await, because the tutorial dialog is expected as soon as the click returns.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tutimage));
    }

    @Test
    public void unreadableVideoPagesAreReported() throws Exception {
        // a story without a video, after one with a video: the earlier video is not offered again
        sites.add("1017", "Goal", "hd", 2_411_725L);
        sites.add("1018", "Photo");
        FBdata facebook = tapFab(FBdata.class, sites.url("/m.facebook.com/story.php?story_fbid=1017&id=4"));
        awaitDialog(R.id.instadown).dismiss();
        ((WebView) facebook.findViewById(R.id.webView1)).loadUrl(sites.url("/m.facebook.com/story.php?story_fbid=1018&id=4"));
        facebook.findViewById(R.id.fab).performClick();
        assertEquals("Check your Internet connection", awaitToast());

        // a video page that is gone
        ShadowToast.reset();
        // Id 99 was never added, so the server answers 404.
        tapFab(TuneActivity.class, sites.url("/tune.pk/video/99/gone"));
        assertEquals("could not fetch data of this video", awaitToast());
        ShadowToast.reset();
        tapFab(DaillyActivity.class, sites.url("/www.dailymotion.com/video/gone"));
        assertEquals("could not fetch data of this video", awaitToast());
    }

    // a redirect starts a second page before the first one finishes; no loading dialog stays behind
    @Test
    public void loadingDialogsCloseWhenThePageFinishes() {
        for (Class<? extends Activity> screen : Arrays.asList(FBdata.class, InstaActivity.class, TuneActivity.class, DaillyActivity.class)) {
            WebView webView = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.webView1);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // Two starts before one finish, as a redirect does: the second start must close the
            // first dialog, and the finish must close the second.
            client.onPageStarted(webView, webView.getUrl(), null);
            client.onPageStarted(webView, webView.getUrl(), null);
            client.onPageFinished(webView, webView.getUrl());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(screen.getName(), dialog.isShowing());
            }
        }
    }

    @Test
    public void instagramVideoPostDownloadsItsVideo() throws Exception {
        // 3,145,728 bytes is exactly 3 × 1,048,576, so the size shows as 3MB.
        sites.add("CxVid", "Dance", "mp4", 3_145_728L);
        assertSingleDownload(InstaActivity.class, sites.url("/www.instagram.com/p/CxVid/"), "Instagram Video",
                "3MB", "/files/CxVid/mp4.mp4", "/Download/CxVid.mp4");
    }

    @Test
    public void instagramStartPageAndPhotoPostOfferNothing() throws Exception {
        tapFab(InstaActivity.class, null);
        assertEquals("please open video page", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Added without qualities, so its page has no og:video tag, although its /p/ URL passes
        // the screen's first check.
        sites.add("CxPic", "Sunset");
        tapFab(InstaActivity.class, sites.url("/www.instagram.com/p/CxPic/"));
        assertEquals("could not fetch data of this video", awaitToast());
    }

    @Test
    public void tuneVideoDownloadsTheChosenQuality() throws Exception {
        // 1,234 bytes shows as 1.2 kB and 5,452,595 as 5.2 MB. Row 1 is 720p, and the name joins
        // the title's words with _ and appends the quality.
        sites.add("77", "Funny Cat Video", "240p", 1_234L, "720p", 5_452_595L);
        assertQualityDownload(TuneActivity.class, sites.url("/tune.pk/video/77/funny-cat-video"), "Funny Cat Video",
                Arrays.asList("240p 1.2 kB", "720p 5.2 MB"), 1, "/files/77/720p.mp4", "/Download/Funny_Cat_Video720p.mp4");
    }

    @Test
    public void dailymotionVideoDownloadsTheChosenQuality() throws Exception {
        // Dailymotion keys are bare heights, to which the screen appends p. The page also lists an
        // "auto" entry of another type, which must not become a row. 1,500,000 and 4,000,000 bytes
        // show as 1.4 MB and 3.8 MB.
        sites.add("x8a", "Big Match Highlights", "380", 1_500_000L, "720", 4_000_000L);
        assertQualityDownload(DaillyActivity.class, sites.url("/www.dailymotion.com/video/x8a"), "Big Match Highlights",
                Arrays.asList("380p 1.4 MB", "720p 3.8 MB"), 1, "/files/x8a/720.mp4", "/Download/Big_Match_Highlights720p.mp4");
    }

    @Test
    public void vimeoVideoDownloadsTheChosenQuality() throws Exception {
        // Vimeo qualities already end in p and are used as given. 800,000 bytes divided by 1,024
        // is 781.25, shown as 781.2 kB, and row 0 is tapped.
        sites.add("7698", "Sunset Timelapse", "360p", 800_000L, "1080p", 9_000_000L);
        assertQualityDownload(VimActivity.class, sites.url("/vimeo.com/7698"), "Sunset Timelapse",
                Arrays.asList("360p 781.2 kB", "1080p 8.6 MB"), 0, "/files/7698/360p.mp4", "/Download/Sunset_Timelapse360p.mp4");
    }

    @Test
    public void qualityScreensAskForAVideoPageOnTheirStartPage() {
        for (Class<? extends Activity> screen : Arrays.asList(TuneActivity.class, DaillyActivity.class, VimActivity.class)) {
            ShadowToast.reset();
            tapFab(screen, null);
            assertEquals(screen.getName(), "please open video page", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void readableFileSizeRules() {
        assertEquals("0", TuneActivity.readableFileSize(0));
        // -1, which getContentLength returns for a missing length, also shows as 0.
        assertEquals("0", TuneActivity.readableFileSize(-1));
        assertEquals("512 B", TuneActivity.readableFileSize(512));
        assertEquals("1.5 kB", TuneActivity.readableFileSize(1536));
        assertEquals("5.2 MB", TuneActivity.readableFileSize(5_452_595));
    }
}
