/*
 * Builds the scanner screen from its layout, gives the details fragment its slider view, and
 * registers three receivers that show alert dialogs or start and stop the shared loading indicator
 * until onDestroy. At start it restores the previously signed-in user into the server auth header
 * and the UserManager and checks the Facebook session. On first run it overlays a five-page
 * tutorial until the last page is tapped.
 */
package com.dorvaza.dorvaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvaza.dorvaza.ActivityIndicator.LoadingIndicator;
import com.dorvaza.dorvaza.Data.Account.User;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.PropertyDetails.PropertyDetailsFragment;
import com.dorvaza.dorvaza.ShortcutBar.ShortcutBarFragment;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;
import com.dorvaza.dorvaza.Tutorial.TutorialPageFragment;

/**
 * The scanner screen: the AR view with the info panel over it, and the details panel, shortcut bar
 * and sidebar sliding in from their edges. On the first start the tutorial pages lie on top.
 */
public class MainActivity extends Activity implements ShortcutBarFragment.ShortcutBarDelegate
{
    private static final String PREFS_NAME = "MainActivity";
    private static final String TUTORIAL_SHOWN = "TutorialShown";
    /**
     * The page count the tutorial adapter reports, so pages get indexes 0 to 4.
     */
    private static final int TUTORIAL_PAGES = 5;

    /**
     * Assigned only by ShowTutorial, so CloseTutorial depends on the tutorial having been shown
     * first.
     */
    ViewPager tutorialPager;

    /**
     * The dialog's title and message come from the intent's "title" and "message" extras. The OK
     * button has no listener, so it only dismisses the dialog.
     */
    private BroadcastReceiver receiver_showAlertDialog = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(intent.getStringExtra("title"))
                    .setMessage(intent.getStringExtra("message"))
                    .setPositiveButton(R.string.button_OK, null)
                    .show();
        }
    };
    private BroadcastReceiver receiver_loadingStart = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LoadingIndicator.getSharedInstance().Start(MainActivity.this);
        }
    };
    private BroadcastReceiver receiver_loadingStop = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LoadingIndicator.getSharedInstance().Stop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both lookups need the views that setContentView inflates, so these lines must stay after
        // it.
        PropertyDetailsFragment propertyDetailsFragment = (PropertyDetailsFragment) getFragmentManager().findFragmentById(R.id.propertyDetailsFragment);
        propertyDetailsFragment.slider = (SlideFromEdgeView) findViewById(R.id.propertyDetailsSlider);

        // Each receiver is unregistered in onDestroy, so it lives exactly as long as this
        // activity.
        Broadcast.Register(receiver_showAlertDialog, R.string.ShowAlertDialog);
        Broadcast.Register(receiver_loadingStart, R.string.LoadingIndicator_Start);
        Broadcast.Register(receiver_loadingStop, R.string.LoadingIndicator_Stop);

        // The user signed in before the restart is signed in again with the token credentials.
        User previousUser = User.LoadPreviousUser();
        if (previousUser != null)
        {
            // The header pairs the stored email with the app access token prefixed by "token:",
            // and it is set before the user becomes current.
            DataManager.getSharedInstance().getRVRServer().setAuthHeader(previousUser.getEmail(), "token:" + previousUser.getAppAccessToken());
            UserManager.getSharedInstance().setCurrentUser(previousUser);
        }
        // Runs whether or not a previous user was restored.
        UserManager.getSharedInstance().CheckFacebookSession(this, false);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The flag defaults to false, so a fresh install shows the tutorial.
        if (!prefs.getBoolean(TUTORIAL_SHOWN, false))
        {
            ShowTutorial();
        }
    }

    @Override
    protected void onDestroy()
    {
        Broadcast.Unregister(receiver_showAlertDialog);
        Broadcast.Unregister(receiver_loadingStart);
        Broadcast.Unregister(receiver_loadingStop);
        super.onDestroy();
    }

    void ShowTutorial()
    {
        tutorialPager = (ViewPager) findViewById(R.id.tutorialPager);
        tutorialPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // Page fragments are made on demand, and each new TutorialPageFragment gets its
                // position as pageIndex.
                TutorialPageFragment page = new TutorialPageFragment();
                page.pageIndex = position;
                return page;
            }

            @Override
            public int getCount()
            {
                return TUTORIAL_PAGES;
            }
        });
        tutorialPager.setVisibility(View.VISIBLE);
    }

    /**
     * The last tutorial page's tap.
     */
    public void CloseTutorial(View view)
    {
        tutorialPager.setVisibility(View.GONE);
        // Dropping the adapter lets the hidden pager destroy its page fragments.
        tutorialPager.setAdapter(null);
        // commit writes synchronously, so the flag is stored before this returns and the next
        // onCreate skips the tutorial.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(TUTORIAL_SHOWN, true).commit();
    }
}
