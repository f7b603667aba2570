/*
 * A screen that shows one business, passed in through the fragment arguments, and lets the user
 * file it under one or more universe categories. onCreateView binds the views and requests the
 * category list. The successful response builds an AddBusinessAdapter, which then holds the user's
 * selection. onActivityCreated fills in the business header. Typing a name and pressing Done sends
 * a create-category request, and its success fetches the list again. The Done button either opens
 * MyUniverse with the selected ids (create-category mode) or sends one of two insert requests,
 * chosen by the sales site id, whose success returns to the previous screen.
 */
package com.lannolor.beveryware.universe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.universe_pojo.UniverseCategories;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class AddToMyUniverse extends ChildFragment {

    private ImageView businessLogo;
    private TextView businessName, businessAddress, businessPhoneNumber;
    /**
     * Stays null until getIntentValue reads it in onActivityCreated; while it is null,
     * insertBusinessesIntoUniverseCategories sends nothing.
     */
    private BusinessDetails businessDetails;
    private TextView addToSaveBtn, addToUniverseTxt, createCategoryTxtName;
    private EditText createCategoryEditName;
    private RelativeLayout createCategoryLayout;
    private ListView categoryListView;
    /**
     * Null until the first category list arrives, so getSelectedCategoryIds returns an empty
     * string and the Done button only shows the warning toast.
     */
    private AddBusinessAdapter addBusinessAdapter;

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void onSuccessDataReceived(Method serviceMethod, WebServiceResponse response) {
        // Only successful responses drive this screen; onFailureDataReceived has an empty body.
        switch (serviceMethod) {
            case GetUniverseCategoriesByConsumerProfileID: {
                // Each reload builds a new adapter from the returned list and replaces the
                // previous one on the list view.
                gotAllUniverseCategoryList(response.getListData());
            }
            break;
            case InsertNewUniverseCategoryByConsumerProfileID: {
                // A new category appears only after the list is fetched again.
                insertCategorySuccess();
            }
            break;
            case InsertBusinessesIntoUniverseCategories: {
                // The response can arrive after the fragment has been detached, when getActivity()
                // returns null.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
            break;
            case InsertBusinessFromConsumer: {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
            break;
        }
    }

    @Override
    protected void onFailureDataReceived(Method serviceMethod, WebServiceResponse response) {

    }

    @Override
    protected boolean isDefaultHeader() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return "Add To My Universe";
    }

    @Override
    protected String setActionHeaderColor() {
        return "#f8be06";
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> newMenuList) {

    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_to_my_universe, container, false);
        // The list view is bound here rather than in initView, before the request whose response
        // fills it.
        categoryListView = (ListView) view.findViewById(R.id.add_to_my_universe_list_view);

        initView(view);
        // The request goes out every time the view is created, so the list is refreshed each time
        // the screen is rebuilt.
        getAllUniverseCategoryList();
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is filled only when the arguments carry a BusinessDetails; otherwise the
        // views keep their layout defaults.
        if (getIntentValue()) {
            // To show business details.
            UrlImageViewHelper.setUrlDrawable(businessLogo,
                    businessDetails.getBusinessLogo(), R.drawable.everyware_business_logo, 10000L);
            businessName.setText(businessDetails.getBusinessName());
            businessAddress.setText(getAddress());
            businessPhoneNumber.setText(businessDetails.getBusinessPhoneNumber());
        }
    }

    private boolean getIntentValue() {
        if (getArguments() != null) {
            // The bundle key is the enum constant's toString, "BusinessDetails", so callers must
            // store the parcelable under that same key.
            businessDetails = getArguments().getParcelable(AddToMyUniverseArgument.BusinessDetails.toString());
        }
        return businessDetails != null;
    }

    /**
     * Appends the state after a comma only when it is non-empty; for example, address "12 Main St"
     * with state "CA" gives "12 Main St, CA", and an empty state leaves the address unchanged.
     */
    private String getAddress() {
        String address = businessDetails.getBusinessAddress();

        if (!businessDetails.getBusinessState().isEmpty()) {
            address += ", " + businessDetails.getBusinessState();
        }

        return address;
    }

    private void initView(View view) {
        businessLogo = (ImageView) view.findViewById(R.id.add_to_my_universe_business_logo);
        businessName = (TextView) view.findViewById(R.id.add_to_my_universe_business_name_txt);
        businessAddress = (TextView) view.findViewById(R.id.add_to_my_universe_business_address_txt);
        businessPhoneNumber = (TextView) view.findViewById(R.id.add_to_my_universe_business_phone_txt);
        addToSaveBtn = (TextView) view.findViewById(R.id.add_to_my_universe_done_btn);
        addToUniverseTxt = (TextView) view.findViewById(R.id.add_to_my_universe_add_universe_txt);

        createCategoryLayout = (RelativeLayout) view.findViewById(R.id.add_to_universe_create_category_layout);
        createCategoryTxtName = (TextView) view.findViewById(R.id.add_to_my_universe_create_category_textView);
        createCategoryEditName = (EditText) view.findViewById(R.id.add_to_my_universe_create_category_editView);
        createCategoryTxtName.setTextColor(getResources().getColor(R.color.yellow));

        // To change addToUniverseTxt based on isCreateCategory.
        if (isFromCreateCategory()) {
            addToUniverseTxt.setText("Select Category");
        } else {
            addToUniverseTxt.setText("Add To");
        }


        //to show the editor for a new category name.
        createCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCategoryEditName.setVisibility(View.VISIBLE);
                createCategoryTxtName.setVisibility(View.GONE);
                createCategoryEditName.requestFocus();
                // Puts the cursor after any existing text; for example, with five characters the
                // selection index is 5.
                createCategoryEditName.setSelection(createCategoryEditName.getText().toString().length());
                showSoftKeyboard();
            }
        });

        //create category
        createCategoryEditName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action creates a category. Returning false leaves the event
                // unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createCategoryEditName.setVisibility(View.GONE);
                    createCategoryTxtName.setVisibility(View.VISIBLE);
                    String newCategoryName = createCategoryEditName.getText().toString();
                    // The text is sent as typed; on success, insertCategorySuccess reloads the
                    // list.
                    insertNewUniverseCategory(newCategoryName);
                    hideSoftKeyboard(createCategoryEditName);
                }
                return false;
            }
        });

        addToSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty both when nothing is ticked and when the category list has not loaded yet.
                if (getSelectedCategoryIds().isEmpty()) {
                    showToast("Whoops!", "Please select at least one category.");
                } else {
                    if (isFromCreateCategory()) {

                        // Selecting Business List
                        MyUniverse universeFragment = new MyUniverse();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(MyUniverse.MyUniverseArgument.AddBusinessToUniverseOverlay.name(), true);
                        bundle.putString(MyUniverse.MyUniverseArgument.UniverseCategoryIds.name(), getSelectedCategoryIds());
                        universeFragment.setArguments(bundle);
                        startFragment("Select Universe Business List", universeFragment);

                    } else {
                        insertBusinessesIntoUniverseCategories();
                    }
                }
            }
        });

    }

    private void insertBusinessesIntoUniverseCategories() {
        if (businessDetails != null) {
            // A positive sales site id means the business is already known by that id, so only the
            // id and the categories are sent; zero or a negative id sends the full details
            // instead.
            if (businessDetails.getBusinessSalesSiteID() > 0) {

                // API call InsertBusinessesIntoUniverseCategories
                insertBusinessesWithSalesSiteID(businessDetails);

            } else {

                // To set selected category ids.
                businessDetails.setUniverseCategoryID(getSelectedCategoryIds());

                // API called insertBusinessFromConsumer
                insertBusinessWithOutSalesSiteID(businessDetails);

            }
        }
    }

    private void insertBusinessesWithSalesSiteID(BusinessDetails businessDetails) {

        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(Method.InsertBusinessesIntoUniverseCategories);
        serviceIntentData.setMethod(Method.InsertBusinessesIntoUniverseCategories);
        // The request carries the sales site id and the selected category ids; its success pops
        // this screen.
        serviceIntentData.addProperty(RequestTag.SalesSiteId, businessDetails.getBusinessSalesSiteID());
        serviceIntentData.addProperty(RequestTag.UniverseCategoryID, getSelectedCategoryIds());
        startService(true, serviceIntentData);

    }

    protected void insertBusinessWithOutSalesSiteID(BusinessDetails businessDetails) {

        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(Method.InsertBusinessFromConsumer);
        serviceIntentData.addProperty(RequestTag.BusinessDetails, businessDetails);
        startService(false, serviceIntentData);
        showProgressDialog(Method.InsertBusinessFromConsumer);

    }

    private boolean isFromCreateCategory() {
        // Defaults to false when there are no arguments or the key is absent, which selects the
        // direct add-to-universe mode.
        return getArguments() != null ? getArguments().getBoolean(AddToMyUniverseArgument.FromCreateCategory.toString(), false) : false;
    }

    private String getSelectedCategoryIds() {
        String universeCategoryIds = "";
        if (addBusinessAdapter != null) {
            // The adapter owns the selection state, and the string it returns is passed unchanged
            // to both MyUniverse and the insert requests.
            universeCategoryIds = addBusinessAdapter.getSelectedCategoryIds();
        }
        return universeCategoryIds;
    }

    /**
     * API call-GetUniverseCategoriesByConsumerProfileID
     */
    private void getAllUniverseCategoryList() {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(Method.GetUniverseCategoriesByConsumerProfileID);
        startService(true, serviceIntentData);
        showProgressDialog(Method.GetUniverseCategoriesByConsumerProfileID);
    }

    private void gotAllUniverseCategoryList(ArrayList<UniverseCategories> categoriesList) {
        // Needs getActivity() as the adapter context; categoryListView was bound in onCreateView
        // before this request was sent.
        addBusinessAdapter = new AddBusinessAdapter(getActivity(), categoriesList);
        categoryListView.setAdapter(addBusinessAdapter);
    }

    /**
     * API call InsertNewUniverseCategoryByConsumerProfileID
     */
    private void insertNewUniverseCategory(String categoryName) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(Method.InsertNewUniverseCategoryByConsumerProfileID);
        serviceIntentData.setMethod(Method.InsertNewUniverseCategoryByConsumerProfileID);
        // Only the category name is sent; onSuccessDataReceived then routes the success to
        // insertCategorySuccess.
        serviceIntentData.addProperty(RequestTag.CategoryName, categoryName);
        startService(true, serviceIntentData);
    }

    @SuppressWarnings("unused")
    public interface BusinessAddedSuccessListener {
        void flipAddBusinessView();
    }

    /**
     * The toString of each constant is the bundle key: BusinessDetails for the parcelable business
     * and FromCreateCategory for the boolean mode flag.
     */
    public enum AddToMyUniverseArgument {
        BusinessDetails, FromCreateCategory
    }


    // To reload category list
    private void insertCategorySuccess() {
        getAllUniverseCategoryList();
    }
}
