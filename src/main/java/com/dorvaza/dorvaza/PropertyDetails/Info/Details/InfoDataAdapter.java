/*
 * Feeds a flat list of InfoDataModel rows to a list with section headers. Each row's section value
 * is both its header id and its index into sectionTitles for the header text. Each row's cellType
 * picks which of the three cell classes is inflated, and that cell's Setup fills it from the row's
 * model. Both lists are held by reference, so the owning fragment can refill them and then call
 * notifyDataSetChanged.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class InfoDataAdapter extends BaseAdapter
        implements StickyListHeadersAdapter
{
    StickyListHeadersListView listView;

    private final Activity context;
    /**
     * These are the same list objects the fragment fills, not copies.
     */
    ArrayList<InfoDataModel> cellModels;
    ArrayList<String> sectionTitles;

    public InfoDataAdapter(Activity context,
                         ArrayList<InfoDataModel> cellModels,
                         ArrayList<String> sectionTitles,
                         StickyListHeadersListView listView)
    {
        this.listView = listView;
        this.context = context;
        this.cellModels = cellModels;
        this.sectionTitles = sectionTitles;
    }

    public Activity getContext() {
        return context;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent rows with the same section share one header. For example, rows with sections 0,
        // 0, 1 produce two headers.
        return getItem(position).section;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        FrameLayout headerView = (FrameLayout) convertView;

        // A header is built only when none is recycled. The title is always child 0, which the
        // lookup below depends on for both new and recycled headers.
        if (headerView == null) {

            headerView = new FrameLayout(getContext());

            TextView titleLabel = new TextView(getContext());

            headerView.addView(titleLabel);

        }

        TextView titleLabel = (TextView)headerView.getChildAt(0);

        titleLabel.setText(sectionTitles.get(getItem(position).section));

        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        titleLabel.setTextColor(context.getResources().getColor(R.color.signin_green));

        // These are the FrameLayout parameters assigned by addView. The margins are in pixels: 30
        // above the title and 5 below.
        FrameLayout.LayoutParams titleLabelLayoutParams = (FrameLayout.LayoutParams) titleLabel.getLayoutParams();

        titleLabelLayoutParams.setMargins(0, 30, 0, 5);

        return headerView;
    }

    @Override
    public int getViewTypeCount() {
        // This must be more than every cellType value. The constants run from 0 to 2, so the
        // answer is 3.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        InfoDataModel model = cellModels.get(position);

        return model.cellType;
    }

    @Override
    public int getCount() {
        return cellModels.size();
    }

    @Override
    public InfoDataModel getItem(int position) {
        return cellModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so none can be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list only hands back a recycled view of the same view type, so this cast matches the
        // class that the switch below would create.
        InfoDataCell cell = (InfoDataCell) convertView;

        int cellType = getItemViewType(position);

        // A cellType outside the three constants leaves cell null, and null is returned.
        if (cell == null)
        {
            switch (cellType) {
                case InfoDataModel.CellType_Fixtures:
                    cell = InfoDataFixturesCell.inflate(parent);
                    break;
                case InfoDataModel.CellType_Text:
                    cell = InfoDataTextCell.inflate(parent);
                    break;
                case InfoDataModel.CellType_Agent:
                    cell = InfoDataAgentCell.inflate(parent);
                    break;
            }
        }

        if (cell != null)
            cell.Setup(getItem(position));

        return (View)cell;
    }

}
