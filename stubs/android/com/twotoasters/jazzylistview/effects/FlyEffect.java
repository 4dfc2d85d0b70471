// Stand-in for the JazzyListView library (not served here): rows fly in tilted from the edge.
package com.twotoasters.jazzylistview.effects;

import android.view.View;

import com.twotoasters.jazzylistview.JazzyEffect;

public class FlyEffect implements JazzyEffect {
    @Override
    public void animate(View row, int direction) {
        row.setRotationX(70 * direction);
        row.setTranslationY(row.getHeight() * direction);
        row.animate().rotationX(0).translationY(0).setDuration(300).start();
    }
}
