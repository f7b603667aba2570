package com.lannolor.beveryware.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

/**
 * Sign-up with a phone number and password: this screen takes the name, email and password, and
 * SignUpAgreeActivity then takes the phone number and zip code, has the terms accepted and signs up.
 */
public class SignUpToBEActivity extends ActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && !isFinishing()) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlaceholderFragment()).commitAllowingStateLoss();
        }
    }

    public static class PlaceholderFragment extends CustomFragment implements View.OnClickListener
    {
        private EditText firstNameEdt, lastNameEdt, emailEdt, passwordEdt;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_sign_up_to_be, container, false);
            firstNameEdt = (EditText) rootView.findViewById(R.id.sign_up_first_name_edt);
            lastNameEdt = (EditText) rootView.findViewById(R.id.sign_up_last_name_edt);
            emailEdt = (EditText) rootView.findViewById(R.id.sign_up_email_edt);
            passwordEdt = (EditText) rootView.findViewById(R.id.sign_up_password_edt);
            rootView.findViewById(R.id.sign_up_next_btn).setOnClickListener(this);
            return rootView;
        }

        /**
         * The password rule is the sign-in screen's: 4 to 12 characters.
         */
        @Override
        public void onClick(View view)
        {
            String password = passwordEdt.getText().toString().trim();
            if (firstNameEdt.getText().toString().trim().isEmpty()) {
                showToast("Something's not right...", "Please enter your first name.");
            } else if (password.length() < 4 || password.length() > 12) {
                showToast("Whoops!", "Please make sure your password is between 4 and 12 characters");
            } else {
                SignUpCredentials signUpCredentials = new SignUpCredentials();
                signUpCredentials.setMethod(SignUpCredentials.METHOD.EVERYWARE);
                signUpCredentials.setFirstName(firstNameEdt.getText().toString().trim());
                signUpCredentials.setLastName(lastNameEdt.getText().toString().trim());
                signUpCredentials.setEmail(emailEdt.getText().toString().trim());
                signUpCredentials.setPassword(password);
                Intent intent = new Intent(getActivity(), SignUpAgreeActivity.class);
                intent.putExtra(SignUpAgreeActivity.InentParams.SING_UP_CREDENTIALS.toString(), signUpCredentials);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }

        @Override
        protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response)
        {
        }

        @Override
        protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response)
        {
        }
    }
}
