/*
 * Shows a vertical list of tappable rows for one sales site, built from two web-service responses:
 * external links and free-form nodes. onActivityCreated clears the root layout and sends both
 * requests. Each successful response adds one inflated row per BusinessExternalInfo to the
 * LinearLayout made in onCreateView. Tapping a row opens a WebViewFragment on that item's external
 * URL.
 */
package com.lannolor.beveryware.business_details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.deals.WebViewFragment;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.pojo.BusinessExternalInfo;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class ExternalBusinessDetailFragment extends CustomFragment {
	/**
	 * Bundle key under which createFragment stores the site id and getSalesSitId reads it back.
	 */
	private static final String SalesSiteID = "salesSiteId";

	/**
	 * The id travels in the fragment arguments, so it is kept when the system re-creates the
	 * fragment.
	 */
	public static Fragment createFragment(int salesSitId) {
		Fragment fragment = new ExternalBusinessDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(SalesSiteID, salesSitId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onSuccessDataReceived(Method method,
			WebServiceResponse response) {
		// Both methods return lists of BusinessExternalInfo, which makeNeedNodes renders the same
		// way.
		switch (method) {
		case GetExternalLinksForBusiness:
			// Only the links response clears existing rows first. If it arrives after the
			// free-form response, the free-form rows are removed.
			getRootLayout().removeAllViews();
			makeNeedNodes(response.getListData());
			break;
		case GetFreeFormNodesForBusiness:
			makeNeedNodes(response.getListData());
			break;
		}
	}

	@Override
	protected void onFailureDataReceived(Method method,
			WebServiceResponse response) {

	}

	/**
	 * Created in onCreateView, which the fragment lifecycle runs before onActivityCreated and thus
	 * before any response adds rows.
	 */
	private LinearLayout rootLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(LLParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		return rootLayout;
	}

	private int getSalesSitId() {
		// getInt returns 0 when the key is absent, so this is 0 if the fragment was not built by
		// createFragment.
		return getArguments().getInt(SalesSiteID);
	}

	private void getExternalLinksForBusiness() {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetExternalLinksForBusiness);
		serviceIntentData.addProperty(RequestTag.SalesSiteId, getSalesSitId());
		// The result comes back through onSuccessDataReceived, matched on this Method.
		startService(false, serviceIntentData);
	}

	private void getFreeFormNodesForBusiness() {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetFreeFormNodesForBusiness);
		serviceIntentData.addProperty(RequestTag.SalesSiteId, getSalesSitId());
		startService(false, serviceIntentData);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts from an empty layout before both requests are sent.
		getRootLayout().removeAllViews();
		getExternalLinksForBusiness();
		getFreeFormNodesForBusiness();
	}

	private LinearLayout getRootLayout() {
		return rootLayout;
	}

	private void makeNeedNodes(
			ArrayList<BusinessExternalInfo> businessExternalInfos) {
		// An empty list adds no rows. A null list throws here.
		for (BusinessExternalInfo externalInfo : businessExternalInfos) {
			addLinkLayout(externalInfo);
		}
	}

	private void addLinkLayout(final BusinessExternalInfo businessExternalInfo) {
		ViewHolder holder = createLayout();
		// "OpenTable" in any case is shown as "Make A Reservation"; other descriptions are shown
		// unchanged. A null description throws at equalsIgnoreCase.
		holder.linkTitle
				.setText(businessExternalInfo.getExternalLinkDescription()
						.equalsIgnoreCase("OpenTable") ? "Make A Reservation"
						: businessExternalInfo.getExternalLinkDescription());
		// Only Yelp and OpenTable get an icon: Yelp uses R.drawable.yelp and OpenTable uses
		// R.drawable.reservation.
		if (businessExternalInfo.getExternalLinkDescription()
				.equalsIgnoreCase("Yelp")
				|| businessExternalInfo.getExternalLinkDescription()
						.equalsIgnoreCase("OpenTable")) {
			holder.nodeIcon.setVisibility(View.VISIBLE);
			int iconResId = businessExternalInfo.getExternalLinkDescription()
					.equalsIgnoreCase("Yelp") ? R.drawable.yelp
					: R.drawable.reservation;
			holder.nodeIcon.setImageResource(iconResId);
		} else {
			// INVISIBLE, unlike GONE, keeps the icon's space in the row.
			holder.nodeIcon.setVisibility(View.INVISIBLE);
		}
		// The whole row is the click target, and the URL is taken from the final parameter
		// captured here.
		holder.rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startWebViewFragment(businessExternalInfo.getExternalUrl());
			}
		});
		getRootLayout().addView(holder.rootView);
	}

	private void startWebViewFragment(String url) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(WebViewFragment.WebViewArgument.URL.toString(), url);
		fragment.setArguments(bundle);
		startFragment("Web View", fragment);
	}

	private ViewHolder createLayout() {
		// With a null parent, the layout root's own layout params are not applied, so the row gets
		// defaults from addView.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.external_business_link_fragment, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.linkTitle = (TextView) view.findViewById(R.id.link_title);
		viewHolder.nodeIcon = (ImageView) view.findViewById(R.id.node_icon);
		viewHolder.rootView = view;
		return viewHolder;
	}

	/**
	 * Rows are not recycled, so each holder lives only while addLinkLayout fills one row.
	 */
	private class ViewHolder {
		TextView linkTitle;
		ImageView nodeIcon;
		View rootView;
	}
}
