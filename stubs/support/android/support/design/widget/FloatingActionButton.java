// Stand-in for the Android Support Library's FloatingActionButton (design), which no registry here serves:
// a plain image button that layouts can inflate.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    /**
     * Only the inflation constructor; the library's class also has show() and hide().
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
