/*
 * Shows the sign-up screen, whose fragment offers Facebook, Google+ and account-creation entries
 * and treats a rightward swipe as back. The activity adds the fragment once. The fragment takes
 * its host as a SocialMediaActivity and hands it the Facebook button and the saved state for
 * facebookInit. It calls googleSignIN with RequestType.SIGN_UP when the Google+ button is tapped.
 * The active Facebook Session receives this fragment's activity results and is written into the
 * saved state, so the bundle later given to facebookInit can carry it.
 */
package com.lannolor.beveryware.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.facebook.Session;

public class SignUpActivity extends SocialMediaActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. commitAllowingStateLoss lets the add go through even if state
        // has already been saved.
        if (savedInstanceState == null && !isFinishing()) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commitAllowingStateLoss();
        }
    }





    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
    {
        /**
         * x1 holds the X of the last ACTION_DOWN and x2 the X of the following ACTION_UP, both
         * relative to the touched view.
         */
        private float x1, x2;
        private SocialMediaActivity socialMediaActivity;

        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The cast throws ClassCastException unless the host is a SocialMediaActivity.
            socialMediaActivity = (SocialMediaActivity) getActivity();

            View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

            init(rootView, savedInstanceState);

            return rootView;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwards every activity result to the active Facebook Session, whatever the request
            // code.
            Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        @Override
        public void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);

            Session session = Session.getActiveSession();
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


        private void init(View rootView, Bundle savedInstanceState)
        {
            ImageView fb_signup_btn = (ImageView) rootView.findViewById(R.id.fb_sign_up_btn);
            LinearLayout signUpLayout = (LinearLayout) rootView.findViewById(R.id.fragment_sign_up_layout);

            socialMediaActivity.facebookInit(savedInstanceState, fb_signup_btn, this, SocialMediaActivity.RequestType.SIGN_UP);


            ImageView google_plus_btn = (ImageView) rootView.findViewById(R.id.google_plus_btn);
            google_plus_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    socialMediaActivity.googleSignIN(SocialMediaActivity.RequestType.SIGN_UP, false);
                }
            });

            TextView create_your_account_btn = (TextView) rootView.findViewById(R.id.create_your_account_btn);
            create_your_account_btn.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(getActivity(), SignUpToBEActivity.class));
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            } );

            // The empty click listener makes the layout clickable, so it consumes ACTION_DOWN and
            // the later ACTION_UP still reaches the swipe handler.
            signUpLayout.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                }
            } );
            signUpLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return swipeListener(v, event);
                }
            });

        }

        /**
         * Detects a rightward swipe. With ACTION_DOWN at x1 = 100, an ACTION_UP at 130 gives 100 <
         * 110 and triggers back, while 115 gives 100 < 95 and does not. It returns true only when
         * back is triggered, so all other events still reach the view's own handling.
         */
        private boolean swipeListener(View v, MotionEvent event)
        {
            Log.d("swipe listener sign up", "" + event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    x2 = event.getX();

                    if( x1 < x2 - 20 )
                    {
                        getActivity().onBackPressed();
                        return true;
                    }
                    break;
            }

            return false;
        }

    }

}
