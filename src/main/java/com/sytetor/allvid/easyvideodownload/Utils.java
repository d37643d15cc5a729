/*
 * Static helpers: one copies an input stream to an output stream in 1024-byte chunks, the other
 * queues a download with the system DownloadManager.
 */
package com.sytetor.allvid.easyvideodownload;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {


    /**
     * Reads until read returns -1 and writes only the bytes actually read; neither stream is
     * closed here, and any exception is rethrown wrapped in a RuntimeException.
     */
    public static void CopyStream(InputStream inputStream, OutputStream outputStream) {


        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    return;
                }
                outputStream.write(buffer, 0, read);
            }


        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

    // hands a video to DownloadManager, saved in the public Downloads folder
    public static void downloadFromUrl(Context context, String videoUrl, String downloadTitle, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
        request.setTitle(downloadTitle);
        // Unlike TuneActivity.downloadFromUrl, media scanning and the completion notification are
        // set with no SDK check.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
