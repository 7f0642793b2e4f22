/*
 * Builds one row of the sidebar recent-scans list from a RecentScan, showing its street address,
 * scan date and thumbnail. inflate binds the child views. setModel fills them and makes the whole
 * row switch the target property to the scan's property, hiding the sidebar when that succeeds.
 */
package com.dorvaza.dorvaza.Sidebar.Lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.Account.RecentScan;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.R;
import com.squareup.picasso.Picasso;

public class RecentScansListCell extends LinearLayout
{
    /**
     * This model reads the scan directly with no null checks, so the scan, its scan date and its
     * property ID must all be present.
     */
    public static class Model
    {
        RecentScan data;

        public Model(RecentScan recentScan)
        {
            data = recentScan;
        }

        String getThumbnailURL()
        {
            return data.getThumbnailURLSmall();
        }

        String getStreetAddressString()
        {
            return data.getStreetAddressString();
        }

        String getScanDateString()
        {
            // Uses the same strftime-style pattern as the notes list: full weekday name, day of
            // month, full month name and year.
            return data.getScanDate().format("%A %e %B %Y");
        }

        int getPropertyID()
        {
            return data.getPropertyID().intValue();
        }
    }

    private TextView streetAddressLabel;
    private TextView scanDateLabel;
    private ImageView thumbnailView;

    Model model;

    public RecentScansListCell(Context context)
    {
        super(context);
    }

    public RecentScansListCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RecentScansListCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void setupChildren()
    {
        streetAddressLabel = (TextView)findViewById(R.id.streetAddressLabel);
        scanDateLabel = (TextView)findViewById(R.id.scanDateLabel);
        thumbnailView = (ImageView)findViewById(R.id.thumbnailView);
    }

    public static RecentScansListCell inflate(ViewGroup parent)
    {
        // The layout's root view must be a RecentScansListCell, because the inflater returns that
        // root when the parent is null.
        RecentScansListCell cell = (RecentScansListCell)LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_listcell_layout_recentscans, null, true);
        cell.setupChildren();
        return cell;
    }

    public void setModel(final Model model)
    {
        this.model = model;

        streetAddressLabel.setText(model.getStreetAddressString());
        scanDateLabel.setText(model.getScanDateString());

        // A null thumbnail URL leads Picasso to make no request and leave only the placeholder.
        Picasso.with(getContext()).load(model.getThumbnailURL())
                .placeholder(R.drawable.placeholder_image_small)
                .into(thumbnailView);

        // The listener is replaced on each bind, so a recycled row switches to the property of the
        // scan it now shows.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // change selected property to this from recent scans
                DataManager.getSharedInstance().ChangeTargetFromHistory(model.getPropertyID(), model.data.getServiceType(), model.data.getCountryCode(), (result) -> {
                    // Only a successful change hides the sidebar; if the change fails, the sidebar
                    // stays open on the list.
                    if (result)
                    {
                        Broadcast.SendAsync(R.string.RVRHideSidebar, null);
                    }
                }, null);
            }
        });
    }
}
