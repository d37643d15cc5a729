// Stand-in for the Android Support Library's ContextCompat (support-v4), which no registry here serves:
// hands on to the framework's own call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    /**
     * Context.checkSelfPermission needs API 23, unlike the library's call, which serves older
     * levels.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
