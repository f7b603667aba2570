/*
 * Lists the contacts linked to a business whose sales-site id comes from the fragment arguments.
 * When the id is non-zero it requests the list from the service, and the reply swaps in either the
 * list or an empty-state layout and updates a count line. The invite button opens the contact
 * screen for the business. A touch listener stops an enclosing scrolling parent from taking the
 * list's gestures when this fragment is nested in another.
 */
package com.lannolor.beveryware.business;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class AppointmentFriendListFragment extends CustomFragment
{
    private ListView friendListView;
    private TextView friendCountTxt;
    private TextView inviteBtn;
    private LinearLayout emptyFriendListLayout;

    private int salesSiteId;
    /**
     * Starts empty so the count line reads 0 before any reply; gotFriendList replaces it whole,
     * and the adapter reads this field directly.
     */
    private ArrayList<ConsumerProfile> profileArrayList = new ArrayList<>();
    private BusinessDetails businessDetails;

    public enum FriendsArgument
    {
        SalesSiteId, BusinessDetails
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the root's layout parameters from XML are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.appointment_details_friends_list, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // init must come first, because fillUpData attaches listeners to the views it finds.
        init(getView());
        fillUpData();

        // getIntentData also sets businessDetails; the invite listener is attached earlier but
        // reads that field only when clicked, by which time it is filled.
        if (getIntentData())
        {
            getFriendList(salesSiteId);
        }
        else
        {
            // With no usable id, no request is sent and the screen shows the empty state with "0
            // Friends Go Here".
            emptyFriendListLayout.setVisibility(View.VISIBLE);
            friendListView.setVisibility(View.GONE);
            friendCountTxt.setText(profileArrayList.size() + " Friends Go Here");
        }
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response)
    {
        // Only the contacts reply is handled; a failure changes nothing, so the views keep their
        // state from the XML layout.
        switch (method)
        {
        case GetContactsFromBusiness:
            ArrayList<ConsumerProfile> temp = response.getListData();
            gotFriendList(temp);
            break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response)
    {

    }

    private void init(View view)
    {
        friendListView = (ListView) view.findViewById(R.id.friend_list);
        friendCountTxt = (TextView) view.findViewById(R.id.friend_list_count_txt);
        inviteBtn = (TextView) view.findViewById(R.id.appt_friend_list_invite);
        emptyFriendListLayout = (LinearLayout) view.findViewById(R.id.empty_friend_list_layout);
    }

    private void fillUpData()
    {
        inviteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new ContactFragment();
                Bundle bundle=new Bundle();
                bundle.putParcelable(ContactFragment.Argument.BusinessDetails.name(), businessDetails);
                fragment.setArguments(bundle);
                startFragment("Contact",fragment);
            }
        });

        friendListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (getParentFragment() != null)
                {
                    // Asks the grandparent view, and through it the ancestors above, not to
                    // intercept this gesture, so a scrolling container cannot take the list's
                    // scrolling; returning false still lets the ListView handle the event itself.
                    v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    private boolean getIntentData()
    {
        // getInt gives 0 when the key is missing, which the check below treats as no business.
        salesSiteId = getArguments().getInt(FriendsArgument.SalesSiteId.toString());
        businessDetails=getArguments().getParcelable(FriendsArgument.BusinessDetails.toString());

        if (salesSiteId != 0)
            return true;

        return false;
    }

    public void getFriendList(int salesSiteId)
    {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetContactsFromBusiness);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
        startService(false, serviceIntentData);
    }

    private void gotFriendList(ArrayList<ConsumerProfile> profileArrayList)
    {
        // The parameter shadows the field, so this. is needed to replace the stored list.
        this.profileArrayList = profileArrayList;
        setFriendListUIData();
    }

    private void setFriendListUIData()
    {
        // For example, three profiles show the list and "3 Friends Go Here", while none show the
        // empty layout and "0 Friends Go Here".
        if (profileArrayList.size() != 0)
        {
            emptyFriendListLayout.setVisibility(View.GONE);
            friendListView.setVisibility(View.VISIBLE);
            // A new adapter is set for every reply; it has no copy of its own and reads
            // profileArrayList by position.
            FriendListAdapter friendListAdapter = new FriendListAdapter(getActivity());
            friendListView.setAdapter(friendListAdapter);
        }
        else
        {
            emptyFriendListLayout.setVisibility(View.VISIBLE);
            friendListView.setVisibility(View.GONE);
        }
        friendCountTxt.setText(profileArrayList.size() + " Friends Go Here");
    }

    private class FriendListAdapter extends BaseAdapter
    {
        private Context context;

        public FriendListAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return profileArrayList.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Rows are built in getView straight from profileArrayList by position, not through
            // getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            ViewHolder viewHolder;
            // Inflates a row and attaches a holder only when there is no recycled view; otherwise
            // it reuses the holder stored in the tag, so findViewById runs once per row view.
            if (view==null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.share_friend_adapter, null);
                viewHolder=init(view);
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder=(ViewHolder)view.getTag();
            }

            fillUpFriendArray(viewHolder,profileArrayList.get(i));
            return view;
        }

        private ViewHolder init(View view)
        {
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.friendProfileImage = (ImageView) view.findViewById(R.id.appt_friend_profile_image);
            viewHolder.friendName = (TextView) view.findViewById(R.id.appt_friend_name);
            return viewHolder;
        }

        private void fillUpFriendArray(ViewHolder viewHolder, ConsumerProfile consumerProfile)
        {
            // R.drawable.male is the placeholder shown while the avatar loads.
            UrlImageViewHelper.setUrlDrawable(viewHolder.friendProfileImage, consumerProfile.getAvatarImage(), R.drawable.male);
            viewHolder.friendName.setText(consumerProfile.getName());
        }

        private class ViewHolder
        {
            ImageView friendProfileImage;
            TextView friendName;
        }
    }
}
