/*
 * Builds each pager card on demand from its model and uses the inflated view itself as the page
 * key. The pager therefore matches a page to its view by identity, and destroyItem removes that
 * same view.
 */
package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.R;

import java.util.List;

/**
 * One card (image, title, description) per model of the home pager.
 */
public class MyPagerAdapter extends PagerAdapter {

    List<PagerModel> models;
    Context context;

    public MyPagerAdapter(List<PagerModel> models, Context context) {
        this.models = models;
        this.context = context;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the card view, so a page belongs to a view only when they are
        // the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View card = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        PagerModel model = models.get(position);
        ((ImageView) card.findViewById(R.id.image)).setImageResource(model.getImage());
        ((TextView) card.findViewById(R.id.title)).setText(model.getTitle());
        ((TextView) card.findViewById(R.id.desc)).setText(model.getDesc());
        // The pager does not attach pages itself; without this add the card would never appear,
        // and destroyItem relies on it being a direct child.
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
