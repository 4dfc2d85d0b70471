package com.drarera.app.tce.cartrouteapp.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stockists or distributors as groups (name, address, contact and email, which the lists keep in
 * competitor_presense), each with one child row of Visit, Call and Edit buttons. FilterData works
 * on the adapter's own copy.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * Only the list is copied, not the outlets: a filtered header is the same object as the key in
     * children.
     */
    List<OutletList> allHeaders;
    List<OutletList> headers;
    HashMap<OutletList, String> children;

    public ExpandableListAdapter(Context context, List<OutletList> headers, HashMap<OutletList, String> children) {
        this.context = context;
        // OutletList keeps Object's equals and hashCode, so children is looked up by identity;
        // copying the list keeps those keys valid.
        this.allHeaders = new ArrayList<>(headers);
        this.headers = new ArrayList<>(headers);
        // children is held as given, not copied.
        this.children = children;
    }

    /** Keeps the groups whose name holds the text, ignoring case; empty text shows them all. */
    public void FilterData(String text) {
        // Each filter starts again from all groups, using the same name match as the outlet list.
        headers = ArrayListAdapter.byName(allHeaders, text);
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child row, the row of buttons.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which shift after a filter; hence hasStableIds is false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since each group has one child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.expandlist_group, parent, false);
        }
        OutletList header = headers.get(groupPosition);
        ((TextView) rowView.findViewById(R.id.txtName)).setText(header.getName());
        ((TextView) rowView.findViewById(R.id.txtAddress)).setText(header.getAddress());
        ((TextView) rowView.findViewById(R.id.txtContact)).setText(header.getContact() + "  " + header.getCompetitor_presense());
        return rowView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.expandlist_item, parent, false);
        }
        // The fragment arms the buttons when the row is tapped; until then a tap on them reaches the
        // row, and a reused row drops what it was armed with for another group.
        for (int id : new int[]{R.id.btnVisit, R.id.btnCall, R.id.btnEdit}) {
            View button = rowView.findViewById(id);
            button.setOnClickListener(null);
            button.setClickable(false);
        }
        // The call button carries the group it belongs to, set again on every bind because rows
        // are reused across groups.
        rowView.findViewById(R.id.btnCall).setTag(headers.get(groupPosition));
        return rowView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
