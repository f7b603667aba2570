/*
 * Shows a folding list of share options (SMS, Email, Your_Contacts) for the BusinessDetails passed
 * in the fragment arguments. onCreateView builds the list and its controller, and
 * onActivityCreated then opens the fold and reads the business. A tapped option runs immediately
 * for an Everyware business. For any other business, bgAddToNetwork first registers the business
 * on a background thread, tells the listener about the new sales site ID, and only then runs the
 * option. A second mode swaps in SearchListAdapter over a fixed name list, filtered by the search
 * field, with per-row swipe handling.
 */
package com.lannolor.beveryware.business;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.listeners.FoldAnimationListener;
import com.lannolor.beveryware.listeners.SayInstruction;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.FoldLayoutController;
import com.lannolor.beveryware.widget.FoldingLayout;
import com.lannolor.beveryware.widget.TypefaceTextView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import java.util.ArrayList;

public class ShareAppointmentFragment extends CustomFragment implements FoldAnimationListener , SayInstruction {

	public static enum Arguments{
		BusinessDetails;
	}

	/**
	 * Built in onCreateView and read by the click listener and the fold animation calls, so it
	 * must exist before onActivityCreated runs.
	 */
	ArrayList<BEDialog.DialogID> Items;
	private FoldLayoutController foldLayoutController;
	private SearchListAdapter adapter;
	private ListView listView;
    private LinearLayout search_edt_layout;

    /**
     * The full, unfiltered name list; each search keystroke filters from this list, not from the
     * adapter's current contents.
     */
    private ArrayList<String> data = new ArrayList<String>();
	private String[] products = { "Dell Inspiron" , "HTC One X", "HTC Wildfire S", "HTC Sense", "HTC Sensation XE", "iPhone 4S", "Samsung Galaxy Note 800", "Samsung Galaxy S3", "MacBook Air" ,"Mac Mini", "MacBook Pro" }; 
	private ViewGroup bottomLayout;

	public void setBusinessDetailsFragmentListener(  BusinessDetailsFragment businessDetailsFragmentListener) {
		this.businessDetailsFragmentListener = businessDetailsFragmentListener;
	}

	/**
	 * Optional; bgAddToNetwork checks it for null before notifying.
	 */
	BusinessDetailsFragment businessDetailsFragmentListener;

	BusinessDetails businessDetails;

	public void setBottomLayout(ViewGroup bottomLayout) {
		this.bottomLayout = bottomLayout;
	}

