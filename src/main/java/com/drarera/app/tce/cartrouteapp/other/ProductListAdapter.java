/*
 * Binds each row of a product order list to an entry of the static OrderListActivity.productList,
 * showing name, short name, unit, MRP, price, a Glide-loaded image and the quantity chosen so far.
 * Rows are inflated once and then reused through a ViewHolder stored as the row's tag. Plus and
 * minus controls on each row change the shown quantity and write it straight back into that shared
 * list. The list, not the row views, therefore holds the order quantities that survive scrolling
 * and row reuse.
 */
package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.OrderListActivity;
import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

    Context context;
    ArrayList<Product> products;

    public ProductListAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getViewTypeCount() {
        // One view type for all rows; each bound row shows its own product's quantity.
        return 1;
    }

    @Override
    public int getCount() {
        // Count and items both come from OrderListActivity.productList, so changes made there show
        // up only after the adapter is notified.
        return OrderListActivity.productList.size();
    }

    @Override
    public Object getItem(int position) {
        return OrderListActivity.productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once; a recycled row brings
        // back its holder from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.orderlist_layout, null, true);
            holder.productname = (TextView) rowView.findViewById(R.id.productname);
            holder.shortname = (TextView) rowView.findViewById(R.id.shortname);
            holder.units = (TextView) rowView.findViewById(R.id.units);
            holder.mrp = (TextView) rowView.findViewById(R.id.mrp);
            holder.price = (TextView) rowView.findViewById(R.id.price);
            holder.image = (ImageView) rowView.findViewById(R.id.product_image);

            holder.txtplus = (TextView) rowView.findViewById(R.id.txtplus);
            holder.txtvalue = (TextView) rowView.findViewById(R.id.txtvalue);
            holder.txtminus = (TextView) rowView.findViewById(R.id.txtminus);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.productname.setText(OrderListActivity.productList.get(position).getName());
        holder.shortname.setText(OrderListActivity.productList.get(position).getShortname());
        holder.units.setText(OrderListActivity.productList.get(position).getUnit());
        holder.mrp.setText("MRP: " + OrderListActivity.productList.get(position).getMrp());
        holder.price.setText("Price: " + OrderListActivity.productList.get(position).getPrice());
        // String.valueOf is needed here, because setText with a plain int would be taken as a
        // string resource id.
        holder.txtvalue.setText(String.valueOf(OrderListActivity.productList.get(position).getPurchaseunits()));

        Glide.with(context).load(Utility.GETPRODUCTPICS + OrderListActivity.productList.get(position).getImage()).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);

        // Row and position are set as tags on every bind, so when a recycled row shows another
        // product, the click handlers act on the current position and not on the one the row first
        // held.
        holder.txtplus.setTag(R.integer.plusview, rowView);
        holder.txtplus.setTag(R.integer.pluspos, position);
        holder.txtplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View row = (View) holder.txtplus.getTag(R.integer.plusview);
                TextView value = (TextView) row.findViewById(R.id.txtvalue);
                int listpos = (int) holder.txtplus.getTag(R.integer.pluspos);
                // The new count starts from the displayed text: a row showing 2 shows 3 after a
                // tap and stores 3 as that product's purchase units.
                int val = Integer.parseInt(value.getText().toString());
                val = val + 1;
                value.setText(String.valueOf(val));
                OrderListActivity.productList.get(listpos).setPurchaseunits(val);
            }
        });

        holder.txtminus.setTag(R.integer.minusview, rowView);
        holder.txtminus.setTag(R.integer.minuspos, position);
        holder.txtminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View row = (View) holder.txtminus.getTag(R.integer.minusview);
                TextView value = (TextView) row.findViewById(R.id.txtvalue);
                int listpos = (int) holder.txtminus.getTag(R.integer.minuspos);
                int val = Integer.parseInt(value.getText().toString());
                // Minus stops at zero: a row showing 0 still shows 0 after a tap, and 0 is written
                // back to the list.
                if (val > 0)
                    val = val - 1;
                value.setText(String.valueOf(val));
                OrderListActivity.productList.get(listpos).setPurchaseunits(val);
            }
        });

        return rowView;
    }

    private class ViewHolder {
        protected TextView productname, shortname, units, mrp, price, txtplus, txtvalue, txtminus;
        protected ImageView image;
    }
}
