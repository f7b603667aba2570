/*
 * Shows the businesses returned by the GetBusinessesInConsumerNetwork call in one of two modes. In
 * browse mode, rows can be swiped to reveal remove, check-in and share actions, and tapped to open
 * business details. In overlay mode, set by an argument flag, rows carry checkboxes, and the
 * selected sales site ids are posted to a category. onActivityCreated wires the views, builds the
 * adapter and only then starts the fetch, because onSuccessDataReceived hands the list straight to
 * that adapter. The adapter then starts DownloadService with a result receiver and fills
 * per-position Google details and image URLs as results arrive. A pending id from arguments,
 * together with the static isFromPush flag, makes the adapter open the matching business once the
 * list is loaded.
 */
package com.lannolor.beveryware.universe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.BusinessUtils;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.CustomViewFlipper;
import com.lannolor.beveryware.widget.UiUtils;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.universe_pojo.UniverseCategories;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class UniverseListViewFragment extends CustomFragment {


    private ArrayList businessDetails;

    /**
     * Pending push target read from arguments, compared against each row's Google id, and reset to
     * empty once a matching row is opened; it can also become null when the argument key is
     * absent.
     */
    private String salesSiteIDFromPushNotification = "";
    /**
     * Static, so it is shared by every instance of this fragment. The adapter acts on the pending
     * id only while this is true, and sets it back to false after opening the match.
     */
    public static boolean isFromPush = false;
    /**
     * Set as a side effect of getUniverseCategory; holds the category this list adds businesses
     * into when one was parceled into the arguments.
     */
    private UniverseCategories universeCategories;
    private UniverseListAdapter universeListAdapter;

    /**
     * Last scroll state reported by the list's scroll listener; it starts at 0, which equals
     * SCROLL_STATE_IDLE.
     */
    private int scrollState;


    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // Responses for other methods, including the delete request sent by the adapter, fall
        // through this switch with no effect here.
        switch (method) {

            case GetBusinessesInConsumerNetwork:
                // Unchecked cast: the list data of this response is taken to hold
                // EverywareBusinessDetails.
                gotMyUniverseBusinessList((ArrayList<EverywareBusinessDetails>) response.getListData());
                break;

            case InsertBusinessesIntoUniverseCategories:
                // The response can arrive after the fragment has been detached, so the popup needs
                // a live activity.
                if (getActivity() != null)
                    BEDialog.appointmentActionPopup(getActivity(), BEDialog.ActionNames.Add_Business_To_My_Category);
                break;
        }
    }

    /**
     * No action is taken here when a request fails, so a failed fetch leaves the adapter with
     * whatever list it already had.
     */
    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }


    /**
     * Request with no parameters; its result comes back through onSuccessDataReceived under the
     * same method tag, which routes it to gotMyUniverseBusinessList.
     */
    protected void getEverywareBusinessDetails() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetBusinessesInConsumerNetwork);
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.GetBusinessesInConsumerNetwork);
    }

    private void gotMyUniverseBusinessList(ArrayList<EverywareBusinessDetails> businessList) {
        // The overlay flag is passed along so the adapter decides whether rows show a checkbox or
        // a deal count and whether taps open details.
        universeListAdapter.updateCategoryBusinessList(businessList, isSourceFromAddUniverseOverlay());
    }


    /**
     * businessSalesSiteID may hold several ids joined by commas, as built by
     * getSelectedSalesSiteIds, for example "12,15"; both values go out as request properties under
     * their tags.
     */
    protected void insertBusinessesIntoUniverseCategories(String businessSalesSiteID, String universeCategoryId) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.InsertBusinessesIntoUniverseCategories);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, businessSalesSiteID);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.UniverseCategoryID, universeCategoryId);
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.InsertBusinessesIntoUniverseCategories);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.universe_listview_fragment, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops DownloadService, which the adapter starts each time a list is loaded, so the
        // lookup does not outlive this view.
        Intent intent = new Intent(getActivity(), DownloadService.class);
        getActivity().stopService(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            ListView listView = ((ListView) getView().findViewById(R.id.universe_business_list_view));
            LinearLayout addSelectedLayout = (LinearLayout) getView().findViewById(R.id.universe_list_view_add_selected_layout);
            TextView addSelectedBtn = (TextView) getView().findViewById(R.id.universe_list_view_add_selected_btn);
            TextView categoryName = (TextView) getView().findViewById(R.id.universe_list_view_category_name_txt);
            final LinearLayout addBusinessLayout = (LinearLayout) getView().findViewById(R.id.universe_add_category_layout);

            // Opens AddToMyUniverse with its FromCreateCategory argument set to true.
            addBusinessLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AddToMyUniverse addToMyUniverse = new AddToMyUniverse();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(AddToMyUniverse.AddToMyUniverseArgument.FromCreateCategory.name(), true);
                    addToMyUniverse.setArguments(bundle);
                    startFragment("Business Detail", addToMyUniverse);
                }
            });
            addSelectedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSelectedSalesSiteIds returns an empty string when no row is checked,
                    // which is what triggers the warning toast.
                    if (universeListAdapter != null) {
                        if (universeListAdapter.getSelectedSalesSiteIds().isEmpty())
                            showToast("Whoops!", "Please select at least one business.");
                        else {
                            // Category ids passed in the arguments take precedence over a parceled
                            // single category. If neither is present, nothing is sent and the
                            // screen stays.
                            if (getSelectedCategoryIdsFromAddToUniverse()!=null)
                            {
                                Log.d("selected sales site id- ",  "" + universeListAdapter.getSelectedSalesSiteIds());
                                insertBusinessesIntoUniverseCategories(universeListAdapter.getSelectedSalesSiteIds(), getSelectedCategoryIdsFromAddToUniverse());
                                // transitBack runs right after the request is started, without
                                // waiting for its response; the success popup is shown only if an
                                // activity is still attached.
                                transitBack(getActivity());}
                            else if (getUniverseCategory())
                            {
                                // The empty-string prefix turns the category id into the String
                                // the request expects.
                                insertBusinessesIntoUniverseCategories(universeListAdapter.getSelectedSalesSiteIds(), ""+universeCategories.getUniverseCategoryID());
                                transitBack(getActivity());
                            }

                        }
                    }
                }
            });
            // getUniverseCategory also stores the parceled category in universeCategories, which
            // the add button handler later reads.
            if (getUniverseCategory()) {
                categoryName.setText(universeCategories.getCategoryName());

            }
            // Browse mode is the default: the add-selected bar is hidden and the add-business bar
            // shown. Overlay mode swaps them and skips the push check, so a pending push id is
            // read only in browse mode.
            addSelectedLayout.setVisibility(View.GONE);
            addBusinessLayout.setVisibility(View.VISIBLE);
            if (isSourceFromAddUniverseOverlay()) {
                addSelectedLayout.setVisibility(View.VISIBLE);
                addBusinessLayout.setVisibility(View.GONE);
            } else {
                checkIfFromPushNotification();
            }
            // Must be created before getEverywareBusinessDetails, because
            // gotMyUniverseBusinessList calls the adapter without a null check.
            universeListAdapter = new UniverseListAdapter(getActivity());
            listView.setAdapter(universeListAdapter);

            setOnScrollListener(listView);
            getEverywareBusinessDetails();

        }


    }

    /**
     * False when there are no arguments or the key is missing, since getBoolean defaults to false.
     */
    private boolean isSourceFromAddUniverseOverlay() {
        boolean isFromUniverseOverlay = false;
        if (getArguments() != null) {
            isFromUniverseOverlay = getArguments().getBoolean(MyUniverse.MyUniverseArgument.AddBusinessToUniverseOverlay.name());
        }
        return isFromUniverseOverlay;
    }

    private void getSalesSiteIdIfFromPushNotification() {
        if (getArguments() != null) {

            salesSiteIDFromPushNotification = getArguments().getString(MyUniverse.MyUniverseArgument.SalesSiteIdFromPushNotification.name());
            Log.i("Push received before", "3. Salessiteid- " +salesSiteIDFromPushNotification);
            // The argument is overwritten with an empty string after being read, so a later call
            // on the same arguments reads no pending id and does not repeat the navigation.
            getArguments().putString(MyUniverse.MyUniverseArgument.SalesSiteIdFromPushNotification.name(),"");
        }
    }