	private void processIntentData() {
		// Read in onActivityCreated, after the click listener was attached, so a tap can only use
		// businessDetails once this has run.
		businessDetails = (BusinessDetails) getArguments().getParcelable(Arguments.BusinessDetails.name());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_appointment_fragment, container,false);
        search_edt_layout = (LinearLayout) view.findViewById(R.id.search_edt_layout);
		listView = (ListView) view.findViewById(R.id.share_listView);
		FoldingLayout foldingLayout = (FoldingLayout) view.findViewById(R.id.share_folding_layout);
		assignFoldLayoutController(foldingLayout, listView);
		Items = addItems();
		listView.setAdapter(new BEDialog.DialogAdapter(getActivity(), Items));
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
                // Stops the ancestor two levels up from intercepting the gesture, so the list
                // keeps its scroll; returning false still lets the list handle the touch.
                view.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Everyware businesses share right away. Others must first be added to the
				// consumer network, and the share then runs from bgAddToNetwork's doAfter.
				if (businessDetails.isEverywareBusiness()) {
					doReaction(Items.get(pos));
				} else {
					bgAddToNetwork(Items.get(pos));
				}
			}
		});

        data = getDefault();

        EditText inputSearch = (EditText) view.findViewById(R.id.search_src_text);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // adapter stays null until showSearchList creates it, so typing before then
                // changes nothing.
                if(adapter != null){
                    // A non-empty query filters and an empty one restores the full list. For
                    // example, "HTC" leaves the four HTC names, but "htc" leaves none, because
                    // contains is case-sensitive.
                    if(cs.length() > 0){
                        adapter.setData(getFilter(cs));
                    }else{
                        adapter.setData(data);
                    }
                    adapter.notifyDataSetChanged();

                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showFoldAnimation();
		processIntentData();
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

	}


    private ArrayList<String> getDefault(){

        ArrayList<String> temp = new ArrayList<String>();

        for(int i = 0; i < products.length; i++){

            temp.add(products[i]);

        }

        return temp;    }

    /**
     * Keeps, in order, every entry of data that contains cs as a substring; an empty result gives
     * an empty list.
     */
    private ArrayList<String> getFilter(CharSequence cs){

        ArrayList<String> temp = new ArrayList<String>();

        for(int i = 0; i < data.size(); i++){

            if(data.get(i).contains(cs)){

                temp.add(data.get(i));

            }

        }

        return temp;

    }

    public class SearchListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> data;

        public SearchListAdapter(Context context, ArrayList<String> data) {
            this.context = context;
            this.data = data;
        }

        public void setData(ArrayList<String> data){

            this.data = data;

        }

        public ArrayList<String> getData(){

            return this.data;

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
               final ViewHolder holder;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.share_friend_adapter, null);

                holder.itemName = (TextView) view.findViewById(R.id.appt_friend_name);
                holder.rootLayout = (RelativeLayout) view.findViewById(R.id.rootListLayout);
                holder.swipe_share_txt = (TypefaceTextView) view.findViewById(R.id.share_swipe_menu_txt);

                view.setTag(holder);


            } else {
                holder = (ViewHolder) view.getTag();
            }


            // Rows are recycled through the ViewHolder in the view tag, so every bound field must
            // be reset here on each call.
            holder.itemName.setText(data.get(position));


            // Odd positions get grey and even positions white; the colour is set both ways because
            // recycled rows carry the previous row's colour.
            if(position % 2 > 0){
                holder.rootLayout.setBackgroundColor(Color.parseColor("#dfdfdf"));

            }else{
                holder.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            }

            // The touch listener is reattached on each bind, so the holder it closes over always
            // belongs to the row being shown.
            setListContentListeners(holder,position);

            return view;
        }

        private void setListContentListeners(final ViewHolder holder, int position) {

            holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return swipeListener(v ,event ,holder);
                }
            });

        }

        /**
         * Shared by all rows of the adapter and kept between ACTION_DOWN and ACTION_UP of one
         * gesture.
         */
        private float x1 , x2;

        // A horizontal swipe of more than 20px toggles the share text; other touches go to the parent handling
        private boolean swipeListener(View v ,MotionEvent event ,ViewHolder holder){
            boolean intercepted = true;
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    x2 = event.getX();
                    // With x1 = 100: lifting at x2 = 150 gives 100 < 130 and hides the share text,
                    // lifting at x2 = 60 gives 100 > 80 and shows it, and lifting at x2 = 110 is
                    // neither, so it falls through.
                    if(x1 < (x2-20)){
                        holder.swipe_share_txt.setVisibility(View.GONE);
                        return intercepted;
                    }else if(x1 > (x2+20)){
                        holder.swipe_share_txt.setVisibility(View.VISIBLE);
                        return intercepted;
                    }
                    break;
                default:
                    break;
            }
            v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        private class ViewHolder {
            TextView itemName;
            RelativeLayout rootLayout;
            TypefaceTextView swipe_share_txt;

        }
    }

	@Override
	public void foldAnimationStarted() {

	}

	@Override
	public void foldAnimationEnd() {

	}

	@Override
	public void onCloseTab() {
        // Closing the tab hides the search field and folds the list shut if it is open.
        search_edt_layout.setVisibility(View.GONE);
		hideFoldAnimation();
	}

	private void doReaction(final BEDialog.DialogID id) {
		// Email and SMS choose appointment text when businessDetails is an AppointmentDetailsData
		// and general business text otherwise. Your_Contacts hands the business on to
		// ContactFragment.
		switch (id) {
			case Email:
				if (businessDetails instanceof AppointmentDetailsData) {
					sendEmail(getAppointmentText((AppointmentDetailsData) businessDetails));
				} else {
					sendEmail(getBusinessText(businessDetails));
				}
				
				break;
			case SMS:
				if (businessDetails instanceof AppointmentDetailsData) {
					sendSMS(getAppointmentText((AppointmentDetailsData) businessDetails));
				} else {
					sendSMS(getBusinessText(businessDetails));
				}
				break;
			case Your_Contacts:
				startContactFragment();
				break;
			default:
				break;
		}
	}
	
	private void startContactFragment() {
		Fragment fragment = new ContactFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ContactFragment.Argument.BusinessDetails.name(), businessDetails);
		fragment.setArguments(bundle);
		startFragment("Contact", fragment);
	}

	/**
	 * The order added here is the row order shown, and the list's size of three is the count
	 * passed to the fold animations.
	 */
	private ArrayList<BEDialog.DialogID> addItems() {
		ArrayList<BEDialog.DialogID> data = new ArrayList<BEDialog.DialogID>();

		data.add(BEDialog.DialogID.SMS);
		data.add(BEDialog.DialogID.Email);
		data.add(BEDialog.DialogID.Your_Contacts);

		return data;
	}

    private void showSearchList(){

        search_edt_layout.setVisibility(View.VISIBLE);

        adapter = new SearchListAdapter(getActivity(), data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(null);

        adapter.notifyDataSetChanged();

    }
	
	private void assignFoldLayoutController(final FoldingLayout foldingLayout,
			final ViewGroup innerLayout) {

		foldLayoutController = new FoldLayoutController(getActivity(),
				foldingLayout, innerLayout, null);

		// Set once here, before any show or hide call uses the controller.
		foldLayoutController.setNumberOfFolds(11);

	}

	/**
	 * Toggles the fold: it closes if already showing and opens otherwise. Nothing happens when
	 * Items is empty.
	 */
	private void showFoldAnimation() {
		if (Items.size() > 0) {
			if (foldLayoutController.isFoldLayoutShowing()) {
				foldLayoutController.hideFoldAnimation(Items.size(),
						this);
			} else {
				foldLayoutController.showFoldAnimation(Items.size(),
						this);
			}
		}
	}

	private void hideFoldAnimation() {
		if (foldLayoutController.isFoldLayoutShowing()) {
			foldLayoutController.hideFoldAnimation(Items.size(), ShareAppointmentFragment.this);
		}
	}
	
	/**
	 * Blocking network calls, run only from doItBg. A sales site ID of 0 from the Google ID lookup
	 * leads to inserting the business and taking the new ID from the response. A non-zero ID is
	 * instead added to the consumer network as a string. The returned ID is 0 when no ID was
	 * obtained.
	 */
	private int addToNetwork() {
		WebServiceResponse response = WebServiceGateway.getInstance().getBusinessDetailsByGoogleID(getActivity(), businessDetails.getBusinessGoogleID());
		int newSalesSiteID = ((EverywareBusinessDetails) response.getData()).getBusinessSalesSiteID();
		if (newSalesSiteID == 0) {
			response = WebServiceGateway.getInstance()
					.insertBusinessFromConsumerWithSalesSiteID(getActivity(), businessDetails);
			newSalesSiteID = response.getIntVal();
		} else {
			WebServiceGateway.getInstance().insertBusinessIntoConsumerNetwork(getActivity(), newSalesSiteID + "");
		}
		return newSalesSiteID;
	}
	
	private void bgAddToNetwork(final BEDialog.DialogID id) {
		new BackgroundService() {
			
			@Override
			public void doBefore() {
				showProgressDialog(null);
			}
			
			@Override
			public Object doItBg(Object... params) {
				return addToNetwork();
			}
			
			// Runs after the background work: it hides the progress dialog started in doBefore and
			// unboxes the Integer returned by addToNetwork.
			@Override
			public void doAfter(Object object) {
				hideProgressDialog();
				int newSalesSiteID = (Integer) object;
				// A result of 0 ends here without notifying anyone or sending anything. Otherwise
				// the listener learns the ID and refreshes its menu before the tapped option runs.
				if (newSalesSiteID !=0) {
					if(businessDetailsFragmentListener!=null){
						businessDetailsFragmentListener.businessAdded(newSalesSiteID);
						businessDetailsFragmentListener.updateActionMenuList();	
					}
					doReaction(id);
				}				
			}
		}.execute();
	}
}
