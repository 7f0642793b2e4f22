/*
 * Shows the current property's sorted media as a full-screen pager, one photo or video page per
 * item, with a fading overlay holding an "n/count" label and an info panel. Selecting a page
 * writes its section and row into the shared PropertyModel. Broadcasts that the model's section or
 * index changed move the pager to the model's contiguous index, so the two follow each other. A
 * property-loaded broadcast reloads the media list and forces every page to be rebuilt. The
 * adapter tracks live pages by position so scroll, settle and close events reach them through
 * PagerSubFragment, and closing is handed to closeSlideshowBlock with the current position.
 */
package com.dorvaza.dorvaza.PropertyDetails.Gallery.Slideshow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.Data.RVRMedia;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.IndexPath;
import com.dorvaza.dorvaza.InfoPanel.InfoPanelFragment;
import com.dorvaza.dorvaza.R;

import java.util.ArrayList;

public class SlideshowFragment extends Fragment
{
    /**
     * Added last to the root frame, so it draws above everything inflated from the layout. This
     * class creates it but sets no image on it.
     */
    public ImageView zoomPlaceholder;

    private ViewPager mPager;

    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Backs the adapter's count and getItem; replaced wholesale when a property loads.
     */
    ArrayList<RVRMedia> media = new ArrayList<>();

    RelativeLayout slideshowInterfaceHost;
    TextView imageNumberLabel;

    /**
     * Optional. It receives the new position on every page selection, before the model is updated.
     */
    public Blocks.Consumer<Integer> pageChangedBlock;
    /**
     * Optional. It receives the pager position when CloseSlideshow runs.
     */
    public Blocks.Consumer<Integer> closeSlideshowBlock;

    /**
     * True from the start of a user drag until the pager goes idle or selects a page. It lets
     * onPageSelected hide the overlay for swipes but not for ChangeToPage.
     */
    private boolean manualScrolling;

    /**
     * The fade in progress, kept so that a new show or hide can cancel it first.
     */
    ObjectAnimator animator;

    private BroadcastReceiver receiver_changedIndex = new BroadcastReceiver () {
        @Override public void onReceive(Context context, Intent intent) {
            // Registered for both section and index changes; either one jumps the pager to the
            // model's contiguous index.
            ChangeToPage(DataManager.getSharedInstance().getCurrentPropertyModel().getCurrentContiguousIndex());
        }
    };

    private BroadcastReceiver receiver_loadProperty = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Before onCreateView there is no adapter, and the list is read fresh there anyway.
            if (mPagerAdapter != null) {
                media = DataManager.getSharedInstance().getCurrentPropertyModel().getSortedMedia();
                mPagerAdapter.Clear();
                // Because getItemPosition always answers POSITION_NONE, this rebuilds every page
                // from the new list.
                mPagerAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These receivers are registered for the whole fragment lifetime, from onCreate to
        // onDestroy, not only while the view exists.
        Broadcast.Register(receiver_changedIndex, R.string.RVRPropertyMediaModelChangedSection);
        Broadcast.Register(receiver_changedIndex, R.string.RVRPropertyMediaModelChangedIndex);

        Broadcast.Register(receiver_loadProperty, R.string.RVRPropertyLoaded);
    }

    @Override public void onDestroy() {

        Broadcast.Unregister(receiver_changedIndex);
        Broadcast.Unregister(receiver_loadProperty);

        super.onDestroy();
    }

    public int getCurrentPage()
    {
        // Reads the pager, so it needs the view to have been created.
        return mPager.getCurrentItem();
    }

    public void ChangeToPage(int index)
    {
        mPager.setCurrentItem(index);
        // Numbering is refreshed directly because selecting the item that is already current fires
        // no onPageSelected.
        PageNumbering(DataManager.getSharedInstance().getCurrentPropertyModel().getIndexPathFromContiguousIndex(mPager.getCurrentItem()));
    }

