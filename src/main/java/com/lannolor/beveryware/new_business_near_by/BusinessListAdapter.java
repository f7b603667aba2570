/*
 * Binds a list of businesses to recycled rows and keeps the per-row state that must outlive any
 * one row view. setListContentData hands the business list to a background download service. Each
 * result comes back through onReceiveResult keyed by list position, is stored, and triggers a
 * redraw, and getView then copies that deal count onto the business. Network membership is worked
 * out per row by matching the business's sales-site id against the second list, and it decides
 * both the Add/Remove label and what that button does. One remembered position keeps at most one
 * row's flipper on its second face, and row checkboxes write selection flags onto the business
 * objects that the two getSelected methods read back.
 */
package com.lannolor.beveryware.new_business_near_by;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.BusinessUtils;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.new_business_near_by.ServiceHelper.BEBusinessDownloadService;
import com.lannolor.beveryware.universe.AddToMyUniverse;
import com.lannolor.beveryware.universe.DownloadResultReceiver;
import com.lannolor.beveryware.widget.CustomViewFlipper;
import com.lannolor.beveryware.widget.UiUtils;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BusinessListAdapter extends ArrayAdapter implements DownloadResultReceiver.Receiver {


    private Context context;
    /**
     * Both lists start empty so the adapter can be bound before setListContentData runs. The
     * caller may later pass null for the business list, which getCount reports as zero rows.
     */
    private ArrayList<BusinessDetails> businessDetailsArrayList = new ArrayList<>();
    private ArrayList<EverywareBusinessDetails> everywareBusinessDetailsArrayList = new ArrayList<>();
    /**
     * In the code here, only deleteBusiness is called on this listener, from the remove
     * confirmation.
     */
    private BusinessListener listener;
    /**
     * Host fragment that performs phone calls, fragment navigation and the confirmation dialog for
     * this adapter.
     */
    private BusinessTabContainerFragment newBusinessListFragment;
    /**
     * Position of the one row whose flipper shows child 1, or -1 for none. A swipe sets it, and
     * hideViewFlipperSecondOverlay resets it. getView reads it on every bind so recycled views
     * show the face of their current position, not the one they last showed.
     */
    private int viewFlip_status = -1;
    /**
     * Deal-count results keyed by list position, as reported by the download service. The map is
     * cleared whenever the list is replaced.
     */
    private HashMap<Integer,EverywareBusinessDetails> everywareBusinessDetailsHashMap;
    /**
     * The receiver of the latest service run. setListContentData detaches and replaces it on each
     * call.
     */
    private DownloadResultReceiver mReceiver;
    /**
     * When true, rows show a selection checkbox in place of the image area, and calls, detail
     * navigation and swipes are disabled.
     */
    private boolean isFromUniverseOverlay;

    /**
     * The layout id goes to ArrayAdapter, but rows come from the overridden getCount and getItem,
     * not from ArrayAdapter's own storage.
     */
    BusinessListAdapter(BusinessTabContainerFragment newBusinessListFragment, Context context) {
        super(context, R.layout.new_business_search_list_view_item);
        this.context = context;
        this.newBusinessListFragment = newBusinessListFragment;
        everywareBusinessDetailsHashMap = new HashMap<>();
    }

    /**
     * Replaces both lists by reference, not by copy, and starts the download service on the new
     * business list. Each call starts another service run, and results from an earlier run are
     * dropped.
     */
    public void setListContentData(ArrayList<BusinessDetails> appointmentDetailsData,ArrayList<EverywareBusinessDetails> everywareBusinessDetails,
                                   BusinessListener listener,boolean isFromUniverseOverlay) {
        this.businessDetailsArrayList = appointmentDetailsData;
        this.everywareBusinessDetailsArrayList = everywareBusinessDetails;
        this.listener = listener;
        this.isFromUniverseOverlay = isFromUniverseOverlay;
        everywareBusinessDetailsHashMap.clear();


        // Detaching the old receiver is how results of an earlier run are dropped. Otherwise they
        // would land in the map under positions of the new list.
        if (mReceiver != null) {
            mReceiver.setReceiver(null);
        }
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        //Pass to service
        Intent intent = new Intent(context,BEBusinessDownloadService.class);
        intent.putExtra("receiver", mReceiver);
        // Results come back tagged only with a position, so they are matched to rows purely by
        // index in this list.
        intent.putParcelableArrayListExtra("data",businessDetailsArrayList);
        context.startService(intent);

        // Rows redraw at once with deal count "0" until results arrive; each result redraws them.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list also keeps getView from being called, since getView indexes
        // the list without a check.
        return businessDetailsArrayList != null ? businessDetailsArrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return businessDetailsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Both branches retag the checkbox and the Add button with the current business, because a
        // recycled view still carries the business of the row it last showed.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.new_business_search_list_view_item, null);
            holder = new ViewHolder();
            listInit(holder, convertView);
            convertView.setTag(holder);
            holder.addToUniverseCheckBox.setTag(businessDetailsArrayList.get(position));
            holder.business_add_business_btn.setTag(businessDetailsArrayList.get(position));
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.addToUniverseCheckBox.setTag(businessDetailsArrayList.get(position));
            holder.business_add_business_btn.setTag(businessDetailsArrayList.get(position));
        }
        // The listener is installed again on every bind so it writes the flag to the business at
        // this row's current position.
        holder.addToUniverseCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.addToUniverseCheckBox.isChecked()) {
                    businessDetailsArrayList.get(position).setBusinessSelected(true);
                }
                else {
                    businessDetailsArrayList.get(position).setBusinessSelected(false);
                }

            }
        });
        setValuesListContent(holder, businessDetailsArrayList.get(position), position);
        // setChecked does not fire an OnClickListener, so restoring the box from the model does
        // not write back into it.
        holder.addToUniverseCheckBox.setChecked(businessDetailsArrayList.get(position).isBusinessSelected());
        return convertView;
    }

    /**
     * Visibility is chosen once, when the view is inflated, from the flag's value at that moment.
     * Recycled views keep whatever was set then.
     */
    private void listInit(ViewHolder holder, View convertView) {
        holder.root_layout = (LinearLayout) convertView.findViewById(R.id.apt_list_main_layout);
        holder.center_content = (RelativeLayout) convertView.findViewById(R.id.center_content);
        holder.appointment_title_txt = (TextView) convertView.findViewById(R.id.appointment_title_txt);
        holder.appointment_address_txt = (TextView) convertView.findViewById(R.id.appointment_address_txt);
        holder.distance_txt = (TextView) convertView.findViewById(R.id.distance_txt);
        holder.appointmentLogo = (ImageView) convertView.findViewById(R.id.appointment_logo);
        holder.dealCountTxt = (TextView)convertView.findViewById(R.id.business_details_total_deals_count_txt);
        holder.appRating = (RatingBar) convertView.findViewById(R.id.ratingBar);
        holder.list_image_item_layout = (LinearLayout) convertView.findViewById(R.id.list_image_item_layout);
        holder.call_button_layout = (ImageView) convertView.findViewById(R.id.call_button);
        holder.map_distance_icon = (ImageView) convertView.findViewById(R.id.map_distance_icon);
        holder.businessViewFlipper = (CustomViewFlipper) convertView.findViewById(R.id.business_view_flipper);
        holder.businessShareTxt = (TextView) convertView.findViewById(R.id.business_share_txt);
        holder.business_add_business_btn = (TextView) convertView.findViewById(R.id.add_business_btn);
        holder.addToUniverseCheckBox = (CheckBox) convertView.findViewById(R.id.business_search_list_item_radio_btn);



        if(isFromUniverseOverlay) {
            holder.addToUniverseCheckBox.setVisibility(View.VISIBLE);
            holder.list_image_item_layout.setVisibility(View.GONE);
        }
        else  {
            holder.addToUniverseCheckBox.setVisibility(View.GONE);
            holder.list_image_item_layout.setVisibility(View.VISIBLE);
        }


    }


    /**
     * A null business leaves the row's previous texts and listeners untouched. Otherwise it fills
     * every field and reinstalls the handlers for this business.
     */
    private void setValuesListContent(final ViewHolder holder, final BusinessDetails businessDetails, final int position) {

        if (businessDetails != null) {
            // Rows are numbered from 1, so position 0 shows as "1. " followed by the name.
            holder.appointment_title_txt.setText((position + 1) + ". " + businessDetails.getBusinessName());
            String distance = MapDistanceUtils.distanceByCondition(context,
                    businessDetails.getBusinessLocationLatitude(),
                    businessDetails.getBusinessLocationLongitude());
            holder.distance_txt.setText(distance);
            // An empty distance string hides the map icon, so the row shows no distance marker.
            holder.map_distance_icon.setVisibility(distance.isEmpty() ? View.GONE : View.VISIBLE);
            UrlImageViewHelper.setUrlDrawable(holder.appointmentLogo, businessDetails.getBusinessLogo(), R.drawable.everyware_business_logo, 10000);
            holder.appointment_address_txt.setText(businessDetails.getBusinessAddress().toUpperCase());
            holder.appRating.setRating(businessDetails.getBusinessRating());
            Log.d("Business is- ", "Universe Id- " + businessDetails.getBusinessSalesSiteID());
            // A stored result overwrites the deal count on the business object itself. Without a
            // result for this position the row shows 0, whatever count the object already holds.
            if(everywareBusinessDetailsHashMap.containsKey(position)) {
                businessDetails.setDealCount(everywareBusinessDetailsHashMap.get(position).getDealCount());
                holder.dealCountTxt.setText(businessDetails.getDealCount() + "");
            }
            else {
                holder.dealCountTxt.setText("0");
            }
            showBusinessStatusLogo(holder, businessDetails);


            /*******
             *  Listener
             */
            setListContentListeners(holder, businessDetails);

            holder.call_button_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFromUniverseOverlay)
                        newBusinessListFragment.makeCall(businessDetails.getBusinessPhoneNumber());
                }
            });

        // Only the remembered position gets child 1. Every other row is reset to child 0,
        // including recycled views that last showed child 1.
        if (viewFlip_status != -1
                && viewFlip_status == position) {
            holder.businessViewFlipper.setDisplayedChild(1);
        } else {
            holder.businessViewFlipper.setDisplayedChild(0);
        }


            if(!isFromUniverseOverlay) {
                UiUtils.setSwipeListener(context, holder.businessViewFlipper, new UiUtils.ViewFlipperSingleTapListener() {
                    @Override
                    public void onViewFlipperSingleTap(View view) {

                    }

                    @Override
                    public void onSelected(int i) {
                        // Swiping to child 1 remembers this position, and any other child clears
                        // it. The redraw that follows resets any other row that was still showing
                        // child 1.
                        if (i == 1) {
                            viewFlip_status = position;
                        } else {
                            viewFlip_status = -1;
                        }
                        notifyDataSetChanged();
                    }
                });
            }


        // Closes the flipper before opening the share dialog. The dialog's items come from
        // addItems, and Cancel has no case in the switch below, so picking it does nothing
        // further.
        holder.businessShareTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideViewFlipperSecondOverlay(holder);
                BEDialog.showDetailDialog(context, BEDialog.DialogIN.BOTTOM,
                        addItems(),
                        new BEDialog.DialogItemClickListener() {
                            @Override
                            public void onItemClick(BEDialog.DialogID id) {
                                switch (id) {
                                    case SMS:
                                        BusinessUtils.sendSMS(context,BusinessUtils.getBusinessText(context, businessDetails));
                                        break;
                                    case Email:
                                        BusinessUtils.sendEmail(context, BusinessUtils.getBusinessText(context, businessDetails));
                                        break;
                                    case Your_Contacts:
                                        startContactFragment(businessDetails);
                                        break;
                                }
                            }
                        });
            }
        });
        }
    }

    /**
     * Returns false at once for a sales-site id of 0 or below. Otherwise it scans the second list
     * for an equal id. For example, id 42 is in the network only if some entry there also reports
     * 42. The scan runs once per row bind.
     */
    private boolean isBusinessInNetwork( BusinessDetails businessDetail) {

            Log.d("Business is-Inside isBusinessNW(), Salessiteid " + businessDetail.getBusinessSalesSiteID(), "level 1");
            int salesSiteId = businessDetail.getBusinessSalesSiteID();
            if (salesSiteId > 0) {

                Log.d("Business is-Inside isBusinessNW(), Salessiteid " + salesSiteId, "level 2");

                for (EverywareBusinessDetails everywareBusinessDetails : everywareBusinessDetailsArrayList) {
                    Log.d("Business is-Inside for " + salesSiteId, "Universe Id- " + everywareBusinessDetails.getBusinessSalesSiteID());
                    if (salesSiteId == everywareBusinessDetails.getBusinessSalesSiteID()) {
                        return true;
                    }
                }
            } else {
                return false;
            }

        return false;
    }

    /**
     * Advances the flipper by one child and forgets the remembered position, so the next bind of
     * this row sets child 0.
     */
    private void hideViewFlipperSecondOverlay(ViewHolder holder) {
        holder.businessViewFlipper.showNext();
        viewFlip_status = -1;
    }

    private void callGetBusinessDetailsByGoogleID(final ViewHolder holder, final BusinessDetails businessDetail) {
        new BackgroundService() {
            @Override
            public void doBefore() {

            }

            @Override
            public Object doItBg(Object... params) {
                if (context != null) {
                    return WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(context, businessDetail.getBusinessGoogleID()).getData();
                }
                return null;
            }

            @Override
            public void doAfter(Object bgResult) {
                if (bgResult != null) {
                    EverywareBusinessDetails everywareBusinessDetails = (EverywareBusinessDetails) bgResult;
                    Log.d("Business list new data", ", Deal count- " + everywareBusinessDetails.getDealCount());
                    businessDetail.setDealCount(everywareBusinessDetails.getDealCount());
                    holder.dealCountTxt.setText(businessDetail.getDealCount() + "");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The business is passed to ContactFragment as a parcelable under the enum constant's name.
     */
    private void startContactFragment(BusinessDetails businessDetail) {
        Fragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ContactFragment.Argument.BusinessDetails.name(), businessDetail);
        fragment.setArguments(bundle);
        newBusinessListFragment.startFragment("Contact", fragment);
    }
    
    /**
     * Membership is computed at bind time and stored on the business. The click listener captures
     * that value, so a click acts on membership as of the row's last bind.
     */
    private void showBusinessStatusLogo(final ViewHolder holder, final BusinessDetails businessDetail) {


        final boolean isBusinessInNetwork = isBusinessInNetwork(businessDetail);

            Log.d("Business is-Inside show business(), Salessiteid " + businessDetail.getBusinessSalesSiteID(),
                    "isInNetwork- " + isBusinessInNetwork);
            if (isBusinessInNetwork) {
                businessDetail.setBusinessInConsumerNetwork(true);
                holder.business_add_business_btn.setText("Remove Business");
            } else {
                businessDetail.setBusinessInConsumerNetwork(false);
                holder.business_add_business_btn.setText("Add Business");
            }

            holder.business_add_business_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideViewFlipperSecondOverlay(holder);
                    clickOnBusinessStatusImage(businessDetail, isBusinessInNetwork);
                }
            });
    }
    
    
    
    private void clickOnBusinessStatusImage(final BusinessDetails businessDetail, final boolean isBusinessInConsumerNW) {
        // Removing asks for confirmation first, and only a confirmed dialog deletes. Adding opens
        // the AddToMyUniverse screen at once.
        if (isBusinessInConsumerNW) {

            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The id is passed as a decimal string. The redraw that follows changes this
                    // row's label only if the second list no longer holds that id, since
                    // membership is read from that list.
                    listener.deleteBusiness(businessDetail.getBusinessSalesSiteID() + "");
                    BEDialog.appointmentActionPopup(context, BEDialog.ActionNames.Remove_Business_From_My_Network);
                    notifyDataSetChanged();
                }
            };
            newBusinessListFragment.showToast("Are You Sure?", "You're about to remove a business from your network. Are you sure?", clickListener);


        } else {
                newBusinessListFragment.startFragment("Add To My Universe", getAddToMyUniverse(businessDetail));
                notifyDataSetChanged();
        }
    }

    private Fragment getAddToMyUniverse(BusinessDetails businessDetails) {
        AddToMyUniverse addToMyUniverse = new AddToMyUniverse();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AddToMyUniverse.AddToMyUniverseArgument.BusinessDetails.toString(), businessDetails);
        addToMyUniverse.setArguments(bundle);
        return addToMyUniverse;
    }

    /**
     * Opens the full detail screen from the row's centre area, except in overlay mode.
     */
    private void setListContentListeners(final ViewHolder holder, final BusinessDetails businessDetails) {
        if (businessDetails != null) {
            holder.center_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFromUniverseOverlay)
                        newBusinessListFragment.startFragment("Business Detail", BusinessDetailsFullFragment.createFragment(businessDetails));
                }
            });
        }
    }


    /**
     * Holds the row's child views once per inflated view, so later binds of a recycled view do not
     * look them up again.
     */
    private class ViewHolder {
        LinearLayout root_layout;
        LinearLayout list_image_item_layout;
        RelativeLayout center_content;
        TextView appointment_title_txt;
        TextView appointment_address_txt;
        TextView distance_txt;
        TextView dealCountTxt;
        ImageView call_button_layout;
        ImageView appointmentLogo;
        RatingBar appRating;
        ImageView map_distance_icon;
        CustomViewFlipper businessViewFlipper;
        TextView businessShareTxt;
        TextView business_add_business_btn;
        CheckBox addToUniverseCheckBox;

    }


    /**
     * The order here is the order of the share dialog's items.
     */
    private ArrayList<BEDialog.DialogID> addItems() {
        ArrayList<BEDialog.DialogID> data = new ArrayList<>();
        data.add(BEDialog.DialogID.SMS);
        data.add(BEDialog.DialogID.Email);
        data.add(BEDialog.DialogID.Your_Contacts);
        data.add(BEDialog.DialogID.Cancel);
        return data;
    }


    /**
     * Joins the ids of selected businesses with commas, then drops the trailing comma. For
     * example, selected ids 12 and 40 give "12,40". No selection, or a null list, gives an empty
     * string.
     */
    public String getSelectedSalesSiteIds() {
        String sales_site_ids = "";
        if(businessDetailsArrayList != null) {
            for(BusinessDetails businessDetails : businessDetailsArrayList) {
                if(businessDetails.isBusinessSelected()) {
                    sales_site_ids += businessDetails.getBusinessSalesSiteID();
                    sales_site_ids += ",";
                }
            }
            if(!sales_site_ids.isEmpty()) {
                sales_site_ids = sales_site_ids.substring(0,sales_site_ids.length()-1);
            }
        }

        return sales_site_ids;
    }


    /**
     * Returns the selected business objects themselves, in list order. A null list gives an empty
     * result.
     */
    public ArrayList<BusinessDetails> getSelectedBusinesses() {
        ArrayList<BusinessDetails> selectedBusinessArrayList = new ArrayList<>();
        if(businessDetailsArrayList != null) {
            for(BusinessDetails businessDetails : businessDetailsArrayList) {
                if(businessDetails.isBusinessSelected()) {
                    selectedBusinessArrayList.add(businessDetails);
                }
            }
        }

        return selectedBusinessArrayList;
    }
    public interface BusinessListener {
        void deleteBusiness(String salesSiteId);
        void checkGoogleBusiness(BusinessDetails businessDetails);
    }

    /**
     * Only STATUS_FINISHED is handled, and any other code is ignored. Each finished result is
     * stored under its "position" and redraws the whole list.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case BEBusinessDownloadService.STATUS_FINISHED:
                EverywareBusinessDetails everywareBusinessDetails = resultData.getParcelable("result");
                everywareBusinessDetailsHashMap.put(resultData.getInt("position"),everywareBusinessDetails);
                notifyDataSetChanged();
                break;

        }
    }
}
