/*
 * Lists a business's external links as tappable rows, each opening its URL in a WebViewFragment.
 * createFragment stores the sales site id in the arguments, and onActivityCreated empties the root
 * layout and sends two service requests carrying that id. Both replies come through
 * onSuccessDataReceived and are handled alike, each appending one row per item to the same
 * vertical layout, so rows appear in the order the replies arrive.
 */
package com.lannolor.beveryware.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.deals.WebViewFragment;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.pojo.BusinessExternalInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class ExternalBusinessDetailFragment extends CustomFragment {


    /**
     * Argument key shared by createFragment and getSalesSitId.
     */
    private static final String SalesSiteID = "salesSiteId";

    public static Fragment createFragment(int salesSitId) {
        Fragment f = new ExternalBusinessDetailFragment();
        Bundle b = new Bundle();
        b.putInt(SalesSiteID,salesSitId);
        f.setArguments(b);
        return f;
    }

    /**
     * Both methods feed the same builder, so the second list is appended after the first rather
     * than replacing it; failed replies add nothing because onFailureDataReceived is empty.
     */
    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        switch (method)
        {
            case GetFreeFormNodesForBusiness:
                makeNeedNodes((ArrayList<BusinessExternalInfo>)response.getListData());
                break;
            case GetExternalLinksForBusiness:
                makeNeedNodes((ArrayList<BusinessExternalInfo>)response.getListData());
                break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    private LinearLayout rootLayout;

    /**
     * Returns a bare vertical LinearLayout filling its parent; rows are added in code later, so
     * rootLayout must exist before any reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams  LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(LLParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        return rootLayout;
    }


    private int getSalesSitId() {
        return getArguments().getInt(SalesSiteID);
    }

    private void getExternalLinksForBusiness() {
        //====================rest service wrapper code=====================================================
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetExternalLinksForBusiness);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId,getSalesSitId());
        startService(false, serviceIntentData);
    }

    private void getFreeFormNodesForBusiness() {
        //====================rest service wrapper code=====================================================
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetFreeFormNodesForBusiness);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId,getSalesSitId());
        startService(false, serviceIntentData);
    }

    /**
     * Runs after onCreateView, so rootLayout is already set; clearing it first means only rows
     * from these two requests are shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRootLayout().removeAllViews();
        getExternalLinksForBusiness();
        getFreeFormNodesForBusiness();
    }

    private LinearLayout getRootLayout() {
        return rootLayout;
    }

    private void makeNeedNodes(ArrayList<BusinessExternalInfo> businessExternalInfos) {

       for (BusinessExternalInfo businessExternalInfo : businessExternalInfos)
        {
            addLinkLayout(businessExternalInfo);
        }
    }

    /**
     * Case is ignored in every comparison. One description gets a fixed replacement title, and two
     * descriptions get a matching icon. Every other row hides the icon with INVISIBLE, which still
     * keeps the icon's space in the row.
     */
    private void addLinkLayout(final BusinessExternalInfo businessExternalInfo) {
        ViewHolder  holder =createLayout();
        String linkTitleTxt = "";
        if(businessExternalInfo.getExternalLinkDescription().equalsIgnoreCase("OpenTable"))
            linkTitleTxt = "Make A Reservation";
        else
            linkTitleTxt = businessExternalInfo.getExternalLinkDescription();
        holder.linkTitle.setText(linkTitleTxt);
        if(businessExternalInfo.getExternalLinkDescription().equalsIgnoreCase("Yelp")||businessExternalInfo.getExternalLinkDescription().equalsIgnoreCase("OpenTable"))
        {
            holder.nodeIcon.setVisibility(View.VISIBLE);
            int resource = businessExternalInfo.getExternalLinkDescription().equalsIgnoreCase("Yelp")?R.drawable.yelp:R.drawable.reservation;
            holder.nodeIcon.setImageResource(resource);
        }else
            holder.nodeIcon.setVisibility(View.INVISIBLE);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWebViewFragment(businessExternalInfo.getExternalUrl());
            }
        });
        getRootLayout().addView(holder.rootView);
    }

    /**
     * Puts the URL under the key WebViewFragment reads and hands the fragment to startFragment
     * with the title "Web View".
     */
    private void startWebViewFragment(String url) {
        WebViewFragment f = new WebViewFragment();
        Bundle b = new Bundle();
        b.putString(WebViewFragment.WebViewArgument.URL.toString(),url);
        f.setArguments(b);
        this.startFragment("Web View",f);

    }

    /**
     * Inflates a fresh row for each item, with no recycling, and keeps its title, icon and root
     * view together for addLinkLayout.
     */
    private ViewHolder createLayout() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.external_link_business_detail_fragment,null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.linkTitle = (TextView) view.findViewById(R.id.link_title);
        viewHolder.nodeIcon = (ImageView) view.findViewById(R.id.node_icon);
        viewHolder.rootView = view;

        return  viewHolder;
    }

    private class ViewHolder
    {
        TextView linkTitle;
        ImageView nodeIcon;
        View     rootView;
    }
}