//put this so that we can go to BD Full Fragment
    private void checkIfFromPushNotification() {

        getSalesSiteIdIfFromPushNotification();


    }

    /**
     * Returns whether a category is known. When arguments are null, the previous value of
     * universeCategories is kept and decides the result.
     */
    private boolean getUniverseCategory() {
        if (getArguments() != null)
            universeCategories = getArguments().getParcelable(UniverseCategories.class.getSimpleName());
        return universeCategories != null;
    }
 /**
  * Returns null when there are no arguments or the key is absent, which sends the add button to
  * the parceled-category branch.
  */
 private String getSelectedCategoryIdsFromAddToUniverse() {
        if (getArguments() != null)
           return  getArguments().getString(MyUniverse.MyUniverseArgument.UniverseCategoryIds.name());
        return null;
    }

    /**
     * True for both touch-scroll and fling states; false only when idle.
     */
    private boolean isListScrolling() {
        return scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }


    private void setOnScrollListener(ListView businessListView) {

        businessListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scroll) {
                scrollState = scroll;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * Backs the list with the business rows plus two maps keyed by row position, which are filled
     * asynchronously through onReceiveResult. It also tracks which single row, if any, is flipped
     * to its action face.
     */
    private class UniverseListAdapter extends BaseAdapter implements DownloadResultReceiver.Receiver {
        private ArrayList<EverywareBusinessDetails> universeCategoryBusinessDetails;
        private Context context;
        private DownloadResultReceiver mReceiver;
        /**
         * Both maps are recreated empty on each list update, so their keys always refer to
         * positions in the current list.
         */
        private HashMap<Integer, GoogleBusinessDetails> googleDetailsByPosition;
        /**
         * Holds the first Google photo for each position, or an empty string when Google returned
         * none.
         */
        private HashMap<Integer, String> googleBusinessDetailsImageList;
        private boolean isFromUniverseOverlay;
        /**
         * Position of the one row showing child 1 of its flipper, or -1 when every row shows its
         * front.
         */
        private int viewFlip_status;

        public UniverseListAdapter(Context context) {
            universeCategoryBusinessDetails = new ArrayList<>();
            this.context = context;
            isFromUniverseOverlay = false;
            viewFlip_status = -1;
        }


        /**
         * A null list is ignored and the old one is kept. The maps are reset before the service
         * starts so its results land in fresh maps. The push match runs against the new list. The
         * first redraw shows default logos and city/state addresses until Google results arrive.
         */
        public void updateCategoryBusinessList(ArrayList<EverywareBusinessDetails> universeCategoryBusinessDetails, boolean isFromUniverseOverlay) {
            if (universeCategoryBusinessDetails != null) {
                this.universeCategoryBusinessDetails = universeCategoryBusinessDetails;
                this.isFromUniverseOverlay = isFromUniverseOverlay;
                googleDetailsByPosition = new HashMap<>();
                googleBusinessDetailsImageList = new HashMap<>();
                checkIfFromPushNotification();
                mReceiver = new DownloadResultReceiver(new Handler());
                mReceiver.setReceiver(this);

                Intent intent = new Intent(context, DownloadService.class);
                // DownloadService gets the receiver under "receiver" and the rows under "data"; it
                // reports back through onReceiveResult.
                intent.putExtra("receiver", mReceiver);
                intent.putParcelableArrayListExtra("data", universeCategoryBusinessDetails);
                context.startService(intent);

                notifyDataSetChanged();
            }
        }

        /**
         * Needs a non-null, non-empty pending id and the static flag both set. This is separate
         * from the fragment's method of the same name, which only reads the id from the arguments.
         */
        private void checkIfFromPushNotification() {
            if (salesSiteIDFromPushNotification != null && !salesSiteIDFromPushNotification.isEmpty() && isFromPush) {
                Log.d("universe list view fragment 1.salessiteid- ", ""+salesSiteIDFromPushNotification);
                checkIsSalesSiteIdFromPushNotificationFound(universeCategoryBusinessDetails);


            }
        }

        @Override
        public int getCount() {
            return universeCategoryBusinessDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return universeCategoryBusinessDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids shift when a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Row views are recycled: a new one is inflated and tagged with its holder only when
            // none is offered.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.universe_category_list_item, null);
                // Checkbox and deal-count visibility are set once here, when the view is inflated,
                // from isFromUniverseOverlay as it stands at that moment.
                holder = initListItem(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions without a stored photo entry show the bundled logo; those with one load
            // the URL, with the logo as placeholder.
            if (this.googleBusinessDetailsImageList.containsKey(position))
                UrlImageViewHelper.setUrlDrawable(holder.businessImage, googleBusinessDetailsImageList.get(position), R.drawable.everyware_business_logo);
            else holder.businessImage.setImageResource(R.drawable.everyware_business_logo);
            assignValues(holder, (EverywareBusinessDetails) universeCategoryBusinessDetails.get(position), position);
            // Runs after assignValues has attached this position's check listener. The listener
            // fired by setChecked therefore writes the row's own value back, rather than changing
            // the row this recycled view showed before.
            holder.addToUniverseCheckBox.setChecked(universeCategoryBusinessDetails.get(position).isBusinessSelected());
            return convertView;

        }

        private ViewHolder initListItem(View v) {
            ViewHolder holder = new ViewHolder();
            holder.containerLayout = (LinearLayout) v.findViewById(R.id.universe_category_list_item_layout);
            holder.viewFlipper = (CustomViewFlipper) v.findViewById(R.id.universe_category_list_item_viewFlipper);
            holder.businessNameTxt = (TextView) v.findViewById(R.id.universe_category_list_item_business_name_txt);
            holder.businessAddress = (TextView) v.findViewById(R.id.universe_category_list_item_address_txt);
            holder.businessImage = (ImageView) v.findViewById(R.id.universe_category_list_item_appointment_logo);
            holder.addToUniverseCheckBox = (CheckBox) v.findViewById(R.id.universe_category_list_item_radio_btn);
            holder.dealCount = (TextView) v.findViewById(R.id.universe_category_total_deals_count_txt);
            holder.removeTxt = (TextView) v.findViewById(R.id.universe_category_list_item_back_remove_txt);
            holder.checkInTxt = (TextView) v.findViewById(R.id.universe_category_list_item_back_check_in_txt);
            holder.shareTxt = (TextView) v.findViewById(R.id.universe_category_list_item_back_share_txt);
            checkSourceFragment(holder);
            return holder;
        }

        private void assignValues(final ViewHolder holder, final EverywareBusinessDetails categoryBusinessDetail, final int position) {
            // An empty map and a missing position both fall back to the address built from the
            // service data alone.
            if (googleDetailsByPosition.isEmpty()) {

                holder.businessAddress.setText(getAddress(categoryBusinessDetail, null));
            } else if (this.googleDetailsByPosition.containsKey(position)) {

                holder.businessAddress.setText(getAddress(categoryBusinessDetail, this.googleDetailsByPosition.get(position)));
            } else {

                holder.businessAddress.setText(getAddress(categoryBusinessDetail, null));
            }

            // Rows are numbered from 1, so position 0 shows "1. " followed by the name.
            holder.businessNameTxt.setText((position + 1) + ". " + categoryBusinessDetail.getBusinessName());
            holder.dealCount.setText(categoryBusinessDetail.getDealCount() + "");
            // Each back-face action first flips the row to its next child and clears
            // viewFlip_status, so no row stays recorded as flipped.
            holder.removeTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSecondViewFromViewFlipper(holder);
                    onRemoveClicked(holder, categoryBusinessDetail);

                }
            });

            holder.checkInTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSecondViewFromViewFlipper(holder);
                    startFragment("Check In", getCheckInFragment(categoryBusinessDetail));
                }
            });
            holder.shareTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSecondViewFromViewFlipper(holder);
                    onShareClicked(holder, categoryBusinessDetail);
                }
            });
            // Tapping a row opens full details only in browse mode; in overlay mode the tap does
            // nothing.
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFromUniverseOverlay) {
                        startFragment("Business Detail", BusinessDetailsFullFragment.createFragment(categoryBusinessDetail));
                    }
                }
            });
            // Recycled views take their face from viewFlip_status rather than keeping what they
            // last showed, so only the recorded row displays child 1.
            if (viewFlip_status != -1 && viewFlip_status == position)
                holder.viewFlipper.setDisplayedChild(1);
            else holder.viewFlipper.setDisplayedChild(0);
            if (!isFromUniverseOverlay) {
                // Swiping is enabled only in browse mode. Flipping a second row replaces the
                // recorded position, and the redraw then turns the earlier row back to its front.
                UiUtils.setSwipeListener(getActivity(), holder.viewFlipper, new UiUtils.ViewFlipperSingleTapListener() {
                    @Override
                    public void onViewFlipperSingleTap(View v) {

                    }

                    @Override
                    public void onSelected(int childPos) {

                        if (childPos == 1) {
                            viewFlip_status = position;
                        } else {
                            viewFlip_status = -1;
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            holder.addToUniverseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The captured position indexes the model list, so the selection is kept on
                    // the data, where getSelectedSalesSiteIds reads it.
                    universeCategoryBusinessDetails.get(position).setBusinessSelected(isChecked);
                }
            });

        }

        private void removeSecondViewFromViewFlipper(ViewHolder holder) {
            // ViewAnimator wraps past the last child to the first, so showNext moves to the
            // following child even from the last one.
            holder.viewFlipper.showNext();
            viewFlip_status = -1;
        }


        /**
         * Compares the pending id with each row's Google id, ignoring case; the empty-string
         * prefix covers a non-String id. Only the first match is opened. Both push fields are then
         * cleared so it happens once, and when nothing matches they stay set for the next list
         * update.
         */
        private void checkIsSalesSiteIdFromPushNotificationFound(ArrayList<EverywareBusinessDetails> universeCategoryBusinessDetails) {
            for (EverywareBusinessDetails categoryBusinessDetail : universeCategoryBusinessDetails) {
                if (salesSiteIDFromPushNotification.equalsIgnoreCase("" + categoryBusinessDetail.getBusinessGoogleID())) {
                    Log.d("universe list view fragment 2.salessiteid- ", salesSiteIDFromPushNotification + " ,isFromPush- "+isFromPush);
                    if (isFromPush)
                    startFragment("Business Detail", BusinessDetailsFullFragment.createFragment(categoryBusinessDetail));
                    isFromPush = false;
                    salesSiteIDFromPushNotification = "";
                    Log.d("universe list view fragment 3.salessiteid- ", ""+salesSiteIDFromPushNotification);
                    break;
                }
            }

        }

        /**
         * Cancel does nothing. OK sends the delete request and removes the row locally at once,
         * without waiting for the response.
         */
        private void onRemoveClicked(final ViewHolder holder, final EverywareBusinessDetails businessDetails) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Remove Business");
            alertDialog.setMessage("Are you sure you want to remove this business?");
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing.
                        }
                    });
            alertDialog.setNeutralButton("OK ",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("universe list items:- ", "salessiteid:- " + businessDetails.getBusinessSalesSiteID() + " , category id:- " + businessDetails.getUniverseCategoryID());
                            deleteBusinessFromUniverseList("" + businessDetails.getBusinessSalesSiteID());
                            // remove(Object) drops the first element equal to this business, and
                            // the following rows move up one position.
                            universeCategoryBusinessDetails.remove(businessDetails);
                            notifyDataSetChanged();
                        }
                    });
            alertDialog.show();

        }

        /**
         * The Cancel item offered by addItems has no case in the switch, so choosing it does
         * nothing here.
         */
        private void onShareClicked(final ViewHolder holder, final EverywareBusinessDetails businessDetails) {
            BEDialog.showDetailDialog(getActivity(), BEDialog.DialogIN.BOTTOM, addItems(), new BEDialog.DialogItemClickListener() {
                @Override
                public void onItemClick(BEDialog.DialogID id) {
                    switch (id) {

                        case Your_Contacts:
                            startContactFragment(businessDetails);
                            break;
                        case SMS:
                            BusinessUtils.sendSMS(getActivity(), BusinessUtils.getBusinessText(getActivity(), businessDetails));
                            break;
                        case Email:
                            BusinessUtils.sendEmail(getActivity(), BusinessUtils.getBusinessText(getActivity(), businessDetails));
                    }

                }
            });
        }

        private void deleteBusinessFromUniverseList(String businessSalesSiteID) {
            ServiceIntentData serviceIntentData = new ServiceIntentData();
            serviceIntentData.setMethod(IntentServiceHelper.Method.DeleteBusinessFromConsumerNetwork);
            serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, businessSalesSiteID);
            // This request passes false to startService, unlike the fetch and insert requests.
            startService(false, serviceIntentData);
            showProgressDialog(IntentServiceHelper.Method.DeleteBusinessFromConsumerNetwork);
        }

        /**
         * The order of this list is the order in which the choices are handed to the dialog.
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
         * The business goes to ContactFragment as a parcelable under its BusinessDetails argument
         * key.
         */
        private void startContactFragment(BusinessDetails businessDetail) {
            Fragment fragment = new ContactFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ContactFragment.Argument.BusinessDetails.name(), businessDetail);
            fragment.setArguments(bundle);
            startFragment("Contact", fragment);
        }

        /**
         * Caches one row's child views and is stored as the row view's tag, so recycled rows skip
         * the lookups.
         */
        private class ViewHolder {
            LinearLayout containerLayout;
            CustomViewFlipper viewFlipper;
            TextView businessNameTxt, businessAddress, dealCount, removeTxt, checkInTxt, shareTxt;
            ImageView businessImage;
            CheckBox addToUniverseCheckBox;
        }

        private void checkSourceFragment(ViewHolder holder) {
            if (isFromUniverseOverlay) {
                holder.addToUniverseCheckBox.setVisibility(View.VISIBLE);
                holder.dealCount.setVisibility(View.GONE);
            } else {
                holder.addToUniverseCheckBox.setVisibility(View.GONE);
                holder.dealCount.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Without Google data, city "Springfield" and state "IL" give "Springfield, IL". An empty
         * city gives " IL", and an empty state gives "Springfield,". With Google data, the Google
         * city is used, falling back to the service city when empty, and ", " plus the state is
         * always appended, so an empty state gives "Springfield, ".
         */
        private String getAddress(EverywareBusinessDetails everywareBusinessDetails, GoogleBusinessDetails googleBusinessDetails) {
            String address = "";
            if (googleBusinessDetails == null) {
                if (!everywareBusinessDetails.getCity().isEmpty()) {
                    address += everywareBusinessDetails.getCity() + ",";
                }
                if (!everywareBusinessDetails.getStateCode().isEmpty())
                    address += " " + everywareBusinessDetails.getStateCode();
            } else {
                address = googleBusinessDetails.getBusinessCity();
                if (address.length() == 0)
                    address += everywareBusinessDetails.getCity();
                address += ", " + everywareBusinessDetails.getStateCode();
                Log.v("Google List", "list2");
            }
            return address;
        }


        /**
         * Rows with ids 12 and 15 checked build "12,15,", and the trailing comma is cut to give
         * "12,15". With no row checked the result is an empty string.
         */
        public String getSelectedSalesSiteIds() {
            String selectedSalesSiteID = "";
            if (universeCategoryBusinessDetails != null) {
                for (EverywareBusinessDetails details : universeCategoryBusinessDetails) {
                    if (details.isBusinessSelected()) {
                        selectedSalesSiteID += details.getBusinessSalesSiteID();
                        selectedSalesSiteID += ",";
                    }
                }
                if (!selectedSalesSiteID.isEmpty())
                    selectedSalesSiteID = selectedSalesSiteID.substring(0, selectedSalesSiteID.length() - 1);
            }
            return selectedSalesSiteID;
        }


        /**
         * Result code 1 carries one row's Google details under "result" and its row index under
         * "position". Code 2 carries an error text, and nothing is done with it. The rows are
         * redrawn when the last position's details arrive.
         */
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            GoogleBusinessDetails data;
            int position;
            switch (resultCode) {
                // finished
                case 1:

                    data = resultData.getParcelable("result");
                    position = resultData.getInt("position");

                    // Stored by position only; the row shows it at the next redraw.
                    googleDetailsByPosition.put(position, data);


                    if (data.getBusinessPhotoData() != null) {
                        if (data.getBusinessPhotoData().size() > 0) {

                            // The first photo string becomes the row's image URL in getView.
                            googleBusinessDetailsImageList.put(position, data.getBusinessPhotoData().get(0));


                        } else
                            googleBusinessDetailsImageList.put(position, "");
                    } else googleBusinessDetailsImageList.put(position, "");


                    // Only the result for the last position triggers a redraw. With 5 rows,
                    // position 4 redraws every row, and earlier results appear then or at any
                    // other redraw, such as a flip.
                    if (universeCategoryBusinessDetails.size() - 1 == position) {
                        notifyDataSetChanged();

                    }
                    break;
                // error
                case 2:
                    String error = resultData.getString(Intent.EXTRA_TEXT);

                    break;
            }
        }
    }


    /**
     * Looks up a place by the business's Google reference on the calling thread. When found, it
     * copies its address, rating, phone, id, types, website, state and zip onto the business, sets
     * the logo from the first photo, and returns true; it returns false without changes when
     * nothing is found.
     */
    private boolean collectGoogleBusinessInfo(BusinessDetails business) {
        GooglePlaceInfo gp = new GooglePlaceInfo(getActivity());
        GoogleBusinessDetails gi = gp.getGooglePlace(business.getBusinessGoogleReference());
        if (gi != null) {
            business.setBusinessAddress(gi.getBusinessAddress());
            business.setBusinessRating(gi.getBusinessRating());
            business.setBusinessPhoneNumber(gi.getBusinessPhoneNumber());
            business.setBusinessGoogleID(gi.getBusinessGoogleID());
            business.setBusinessTypes(gi.getBusinessTypes());
            business.setBusinessWebsite(gi.getBusinessWebsite());
            business.setBusinessState(gi.getBusinessState());
            business.setBusinessZipCode(gi.getBusinessZipCode());
            if (gi.getBusinessPhotoData() != null && gi.getBusinessPhotoData().size() > 0)
                business.setBusinessLogo(gi.getBusinessPhotoData().get(0));
            return true;
        } else {
            return false;
        }
    }


}
