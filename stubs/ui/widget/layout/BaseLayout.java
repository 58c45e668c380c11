// Stands in for the ad SDK's base container layout (ui.widget.layout.BaseLayout).
package ui.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseLayout extends FrameLayout {
    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
