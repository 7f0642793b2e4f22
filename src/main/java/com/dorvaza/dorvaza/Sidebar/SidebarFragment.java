/*
 * Runs an edge-sliding sidebar whose view sits inside a SlideFromEdgeView parent, with a header
 * (portrait, title, sign-in/out button) above a container holding either the sidebar list or the
 * sign-in and register screens. App broadcasts registered in onCreate show or hide the slide, open
 * sign-in, or refresh the header. The slide's delegate, installed in onResume, resets the list,
 * fades the container on phones, and brings the container back to the list whenever the slide
 * starts to hide. Navigation swaps child fragments in fragmentContainer with slide animations; the
 * sign-in and register fragments are created on first use and then reused.
 */
package com.dorvaza.dorvaza.Sidebar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.Account.User;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.Sidebar.Signin.RegisterFragment;
import com.dorvaza.dorvaza.Sidebar.Signin.SigninFragment;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeDelegate;
import com.dorvaza.dorvaza.SlideFromEdge.SlideFromEdgeView;
import com.squareup.picasso.Picasso;

public class SidebarFragment extends Fragment {

    ImageButton slideButton;
    ImageView userPortraitImageView;
    TextView titleLabel;
    Button signinButton;
    ViewGroup fragmentContainer;
    /**
     * Holds the fade that is running now, so the next show or hide can cancel it before starting
     * its own.
     */
    ObjectAnimator animator;