    public void CloseSlideshow()
    {
        // Pages are told first, then the zoom-out broadcast goes out, then the owner gets the
        // current position.
        mPagerAdapter.SlideshowClosing();
        Broadcast.SendAsync(R.string.RVRSlideshowStartedZoomingOut, null);

        if (closeSlideshowBlock != null) closeSlideshowBlock.operation(mPager.getCurrentItem());
    }

    public void ShowOrHideInterface()
    {
        // Mid-fade, the current alpha decides. For example, 0.7 during a fade-in hides again from
        // 0.7, while 0.3 shows.
        if (slideshowInterfaceHost.getAlpha() > 0.5f) HideInterface();
        else ShowInterface();
    }

    public void ShowInterface()
    {
        // Cancelling a hide fade runs its end listener, which sets INVISIBLE, so the cancel must
        // come before the VISIBLE below.
        if (animator != null) animator.cancel();

        // A finished hide leaves the host INVISIBLE, so it must be made visible before fading in.
        slideshowInterfaceHost.setVisibility(View.VISIBLE);

        // With a single target value, the fade starts from the current alpha, so a reversed fade
        // continues smoothly from where it was.
        animator = ObjectAnimator.ofFloat(slideshowInterfaceHost, "alpha", 1f);
        animator.setDuration(300);
        animator.start();

        Broadcast.SendAsync(R.string.RVRSlideshowShowInterface, null);
    }

    public void HideInterface()
    {
        if (animator != null) animator.cancel();

        animator = ObjectAnimator.ofFloat(slideshowInterfaceHost, "alpha", 0f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override

            public void onAnimationEnd(Animator animation) {
                // INVISIBLE only after the fade, so the overlay stays drawn while it fades out.
                slideshowInterfaceHost.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();

        Broadcast.SendAsync(R.string.RVRSlideshowHideInterface, null);
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        FrameLayout view = (FrameLayout) inflater
                .inflate(R.layout.fragment_slideshow, container, false);

        // Read here and on property load; getItem indexes this same list by pager position.
        media = DataManager.getSharedInstance().getCurrentPropertyModel().getSortedMedia();

        mPager = (ViewPager) view.findViewById(R.id.slideshowViewPager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // i is the page on the left. When offset is above 0, page i+1 is partly on screen and
            // is told too.
            @Override public void onPageScrolled(int i, float offset, int i2) {
                PagerSubFragment current = (PagerSubFragment)mPagerAdapter.getRegisteredFragment(i);
                if (current != null) current.PageIsScrolling();

                if (offset > 0) {
                    PagerSubFragment right = (PagerSubFragment)mPagerAdapter.getRegisteredFragment(i + 1);
                    if (right != null) right.PageIsScrolling();
                }
            }

            @Override public void onPageSelected(int i) {
                // Only selections caused by a user swipe hide the overlay.
                if (manualScrolling) HideInterface();
                manualScrolling = false;

                if (pageChangedBlock != null) pageChangedBlock.operation(i);
                PageChanged();
            }

            @Override public void onPageScrollStateChanged(int i) {
                if (i == ViewPager.SCROLL_STATE_IDLE) {
                    // A drag that settles back on its page selects none, so it ends here too.
                    manualScrolling = false;
                    // Only the page the pager settled on is told that scrolling finished.
                    PagerSubFragment fragment = (PagerSubFragment)mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem());
                    if (fragment != null) fragment.PageFinishedScrolling();
                }
                else if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                    manualScrolling = true;
                }
            }
        });

        slideshowInterfaceHost = (RelativeLayout) view.findViewById(R.id.slideshowInterfaceHost);
        imageNumberLabel = (TextView) view.findViewById(R.id.imageNumberLabel);

        zoomPlaceholder = new ImageView(getActivity());
        zoomPlaceholder.setLayoutParams(new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        zoomPlaceholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(zoomPlaceholder);

        // Put into the layout's info panel host; the commit runs asynchronously.
        InfoPanelFragment infoPanelFragment = new InfoPanelFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.slideshowInfoPanelHost,infoPanelFragment);
        ft.commit();

        // Places the label for the current configuration; onConfigurationChanged repeats this on
        // each change.
        Configure(getResources().getConfiguration());

