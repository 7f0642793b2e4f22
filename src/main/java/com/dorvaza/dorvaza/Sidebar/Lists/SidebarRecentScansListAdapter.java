/*
 * Binds recent-scan models to RecentScansListCell rows for a ListView. It keeps the list view and
 * the activity, but unlike the notes adapter it has no edit or deletion state.
 */
package com.dorvaza.dorvaza.Sidebar.Lists;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvaza.dorvaza.R;

import java.util.ArrayList;

public class SidebarRecentScansListAdapter extends ArrayAdapter<RecentScansListCell.Model> {
    ListView listView;
    private final Activity context;

    public SidebarRecentScansListAdapter(Activity context, ArrayList<RecentScansListCell.Model> data, ListView listView) {
        super(context, R.layout.sidebar_listcell_layout_recentscans, data);
        this.listView = listView;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentScansListCell.Model model = getItem(position);
        // Reuses the recycled row when Android passes one in, and inflates a new cell only when
        // convertView is null. The model is rebound in both cases.
        RecentScansListCell cell = (RecentScansListCell) convertView;
        if (cell == null) {
            cell = RecentScansListCell.inflate(parent);
        }
        cell.setModel(model);
        return cell;
    }
}
