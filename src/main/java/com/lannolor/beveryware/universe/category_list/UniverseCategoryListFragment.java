/*
 * Shows the businesses saved in one universe category, passed in as a parcelable argument, as a
 * list and a map inside a view flipper. Once the activity exists it reads that argument, attaches
 * the map child fragment, fills the header and requests the category's businesses through
 * startService. onSuccessDataReceived then hands the returned list to both the adapter and the map
 * and keeps it as shared state. The sort callbacks reorder that list in place and push it back to
 * the adapter. A remove request from the adapter lowers the shown count on success. Views are
 * looked up in onCreateView, which the lifecycle runs before onActivityCreated, so the header and
 * adapter fields exist by the time data is assigned.
 */
package com.lannolor.beveryware.universe.category_list;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.contact.ContactDetails;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.listeners.BusinessMapListListener;
import com.lannolor.beveryware.new_business_near_by.BusinessSearch;
import com.lannolor.beveryware.universe.CustomDialogFragment;
import com.lannolor.beveryware.universe.DownloadService;
import com.lannolor.beveryware.universe.MyUniverse;
import com.lannolor.beveryware.widget.AnimationFactory;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.universe_pojo.UniverseCategories;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the map's data source, the overlay dialog's click handler, the sort dialog's handler and
 * the adapter's remove handler, so all four kinds of callbacks land on this one instance.
 */
