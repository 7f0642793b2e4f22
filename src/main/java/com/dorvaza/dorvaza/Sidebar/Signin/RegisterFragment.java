/*
 * Shows the registration form inside the sidebar, reads the email and two password fields, checks
 * them locally and then asks the shared UserManager to register. The register button and the
 * keyboard Done action on the confirm field both lead to PerformRegister. The back button hands
 * control to parentFragment.CloseRegisterFragment, while a successful registration calls
 * parentFragment.ReturnToRoot through Close. parentFragment must be set before the view is used.
 */
package com.dorvaza.dorvaza.Sidebar.Signin;

import android.app.Fragment;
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
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.Sidebar.SidebarFragment;

public class RegisterFragment extends Fragment {

    public SidebarFragment parentFragment;

    TextView emailTextField;
    TextView passwordTextField;
    TextView confirmPasswordTextField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        ImageButton backButton = (ImageButton)view.findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> backButtonPressed(v));

        Button registerButton = (Button)view.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(v -> registerButtonPressed(v));

        this.emailTextField = (TextView)view.findViewById(R.id.emailTextField);
        this.passwordTextField = (TextView)view.findViewById(R.id.passwordTextField);
        this.confirmPasswordTextField = (TextView)view.findViewById(R.id.confirmPasswordTextField);

        // Only the Done action triggers registration. Returning false for any other action leaves
        // it to the system's normal handling.
        this.confirmPasswordTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PerformRegister();
                    return true;
                }

                return false;
            }
        });

        return view;
    }


    void Close() {
        this.parentFragment.ReturnToRoot();
    }


    void backButtonPressed(View caller) {
        this.parentFragment.CloseRegisterFragment();
    }

    void registerButtonPressed(View caller) {
        this.PerformRegister();
    }

    void PerformRegister() {
        this.emailTextField.clearFocus();
        this.passwordTextField.clearFocus();
        this.confirmPasswordTextField.clearFocus();

        String email = this.emailTextField.getText().toString();
        String password = this.passwordTextField.getText().toString();
        String password2 = this.confirmPasswordTextField.getText().toString();

        // The checks run in order and only the first failure is shown. An invalid email is
        // reported even if the passwords are also too short, and "abcd"/"abcd" fails as too short
        // even though the two match.
        if (!Helper.EmailAddressIsValid(email)) {
            Helper.ShowErrorMessage("Registration Failed", "Email is invalid");
        } else if (password.length() < 5 || password2.length() < 5) {
            Helper.ShowErrorMessage("Registration Failed", "Password is too short");
        } else if (!Helper.BothEqual(password, password2)) {
            Helper.ShowErrorMessage("Registration Failed", "Passwords don't match");
        }
        else UserManager.getSharedInstance().RegisterWithUsername(getActivity(), email, password,
                (User result) -> {
                    // This callback is reached only when all three checks pass. On success it
                    // returns the sidebar to its root rather than to the sign-in screen.
                    Close();
                },
                (Integer error) -> {

                }
        );


    }
}
