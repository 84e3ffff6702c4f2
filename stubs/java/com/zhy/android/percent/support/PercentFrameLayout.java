// Stand-in for the percent-support layouts (com.zhy.android.percent.support), not the real library.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the percent-support library's layout (not the real library): a plain
 * FrameLayout; percentage sizes are not supported.
 */
public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
