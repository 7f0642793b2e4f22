/*
 * Grid cell that shows one media item's thumbnail. inflate builds it from the gallery cell layout
 * and caches its ImageView. setMedia keeps the item and has Picasso load its thumbnail URL into
 * that view, showing a placeholder first. Cells need to come from inflate, because setMedia relies
 * on the cached view.
 */
package com.dorvaza.dorvaza.PropertyDetails.Gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvaza.dorvaza.Data.RVRMedia;
import com.dorvaza.dorvaza.R;
import com.squareup.picasso.Picasso;

public class GalleryCell extends FrameLayout
{
	public RVRMedia media;

	// Child views
	private ImageView thumbnailView;

	GalleryCell(Context context)
	{
		super(context);
	}

	public GalleryCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GalleryCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private void setupChildren()
	{
		thumbnailView = (ImageView) findViewById(R.id.thumbnailView);
	}

	public static GalleryCell inflate(final ViewGroup container)
	{
		// The layout's root must be a GalleryCell for this cast, and no parent is passed, so the
		// caller supplies layout params.
		GalleryCell res = (GalleryCell)(
				LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_gridcell_layout, null, true));
		res.setupChildren();
		return res;
	}

	public void setMedia(final RVRMedia media)
	{
		this.media = media;

		// Update subviews now
		Picasso.with(getContext()).load(media.getThumbnailURL()).placeholder(R.drawable.placeholder_image_med).into(thumbnailView);
	}
}
