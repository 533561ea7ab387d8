/*
 * A ScrollView that, after its normal scroll handling, forwards each change in scroll position
 * with the new and old offsets to one optional listener.
 */
package com.fenvolin.emergency321.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * Only one listener is held; setting another replaces it, and null stops the forwarding.
     */
    private ScrollViewListener scrollViewListener = null;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Declare onScrollChanged method in a class that implements ScrollViewListener
     */
    public interface ScrollViewListener {
        void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
