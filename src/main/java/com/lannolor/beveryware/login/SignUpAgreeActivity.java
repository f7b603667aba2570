/*
 * Collects the last sign-up details (phone number, zip code and agreement to the terms) for
 * credentials passed in through the launching intent, then submits them. The fragment reads
 * SignUpCredentials from the extras and shows the name and profile image. On confirm it copies the
 * fields into the same object, optionally attaching the image as Base64, before the gateway's
 * signUp runs inside a BackgroundService. The response string decides between the password-update
 * screen, the welcome screen or a toast. The terms screen replaces this fragment on the back
 * stack, and the activity's back handling pops that entry before leaving.
 */
package com.lannolor.beveryware.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;

public class SignUpAgreeActivity extends ActionBarActivity
{
    /**
     * Set only when the activity creates the fragment itself; after recreation it stays null and
     * back presses go straight to the default handling.
     */
    PlaceholderFragment placeholderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_agree);

        if (savedInstanceState == null && !isFinishing()) {
            placeholderFragment = new PlaceholderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, placeholderFragment).commitAllowingStateLoss();
        }
    }


    @Override
    public void onBackPressed()
    {
        // A back press first closes the terms screen if one is stacked; only with an empty back
        // stack does it finish normally.
        if(placeholderFragment==null || !placeholderFragment.popFragment())
        {
            super.onBackPressed();
        }

    }

    /**
     * The toString of each constant is the extra key, so callers put the credentials under the
     * name SING_UP_CREDENTIALS.
     */
    public enum InentParams
    {
        SING_UP_CREDENTIALS
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends CustomFragment
    {
        private TextView terms_cont_text;
        private CustomProgressDialog customProgressDialog;
        private SignUpCredentials signUpCredentials;
        private ImageView user_image_view;
        private String image_base64;


        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_sign_up_agree, container, false);

            customProgressDialog =  new CustomProgressDialog(getActivity());

            // Without extras or credentials, init is skipped, leaving the layout with no name,
            // image or listeners.
            if(getActivity().getIntent().getExtras()!=null)
            {
                signUpCredentials = (SignUpCredentials) getActivity().getIntent().getExtras().get(InentParams.SING_UP_CREDENTIALS.toString());
                if(signUpCredentials!=null)
                {
                    init(rootView);
                }

            }

            return rootView;
        }


        private void init(View rootView)
        {
            TextView user_name = (TextView) rootView.findViewById(R.id.user_profile_name);
            user_name.setText(signUpCredentials.getFirstName() + " " + signUpCredentials.getLastName());

            final EditText phone_number_edt = (EditText) rootView.findViewById(R.id.phone_number_edt);
            phoneTextListener(phone_number_edt);
            final EditText zip_code_edt = (EditText) rootView.findViewById(R.id.zip_code_edt);
            zipTextListener(zip_code_edt);

            final CheckBox agree_chk = (CheckBox) rootView.findViewById(R.id.terms_cont_checkBox);
            terms_cont_text = (TextView) rootView.findViewById(R.id.terms_cont_text);

            terms_cont_text.setText(Html.fromHtml("Agree To <u>Terms Of Use</u>"));
            terms_cont_text.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hideSoftKeyBoard();
                    startTermsAndConditions();
                }
            });


            final TextView sign_up_confirm_btn = (TextView) rootView.findViewById(R.id.sign_up_confirm_btn);
            sign_up_confirm_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The credentials are updated before validation, so a rejected phone number
                    // still leaves the typed values on the object.
                    signUpCredentials.setPhoneNumber(getPhoneNumber( phone_number_edt));
                    signUpCredentials.setZip_code(zip_code_edt.getText().toString());

                    // attach the shown profile image when the credentials carry one
                    if(!signUpCredentials.getProfileImage().isEmpty())
                    {
                        // Takes the bitmap of the drawable currently shown, set through
                        // UrlImageViewHelper at the end of init. user_image_view is assigned
                        // there, before any click can occur.
                        image_base64 = getBase64(((BitmapDrawable)user_image_view.getDrawable()).getBitmap());
                        signUpCredentials.setImage_base64(image_base64);
                    }

                    // Phone rules live in validatePhone; on rejection nothing is sent and this
                    // handler shows no toast.
                    if (!validatePhone(signUpCredentials.getPhoneNumber()))
                        return;

                    if (agree_chk.isChecked())
                    {
                        doSignUpAgree();
                    } else
                    {
                        showToast("Whoops!", "Accept Terms of Use.");
                    }

                }
            });

            user_image_view = (ImageView) rootView.findViewById(R.id.user_profile_image);
            // R.drawable.male is shown while the image at the credentials' profile URL loads.
            UrlImageViewHelper.setUrlDrawable(user_image_view, signUpCredentials.getProfileImage(), R.drawable.male);

        }

        private void hideSoftKeyBoard()
        {
            // Any view in the window supplies the token; terms_cont_text is used because it was
            // just tapped.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(terms_cont_text.getWindowToken(), 0);
        }



        private void doSignUpAgree()
        {

            // doBefore shows the progress dialog and doAfter dismisses it. doAfter treats its
            // argument as the String returned by the gateway's signUp in doItBg.
            new BackgroundService(this)
            {
                @Override
                public void doBefore()
                {
                    customProgressDialog.showDialog();
                }

                @Override
                public Object doItBg(Object... params)
                {
                    return WebServiceGateway.getInstance().signUp(getActivity(), signUpCredentials);
                }

                @Override
                public void doAfter(Object obj)
                {
                    customProgressDialog.dismiss();
                    // The dialog is dismissed before this check so it closes even when the
                    // fragment has been detached. In that case getActivity could be null, so the
                    // rest is skipped.
                    if (!isAdded()) return;

                    String response = (String) obj;

                    // An empty response ends here with no message.
                    if (!response.isEmpty())
                    {
                        // Success with the forgot-password flag set finishes this screen and opens
                        // UpdatePassword. Otherwise it sets the welcome flag and opens
                        // WelcomeActivity, leaving this activity on the stack. UN_HANDLE_EXCEPTION
                        // shows the generic signing-trouble string, and any other text is shown to
                        // the user as the error message.
                        if (response.equalsIgnoreCase("SUCCESS_RESPONSE"))
                        {
                            if (SharedPreferenceData.getInstance(getActivity()).isForgotPassword())
                            {
                                getActivity().finish();
                                startActivity(new Intent(getActivity(), UpdatePassword.class));
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                            else
                            {
                                SharedPreferenceData.getInstance(getActivity()).setShowWelcomeMessage(true);
                                startActivity(new Intent(getActivity(), WelcomeActivity.class));
                                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }

                        }
                        else if (response.equalsIgnoreCase("UN_HANDLE_EXCEPTION"))
                        {
                            showToast("Whoops!", getResources().getString(R.string.signing_trouble));
                        }
                        else
                        {
                            showToast("Whoops!", response);
                        }

                    }


                }
            }.execute();
        }

        private String getIntentValues(String key)
        {
            return getActivity().getIntent().getExtras().getString(key);
        }


        /**
         * Encodes the bitmap as JPEG at quality 100 and then as Base64; Base64.DEFAULT inserts
         * line breaks every 76 characters. Any failure is printed and null is returned, which then
         * goes into the credentials as is.
         */
        private String getBase64(Bitmap bitmap)
        {
            String imgAsBase64 = null;
            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                imgAsBase64 = Base64.encodeToString(b, Base64.DEFAULT);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return imgAsBase64;
        }


        /**
         * Opens the terms screen with isAlreadyLoggedIn false, under the tag MAIN_APPOINTMENTS and
         * on the back stack, so back returns here.
         */
        private void startTermsAndConditions()
        {
            Fragment fragment = new TermsAndConditions();
            Bundle arguments = new Bundle();
            arguments.putBoolean(TermsAndConditions.Arguments.isAlreadyLoggedIn.toString(), false);
            fragment.setArguments(arguments);
            replaceFragment(fragment, "MAIN_APPOINTMENTS", true, true);
        }


        /**
         * Replaces the container's content only while the host activity is alive. The four
         * animations cover enter and exit, plus the reverse pair used when the entry is popped.
         */
        public void replaceFragment(android.support.v4.app.Fragment fragment, String heading, boolean addToBackStack, boolean isMainTab)
        {

            if(getActivity()!=null && !getActivity().isFinishing())
            {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);

                if (addToBackStack)
                    transaction.addToBackStack(null);

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                transaction.replace(R.id.container, fragment, heading);
                transaction.commitAllowingStateLoss();
                // Runs the transaction at once, so the back stack count that popFragment reads
                // already includes the new entry.
                getFragmentManager().executePendingTransactions();
            }
        }


        /**
         * Returns true when an entry existed and its pop was scheduled. popBackStack runs
         * asynchronously, so the screen changes after this returns.
         */
        public boolean popFragment()
        {
            boolean isPop = false;

            if (getFragmentManager().getBackStackEntryCount() > 0)
            {
                isPop = true;
                getFragmentManager().popBackStack();
            }

            return isPop;
        }


        /**
         * Left empty, as this fragment makes its request through BackgroundService.
         */
        @Override
        protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

        }


        @Override
        protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

        }
    }

}
