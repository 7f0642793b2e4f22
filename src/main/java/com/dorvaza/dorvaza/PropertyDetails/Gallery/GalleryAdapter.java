/*
 * Feeds a list of media items into a sticky-header grid, where each item becomes a GalleryCell and
 * items are grouped under section headers. getView sizes every cell from the grid's current column
 * width. getHeaderId and getHeaderView both key off the item's type section. Header text is looked
 * up from the current property model held by DataManager.
 */
package com.dorvaza.dorvaza.PropertyDetails.Gallery;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.RVRMedia;
import com.dorvaza.dorvaza.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<RVRMedia> implements StickyGridHeadersSimpleAdapter
{
	private final Activity context;
	GridView gridView;

	public GalleryAdapter(Activity context, GridView gridView, ArrayList<RVRMedia> media)
	{
		super(context, R.layout.gallery_gridcell_layout, media);
		this.gridView = gridView;
		this.context = context;
	}

	@Override public View getView(final int i, final View view, final ViewGroup viewGroup)
	{
		RVRMedia item = getItem(i);

		GalleryCell cell = (GalleryCell) view;
		if ( cell == null )
		{
			cell = GalleryCell.inflate(viewGroup);
		}

		// Height is derived from the live column width: a 300 px column gives 300 / 1.5 = 200 px.
		int w = gridView.getColumnWidth();
		int h = (int)(w /1.5f ); // Always make the thumbnail 3:2
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

		// The tag records the adapter position the cell is currently bound to, since recycled
		// cells change position.
		cell.setTag(i);
		cell.setMedia(item);
		return cell;
	}


	/**
	 * The header id is the section value itself, so items whose sections are equal share one
	 * header.
	 */
	@Override public long getHeaderId(final int position)
	{
		RVRMedia item = getItem(position);
		return item.getTypeSection();
	}

	/**
	 * A recycled header arrives as the FrameLayout built here, so its label is always child 0.
	 */
	@Override public View getHeaderView(final int position, final View view, final ViewGroup viewGroup)
	{
		FrameLayout l = (FrameLayout) view;
		if ( l == null )
		{
			l = new FrameLayout(getContext());
			TextView label = new TextView(getContext());
			l.addView(label);
		}
		TextView label = (TextView) l.getChildAt(0);
		// Without a current property model the label text is left as it was.
		if ( DataManager.getSharedInstance().getCurrentPropertyModel() != null )
		{
			label.setText(DataManager.getSharedInstance().getCurrentPropertyModel().headerTitleForSection(getItem(position).getTypeSection()));
		}
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		label.setTextColor(Color.WHITE);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) label.getLayoutParams();
		// setMargins takes pixels, so the 30 px top and 5 px bottom gaps scale with screen
		// density.
		lp.setMargins(0, 30, 0, 5 );

		return l;
	}
}
