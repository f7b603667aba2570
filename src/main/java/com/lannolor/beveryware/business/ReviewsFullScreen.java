/*
 * Shows one Google review full screen. onActivityCreated reads a GoogleReviews parcel from the
 * fragment arguments, binds the review views from the inflated layout, and then copies the author,
 * date, HTML text, rating and profile image into them. Views are bound only after the review is
 * known to be present, so fillUpReviewsFullScreen can rely on both the model and the views being
 * set. The data-received callbacks and newArgumentReceived are empty, so nothing here updates the
 * screen after the first fill.
 */
package com.lannolor.beveryware.business;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class ReviewsFullScreen extends ChildFragment{

	public static enum ReviewsIntent{
		GoogleReviews;
	}

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle data) {

    }

    @Override
    protected String setActionHeader() {
        return "Reviews";
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> MenuList) {


    }

    @Override
    protected String setActionHeaderColor() {
        return "#f8be06";
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected boolean isDefaultHeader() {
        return false;
    }

	/*Data Models*/
	private GoogleReviews googleReviews;
	/*Views*/
	private TextView authorNameTextView;
	private TextView dateTextView;
	private TextView descriptionTextView;
	private RatingBar authorRatingBar;
	private ImageView profile_img;

	/*
	 * ***************************************
	 * CREATE VIEW
	 * ***************************************
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.reviews_full_screen, container, false);
	}

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    /*
	 * *********************************************
	 * ACTIVITY CREATED
	 * *********************************************
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both checks must pass before any view is touched; if the arguments hold no review, the
		// inflated layout stays empty.
		if(continueNext()) {
			if(getIntentData()) {
				initView(getView());
				fillUpReviewsFullScreen();
			}
		}
	}

	/*
	 * ****************************************
	 * GET INTENT DATA AND INITIALIZATION
	 * ****************************************
	 */
	private boolean getIntentData() {
		boolean failure = false;
		if(getArguments() !=null){
			googleReviews  = (GoogleReviews) getArguments().getParcelable(ReviewsIntent.GoogleReviews.toString());
			failure = googleReviews != null;
		}
		return failure;
	}

	/*
	 * ***************************************
	 * INIT VIEW
	 * ***************************************
	 */
	private void initView(final View convertView) {
		authorNameTextView = (TextView) convertView.findViewById(R.id.reviews_full_author_name_txt);
		dateTextView = (TextView) convertView.findViewById(R.id.reviews_full_author_date_txt);
		descriptionTextView = (TextView) convertView.findViewById(R.id.reviews_full_author_desc_txt);
		authorRatingBar  = (RatingBar) convertView.findViewById(R.id.reviews_full_author_rating_bar);
		profile_img = (ImageView) convertView.findViewById(R.id.reviews_full_user_profile_image);
	}

	/*
	 * **************************************
	 * FILL UP REVIEWS FULL SCREEN
	 * **************************************
	 */
	private void fillUpReviewsFullScreen() {
		// Any gender other than "male" in any letter case, such as "Female" or "unknown", selects
		// the female drawable. The chosen drawable also stands in for the remote profile image.
		final int defaultImage = googleReviews.getGender().equalsIgnoreCase("male") ? R.drawable.male : R.drawable.female;
		if(googleReviews.isDefaultImage()){
			profile_img.setImageResource(defaultImage);
		}else{
			// UrlImageViewHelper loads the URL asynchronously and shows defaultImage while
			// downloading or if the download fails.
			UrlImageViewHelper.setUrlDrawable(profile_img, googleReviews.getProfileImage(), defaultImage);
		}
		authorNameTextView.setText(googleReviews.getAuthor_name());
		dateTextView.setText(googleReviews.getDate());
		// The review text is parsed as HTML, so tags and entities are rendered rather than shown
		// literally.
		descriptionTextView.setText(Html.fromHtml(googleReviews.getText()));
		authorRatingBar.setRating(googleReviews.getRating());
	}

    @Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
		
	}
	
	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
		
	}
}
