// Stand-in for the Android Support Library's AppCompatActivity (appcompat-v7), which no registry here serves:
// a plain framework Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
