/*
 * Password-reminder screen in which the activity adds one ForgotPasswordFragment. The fragment
 * validates a phone number or email and sends them through WebServiceGateway.forgotPassword in a
 * BackgroundService task. It then reacts to the string status that comes back. A successful
 * reminder or a left-to-right swipe on the form goes back through onBackPressed. The phoneNumber
 * and email fields are filled during validation and read by the background call, so validation
 * must run first.
 */
package com.lannolor.beveryware.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

public class ForgotPassword extends ActionBarActivity {


    public ForgotPassword() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The fragment is added only on a fresh start; after recreation the FragmentManager
        // restores the existing one, so adding again would stack a duplicate.
        // commitAllowingStateLoss avoids an exception if state was already saved.
        if (savedInstanceState == null && !isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ForgotPasswordFragment()).commitAllowingStateLoss();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Calling super lets FragmentActivity route results to fragments that started the request.
        super.onActivityResult(requestCode, resultCode, data);

    }

    public static class ForgotPasswordFragment extends CustomFragment {
        private EditText phoneNumberTxt, emailTxt;
        private TextView remindMeBtn;
        private LinearLayout forgotPasswordLayout;
        private CustomProgressDialog customProgressDialog;
        private String phoneNumber = "";
        private String email = "";
        /**
         * Horizontal touch positions in pixels at ACTION_DOWN and ACTION_UP, compared by
         * swipeListener.
         */
        private float x1;
        private float x2;
        /**
         * Status strings from the server, matched case-insensitively in doAfter; any other value
         * is ignored.
         */
        private String PASS = "PASS";
        private String FAIL_CONSUMER = "FAIL CONSUMER";
        private String FAIL_COMPLETE = "FAIL COMPLETE";

        public ForgotPasswordFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.forgot_password, container, false);
            initView(rootView);
            fillUpView();
            return rootView;
        }

        /**
         * Left empty; the reset outcome is handled in callForgotPassword's doAfter instead.
         */
        @Override
        protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        }

        @Override
        protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        }

        private void initView(View view) {
            forgotPasswordLayout = (LinearLayout) view.findViewById(R.id.fragment_forgot_password_layout);
            phoneNumberTxt = (EditText) view.findViewById(R.id.forgot_password_phone_edt);
            emailTxt = (EditText) view.findViewById(R.id.forgot_password_email_edt);
            remindMeBtn = (TextView) view.findViewById(R.id.forgot_password_remind_me_btn);
            customProgressDialog = new CustomProgressDialog(getActivity());
        }

        private void fillUpView() {
            // Setting a click listener makes the layout clickable, so it consumes ACTION_DOWN and
            // keeps receiving the ACTION_UP that the swipe check needs, even though swipeListener
            // returns false for ACTION_DOWN.
            forgotPasswordLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do nothing. Do not allow any function when click on layout.
                }
            });
            forgotPasswordLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return swipeListener(v, event);
                }
            });

            remindMeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields that callForgotPassword reads are set inside
                    // isInputFieldsCorrect, so it must run before the call.
                    boolean isInputFieldsCorrect = isInputFieldsCorrect();
                    if (isInputFieldsCorrect) {
                        callForgotPassword();
                    }
                }
            });
        }

        /**
         * Only one field is validated: a non-empty phone takes priority and email is then not
         * checked, though both values are still sent.
         */
        private boolean isInputFieldsCorrect() {
            boolean isValid = true;

            phoneNumber = phoneNumberTxt.getText().toString().replaceAll("^\\D$", "");
            email = emailTxt.getText().toString();
            int phoneNumberLength = phoneNumber.trim().length();
            int emailLength = email.trim().length();

            if (phoneNumberLength == 0 && emailLength == 0) {
                showToast("Sorry about that...", "Please enter either your mobile phone number or your email address.");
                isValid = false;
            } else if (phoneNumberLength != 0) {
                // Accepts an optional leading plus followed by 10 to 13 digits over the whole
                // string. For example, "0123456789" passes, while "012345678" (9 digits) or any
                // text containing dashes or spaces fails.
                isValid = phoneNumber.matches("^[+]?[0-9]{10,13}$");
                if (!isValid) {
                    showToast("Sorry about that...", "Your phone number is invalid.");
                }
            } else {
                // The EMAIL_ADDRESS pattern text is matched against the whole input through
                // String.matches.
                isValid = email.matches(Patterns.EMAIL_ADDRESS.toString());
                if (!isValid) {
                    showToast("Sorry about that...", "Your email address is invalid");
                }
            }

            return isValid;
        }

        private boolean swipeListener(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    x2 = event.getX();
                    //if left to right swipe on screen
                    if (x1 < x2 - 20) {
                        getActivity().onBackPressed();
                        getActivity().overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                        // Returning true consumes the ACTION_UP, so the layout's own click
                        // handling does not also run.
                        return true;
                    }
                    break;
            }
            return false;
        }

        private void callForgotPassword() {
            new BackgroundService(this) {
                @Override
                public void doBefore() {
                    // The isAdded check skips the dialog when the fragment has already left its
                    // activity.
                    if (isAdded()) {
                        customProgressDialog.showDialog();
                    }

                }

                @Override
                public Object doItBg(Object... params) {
                    // Sends both phoneNumber and email, either of which may be empty, and reduces
                    // the response to its string status for doAfter.
                    return WebServiceGateway.getInstance().forgotPassword(getActivity(), phoneNumber, email).getStringVal();
                }

                @Override
                public void doAfter(Object result) {
                    if (isAdded()) {
                        customProgressDialog.dismiss();
                    }

                    // A null result leaves the screen as it is, with the progress dialog already
                    // dismissed.
                    if (result != null) {
                        String forgotPasswordResponse = (String)result;
                        if (forgotPasswordResponse.equalsIgnoreCase(PASS)) {
                            if (isAdded()) {
                                // On PASS the screen closes back to the previous one without a
                                // confirmation toast.
                                getActivity().onBackPressed();
                            }
                        } else if (forgotPasswordResponse.equalsIgnoreCase(FAIL_CONSUMER)) {
                            showToast("Sorry about that...", "We couldn't find you in the system. Please check phone number or email you entered for accuracy.");
                        } else if (forgotPasswordResponse.equalsIgnoreCase(FAIL_COMPLETE)) {
                            showToast("You've already reset your password!", "Please sign in with the temporary password that was sent to you.");
                        }
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
