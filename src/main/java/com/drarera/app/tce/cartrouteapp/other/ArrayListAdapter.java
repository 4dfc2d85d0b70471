package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of outlets (name, address, contact person, contact). filter works on the adapter's own copy,
 * so the caller's list keeps every outlet.
 */
public class ArrayListAdapter extends BaseAdapter {

    Context context;
    List<OutletList> allOutlets;
    List<OutletList> outlets;

    public ArrayListAdapter(Context context, List<OutletList> outlets) {
        this.context = context;
        // Both lists are copies: filtering never changes the caller's list, and allOutlets keeps
        // every outlet for the next filter.
        this.allOutlets = new ArrayList<>(outlets);
        this.outlets = new ArrayList<>(outlets);
    }

    /** Keeps the outlets whose name holds the text, ignoring case; empty text shows them all. */
    public void filter(String text) {
        // Each filter starts again from all outlets, so a shorter text widens the rows again.
        outlets = byName(allOutlets, text);
    }

    /** The outlets whose name holds the text, ignoring case. */
    static List<OutletList> byName(List<OutletList> outlets, String text) {
        List<OutletList> found = new ArrayList<>();
        for (OutletList outlet : outlets) {
            if (outlet.getName().toLowerCase().contains(text.toLowerCase())) {
                found.add(outlet);
            }
        }
        return found;
    }

    @Override
    public int getCount() {
        return outlets.size();
    }

    @Override
    public Object getItem(int position) {
        return outlets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes after a filter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A reused row is refilled below, so no text of an earlier outlet stays.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.outletlist_layout, parent, false);
        }
        OutletList outlet = outlets.get(position);
        ((TextView) rowView.findViewById(R.id.txtName)).setText(outlet.getName());
        ((TextView) rowView.findViewById(R.id.txtAddress)).setText(outlet.getAddress());
        ((TextView) rowView.findViewById(R.id.txtContactPerson)).setText(outlet.getContactperson());
        ((TextView) rowView.findViewById(R.id.txtContact)).setText(outlet.getContact());
        return rowView;
    }
}
