/*
 * Hosts one fragment that takes a phone number and a password, checks them locally and sends an
 * EVERYWARE sign-up through WebServiceGateway in a BackgroundService task. On a success response
 * it sets the welcome-message and logged-in flags and starts the home activity in a fresh task.
 * Otherwise it shows either the server's message or a generic one. The activity only adds the
 * fragment.
 */
package com.lannolor.beveryware.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lannolor.beveryware.BEverywareHomeActivity;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.WebServiceGatewayHelper;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

/**
 * Sign-up with a phone number and password: signs the new account up and, on success, in.
 */
public class SignUpToBEActivity extends ActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null && !isFinishing()) {
            // commitAllowingStateLoss lets the add go through even after state has been saved; the
            // add is lost only if the activity is later restored.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PlaceholderFragment()).commitAllowingStateLoss();
        }
    }

    public static class PlaceholderFragment extends CustomFragment implements View.OnClickListener
    {
        private EditText phoneEdt, passwordEdt;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_sign_up_to_be, container, false);
            phoneEdt = (EditText) rootView.findViewById(R.id.sign_up_phone_edt);
            phoneTextListener(phoneEdt);
            passwordEdt = (EditText) rootView.findViewById(R.id.sign_up_password_edt);
            rootView.findViewById(R.id.sign_up_next_btn).setOnClickListener(this);
            return rootView;
        }

        /**
         * The rules are the sign-in screen's: a 10-digit phone number and a password of 4 to 12
         * characters.
         */
        @Override
        public void onClick(View view)
        {
            final SignUpCredentials signUpCredentials = new SignUpCredentials();
            signUpCredentials.setMethod(SignUpCredentials.METHOD.EVERYWARE);
            // The number is read through getPhoneNumber rather than as raw text, and validatePhone
            // checks the value it returns.
            signUpCredentials.setPhoneNumber(getPhoneNumber(phoneEdt));
            // The password is trimmed before both the length check and the request, so "  abcd "
            // counts as 4 characters.
            signUpCredentials.setPassword(passwordEdt.getText().toString().trim());
            // Checks run in order and stop at the first failure, so only one toast is shown.
            if (!validatePhone(signUpCredentials.getPhoneNumber())) {
                showToast("Something's not right...", "Make sure your phone number is exactly 10 digits.");
            } else if (signUpCredentials.getPassword().length() < 4 || signUpCredentials.getPassword().length() > 12) {
                showToast("Whoops!", "Please make sure your password is between 4 and 12 characters");
            } else {
                new BackgroundService(this) {
                    @Override
                    public Object doItBg(Object... params) {
                        return WebServiceGateway.getInstance().signUp(getActivity(), signUpCredentials);
                    }

                    @Override
                    public void doAfter(Object result) {
                        // The fragment may have left its activity while the request ran. Without
                        // this check, getActivity() below would be null.
                        if (!isAdded()) return;
                        if (WebServiceGatewayHelper.SUCCESS_RESPONSE.equals(result)) {
                            // Both flags are written before the home activity starts.
                            getSharedPreference().setShowWelcomeMessage(true);
                            getSharedPreference().updateLogINStatus(true);
                            // The sign-in and sign-up screens behind this one close with it.
                            startActivity(new Intent(getActivity(), BEverywareHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            getActivity().finish();
                        } else {
                            // Any other result is shown as a message string. The
                            // unhandled-exception marker shows the signing_trouble resource
                            // instead.
                            showToast("Whoops!", WebServiceGatewayHelper.UN_HANDLE_EXCEPTION.equals(result) ? getString(R.string.signing_trouble) : (String) result);
                        }
                    }
                }.execute();
            }
        }

        /**
         * Sign-up goes through BackgroundService directly, so these service callbacks stay empty.
         */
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
