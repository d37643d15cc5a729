// Stand-in for the Android Support Library's ActivityCompat (support-v4), which no registry here serves:
// hands on to the framework's own call.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * The library checks the API level first; Activity.requestPermissions exists only from API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
