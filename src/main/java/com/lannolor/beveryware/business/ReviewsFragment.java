/*
 * Shows the reviews carried in the googlePlaceDTO argument in a ListView built in code, one row
 * per review. onCreateView returns the bare list. onActivityCreated reads the reviews, attaches
 * ReviewsAdapter and adds a click handler that starts a "Review" fragment built by
 * getReviewsFullScreen. The adapter and the click lookup share one list object, so positions
 * always match.
 */
package com.lannolor.beveryware.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

/**
 * Lists a business's reviews: those the opening screen put on its Google place, where the
 * Everyware reviews are merged in front of Google's. A tap on one opens it full screen.
 */
public class ReviewsFragment extends ChildFragment {

	/**
	 * The names, through name(), are bundle keys; getReviews reads the GoogleBusinessDetails
	 * parcel under googlePlaceDTO.
	 */
	public static enum Arguments {
		BusinessDetails, googlePlaceDTO
	}

	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}

	@Override
	protected String setActionHeader() {
		return "Reviews";
	}

	@Override
	protected String setActionHeaderColor() {
		return YELLOW;
	}

	@Override
	protected boolean isDefaultHeader() {
		return false;
	}

	@Override
	protected boolean needToHideTabHost() {
		return false;
	}

	@Override
	public void newArgumentReceived(boolean isNeedToClear, Bundle data) {
	}

	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is the whole view, so onActivityCreated can cast getView() straight to
		// ListView.
		return new ListView(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When continueNext returns false, no adapter is set and the list stays empty.
		if (continueNext()) {
			final ArrayList<GoogleReviews> reviews = getReviews();
			ListView reviewsListView = (ListView) getView();
			reviewsListView.setAdapter(new ReviewsAdapter(reviews));
			reviewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// reviews is the list the adapter shows, so position indexes the tapped review
					// directly.
					startFragment("Review", getReviewsFullScreen(reviews.get(position)));
				}
			});
		}
	}

	/**
	 * Never returns null: a missing argument, parcel or review list gives an empty list, so the
	 * adapter and the click handler need no null checks.
	 */
	private ArrayList<GoogleReviews> getReviews() {
		GoogleBusinessDetails googleBusinessDetails = getArguments() == null ? null
				: (GoogleBusinessDetails) getArguments().getParcelable(Arguments.googlePlaceDTO.name());
		if (googleBusinessDetails == null || googleBusinessDetails.getBusinessReviewDatas() == null)
			return new ArrayList<>();
		return googleBusinessDetails.getBusinessReviewDatas();
	}

	/**
	 * One row a review, in the full review's layout: author, date, text and stars.
	 */
	private class ReviewsAdapter extends ArrayAdapter<GoogleReviews> {

		ReviewsAdapter(ArrayList<GoogleReviews> reviews) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the adapter's default one.
			super(getActivity(), 0, reviews);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when one is given. Every field is set again below, so no
			// text from an earlier review stays behind.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.reviews_full_screen, parent, false);
			GoogleReviews review = getItem(position);
			((TextView) convertView.findViewById(R.id.reviews_full_author_name_txt)).setText(review.getAuthor_name());
			((TextView) convertView.findViewById(R.id.reviews_full_author_date_txt)).setText(review.getDate());
			((TextView) convertView.findViewById(R.id.reviews_full_author_desc_txt)).setText(review.getText());
			((RatingBar) convertView.findViewById(R.id.reviews_full_author_rating_bar)).setRating(review.getRating());
			return convertView;
		}
	}
}
