/*
 * Stand-in for the Banner view of the materialbanner library, which no registry here serves: a line
 * of text that starts hidden; show() makes it appear and dismiss() makes it go.
 */
package com.sergivonavi.materialbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
