// Stand-in for the JazzyListView library (not served here): how a row comes into view.
package com.twotoasters.jazzylistview;

import android.view.View;

public interface JazzyEffect {
    /** Animates a row that just came into view; direction is 1 scrolling down, -1 scrolling up. */
    void animate(View row, int direction);
}
