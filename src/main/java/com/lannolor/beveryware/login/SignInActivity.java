/*
 * Sign-in screen in which the activity hosts PlaceholderFragment. The fragment offers
 * phone-and-password sign-in through WebServiceGateway.signIn, plus Facebook and Google sign-in
 * through the SocialMediaActivity base. It also links to the sign-up and password-reminder
 * screens. On SUCCESS_RESPONSE it finishes this activity and opens either UpdatePassword or the
 * home activity, depending on a stored forgot-password flag. The static clearGoogle flag is
 * refreshed from the launching intent in onResume and handed to googleSignIN when the Google icon
 * is tapped.
 */
package com.lannolor.beveryware.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannolor.beveryware.BEverywareHomeActivity;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.facebook.Session;

public class SignInActivity extends SocialMediaActivity {

    /**
     * Static, so the value survives across instances of this activity; it changes only when a
     * launching intent carries the NeedToClearCache extra.
     */
    private static boolean clearGoogle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Runs on fresh launches only; on recreation the restored fragment is already in the
        // container.
        if (savedInstanceState == null && !isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commitAllowingStateLoss();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Passing to super lets results for fragment-started requests reach PlaceholderFragment,
        // which forwards them to the Facebook session.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before any tap, so a Google sign-in started afterwards sees the
        // current flag.
        isClearGoogleSession();

    }
    private void isClearGoogleSession() {

        // Without the extra, the previous static value is kept rather than reset to false.
        if(getIntent()!=null && getIntent().hasExtra(SocialMediaActivityArgument.NeedToClearCache.name())) {
            Log.v("SignInTestActivity", "Tapped sign in isClearGoogleSession before" + clearGoogle);
            clearGoogle = getIntent().getBooleanExtra(SocialMediaActivityArgument.NeedToClearCache.name(), false);
            Log.v("SignInTestActivity", "Tapped sign in isClearGoogleSession after" + clearGoogle);
        }

    }


    public static class PlaceholderFragment extends CustomFragment implements View.OnClickListener {

        private EditText be_signin_phone_edt;
        private EditText be_signin_password_etd;
        private CustomProgressDialog customProgressDialog;
        private String phone, password;
        private ImageView facebook_login_btn;
        private SocialMediaActivity socialMediaActivity;


