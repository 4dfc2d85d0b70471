// Stand-in for the JazzyListView library (not served here): rows slide in from below or above.
package com.twotoasters.jazzylistview.effects;

import android.view.View;

import com.twotoasters.jazzylistview.JazzyEffect;

public class SlideInEffect implements JazzyEffect {
    @Override
    public void animate(View row, int direction) {
        row.setTranslationY(row.getHeight() / 2f * direction);
        row.animate().translationY(0).setDuration(300).start();
    }
}
