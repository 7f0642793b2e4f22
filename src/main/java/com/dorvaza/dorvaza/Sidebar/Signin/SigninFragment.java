/*
 * Shows the sign-in form in the sidebar and routes its five buttons. Back returns to the sidebar
 * root, forgot opens a web page, and register asks parentFragment to show the registration form.
 * Sign-in and the keyboard Done action on the password field both run PerformSignIn, and the
 * remaining button calls CheckFacebookSession. Credentials go to the shared UserManager, and a
 * successful sign-in returns to the root through parentFragment, which must be set before any
 * button is pressed.
 */
package com.dorvaza.dorvaza.Sidebar.Signin;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvaza.dorvaza.Data.Account.User;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.Sidebar.SidebarFragment;

public class SigninFragment extends Fragment {

    public SidebarFragment parentFragment;

    TextView emailTextField;
    TextView passwordTextField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signin, container, false);

        ImageButton backButton = (ImageButton)view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> backButtonPressed(v));

        Button forgotButton = (Button)view.findViewById(R.id.forgotButton);
        forgotButton.setOnClickListener(v -> forgotButtonPressed(v));

        Button signinButton = (Button)view.findViewById(R.id.signinButton);
        signinButton.setOnClickListener(v -> signinButtonPressed(v));

        Button facebookButton = (Button)view.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(v -> facebookButtonPressed(v));

        Button registerButton = (Button)view.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(v -> registerButtonPressed(v));

        this.emailTextField = (TextView)view.findViewById(R.id.emailTextField);
        this.passwordTextField = (TextView)view.findViewById(R.id.passwordTextField);

        // Pressing Done on the password field signs in directly. Returning true consumes that
        // action, and any other action is left to the system.
        this.passwordTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PerformSignIn();
                    return true;
                }
                return false;
            }
        });

        return view;

    }


    void backButtonPressed(View caller)
    {
        this.parentFragment.ReturnToRoot();
    }

    void forgotButtonPressed(View caller)
    {
        // An ACTION_VIEW intent with a web URI lets the system choose an app that can show the
        // password-reset page.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/users/forgot_password"));
        startActivity(browserIntent);
    }

    void signinButtonPressed(View caller)
    {
        PerformSignIn();
    }

    void facebookButtonPressed(View caller)
    {
        // No callback is passed, so the sidebar returns to its root at once, whatever the session
        // check does.
        UserManager.getSharedInstance().CheckFacebookSession(getActivity(), true);
        this.parentFragment.ReturnToRoot();
    }

    void registerButtonPressed(View caller)
    {
        this.parentFragment.ShowRegisterFragment();
    }

    void PerformSignIn()
    {
        this.emailTextField.clearFocus();
        this.passwordTextField.clearFocus();
        String email = this.emailTextField.getText().toString();
        String password = this.passwordTextField.getText().toString();

        // Unlike registration, no local validation happens here. The raw field text, which may be
        // empty, goes straight to SignInWithUsername, and only the success callback changes the
        // screen.
        UserManager.getSharedInstance().SignInWithUsername(getActivity(), email, password,
                (User user) -> {
                    this.parentFragment.ReturnToRoot();
                },
                (Integer error) -> {

                }
        );
    }
}