        public PlaceholderFragment() {
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // The cast requires the host to be a SignInActivity; the reference is then used as its
            // SocialMediaActivity base for Facebook and Google sign-in.
            socialMediaActivity = (SignInActivity) getActivity();
            customProgressDialog = new CustomProgressDialog(getActivity());
            View rootView = inflater.inflate(R.layout.fragment_sign_in, container, false);
            be_signin_phone_edt = (EditText) rootView.findViewById(R.id.be_signin_phone_edt);
            be_signin_password_etd = (EditText) rootView.findViewById(R.id.be_signin_password_edt);
            // The font is loaded from assets on every view creation and applied to both inputs and
            // the sign-in button.
            Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NeoSansStd-Regular.otf");
            be_signin_phone_edt.setTypeface(type);
            be_signin_password_etd.setTypeface(type);
            facebook_login_btn = (ImageView) rootView.findViewById(R.id.facebook_login_btn);
            // Hands the Facebook button, this fragment and the saved state to the base activity,
            // tagged as a sign-in request.
            socialMediaActivity.facebookInit(savedInstanceState, facebook_login_btn, this,RequestType.SING_IN);

            ImageView googlePlus = (ImageView) rootView.findViewById(R.id.google_plus_icon);
            googlePlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.v("SignInTestActivity", "Tapped sign in onCreateView" + clearGoogle);
                    // clearGoogle is read at tap time, not at view creation, so a later onResume
                    // update still applies.
                    socialMediaActivity.googleSignIN(RequestType.SING_IN,clearGoogle);
                }
            });
            phoneTextListener(be_signin_phone_edt);
            TextView be_signin_btn = (TextView) rootView.findViewById(R.id.be_signin_btn);
            be_signin_btn.setTypeface(type);
            // The fragment itself handles the phone-and-password sign-in tap, in onClick.
            be_signin_btn.setOnClickListener(this);

            TextView sign_up_btn = (TextView) rootView.findViewById(R.id.sign_up_btn);
            sign_up_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProvidedActivity(SignUpActivity.class);
                }
            });

            TextView forgotPassword = (TextView) rootView.findViewById(R.id.sign_in_forgot_password_btn);
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProvidedActivity(ForgotPassword.class);
                }
            });

            return rootView;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            super.onActivityResult(requestCode, resultCode, data);

            // Forwards every result to the active Facebook Session so its login flow can complete.
            Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode,
                    data);

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            Session session = Session.getActiveSession();
            // Stores the active Facebook session in the outgoing state bundle, the same bundle
            // facebookInit later receives as savedInstanceState.
            Session.saveSession(session, outState);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();

        }

        /**
         * doItBg builds an EVERYWARE-method credential and calls the gateway. doAfter casts the
         * result to String and acts only on a non-empty value.
         */
        private void doSignIn(final String phone_no, final String password) {
            new BackgroundService(this) {


                @Override
                public void doBefore() {
                    customProgressDialog.showDialog();
                    Log.d("sign in checking", "level 1");

                }

                @Override
                public Object doItBg(Object... params) {
                    Log.d("sign in checking", "level 2");
                    SignUpCredentials signUpCredentials = new SignUpCredentials();
                    signUpCredentials.setMethod(SignUpCredentials.METHOD.EVERYWARE);
                    signUpCredentials.setPhoneNumber(phone_no);
                    signUpCredentials.setPassword(password);
                    Log.d("sign in checking", "level 3");
                    return WebServiceGateway.getInstance().signIn(getActivity(), signUpCredentials);
                }

                @Override
                public void doAfter(Object result) {
                    Log.d("sign in checking", "level 8");
                    // The dialog is dismissed before the isAdded check, so it closes even when the
                    // fragment has detached.
                    customProgressDialog.dismiss();
                    if (!isAdded()) return;
                    String response = (String) result;
                    // An empty string ends silently and leaves the form unchanged.
                    if (!response.isEmpty()) {
                        // Compared case-insensitively; any other non-empty value counts as a
                        // failure.
                        if (response.equalsIgnoreCase("SUCCESS_RESPONSE")) {

                            be_signin_password_etd.setText("");
                            be_signin_phone_edt.setText("");

                            // The forgot-password flag in SharedPreferenceData picks the
                            // destination. When it is set, the user goes to UpdatePassword.
                            // Otherwise the welcome and logged-in flags are stored first, then the
                            // home activity opens.
                            if (SharedPreferenceData.getInstance(getActivity()).isForgotPassword()) {
                                // finish() only schedules the close, so getActivity() is still
                                // usable for the startActivity and transition calls that follow.
                                getActivity().finish();
                                startActivity(new Intent(getActivity(), UpdatePassword.class));
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            } else {
                                SharedPreferenceData.getInstance(getActivity()).setShowWelcomeMessage(true);
                                SharedPreferenceData.getInstance(getActivity()).updateLogINStatus(true);
                                getActivity().finish();
                                startActivity(new Intent(getActivity(), BEverywareHomeActivity.class));
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);


                            }


                        } else {

                            // Only the password is cleared, so the user can retry with the same
                            // phone number.
                            be_signin_password_etd.setText("");
                            showToast("Whoops!", getResources().getString(R.string.signing_trouble));


                        }

                    }

                }


            }.execute();
        }

        private void startProvidedActivity(Class aClass) {

            // This activity is not finished, so pressing back returns to the sign-in form.
            startActivity(new Intent(getActivity(), aClass));
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        }

        @Override
        protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

        }

        @Override
        protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

        }

        private void hideSoftKeyBoard() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(be_signin_phone_edt.getWindowToken(), 0);
        }

        private void enableBtn() {
        }


        /**
         * Checks run in order and stop at the first failure: empty phone, then password length,
         * then phone format through validatePhone.
         */
        @Override
        public void onClick(View view) {

            password = be_signin_password_etd.getText().toString().trim();
            phone = getPhoneNumber(be_signin_phone_edt).trim();
            if (phone.length() == 0) {
                // An empty phone also walks the device's accounts, which only logs; the toast
                // follows regardless.
                getFacebookAccount();
                showToast("Something's not right...", "Please enter a valid US phone number");
            } else if (password.isEmpty() || password.length() < 4 || password.length() > 12) {
                showToast("Whoops!", "Please make sure your password is between 4 and 12 characters");
            } else {
                if (validatePhone(phone)) {
                    doSignIn(phone, password);
                } else {
                    showToast("Something's not right...", "Make sure your phone number is exactly 10 digits.");
                }
            }
        }

        /**
         * Reads every account AccountManager lists and logs one line per account without its
         * details; nothing is stored or returned.
         */
        private void getFacebookAccount() {
            AccountManager am = AccountManager.get(getActivity());
            Account[] accounts = am.getAccounts();

            for (Account account : accounts) {
                Log.d("Account info :", "account found");

            }
        }
    }


}
