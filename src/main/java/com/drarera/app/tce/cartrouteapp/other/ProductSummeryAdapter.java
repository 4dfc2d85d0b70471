/*
 * Shows a read-only summary of ordered products from the list passed in, one row per product with
 * name, short name, unit, MRP, price, a Glide-loaded image and purchase units. Rows are built once
 * per view type and reused through a ViewHolder kept in the row's tag. Because every position has
 * its own view type, a row view is only handed back to the position that created it.
 */
package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class ProductSummeryAdapter extends BaseAdapter {

    Context context;
    ArrayList<Product> products;

    public ProductSummeryAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position, so each row view is reused only for its own position; an
        // empty list still has one type, as a list view needs.
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // The product is read once and used for every field of this bind.
        final Product product = products.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.ordersummery_layout, null, true);
            holder.productname = (TextView) rowView.findViewById(R.id.productname);
            holder.shortname = (TextView) rowView.findViewById(R.id.shortname);
            holder.units = (TextView) rowView.findViewById(R.id.units);
            holder.mrp = (TextView) rowView.findViewById(R.id.mrp);
            holder.price = (TextView) rowView.findViewById(R.id.price);
            holder.image = (ImageView) rowView.findViewById(R.id.product_image);
            holder.txtvalue = (TextView) rowView.findViewById(R.id.txtvalue);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.productname.setText(product.getName());
        holder.shortname.setText(product.getShortname());
        holder.units.setText(product.getUnit());
        holder.mrp.setText("MRP: " + product.getMrp());
        holder.price.setText("Price: " + product.getPrice());
        // Appending an empty string turns the count into text; passing the int itself to setText
        // would look it up as a string resource id.
        holder.txtvalue.setText(product.getPurchaseunits()+"");


        // The image URL is the Utility.GETPRODUCTPICS prefix plus the product's image name.
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so rows that
        // scroll back into view reload from cache.
        Glide.with(context).load(Utility.GETPRODUCTPICS + product.getImage()).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
        return rowView;
    }

    private class ViewHolder {
        protected TextView productname, shortname, units, mrp, price, txtvalue;
        protected ImageView image;
    }
}
