// Stand-in for the JazzyListView library (not served here): a ListView that animates each row as
// it comes into view with the effect it is given.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class JazzyListView extends ListView implements AbsListView.OnScrollListener {
    private JazzyEffect effect;
    private int firstShown = -1, lastShown = -1;

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setTransitionEffect(JazzyEffect effect) {
        this.effect = effect;
    }

    @Override
    public void onScroll(AbsListView view, int first, int count, int total) {
        if (effect == null) {
            return;
        }
        for (int position = first; position < first + count; position++) {
            if ((position < firstShown || position > lastShown) && getChildAt(position - first) != null) {
                effect.animate(getChildAt(position - first), position < firstShown ? -1 : 1);
            }
        }
        firstShown = first;
        lastShown = first + count - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    }
}