        return view;
    }

    void PageChanged()
    {
        PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();
        // The pager's contiguous index is mapped to a section and row; an invalid path leaves both
        // the model and the label unchanged.
        IndexPath indexPath = model.getIndexPathFromContiguousIndex(mPager.getCurrentItem());

        if (model.isIndexPathValid(indexPath)) {
            DataManager.getSharedInstance().getCurrentPropertyModel().setSectionAndIndex(indexPath.section, indexPath.row);
            PageNumbering(indexPath);
        }
    }

    void PageNumbering(IndexPath indexPath)
    {
        PropertyModel model = DataManager.getSharedInstance().getCurrentPropertyModel();

        if (model != null) {
            // Numbering is within the section. For example, row 2 of a five-item section shows
            // "3/5", and a section with 0 or 1 items hides the label.
            int oneBasedIndex = indexPath.row + 1;
            int count = model.getMediaArrayForSection(indexPath.section).size();

            imageNumberLabel.setText(String.format("%d/%d", oneBasedIndex, count));

            if (count <= 1) imageNumberLabel.setVisibility(View.INVISIBLE);
            else imageNumberLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Configure(newConfig);
    }

    void Configure(Configuration newConfig)
    {
        // The cast requires the label's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageNumberLabel.getLayoutParams();


        // Phones always get a 70 dp margin. Other devices get 40 dp at a width of 760 dp or more
        // (for example 800 dp) and 100 dp below it (for example 600 dp).
        if (Helper.IsPhone()) {
            params.bottomMargin = Helper.GetPixelsFromDP(70);
        }
        else {
            if (newConfig.screenWidthDp >= 760) params.bottomMargin = Helper.GetPixelsFromDP(40);
            else params.bottomMargin = Helper.GetPixelsFromDP(100);
        }

        imageNumberLabel.setLayoutParams(params);
    }

    /**
     * Pager adapter that creates a photo or video page for each media item
     * and keeps track of the pages currently instantiated.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps pager position to live page. It is filled in instantiateItem and emptied in
         * destroyItem, so it holds only pages that currently exist.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void Clear()
        {
            // Used on property reload before notifyDataSetChanged, so stale positions are not
            // looked up until the pages are re-registered.
            registeredFragments.clear();
        }

        @Override
        public Fragment getItem(int position) {
            // position is below getCount, so it indexes the current media list.
            RVRMedia item = media.get(position);
            // Images and floorplans share one page type, since PhotoViewFragment itself decides
            // whether to show pins.
            Fragment fragment = null;
            // Images and floorplans get photo pages and videos a video page. Any other value
            // returns null.
            switch (item.getTypeSection()) {
                case RVRMedia.MediaSection_Images:
                case RVRMedia.MediaSection_Floorplans: {
                    PhotoViewFragment photo = new PhotoViewFragment();
                    photo.pageIndex = position;
                    photo.media = item;
                    photo.slideshowFragment = SlideshowFragment.this;
                    fragment = photo;
                    break;
                }
                case RVRMedia.MediaSection_Videos: {
                    // Gets the same position, media and owner fields as a photo page.
                    VideoPlayerFragment video = new VideoPlayerFragment();
                    video.pageIndex = position;
                    video.media = item;
                    video.slideshowFragment = SlideshowFragment.this;
                    fragment = video;
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class either reuses a page it already holds or builds one through getItem;
            // either way it is recorded.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped before the base class tears the page down, so lookups never return a
            // destroyed page.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged recreate all of them, which
            // a wholesale media swap needs.
            return POSITION_NONE;
        }

        public void SlideshowClosing()
        {
            // Keys are sparse positions such as 3, 4 and 5, so the loop walks indices with keyAt
            // and casts each live page to PagerSubFragment.
            for (int i = 0; i < registeredFragments.size(); ++i) {
                int key = registeredFragments.keyAt(i);
                Fragment f = registeredFragments.get(key);

                if (f != null) {
                    ((PagerSubFragment)f).SlideshowClosed();
                }
            }
        }
    }
}
