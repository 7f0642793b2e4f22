/*
 * Shows a property's media as a grid of thumbnails and hosts a slideshow over it, zooming it in
 * from a grid cell and back out again. Broadcasts registered in onCreate drive it: a
 * property-loaded broadcast refills the media list the grid adapter was given, section broadcasts
 * open the slideshow at that section's current item, and close broadcasts shrink it back to the
 * cell of its current page. Open and close share currentAnimator, and each animated one cancels
 * any zoom still running before it starts its own. Cells are found by tag, so a cell's tag must
 * equal its contiguous media index.
 */
package com.dorvaza.dorvaza.PropertyDetails.Gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.Data.RVRMedia;
import com.dorvaza.dorvaza.IndexPath;
import com.dorvaza.dorvaza.PropertyDetails.Gallery.Slideshow.SlideshowFragment;
import com.dorvaza.dorvaza.R;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

public class GalleryFragment extends Fragment {
	TextView streetAddressLabel;
	TextView cityLabel;
	StickyGridHeadersGridView gridView;
	FrameLayout slideshowHost;

	/**
	 * LoadProperty clears and refills this same list instead of replacing it, and this is the list
	 * handed to the adapter in onCreateView.
	 */
	ArrayList<RVRMedia> media = new ArrayList<RVRMedia>();
	GalleryAdapter galleryAdapter;
	
