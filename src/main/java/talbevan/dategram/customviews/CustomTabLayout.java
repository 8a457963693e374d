/*
 * A TabLayout whose every constructor runs the superclass constructor and then loads a typeface
 * from the app's assets into the public font field, for callers to use.
 */
package talbevan.dategram.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class CustomTabLayout extends TabLayout {

    /**
     * Set only after super() returns, so it is still null while the superclass constructor runs.
     */
    public Typeface font;

    public CustomTabLayout(Context context) {
        super(context);
        loadFont();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFont();
    }

    private void loadFont() {
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/sign_painter.otf");
    }
}
