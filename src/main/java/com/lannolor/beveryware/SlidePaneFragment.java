/*
 * Drawer menu fragment that shows the consumer's name and avatar above a list of menu entries. On
 * view creation it inflates the layout, asks a background service for the consumer details, and
 * attaches click and touch listeners. Each click maps to an ActionCode, closes the drawer and is
 * delegated to the host's ActionBarMenuItemClickListener. Touch listeners swap entry icons to give
 * pressed feedback. The avatar view and URL are static, so setProfileUpdate reloads the last
 * fetched avatar into the most recently created view.
 */
package com.lannolor.beveryware;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannolor.beveryware.consumerProfile.ConsumerProfileFragment;
import com.lannolor.beveryware.listeners.ActionBarMenuItemClickListener;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.TypefaceTextView;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class SlidePaneFragment extends CustomFragment implements ConsumerProfileFragment.ProfileImageUpdateListener{
    private TextView consumerName;
    private TypefaceTextView myProfile, setting, paymentMethods, signOut, viewTutorial, feedback, rateOurApp,termsAndConditions;
    /**
     * Static, so it is shared by all instances and holds the view of the fragment whose initView
     * ran last.
     */
    private static ImageView consumerImage;
    private ActionBarMenuItemClickListener menuItemClickListener;
    DrawerLayout drawerLayout;
    /**
     * Last avatar URL received from GetConsumerDetails; it stays empty until the first successful
     * response.
     */
    private static String profileImageUrl ="";
    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method,
    		WebServiceResponse webServiceResponse) {
    	// Only GetConsumerDetails responses are handled; their data is cast to ConsumerProfile.
    	// Other methods are ignored.
    	switch (method) {
		case GetConsumerDetails:
			gotConsumerProfileInfo((ConsumerProfile)webServiceResponse.getData());
			break;

		default:
			break;
		}
    }

    /**
     * Failures are ignored, so the name and image keep their layout defaults.
     */
    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method,
    		WebServiceResponse webServiceResponse) {
    }

    /**
     * One code per clickable view; assignClickListeners binds each view to its code and
     * callSpecifiedAction dispatches on it.
     */
    private enum ActionCode {
        Consumer_Profile_Image, My_Profile, Setting,
        Payment_Methods, Sign_Out, View_Tutorial, Feedback, Rate_Our_App,Terms_And_Conditions
    }

    @Override
    public void setProfileUpdate() {
        // Reloads the stored URL with camera_icon as placeholder, passing 0 where updateUI passes
        // 10000 as the last argument.
        UrlImageViewHelper.setUrlDrawable(consumerImage, profileImageUrl, R.drawable.camera_icon,0);
    }

    /**
     * Until this is set, clicks on menu entries do nothing and the drawer is not closed.
     */
    public void setMenuItemClickListener(ActionBarMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * Optional; without it, clicks are still delegated but the drawer stays open.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drawer_menu_layout, container, false);
        // initView must run first because every later step uses the view fields it fills.
        initView(v);
        // The response arrives asynchronously in onSuccessDataReceived, which fills in the header.
        getConsumerProfileDetails();
        assignClickListeners();
        setonTouchListeners();
        return v;
    }

    private void initView(View rootView) {
        consumerImage = (ImageView) rootView.findViewById(R.id.drawer_menu_layout_profile_image);
        consumerName = (TextView) rootView.findViewById(R.id.drawer_menu_layout_profile_name_txt);
        myProfile = (TypefaceTextView) rootView.findViewById(R.id.myprofile_btn);
        setting = (TypefaceTextView) rootView.findViewById(R.id.setting_btn);
        paymentMethods = (TypefaceTextView) rootView.findViewById(R.id.payment_methods_btn);
        signOut = (TypefaceTextView) rootView.findViewById(R.id.sign_out_btn);
        viewTutorial = (TypefaceTextView) rootView.findViewById(R.id.tutorial_btn);
        feedback = (TypefaceTextView) rootView.findViewById(R.id.feedback_btn);
        rateOurApp = (TypefaceTextView) rootView.findViewById(R.id.rate_our_app_btn);
        termsAndConditions = (TypefaceTextView) rootView.findViewById(R.id.terms_conditions_btn);
    }

    private void assignClickListeners() {
        setClickListener(consumerImage, ActionCode.Consumer_Profile_Image);
        setClickListener(myProfile, ActionCode.My_Profile);
        setClickListener(setting, ActionCode.Setting);
        setClickListener(paymentMethods, ActionCode.Payment_Methods);
        setClickListener(signOut, ActionCode.Sign_Out);
        setClickListener(viewTutorial, ActionCode.View_Tutorial);
        setClickListener(feedback, ActionCode.Feedback);
        setClickListener(rateOurApp, ActionCode.Rate_Our_App);
        setClickListener(termsAndConditions, ActionCode.Terms_And_Conditions);
    }

    /**
     * actionCode is final so the anonymous listener can capture it.
     */
    private void setClickListener(View view, final ActionCode actionCode){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSpecifiedAction(view, actionCode);
            }
        });
    }


    private void getConsumerProfileDetails() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetConsumerDetails);
        // A progress dialog is shown for the duration of the request.
        showProgressDialog(IntentServiceHelper.Method.GetConsumerDetails);
        startService(true, serviceIntentData);
    }


    private void gotConsumerProfileInfo(ConsumerProfile consumerProfile) {
        updateUI(consumerProfile);
    }

    private void updateUI(ConsumerProfile consumerProfile) {
        // The three name parts are joined with single spaces, so the first name "Ann", an empty
        // middle name and the last name "Lee" give "Ann  Lee" with two spaces.
        consumerName.setText(consumerProfile.getFirstName()+" "+consumerProfile.getMiddleName()+" "+consumerProfile.getLastName());
        // Kept for setProfileUpdate.
        profileImageUrl = consumerProfile.getAvatarImage();
        UrlImageViewHelper.setUrlDrawable(consumerImage, consumerProfile.getAvatarImage(), R.drawable.camera_icon,10000);
    }

    private void setonTouchListeners() {
        setOnTouchListener(myProfile);
        setOnTouchListener(setting);
        setOnTouchListener(paymentMethods);
        setOnTouchListener(signOut);
        setOnTouchListener(viewTutorial);
        setOnTouchListener(feedback);
        setOnTouchListener(rateOurApp);
        setOnTouchListener(termsAndConditions);
    }

    private void setOnTouchListener(View view){
        view.setOnTouchListener(new View.OnTouchListener(){
        public boolean onTouch(View view, MotionEvent ev) {
            // On press the touched entry is highlighted, and on release all entries return to
            // their inactive icons.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    manageSideMenuViews(view);
                    break;
                case MotionEvent.ACTION_UP:
                    makeDefaultSideMenuView();
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }});
    }

    /**
     * Everything is reset first so that at most one entry shows its active icon. The profile image
     * has no touch listener and so gets no highlight.
     */
    private void manageSideMenuViews(View view) {
        makeDefaultSideMenuView();
        if (view == setting)
        	setting.setSelected(false, true, R.drawable.settings_icon_active);
        else if (view == signOut)
        	signOut.setSelected(false, true, R.drawable.sign_out_icon_active);
        else if(view == myProfile)
        	myProfile.setSelected(false,true,R.drawable.my_profile_icon_active);
        else if(view == paymentMethods)
        	paymentMethods.setSelected(false,true,R.drawable.payment_methods_active);
        else if(view == viewTutorial)
        	viewTutorial.setSelected(true,true,R.drawable.view_tutorial_active);
        else if(view == feedback)
        	feedback.setSelected(true,true,R.drawable.send_feedback_active);
        else if(view == rateOurApp)
        	rateOurApp.setSelected(true,true,R.drawable.rate_our_app_icon_active);
        else if(view == termsAndConditions)
        	termsAndConditions.setSelected(true,true,R.drawable.send_feedback_active);
    }

    private void makeDefaultSideMenuView(){
    	setting.setSelected(false,false,R.drawable.settings_icon_inactive);
    	signOut.setSelected(false,false,R.drawable.sign_out_icon_inactive);
    	myProfile.setSelected(false,false,R.drawable.my_profile_icon_inactive);
    	paymentMethods.setSelected(false,false,R.drawable.payment_methods_inactive);
    	viewTutorial.setSelected(true,false,R.drawable.view_tutorial_inactive);
    	feedback.setSelected(true,false,R.drawable.send_feedback_inactive);
    	rateOurApp.setSelected(true,false,R.drawable.rate_our_app_icon_inactive);
    	termsAndConditions.setSelected(true,false,R.drawable.send_feedback_inactive);
    }

    /**
     * The drawer is closed before the action is delegated. The profile callbacks also receive this
     * fragment, which is a ProfileImageUpdateListener, so the profile screen can call
     * setProfileUpdate.
     */
    private void callSpecifiedAction(View v,ActionCode actionCode) {
        if (menuItemClickListener != null) {
            if (drawerLayout != null)
                drawerLayout.closeDrawer(GravityCompat.START);
            switch (actionCode) {
                case Consumer_Profile_Image:
                    menuItemClickListener.onClickConsumerProfileImage(v, SlidePaneFragment.this);
                    break;
                case My_Profile:
                    menuItemClickListener.onClickMyProfile(v, SlidePaneFragment.this);
                    break;
                case Setting:
                    menuItemClickListener.onClickSetting(v);
                    break;
                case Payment_Methods:
                    menuItemClickListener.onClickPaymentMethods(v);
                    break;
                case Sign_Out:
                    menuItemClickListener.onClickSignOut(v);
                    break;
                case View_Tutorial:
                    menuItemClickListener.onClickViewTutorial(v);
                    break;
                case Feedback:
                    menuItemClickListener.onClickSendFeedback(v);
                    break;
                case Rate_Our_App:
                    menuItemClickListener.onClickRateApp(v);
                    break;
                case Terms_And_Conditions:
                    menuItemClickListener.onClickTermAndCondition(v);
                    break;
            }
        }
    }

    private void sendEmail()
    {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "subject");
        email.putExtra(Intent.EXTRA_TEXT, "message");

        //need this to prompts email client only
        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }
}