	/**
	 * Created on the first open and kept, so later opens and closes reuse the same slideshow.
	 */
	SlideshowFragment slideshowFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// receiver_closePage is registered here for three separate actions: the gallery state, the
		// info page and closing details.
		Broadcast.Register(receiver_closePage, R.string.RVRShortcutBarChangedToState_Details_Gallery);
		Broadcast.Register(receiver_openImagesPage, R.string.RVRShortcutBarChangedToState_Details_Images);
		Broadcast.Register(receiver_openVideosPage, R.string.RVRShortcutBarChangedToState_Details_Videos);
		Broadcast.Register(receiver_openFloorplansPage, R.string.RVRShortcutBarChangedToState_Details_Floorplans);
		Broadcast.Register(receiver_closePage, R.string.RVRPropertyDetailsChangedToInfoPage);
		Broadcast.Register(receiver_closePage, R.string.RVRShortcutBarCloseDetails);
		Broadcast.Register(receiver_loadProperty, R.string.RVRPropertyLoaded);
	}
	
	@Override
	public void onDestroy() {
		Broadcast.Unregister(receiver_loadProperty);
		Broadcast.Unregister(receiver_closePage);
		Broadcast.Unregister(receiver_openImagesPage);
		Broadcast.Unregister(receiver_openVideosPage);
		Broadcast.Unregister(receiver_openFloorplansPage);
		super.onDestroy();
	}

	private BroadcastReceiver receiver_openImagesPage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			OpenPage(PropertyModel.MediaSection_Images);
		}
	};
	
	private BroadcastReceiver receiver_openVideosPage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			OpenPage(PropertyModel.MediaSection_Videos);
		}
	};
	
	private BroadcastReceiver receiver_openFloorplansPage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			OpenPage(PropertyModel.MediaSection_Floorplans);
		}
	};
	
	/**
	 * Builds an index path from the section's current index. When the model accepts it as valid,
	 * the path becomes a contiguous grid position and the slideshow opens from that cell.
	 * Otherwise any open slideshow closes back to the cell of its current page.
	 */
	private void OpenPage(int section)
	{
		PropertyModel propertyModel = DataManager.getSharedInstance().getCurrentPropertyModel();
		IndexPath indexPath = IndexPath.Create(propertyModel.getCurrentIndexForSection(section), section);
		
		if (propertyModel.isIndexPathValid(indexPath))
		{
			int index = propertyModel.getContiguousIndexFromIndexPath(indexPath);
			// GetCellForPosition may return null for a position with no cell on screen, and
			// OpenSlideshowFromView then opens without zooming.
			OpenSlideshowFromView(GetCellForPosition(index), index);
		}
		else
		{
			if (slideshowFragment != null)
			{
				CloseSlideshowToView(GetCellForPosition(slideshowFragment.getCurrentPage()), slideshowFragment.getCurrentPage());
			}
		}
	}

	private BroadcastReceiver receiver_closePage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (slideshowFragment != null)
			{
				CloseSlideshowToView(GetCellForPosition(slideshowFragment.getCurrentPage()), slideshowFragment.getCurrentPage());
			}
		}
	};
	
	private BroadcastReceiver receiver_loadProperty = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoadProperty();
		}
	};
	
	/**
	 * A null current model leaves the list and the labels untouched.
	 */
	void LoadProperty()
	{
		PropertyModel propertyModel = DataManager.getSharedInstance().getCurrentPropertyModel();
		if (propertyModel != null)
		{
			media.clear();
			media.addAll(propertyModel.getSortedMedia());
			// The labels and the adapter only exist after onCreateView, so a property loaded
			// before then just fills the list.
			if (galleryAdapter != null)
			{
				streetAddressLabel.setText(propertyModel.getStreetAddressString());
				cityLabel.setText(propertyModel.getCityString());
				galleryAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gallery, container, false);
		
		streetAddressLabel = (TextView) view.findViewById(R.id.streetAddressLabel);
		cityLabel = (TextView) view.findViewById(R.id.cityLabel);
		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gridView);
		
		// The adapter is given the grid and the shared media list, so LoadProperty only has to
		// notify it after refilling the list.
		galleryAdapter = new GalleryAdapter(getActivity(), gridView, media);
		gridView.setAdapter(galleryAdapter);
		gridView.setAreHeadersSticky(false);
		
		slideshowHost = (FrameLayout) view.findViewById(R.id.slideshowHost);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OpenSlideshowFromView(view, position);
			}
		});
		
		return view;
	}
	
	/**
	 * Shared by the open and close zooms. Their listeners clear it when the animation ends or is
	 * canceled, so a non-null value means a zoom is still running.
	 */
	Animator currentAnimator;
	/**
	 * findViewWithTag returns null when no child currently carries the boxed index as its tag, for
	 * example a position scrolled out of view.
	 */
	View GetCellForPosition(int index)
	{
		return gridView.findViewWithTag(index);
	}

	/**
	 * Does nothing but log unless the fragment is attached to an activity that has a fragment
	 * manager.
	 */
	void OpenSlideshowFromView(View view, int position)
	{
		if (isAdded() && getActivity()!=null && getActivity().getFragmentManager()!=null)
		{
			
			if (slideshowFragment == null)
			{
				slideshowFragment = new SlideshowFragment();
				
				// When the slideshow moves to a page whose cell is not on screen, the grid scrolls
				// to that position, so a later close can find a cell to shrink into.
				slideshowFragment.pageChangedBlock = new Blocks.Consumer<Integer>() {
					public void operation(Integer position) {
						View v = gridView.findViewWithTag(position);
						if (v == null)
						{
							gridView.setSelection(position);
						}
					}
				};
			}
			
			if (slideshowFragment.isAdded() == false)
			{
				FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
				ft.add(R.id.slideshowHost, slideshowFragment);
				ft.commit();
				
				// commit alone runs later. Executing pending transactions now attaches the
				// slideshow before it is paged and before its placeholder is used below.
				getFragmentManager().executePendingTransactions();
			}
			
			slideshowFragment.ChangeToPage(position);	
			slideshowFragment.ShowInterface();
			Broadcast.SendAsync(R.string.RVRSlideshowStartedZoomingIn, null);
			
			// Zooms only when there is a source cell and the host is not already at full scale. A
			// close leaves the host at the cell's scale, so the next open after it animates.
			if (view != null && slideshowHost.getScaleX() != 1.0f)
			{
				Rect startBounds = new Rect();
				final Rect finalBounds = new Rect();
				Point globalOffset = new Point();
				
				view.getGlobalVisibleRect(startBounds);
				getView().getGlobalVisibleRect(finalBounds, globalOffset);
				// Both rects are shifted by the root's screen offset, so startBounds is in the
				// root's own coordinates. For example, a cell at screen (120, 400) in a root at
				// (0, 200) starts at (120, 200).
				startBounds.offset(-globalOffset.x, -globalOffset.y);
				finalBounds.offset(-globalOffset.x, -globalOffset.y);
				
				// A pivot at the top-left corner makes scaling grow from the same point that
				// View.X and View.Y place.
				slideshowHost.setPivotX(0);
				slideshowHost.setPivotY(0);
				
				// The thumbnail covers the host while it is small and fades out as the slideshow
				// fills the view. position must lie within media.
				Picasso.with(getActivity()).load(media.get(position).getThumbnailURL()).into(slideshowFragment.zoomPlaceholder);
				
				if (currentAnimator != null) {
					currentAnimator.cancel();
				}
				slideshowHost.setVisibility(View.VISIBLE);
		
				
				AnimatorSet set = new AnimatorSet();
				// Moves the host from the cell's corner to (0, 0) and scales it up to 1. For a 200
				// px wide cell in a 1000 px wide root, SCALE_X starts at 0.2. The placeholder
				// fades from 1 to 0 at the same time.
				set.play(ObjectAnimator.ofFloat(slideshowHost, View.X, startBounds.left, 0)).with(ObjectAnimator.ofFloat(slideshowHost, View.Y, startBounds.top, 0)).with(ObjectAnimator.ofFloat(slideshowHost, View.SCALE_X, (float) view.getWidth() / getView().getWidth(), 1)).with(ObjectAnimator.ofFloat(slideshowHost, View.SCALE_Y, (float) view.getHeight() / getView().getHeight(), 1)).with(ObjectAnimator.ofFloat(slideshowFragment.zoomPlaceholder, View.ALPHA, 1f, 0f));
				set.setDuration(300);
				set.setInterpolator(new AccelerateDecelerateInterpolator());
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						currentAnimator = null;
					}
		
					@Override
					public void onAnimationCancel(Animator animation) {
						currentAnimator = null;
					}
				});
				
				currentAnimator = set;
				currentAnimator.start();
			}
			else
			{
				// just show and clean up.
				
				slideshowHost.setVisibility(View.VISIBLE);
				// Without a zoom, the host snaps to the end state of the animation: full size at
				// the origin with the placeholder hidden.
				slideshowHost.setX(0);
				slideshowHost.setY(0);
				slideshowHost.setScaleX(1);
				slideshowHost.setScaleY(1);
				slideshowFragment.zoomPlaceholder.setAlpha(0);
			}
		}
		else
		{
			Log.v("GALLERY", "ERROR, GALLERY FRAGMENT IS DETACHED.");
		}
		
	}
	
	

	/**
	 * Reverses the open zoom, shrinking the host onto the given cell and then hiding it. If there
	 * is no cell, the host is just hidden. position picks the thumbnail shown while the host
	 * shrinks.
	 */
	void CloseSlideshowToView(View view, int position)
	{
		if (isAdded() && getActivity()!=null && getActivity().getFragmentManager()!=null)
		{
			if (view != null)
			{
				
				Rect startBounds = new Rect();
				final Rect finalBounds = new Rect();
				Point globalOffset = new Point();
				
				view.getGlobalVisibleRect(startBounds);
				getView().getGlobalVisibleRect(finalBounds, globalOffset);
				startBounds.offset(-globalOffset.x, -globalOffset.y);
				finalBounds.offset(-globalOffset.x, -globalOffset.y);
				
				// With a cell but no attached slideshow, nothing changes and the host keeps its
				// current state.
				if (slideshowFragment!=null && slideshowFragment.isAdded())
				{
					slideshowFragment.ShowInterface();

					slideshowHost.setPivotX(0);
					slideshowHost.setPivotY(0);
					
					Picasso.with(getActivity()).load(media.get(position).getThumbnailURL()).into(slideshowFragment.zoomPlaceholder);
					
					if (currentAnimator != null) {
						currentAnimator.cancel();
					}
					
					AnimatorSet set = new AnimatorSet();
					// Each animator is given only a target value, so it starts from the host's
					// current value. A close that cancels an open halfway continues from wherever
					// the host is. Ending at the cell's scale ratio is what lets the next open
					// pass its scale check.
					set.play(ObjectAnimator.ofFloat(slideshowHost, View.X, startBounds.left)).with(ObjectAnimator.ofFloat(slideshowHost, View.Y, startBounds.top)).with(ObjectAnimator.ofFloat(slideshowHost, View.SCALE_X, (float) view.getWidth() / getView().getWidth())).with(ObjectAnimator.ofFloat(slideshowHost, View.SCALE_Y, (float) view.getHeight() / getView().getHeight())).with(ObjectAnimator.ofFloat(slideshowFragment.zoomPlaceholder, View.ALPHA, 1f));
					set.setDuration(300);
					set.setInterpolator(new AccelerateDecelerateInterpolator());
					set.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							currentAnimator = null;
							// The host stays hidden at the cell's size and position until the next
							// open brings it back to full size.
							slideshowHost.setVisibility(View.GONE);
						}
			
						@Override
						public void onAnimationCancel(Animator animation) {
							currentAnimator = null;
							slideshowHost.setVisibility(View.GONE);
						}
					});
					
					currentAnimator = set;
					currentAnimator.start();
				}
			}
			else
			{
				// With no visible cell to shrink into, the host is hidden at once. Its position
				// and scale stay as they were.
				slideshowHost.setVisibility(View.GONE);
			}

		}
		else
		{
			Log.v("GALLERY", "ERROR, GALLERY FRAGMENT IS DETACHED.");
		}
	}
}
