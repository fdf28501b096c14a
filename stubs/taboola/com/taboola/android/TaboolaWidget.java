/*
 * Stand-in for Taboola's recommendation widget (Taboola's SDK is not served): a view that can be
 * inflated from XML and asked for content, and stays empty.
 */
package com.taboola.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TaboolaWidget extends FrameLayout {

    public TaboolaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The real widget loads recommendations here; no ad service is reachable, so none come. */
    public void fetchContent() {
    }
}
