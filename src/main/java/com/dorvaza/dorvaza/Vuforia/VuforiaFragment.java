package com.dorvaza.dorvaza.Vuforia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.Account.RecentScan;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.Data.RVRMedia;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.IndexPath;
import com.dorvaza.dorvaza.R;
import com.dorvaza.rvrgallery.Media;
import com.dorvaza.rvrgallery.RVRFragment;
import com.dorvaza.rvrgallery.Slideshow3D;
import com.dorvaza.rvrgallery.Vector3;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

// Fragment for Vuforia scanning
public class VuforiaFragment extends RVRFragment{
	private static final String LOGTAG = "Vuforia Fragment";

	// Front Layer Host
	RelativeLayout frontLayerHost;
	// Unique key of the property currently displayed in overlay mode, if one is present
	String previousOverlayProperty = null;

	// Page number label
	TextView imageNumberLabel;

	// Timer that reports when nothing has been scanned for a while
	Timer timer;

	// All broadcast receivers used by this fragment
	private BroadcastReceiver receiver_changedIndex = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered for both section and index changes, so either one moves the slideshow to
			// the matching contiguous index before the label is refreshed.
			SlideshowJumpToIndex(DataManager.getSharedInstance().getCurrentPropertyModel().getCurrentContiguousIndex());	// Jump the slideshow to the current index
			PageNumbering();
		}
	};
	private BroadcastReceiver receiver_resumeAR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PageNumbering();
			ResumeAR();
		}
	};
	private BroadcastReceiver receiver_pauseAR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PageNumbering();
			PauseAR();
		}
	};
	private BroadcastReceiver receiver_propertyLoaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PageNumbering();
		}
	};
	// Update the page number in the corner when the target is on camera
	private BroadcastReceiver receiver_targetOnCamera = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PageNumbering();
		}
	};
	// Hide the page number in the corner when the target is off camera
	private BroadcastReceiver receiver_targetOffCamera = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Hidden directly rather than through PageNumbering, which would show the label again
			// whenever the section holds more than one item.
			imageNumberLabel.setVisibility(View.INVISIBLE);
		}
	};

	// Register all the broadcast receivers when the fragment is created
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		Log.d(LOGTAG, "onCreate");
		super.onCreate(savedInstanceState);

		Broadcast.Register(receiver_resumeAR, R.string.RVRResumeAR);
		Broadcast.Register(receiver_pauseAR, R.string.RVRPauseAR);
		Broadcast.Register(receiver_propertyLoaded, R.string.RVRPropertyLoaded);
		Broadcast.Register(receiver_changedIndex, R.string.RVRPropertyMediaModelChangedSection);
		// The same receiver handles both section changes and index changes.
		Broadcast.Register(receiver_changedIndex, R.string.RVRPropertyMediaModelChangedIndex);
		Broadcast.Register(receiver_targetOnCamera, R.string.RVRTargetOnCamera);
		Broadcast.Register(receiver_targetOffCamera, R.string.RVRTargetOffCamera);
	}

	// Remove all broadcastreceivers when the fragment is destroyed
	@Override
	public void onDestroy()
	{
		// Every receiver registered in onCreate is removed here, because each one touches
		// imageNumberLabel or the slideshow.
		Broadcast.Unregister(receiver_changedIndex);
		Broadcast.Unregister(receiver_propertyLoaded);
		Broadcast.Unregister(receiver_resumeAR);
		Broadcast.Unregister(receiver_pauseAR);
		Broadcast.Unregister(receiver_targetOnCamera);
		Broadcast.Unregister(receiver_targetOffCamera);
		// A pending "couldn't scan" countdown would otherwise still fire after destruction.
		RemoveTimer();

		Log.d(LOGTAG, "onDestroy");
		super.onDestroy();
	}

	// Inflate the fragment layout and set up the page number label
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_vuforia, container, false);

		// Find various subviews and set them up
		frontLayerHost = (RelativeLayout)rootView.findViewById(R.id.frontLayerHost);
		imageNumberLabel = (TextView)rootView.findViewById(R.id.imageNumberLabel);
		// Must run after imageNumberLabel is found, since PageNumbering and
		// ConfigureForOrientation both dereference it.
		PageNumbering();
		ConfigureForOrientation(getResources().getConfiguration());

		return rootView;
	}
	
	/**
	 * Shows "row+1/size" for the current section, so row 2 of a section with 5 items gives "3/5".
	 * The label is hidden when no property is loaded or the section holds one item or none.
	 */
	void PageNumbering() {
		PropertyModel propertyModel = DataManager.getSharedInstance().getCurrentPropertyModel();
		if (propertyModel != null) {
			IndexPath currentIndexPath = propertyModel.getCurrentIndexPath();
			int currentIndex = currentIndexPath.row + 1;
			int size = propertyModel.getMediaArrayForSection(currentIndexPath.section).size();
			imageNumberLabel.setText(String.format("%d/%d",currentIndex,size));
			if (size <= 1) {
				imageNumberLabel.setVisibility(View.INVISIBLE);
			} else {
				imageNumberLabel.setVisibility(View.VISIBLE);
			}
		} else {
			imageNumberLabel.setVisibility(View.INVISIBLE);
		}
	}
	
	// Adjust the label position (page numbers) depending on the orientation
	void ConfigureForOrientation(Configuration newConfig)
	{
		RelativeLayout.LayoutParams imageNumberLabelLayoutParams = (RelativeLayout.LayoutParams)imageNumberLabel.getLayoutParams();

		// Phones use one margin in both orientations. Tablets treat a width of 760dp or more as
		// landscape.
		if (Helper.IsPhone())
		{
			// Phone, under either orientation
			imageNumberLabelLayoutParams.bottomMargin = Helper.GetPixelsFromDP(70);
		}
		else if (newConfig.screenWidthDp >= 760) {
			// Tablet, landscape
			imageNumberLabelLayoutParams.bottomMargin = Helper.GetPixelsFromDP(40);

		}
		else {
			// Tablet, portrait
			imageNumberLabelLayoutParams.bottomMargin = Helper.GetPixelsFromDP(100);

		}
		// Reassigning the changed params makes the view lay out again with the new margin.
		imageNumberLabel.setLayoutParams(imageNumberLabelLayoutParams);
	}

	@Override
	protected String AccessKey()
	{
		return "YOUR_VUFORIA_ACCESS_KEY";
	}

	@Override
	protected String SecretKey()
	{
		return "YOUR_VUFORIA_SECRET_KEY";
	}

	@Override
	protected Vector3 ScanlineColor()
	{
		return new Vector3(0.27f, 0.59f, 0.78f);
	}

	@Override
	protected Vector3 PointColor()
	{
		return new Vector3(0.027f, 0.266f, 0.411f);
	}

	// Load the property described by the scanned target's JSON metadata
	@Override
	protected void UpdateLoadProperty(String jsonMetadata)
	{
		// Parse the target metadata
		JsonParser jsonParser = new JsonParser();
		// Malformed or non-object metadata throws here, before the no-scan timer is cancelled.
		JsonObject metadata = jsonParser.parse(jsonMetadata).getAsJsonObject();
		// A scan cancels the pending "couldn't scan" countdown. UpdateNoMatch or UpdateError
		// starts a new one.
		RemoveTimer();
		// Announce that a target was scanned
		Broadcast.SendAsync(R.string.RVRARScannedSomething, null);
		Log.v("VUFORIA", "Request from JSON");
		DataManager.getSharedInstance().ChangeTargetWithJSON(metadata, didChangeProperty -> {
				// Data has been loaded for the new target
				Broadcast.SendAsync(R.string.RVRTargetOnCamera, null);
				PropertyModel propertyModel = DataManager.getSharedInstance().getCurrentPropertyModel();
		
				// If scanning the same property, just start the slideshow
				String propertyKey = propertyModel.UniqueKey();
				// For the same property the slides are already in place, so only the loader is
				// hidden and the index is synced.
				if (previousOverlayProperty != null && previousOverlayProperty.equals(propertyKey))
				{
					SlideshowHideLoading();
					SlideshowJumpToIndex(propertyModel.getCurrentContiguousIndex());
				}
				else
				{
					// Add a RecentScan about this scanning event
					RecentScan recentScan = new RecentScan(propertyModel);
					// Each scan of a different property adds a RecentScan before any slides are
					// set.
					UserManager.getSharedInstance().AddRecentScan(recentScan);
					previousOverlayProperty = propertyKey;
					// A property with a replacement website gets a non-interactive slideshow
					// instead of its media. The sold flag comes from getSoldAt being non-null.
					if (propertyModel.getReplacementWebsiteURL() == null) {
						// Set the slides for the slideshow from the sorted media
						SetSlideshowMedia(propertyModel.getSortedMedia(), propertyModel.getCurrentContiguousIndex(), propertyModel.getSoldAt() != null);
					}else{
						SetupSlideshowNonInteractive();
					}
				}
		}, error -> {
			// Failures are ignored
		});
	}

	// Do what happens when no target is scanned
	@Override
	protected void UpdateNoMatch()
	{
		// AddTimer does nothing while a countdown is pending, so repeated misses do not restart
		// the ten seconds.
		Broadcast.SendAsync(R.string.RVRTargetOffCamera, null);
		AddTimer();
	}

	// Do what happens when Vuforia has an error
	@Override
	protected void UpdateError()
	{
		// Errors are handled exactly like a missed scan.
		Broadcast.SendAsync(R.string.RVRTargetOffCamera, null);
		AddTimer();
	}

	// Set up the slideshow delegate once AR initialization has finished
	@Override
	protected void InitARFinished()
	{
		// The delegate maps slideshow changes back onto the property model.
		mRenderer.SetSlideshowDelegate(new Slideshow3D.Slideshow3DDelegate()
		{
			@Override
			public void ReplacementButtonPressed()
			{
				Broadcast.SendAsync(R.string.RVRPropertyDetailsOpenInfo, null);
			}

			@Override
			public void IndexChanged(int newIndex)
			{
				PropertyModel propertyModel = DataManager.getSharedInstance().getCurrentPropertyModel();
				if (propertyModel != null) {
					// Converts the slideshow's flat index into section and row before storing it
					// on the model.
					IndexPath indexPath = propertyModel.getIndexPathFromContiguousIndex(newIndex);
					propertyModel.setSectionAndIndex(indexPath.section, indexPath.row);
				}
			}
		});
		// The countdown starts as soon as AR is ready, before any scan has been attempted.
		AddTimer();
	}

	// Adds a ten second timer that reports when nothing has been scanned
	void AddTimer()
	{
		// Only one countdown exists at a time.
		if (timer == null)
		{
			timer = new Timer();
			// Fires once, after 10000 ms, on the Timer's own thread. The field stays set
			// afterwards, so no new countdown starts until RemoveTimer runs.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					Broadcast.SendAsync(R.string.RVRARCouldntScan, null);
					Log.v("VUFORIA FRAGMENT", "10 seconds without scanning");
				}
			}, 10000);
		}
	}

	// Removes the timer if the target is scanned
	void RemoveTimer()
	{
		if (timer != null)
		{
			// A cancelled Timer cannot be scheduled again, so the field is cleared to let AddTimer
			// create a fresh one.
			timer.cancel();
			timer = null;
		}
	}
	
	// RVRMedia needs to be "changed" to "Media" to work properly with the Slideshow
	// Converts an RVRMedia array to a Media Array
	public void SetSlideshowMedia(ArrayList<RVRMedia> rvrmedia, int activeContiguousIndex, boolean isSold)
	{
		// Copies the type, URLs and floorplan pins of each item. An item with null pins gets no
		// pins.
		ArrayList<Media> media = new ArrayList<>();
		for (RVRMedia rvrMedia : rvrmedia) {
			Media mediaObject = new Media();
			mediaObject.setType(rvrMedia.getType());
			mediaObject.setUrl(rvrMedia.getUrl());
			mediaObject.setThumbnailURL(rvrMedia.getThumbnailURL());
			if (rvrMedia.getPins() != null) {
				for(RVRMedia.FloorplanPin rvrPin : rvrMedia.getPins()) {
					mediaObject.AddPin(rvrPin.getThumbnailURL(),rvrPin.getUrl(),rvrPin.getX(),rvrPin.getY());
				}
			}
			media.add(mediaObject);
		}
		// Send the array of Media to the slideshow
		SlideshowSetMedia(media, activeContiguousIndex, isSold);
	}
}
