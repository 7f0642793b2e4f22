/*
 * Builds one row of the sidebar favourites list. A Model wraps a favourite together with the
 * property cache looked up for it, and the cell shows that cache's street address and thumbnail.
 * inflate binds the child views, and setModel must run before any tap reaches the cell, since
 * every listener reads the model. Tapping the row switches the target property and hides the
 * sidebar on success. In edit mode a selection button fades in, and tapping it toggles the model's
 * deletion mark.
 */
package com.dorvaza.dorvaza.Sidebar.Lists;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.Account.PropertyCache;
import com.dorvaza.dorvaza.Data.Account.UserFavourite;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.R;
import com.squareup.picasso.Picasso;

public class FavouritesListCell extends LinearLayout
{
    /**
     * Per-row state held by the adapter, so edit mode and the deletion mark stay with the row when
     * a recycled cell is rebound to another model.
     */
    public static class Model
    {
        UserFavourite data;
        PropertyCache cache;
        public boolean editMode;
        boolean cellIsSelectedForDeletion;

        public Model(UserFavourite favourite)
        {
            data = favourite;
            // The cache may be null; the getters below then fall back to no thumbnail and an empty
            // address.
            cache = UserManager.getSharedInstance().getPropertyCacheForFavourite(favourite);
        }

        String getThumbnailURL()
        {
            return cache != null ? Helper.ValidateDisplayText(cache.getThumbnailURLSmall()) : null;
        }

        String getStreetAddressString()
        {
            return cache != null ? Helper.ValidateDisplayText(cache.getStreetAddressString()) : "";
        }

        int getPropertyID()
        {
            return data != null ? data.getPropertyIDForSettings().intValue() : 0;
        }
    }

    private TextView streetAddressLabel;
    private ImageView thumbnailView;

    private ImageButton selectionButton;
    ObjectAnimator selectionButtonAnimator;

    Model model;


    FavouritesListCell(Context context)
    {
        super(context);
    }

    public FavouritesListCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FavouritesListCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void setupChildren()
    {
        streetAddressLabel = (TextView)findViewById(R.id.streetAddressLabel);
        thumbnailView = (ImageView)findViewById(R.id.thumbnailView);

        selectionButton = (ImageButton)findViewById(R.id.selectionButton);
        // The flag is flipped and the button redrawn at once, and the flag lives on the model so
        // the adapter's DeleteSelected can read it later.
        selectionButton.setOnClickListener(button -> {
            model.cellIsSelectedForDeletion = !model.cellIsSelectedForDeletion;
            selectionButtonAppearance();
        });
    }

    public static FavouritesListCell inflate(ViewGroup parent)
    {
        // With a null parent the inflater returns the layout's root view, so that root must be a
        // FavouritesListCell or this cast throws; attachToRoot has no effect without a root.
        FavouritesListCell cell = (FavouritesListCell)LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_listcell_layout_favourites, null, true);
        cell.setupChildren();
        return cell;
    }

    public void setModel(final Model model)
    {
        this.model = model;

        streetAddressLabel.setText(model.getStreetAddressString());
        // With no URL the placeholder is set directly and Picasso is not involved.
        if (model.getThumbnailURL() != null)
        {
            Picasso.with(getContext()).load(model.getThumbnailURL()).placeholder(R.drawable.placeholder_image_med).into(thumbnailView);
        }
        else
        {
            thumbnailView.setImageResource(R.drawable.placeholder_image_med);
        }
        // The listener is replaced on every bind, so a recycled cell always targets its current
        // model's property.
        setOnClickListener(new OnClickListener()
        {
            @Override
                public void onClick(View v)
                {
                    // change selected property to this from favourites
                    DataManager.getSharedInstance().ChangeTargetFromHistory(model.getPropertyID(), model.data.getServiceType(), model.data.getCountryCode(), (result) -> {
                        // The sidebar is hidden only when the change succeeded.
                        if (result)
                        {
                            Broadcast.SendAsync(R.string.RVRHideSidebar, null);
                        }
                    }, null);
                }
        });
        // Re-applied on each bind, because a recycled cell may still show the previous row's
        // button state.
        selectionButtonAppearance();
    }

    void selectionButtonAppearance()
    {
        // Cancelling stops a running fade from finishing after the new one. Cancel also fires the
        // old listener's onAnimationEnd, which is why visibility is only set after this point.
        if (selectionButtonAnimator != null)
        {
            selectionButtonAnimator.cancel();
        }
        if (model.editMode)
        {
            // The button is made visible before fading in so the fade can be seen. With a single
            // target value the animator starts from the current alpha, for example going from 0 to
            // 1 over 300 ms.
            selectionButton.setVisibility(VISIBLE);
            selectionButtonAnimator = ObjectAnimator.ofFloat(selectionButton, "alpha", 1);
            selectionButtonAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(android.animation.Animator animation)
                {
                    selectionButton.setVisibility(VISIBLE);
                }
            });
            selectionButton.setSelected(model.cellIsSelectedForDeletion);
        }
        else
        {
            selectionButtonAnimator = ObjectAnimator.ofFloat(selectionButton, "alpha", 0);
            selectionButtonAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(android.animation.Animator animation)
                {
                    // The button is hidden only once the 300 ms fade to 0 has finished, so it
                    // fades out visibly. INVISIBLE keeps its layout space.
                    selectionButton.setVisibility(INVISIBLE);
                }
            });
        }
        selectionButtonAnimator.setDuration(300);
        selectionButtonAnimator.start();
    }
}