    SidebarListFragment sidebarListFragment;
    /**
     * Created lazily by ShowSigninFragment and reused afterwards, so it is null until the first
     * sign-in request.
     */
    SigninFragment signinFragment;
    RegisterFragment registerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These receivers stay registered from onCreate to onDestroy, which is longer than the
        // view exists; the paired Unregister calls in onDestroy must be kept in step with this
        // list.
        Broadcast.Register(receiver_hideSidebar, R.string.RVRHideSidebar);
        Broadcast.Register(receiver_currentUserDidChange, R.string.RVRCurrentUserDidChange);
        Broadcast.Register(receiver_showSignIn, R.string.RVRShowSignInNotification);
        // The sidebar opens when the add-note broadcast arrives, through the same receiver that
        // only calls ShowSidebar.
        Broadcast.Register(receiver_showSidebar, R.string.RVRAddNote);
    }

    @Override
    public void onDestroy() {
        Broadcast.Unregister(receiver_hideSidebar);
        Broadcast.Unregister(receiver_currentUserDidChange);
        Broadcast.Unregister(receiver_showSignIn);
        Broadcast.Unregister(receiver_showSidebar);
        super.onDestroy();
    }

    private BroadcastReceiver receiver_hideSidebar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HideSidebar();
        }
    };

    private BroadcastReceiver receiver_showSidebar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShowSidebar();
        }
    };

    private BroadcastReceiver receiver_showSignIn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sign-in is only offered when nobody is signed in; if a user is present, the
            // broadcast does nothing at all, and the sidebar is not opened.
            if (UserManager.getSharedInstance().getCurrentUser() == null) {
                ShowSidebar();
                ShowSigninFragment();
            }
        }
    };

    private BroadcastReceiver receiver_currentUserDidChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SetupHeader();
        }
    };

    void SetupHeader() {
        User currentUser = UserManager.getSharedInstance().getCurrentUser();
        // The portrait appears only for a user with a Facebook ID; the ID's long value is put into
        // the Graph picture URL with %d, and Picasso loads it into the view without blocking.
        if (currentUser != null && currentUser.getFacebookID() != null) {
            userPortraitImageView.setVisibility(View.VISIBLE);
            String url = String.format("https://graph.facebook.com/%d/picture?type=large", currentUser.getFacebookID().longValue());
            Picasso.with(getActivity()).load(url).into(userPortraitImageView);
        }
        else {
            userPortraitImageView.setVisibility(View.GONE);
            // Clearing the drawable keeps a previous user's photo from staying in the hidden view.
            userPortraitImageView.setImageDrawable(null);
        }
        if (currentUser != null) {
            if (currentUser.getName() != null) {
                // A name is shown indented by three spaces, while the email fallback is not; the
                // button then reads sign-out for any signed-in user.
                titleLabel.setText("   " + Helper.ValidateDisplayText(currentUser.getName()));
            } else {
                titleLabel.setText(Helper.ValidateDisplayText(currentUser.getEmail()));
            }
            signinButton.setText(getActivity().getString(R.string.sidebar_signout_button));
        }
        else {
            titleLabel.setText(getActivity().getString(R.string.sidebar_default_title));
            signinButton.setText(getActivity().getString(R.string.sidebar_signin_button));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar, container, false);
        fragmentContainer = view.findViewById(R.id.fragmentContainer);

        slideButton = view.findViewById(R.id.slideButton);
        slideButton.setOnClickListener(v -> {
            SlideFromEdgeView slider = (SlideFromEdgeView) (getView().getParent());
            // Taps are ignored while the slide is moving; for example, a fraction of 0.5 returns
            // early, while 0 or 1 goes on to toggle.
            if (slider.getCurrentPresentFraction() > 0 && slider.getCurrentPresentFraction() < 1)
                return;
            ShowOrHideSidebar(v);
        });

        userPortraitImageView = (ImageView) view.findViewById(R.id.userPortraitImageView);
        titleLabel = (TextView) view.findViewById(R.id.titleLabel);
        signinButton = (Button) view.findViewById(R.id.signinButton);
        signinButton.setOnClickListener(v -> {
            SignInButtonPressed(v);
        });

        // The list fragment is created on each view creation and always added into
        // fragmentContainer as its first child.
        sidebarListFragment = new SidebarListFragment();
        sidebarListFragment.parentFragment = this;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fragmentContainer, sidebarListFragment);
        ft.commit();

        // Runs only after the header views are looked up above, because it writes to all three.
        SetupHeader();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment's view must be a direct child of a SlideFromEdgeView, or this cast fails;
        // the delegate is replaced on every resume.
        SlideFromEdgeView slider = (SlideFromEdgeView) (getView().getParent());
        slider.delegate = new SlideFromEdgeDelegate() {
            @Override
            public void SlideWillShow(SlideFromEdgeView slide) {
                sidebarListFragment.resetForOpen(true);

                if (Helper.IsPhone()) {
                    ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    getView().setLayoutParams(layoutParams);

                    // Cancel comes before VISIBLE on purpose: cancelling an unfinished hide fade
                    // fires its end listener, which sets GONE, and the line below then overrides
                    // that.
                    if (animator != null)
                        animator.cancel();

                    fragmentContainer.setVisibility(View.VISIBLE);
                    // Fades from the current alpha to fully opaque over 300 ms, so a half-finished
                    // hide resumes from where it stopped.
                    animator = ObjectAnimator.ofFloat(fragmentContainer, "alpha", 1.0f);
                    animator.setDuration(300);
                    animator.start();
                }
            }

            @Override
            public void SlideDidShow(SlideFromEdgeView slide) {
            }

            @Override
            public void SlideWillHide(SlideFromEdgeView slide) {
                // Any sign-in or register screen is removed as soon as hiding begins, so the next
                // open starts on the list.
                ReturnToRoot();

                if (Helper.IsPhone()) {
                    if (animator != null)
                        animator.cancel();

                    animator = ObjectAnimator.ofFloat(fragmentContainer, "alpha", 0.0f);
                    animator.setDuration(300);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE is only applied once the fade finishes, so the container stays
                            // laid out while it fades.
                            fragmentContainer.setVisibility(View.GONE);
                        }
                    });
                    animator.start();
                }
            }

            @Override
            public void SlideDidHide(SlideFromEdgeView slide) {
                sidebarListFragment.closeTabs();

                if (Helper.IsPhone()) {
                    ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
                    // On phones the view shrinks back to its content height when closed, undoing
                    // the MATCH_PARENT set when showing.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    getView().setLayoutParams(layoutParams);
                }
            }
        };
    }

    void ShowOrHideSidebar(View view) {
        SlideFromEdgeView slider = (SlideFromEdgeView) (getView().getParent());
        // Any fraction above zero counts as shown, so a slide at 1 hides and a slide at 0 shows.
        if (slider.currentPresentFraction > 0)
            HideSidebar();
        else
            ShowSidebar();
    }

    void ShowSidebar() {
        SlideFromEdgeView slider = (SlideFromEdgeView) (getView().getParent());
        slider.ShowSlide(true);
    }

    void HideSidebar() {
        SlideFromEdgeView slider = (SlideFromEdgeView) (getView().getParent());
        slider.HideSlide(true);
    }

    void SignInButtonPressed(View view) {
        if (UserManager.getSharedInstance().getCurrentUser() != null) {
            // user is signed in; confirm sign out
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.sidebar_signout_confirm_message))
                    .setTitle(getActivity().getString(R.string.sidebar_signout_confirm_title))
                    .setCancelable(true)
                    .setIcon(0)
                    .setPositiveButton(getActivity().getString(R.string.button_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Sign-out happens only on OK; cancelling or dismissing the
                                    // dialog leaves the user signed in.
                                    UserManager.getSharedInstance().SignOut();
                                    dialog.dismiss();
                                }
                            });
            AlertDialog confirmDialog = builder.create();
            confirmDialog.show();
        } else {
            ShowSigninFragment();
        }
    }

    void ShowSigninFragment() {
        if (signinFragment == null) {
            signinFragment = new SigninFragment();
            signinFragment.parentFragment = SidebarFragment.this;
        }
        // Navigation is skipped when sign-in or register is already on screen, so a repeated
        // request does not reset a user who is partway through registering.
        if (!signinFragment.isAdded() && (registerFragment == null || !registerFragment.isAdded())) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
            // Replace removes whatever the container holds, the list included, and slides sign-in
            // in from the right.
            ft.replace(R.id.fragmentContainer, signinFragment);
            ft.commit();
        }
    }

    public void ShowRegisterFragment() {
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
            registerFragment.parentFragment = SidebarFragment.this;
        }
        if (!registerFragment.isAdded()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
            ft.replace(R.id.fragmentContainer, registerFragment);
            ft.commit();
        }
    }

    public void CloseRegisterFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Slides back in the opposite direction to ShowRegisterFragment, dropping register and
        // putting the sign-in screen back.
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        if (registerFragment != null && registerFragment.isAdded())
            ft.remove(registerFragment);
        ft.add(R.id.fragmentContainer, signinFragment);
        ft.commit();
    }

    public void ReturnToRoot() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        if (registerFragment != null && registerFragment.isAdded())
            ft.remove(registerFragment);
        if (signinFragment != null && signinFragment.isAdded())
            ft.remove(signinFragment);
        // The list is re-added only if a replace took it out; an attached list is left in place.
        if (sidebarListFragment != null && !sidebarListFragment.isAdded())
            ft.add(R.id.fragmentContainer, sidebarListFragment);
        ft.commit();

        // Commit only queues the transaction; running it now ensures the list is attached before
        // resetForOpen is called on it.
        getFragmentManager().executePendingTransactions();

        sidebarListFragment.resetForOpen(false);
    }
}
