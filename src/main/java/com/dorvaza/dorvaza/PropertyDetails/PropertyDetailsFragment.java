/*
 * Shows a property's details in a two-page ViewPager, with the gallery at page 0 and info at page
 * 1. When the property has a replacement website, a web view with back and forward buttons is
 * shown instead. App broadcasts registered in onCreate drive it: a loaded property chooses pager
 * or web view, show and hide slide the panel and pause or resume AR, and shortcut-bar states
 * switch pages. Swiping sends its own broadcast out. The load and page receivers use views from
 * onCreateView, and show and hide use the public slider field, so both must be set before those
 * broadcasts arrive.
 */
package com.dorvaza.dorvaza.PropertyDetails;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.PropertyDetails.Gallery.GalleryFragment;
import com.dorvaza.dorvaza.PropertyDetails.Info.PropertyDetailsInfoFragment;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;

public class PropertyDetailsFragment extends Fragment
{
	// Fragment variables
	private ViewPager mPager;
	/**
	 * Must match the cases handled in the adapter's getItem, which covers positions 0 and 1.
	 */
	private static final int NUM_PAGES = 2;
	private PagerAdapter mPagerAdapter;
	/**
	 * Created lazily by the getters below and then kept, so the pager gets the same instances on
	 * every request.
	 */
	PropertyDetailsInfoFragment infoFragment;
	GalleryFragment             galleryFragment;

    // Nib Variables
    WebView replacementWebView;
    LinearLayout replacementHost;


	public SlideFromEdgeView slider;


	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        Broadcast.Register(receiver_loadProperty        , R.string.RVRPropertyLoaded);
        Broadcast.Register(receiver_showPropertyDetails , R.string.RVRShowPropertyDetails);
        Broadcast.Register(receiver_hidePropertyDetails , R.string.RVRHidePropertyDetails);

		// Four different shortcut-bar states all route to the same receiver and therefore to page
		// 0.
		Broadcast.Register(receiver_changeToGallery     , R.string.RVRShortcutBarChangedToState_Details_Gallery);
		Broadcast.Register(receiver_changeToGallery     , R.string.RVRShortcutBarChangedToState_Details_Images);
		Broadcast.Register(receiver_changeToGallery     , R.string.RVRShortcutBarChangedToState_Details_Videos);
		Broadcast.Register(receiver_changeToGallery     , R.string.RVRShortcutBarChangedToState_Details_Floorplans);

		Broadcast.Register(receiver_changeToInfo  , R.string.RVRShortcutBarChangedToState_Details_Info);
	}

    @Override
    public void onDestroy()
    {
        Broadcast.Unregister(receiver_loadProperty);
        Broadcast.Unregister(receiver_showPropertyDetails);
        Broadcast.Unregister(receiver_hidePropertyDetails);

		Broadcast.Unregister(receiver_changeToGallery);
		Broadcast.Unregister(receiver_changeToInfo);

        super.onDestroy();
    }


    public PropertyDetailsInfoFragment getInfoFragment()
	{
		if ( infoFragment == null )
		{
			infoFragment = new PropertyDetailsInfoFragment();
		}
		return infoFragment;
	}

	public GalleryFragment getGalleryFragment()
	{
		if ( galleryFragment == null )
		{
			galleryFragment = new GalleryFragment();
		}
		return galleryFragment;
	}

	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_property_details, container, false);

		mPager = (ViewPager) view.findViewById(R.id.pager);

		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// Opens on the info page, so the gallery sits one swipe to the left.
		mPager.setCurrentItem(1);

		// Pager
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrollStateChanged(int i) {}

			public void onPageScrolled(int i, float v, int v1) {}

			public void onPageSelected(final int i)
			{
				// Index 0 is the gallery; with two pages, every other index is the info page.
				if ( i == 0 )
				{
					// Gallery
					Broadcast.SendAsync(R.string.RVRPropertyDetailsChangedToGalleryPageSwiped, null);
				}
				else
				{
					// Details
					Broadcast.SendAsync(R.string.RVRPropertyDetailsChangedToInfoPage, null);
				}
			}
		});

        // Replacement web view
        replacementWebView = (WebView) view.findViewById(R.id.replacementWebView);
        replacementWebView.setWebViewClient(new WebViewClient()
        {
            // Each clicked link loads inside this same web view, and returning true stops the
            // system from handling the URL elsewhere.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });

        replacementHost = (LinearLayout) view.findViewById(R.id.replacementHost);
        // Stays hidden until LoadProperty finds a replacement website URL.
        replacementHost.setVisibility(View.GONE);

		// Web navigation
		ImageButton b = (ImageButton) view.findViewById(R.id.webBackButton);
		// Both buttons act on replacementWebView's own history.
		b.setOnClickListener(v -> WebGoBack(v));

		b = (ImageButton) view.findViewById(R.id.webForwardButton);
		b.setOnClickListener(v -> WebGoForward(v));

		return view;
	}

	// Receivers
    private BroadcastReceiver receiver_loadProperty = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            LoadProperty();
        }
    };
    private BroadcastReceiver receiver_showPropertyDetails = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            ShowPropertyDetails();
        }
    };
    private BroadcastReceiver receiver_hidePropertyDetails = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            HidePropertyDetails();
        }
    };
	private BroadcastReceiver receiver_changeToGallery = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			mPager.setCurrentItem(0);
		}
	};
	private BroadcastReceiver receiver_changeToInfo = new BroadcastReceiver()
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			mPager.setCurrentItem(1);
		}
	};

    // Actions
    void LoadProperty()
    {
        // With no current model, nothing changes and both views keep their visibility.
        PropertyModel propertyModel = DataManager.getSharedInstance().getCurrentPropertyModel();
        if (propertyModel != null )
        {
            // A non-null URL swaps the pager out for the web view; otherwise any earlier
            // replacement is hidden again.
            if ( propertyModel.getReplacementWebsiteURL() != null )
            {
                // Show replacement
                replacementHost.setVisibility(View.VISIBLE);
                mPager.setVisibility(View.GONE);

                replacementWebView.loadUrl(propertyModel.getReplacementWebsiteURL());
            }
            else
            {
                // Show normal split view
                replacementHost.setVisibility(View.GONE);
                mPager.setVisibility(View.VISIBLE);
            }
        }
    }

	void ShowPropertyDetails()
	{
		// Pause AR unless the slide is already fully shown, as hiding resumes it.
		if ( slider.getCurrentPresentFraction() < 1 ) Broadcast.SendAsync(R.string.RVRPauseAR, null);
		slider.ShowSlide(true);
	}

    void HidePropertyDetails()
    {
	    // At fraction 0 the panel is fully hidden and AR is already running, so no resume is sent.
	    if ( slider.getCurrentPresentFraction() > 0 )
	    {
		    // Resume AR when the slide is at least partly shown
		    Broadcast.SendAsync(R.string.RVRResumeAR, null);
	    }
        slider.HideSlide(true);
    }

    void WebGoBack(View v)
    {
        replacementWebView.goBack();
    }

    void WebGoForward(View v)
    {
        replacementWebView.goForward();
    }


	/**
	 * The pager calls getItem when it needs the fragment for a position, and the lazy getters hand
	 * back the cached gallery or info fragment.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override public Fragment getItem(int position)
		{
			// Any position outside 0 and 1 returns null, but getCount limits the pager to those
			// two.
			Fragment fragment = null;
			switch (position)
			{
				case 0: fragment = getGalleryFragment(); break;
				case 1: fragment = getInfoFragment(); break;
			}
			return fragment;
		}

		@Override public int getCount()
		{
			return NUM_PAGES;
		}
	}

}