public class UniverseCategoryListFragment extends ChildFragment implements BusinessMapListListener, CustomDialogFragment.OnCustomDialogClicked, BEDialog.OnSortClickListener
        , UniverseCategoryAdapter.OnBusinessRemoveClickListener {

    private ListView categoryListView;
    private TextView businessNameTxt;
    private LinearLayout addIconLayout;
    private TextView businessCount;
    private TextView sortText, shareText, mapText;
    private UniverseCategoryAdapter categoryAdapter;
    private UniverseCategories universeCategories;
    private TextView dealsCount;
    private MapUniverseBusinessListFragment mapBusinessListFragment;
    private GestureDetector menuGesture;
    private ViewFlipper viewFlipper;
    /**
     * Null until the first successful fetch, which is why every sort handler returns early on
     * null; sorting mutates it in place, so getBusinessArrayList sees the current order.
     */
    private ArrayList<EverywareBusinessDetails> universeBusinessDetails;
    /**
     * Seeded from the category's stored count in assignValues and lowered by one on each
     * successful removal, so a category stored with 5 businesses shows 4 after one removal.
     */
    private int businessCountValue = 0;
    private LinearLayout categoryHeaderLayout;
    /**
     * Created once with the fragment and reused every time the header is tapped.
     */
    private CustomDialogFragment dialogFragment = new CustomDialogFragment();

    public UniverseCategoryListFragment() {
    }

    /**
     * The category goes under the class's simple name, the same key that getIntentValue and
     * getUniverseCategoryName read back.
     */
    public static Fragment createFragment(UniverseCategories universeCategory) {
        Fragment fragment = new UniverseCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(UniverseCategories.class.getSimpleName(), universeCategory);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    protected boolean isNeedActionMenu() {
        return false;
    }

    @Override
    protected String setActionHeader() {
        return getUniverseCategoryName();
    }

    @Override
    protected String setActionHeaderColor() {
        return "#f8be06";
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
    public void newArgumentReceived(boolean canFinish, Bundle bundle) {
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDs) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

        // Only the fetch and the remove results are handled; any other method falls through the
        // switch with no effect.
        switch (method) {
            case GetBusinessesInUniverseCategory:
                // The fetched list is stored for sorting and for the map, and the count text is
                // replaced by its size, overriding the stored count set in assignValues.
                universeBusinessDetails = response.getListData();
                categoryAdapter.updateCategoryBusinessList(response.getListData());
                mapBusinessListFragment.updateMap(response.getListData());
                businessCount.setText("" + universeBusinessDetails.size());
                break;

            case RemoveBusinessFromUniverseCategory:
                // Only redraws the adapter; the count shown comes from the prefix decrement of
                // businessCountValue, so the already lowered value is displayed.
                categoryAdapter.notifyDataSetChanged();
                businessCount.setText("" + --businessCountValue);
                break;

        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_universe_category, container, false);
        initView(view);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view also stops DownloadService, so the download work does not outlive this
        // screen's view.
        Intent intent = new Intent(getActivity(), DownloadService.class);
        getActivity().stopService(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a category argument nothing is set up: no map, no header values and no request.
        if (getIntentValue()) {
            // The map is attached before the request is sent, because the success path calls
            // updateMap on mapBusinessListFragment.
            addGoogleMap();
            assignValues();
            getUniverseCategoryBusinessList(universeCategories.getUniverseCategoryID());
        }
    }

    /**
     * Stores the category read from the arguments in the field and reports whether one was found;
     * a null bundle leaves the field as it was.
     */
    private boolean getIntentValue() {

        if (getArguments() != null) {
            universeCategories = getArguments().getParcelable(UniverseCategories.class.getSimpleName());
        }
        return universeCategories != null;
    }

    /**
     * Fills the header with the category name and its stored count, hides the deals row, shows the
     * add icon and makes the header open the add overlay.
     */
    private void assignValues() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            UniverseCategories model = universeCategories;
            businessNameTxt.setText(model.getCategoryName());
            businessCountValue = model.getBusinessCount();
            businessCount.setText("" + businessCountValue);

            dealsLayout.setVisibility(View.GONE);
            addIconLayout.setVisibility(View.VISIBLE);
            categoryHeaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUniverseStartAddingOverlay();
                }
            });
        }
    }

    private void addGoogleMap() {
        // Skips the transaction when the activity is gone or finishing, since a child fragment
        // cannot be committed onto a dead host.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            mapBusinessListFragment = new MapUniverseBusinessListFragment();
            mapBusinessListFragment.setBusinessMapListListener(UniverseCategoryListFragment.this);
            transaction.replace(R.id.card_two, mapBusinessListFragment);
            // commitAllowingStateLoss lets the replace go through even after state was saved, and
            // executePendingTransactions runs it at once so the map fragment is attached before
            // any data arrives.
            transaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Shows a progress dialog keyed by the method, then sends the request; the answer comes back
     * through onSuccessDataReceived or onFailureDataReceived.
     */
    private void getUniverseCategoryBusinessList(int universeCategoryID) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(IntentServiceHelper.Method.GetBusinessesInUniverseCategory);
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetBusinessesInUniverseCategory);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.UniverseCategoryID, universeCategoryID);
        startService(true, serviceIntentData);
    }

    private String getUniverseCategoryName() {
        // Fallback title used when the fragment has no arguments.
        String name = "Universe Category";

        if (getArguments() != null) {
            UniverseCategories universeCategories = getArguments().getParcelable(UniverseCategories.class.getSimpleName());
            name = universeCategories.getCategoryName();
        }
        return name;
    }

    private LinearLayout dealsLayout;

    /**
     * Finds every view this fragment uses and wires the three action texts; must run before
     * assignValues and the data callbacks, which write to these fields.
     */
    private void initView(View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        categoryHeaderLayout = (LinearLayout) view.findViewById(R.id.category_main_layout);
        addIconLayout = (LinearLayout) view.findViewById(R.id.universe_add_icon_layout);
        dealsLayout = (LinearLayout) view.findViewById(R.id.universe_deal_layout);
        dealsCount = (TextView) view.findViewById(R.id.universe_category_deals_count_txt);
        businessNameTxt = (TextView) view.findViewById(R.id.universe_category_name_textView);
        businessCount = (TextView) view.findViewById(R.id.universe_category_count);

        sortText = (TextView) view.findViewById(R.id.my_universe_category_sort_txt);
        shareText = (TextView) view.findViewById(R.id.my_universe_category_share_txt);
        mapText = (TextView) view.findViewById(R.id.my_universe_category_map_txt);
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortLayoutClicked();
            }
        });
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareLayoutClicked();
            }
        });
        mapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMapLayoutClicked();
            }
        });

        categoryListView = (ListView) view.findViewById(R.id.my_universe_category_list);
        // This fragment is handed to the adapter in both of its listener arguments.
        categoryAdapter = new UniverseCategoryAdapter(getActivity(), UniverseCategoryListFragment.this,this);
        categoryListView.setAdapter(categoryAdapter);
        setTouchListener();
    }

    // Highlights the action texts while they are being pressed
    private void setTouchListener() {
        sortText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Touch event ",""+event.getAction());
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    sortText.setTextColor(getResources().getColor(R.color.black));
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sortText.setTextColor(getResources().getColor(R.color.white));
                }
                return false;
            }
        });
        shareText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Touch event ",""+event.getAction());
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    shareText.setTextColor(getResources().getColor(R.color.black));
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    shareText.setTextColor(getResources().getColor(R.color.white));
                }
                return false;
            }
        });
        mapText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Touch event ",""+event.getAction());
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mapText.setTextColor(getResources().getColor(R.color.black));
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mapText.setTextColor(getResources().getColor(R.color.white));
                }
                return false;
            }
        });
    }

    /**
     * The chosen sort comes back through one of the onSortBy callbacks below.
     */
    private void onSortLayoutClicked() {
        BEDialog.showSortLayout(getActivity(), this, false, false, false, false);
    }

    private void onShareLayoutClicked() {
        Fragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        // The category is stored under the UniverseCategory share type's name as the key.
        bundle.putParcelable(ContactDetails.ShareType.UniverseCategory.name(), universeCategories);
        fragment.setArguments(bundle);
        startFragment("Contact", fragment);
    }

    private void onMapLayoutClicked() {
        // The label is read after the flip, so it reflects the new child: child 0 shows "MAP", any
        // other child shows "LIST".
        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
        if(viewFlipper.getDisplayedChild() == 0) {
            mapText.setText("MAP");
        } else {
            mapText.setText("LIST");
        }
    }

    @Override
    public void onSortByDistanceClicked() {
        if (universeBusinessDetails == null) return;
        // Distance is worked out through MapDistanceUtils from each business's latitude and
        // longitude, so it is computed afresh for both sides of every comparison.
        Collections.sort(universeBusinessDetails, new Comparator<EverywareBusinessDetails>() {
            @Override
            public int compare(EverywareBusinessDetails lhs, EverywareBusinessDetails rhs) {
                return Utils.compareDouble(MapDistanceUtils.distance(getActivity(), lhs.getBusinessLocationLatitude(), lhs.getBusinessLocationLongitude()),
                        MapDistanceUtils.distance(getActivity(), rhs.getBusinessLocationLatitude(), rhs.getBusinessLocationLongitude()));
            }
        });
        // The adapter is given the reordered list again so it redraws in the new order.
        categoryAdapter.updateCategoryBusinessList(universeBusinessDetails);
    }

    @Override
    public void onSortByAlphabet() {
        if (universeBusinessDetails == null) return;
        Collections.sort(universeBusinessDetails, new Comparator<EverywareBusinessDetails>() {
            @Override
            public int compare(EverywareBusinessDetails lhs, EverywareBusinessDetails rhs) {
                // Names are compared ignoring case, so "cafe" and "Cafe" rank as equal.
                return lhs.getBusinessName().compareToIgnoreCase(rhs.getBusinessName());
            }
        });
        categoryAdapter.updateCategoryBusinessList(universeBusinessDetails);
    }

    @Override
    public void onSortByDateAddedClicked() {
        if (universeBusinessDetails == null) return;
        Collections.sort(universeBusinessDetails, new Comparator<EverywareBusinessDetails>() {
            @Override
            public int compare(EverywareBusinessDetails lhs, EverywareBusinessDetails rhs) {
                // The order between two dates is whatever Utils.compareDate defines.
                return Utils.compareDate(lhs.getDateAdded(), rhs.getDateAdded());
            }
        });
        categoryAdapter.updateCategoryBusinessList(universeBusinessDetails);
    }

    @Override
    public void onSortByCheckInsClicked() {
        if (universeBusinessDetails == null) return;
        Collections.sort(universeBusinessDetails, new Comparator<EverywareBusinessDetails>() {
            @Override
            public int compare(EverywareBusinessDetails lhs, EverywareBusinessDetails rhs) {
                // The order between two check-in counts is whatever Utils.compareInteger defines.
                return Utils.compareInteger(lhs.getCheckInCount(), rhs.getCheckInCount());
            }
        });
        categoryAdapter.updateCategoryBusinessList(universeBusinessDetails);
    }

    private void showUniverseStartAddingOverlay() {
        // Style 0 is DialogFragment.STYLE_NORMAL with the custom theme; the listener is set before
        // show so the overlay's buttons report back to this fragment.
        dialogFragment.setStyle(0, R.style.MyCustomConsumerResponseTheme);
        dialogFragment.setCustomDialogClickedListener(this);
        // The dialog is only shown while the activity is alive, since showing it on a finishing
        // activity would fail.
        if (getActivity() != null && !getActivity().isFinishing())
            dialogFragment.show(getChildFragmentManager(), "Universe Overlay Search");
    }

    @Override
    public void yourUniverseClicked(Dialog dialog) {
        // Both the reused dialog fragment and the dialog passed in are dismissed before and after
        // opening the next screen.
        dialogFragment.dismiss();
        MyUniverse myUniverse = new MyUniverse();
        Bundle bundle = new Bundle();
        // Opens MyUniverse with the flag that asks it to show the add-business overlay, plus the
        // category the businesses should go into.
        bundle.putBoolean(MyUniverse.MyUniverseArgument.AddBusinessToUniverseOverlay.name(), true);
        bundle.putParcelable(UniverseCategories.class.getSimpleName(), universeCategories);
        myUniverse.setArguments(bundle);
        startFragment("My Universe", myUniverse);
        dialog.dismiss();
    }

    @Override
    public void searchBusinessClicked(String title, Bundle bundle, Dialog dialog) {
        dialogFragment.dismiss();
        BusinessSearch businessSearch = new BusinessSearch();
        // The caller's bundle is reused as the search fragment's arguments, with the category
        // added to it.
        bundle.putParcelable(UniverseCategories.class.getSimpleName(), universeCategories);
        businessSearch.setArguments(bundle);
        startFragment(title, businessSearch);
        dialog.dismiss();
    }

    @Override
    public void cancelClicked(Dialog dialog) {
        dialogFragment.dismiss();
        dialog.dismiss();
    }

    @Override
    public void onBusinessRemoveClicked(String id) {
        // Asks the service to remove one business, sent as SalesSiteId, from this category; the
        // category ID is sent as a string here, while the fetch request sends it as an int.
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        showProgressDialog(IntentServiceHelper.Method.RemoveBusinessFromUniverseCategory);
        serviceIntentData.setMethod(IntentServiceHelper.Method.RemoveBusinessFromUniverseCategory);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, id);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.UniverseCategoryID, "" + universeCategories.getUniverseCategoryID());
        startService(true, serviceIntentData);
    }

    /**
     * Gives any text view a press highlight like setTouchListener, but yellow on press and white
     * on release or cancel.
     */
    private void setTextViewTouchListener(final TextView textView) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Touch event ",""+event.getAction());
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    textView.setTextColor(getResources().getColor(R.color.yellow));
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                return false;
            }
        });
    }

    @Override
    public ArrayList getBusinessArrayList() {
        return universeBusinessDetails;
    }
}
