/*
 * Shows the device's contacts in a lettered, sectioned list with a tappable letter strip beside
 * it. onCreateView starts a background load that uses ArrangeContact to read phone contacts and
 * service profiles, marks the phone contacts whose numbers match a service profile, and groups
 * them by first letter. doAfter then gives the groups to CustomAdapter and builds the strip.
 * Touches and drags on the strip turn a y coordinate into a letter and then into a list position.
 * Tapping an unmatched contact sends an SMS about the business or appointment from the fragment's
 * arguments, while tapping a matched one opens its detail screen.
 */
package com.lannolor.beveryware.contact;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.beveryware.widget.SectionedBaseAdapter;
import com.lannolor.beveryware.widget.TypefaceTextView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class AllContact extends ArrangeContact {


    private ListView listView;
    /**
     * The fragment's own reference to the grouped sections, replaced in doAfter.
     * getSectionHeaderPositionInList reads it, so it must be the same list the adapter shows. It
     * starts empty so the adapter can be built before the load finishes.
     */
    private ArrayList<ContactList> contactLists = new ArrayList<ContactList>();
    private CustomAdapter customAdapter;
    private CustomProgressDialog customProgressDialog;
    private BusinessDetails businessDetails;

    private LinearLayout sideIndexLayout;
    private int sideIndexHeight;
    /**
     * Last touch coordinates on the letter strip, in strip pixels. The touch listener sets them
     * and SideIndexGestureListener shifts them during drags. Because they are static, every
     * instance of this fragment shares them.
     */
    private static float sideIndexX = 0;
    private static float sideIndexY = 0;
    private GestureDetector mGestureDetector;
    /**
     * Set to the length of allAlphaList (27) in updateList. displayListItem divides the strip
     * height by it even when fewer letters are drawn.
     */
    private int indexListSize;
    private ArrayList<ConsumerProfile> phoneContactList;


    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }
    };
    /**
     * Letters offered by the strip, with "#" last to match the group that makeContactList places
     * last.
     */
    private final String[] allAlphaList = new String[]{"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_alphabet, null);
        listView = (ListView) view.findViewById(R.id.contact_list);
        sideIndexLayout = (LinearLayout) view.findViewById(R.id.sideIndex);
        customProgressDialog = new CustomProgressDialog(getActivity());
        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
        // customAdapter is only assigned below, so this relies on doAfter running after
        // onCreateView has returned.
        getContactDetails();
        // The adapter starts with the empty list and is refilled through updateContactDetails once
        // the load completes.
        customAdapter = new CustomAdapter(contactLists);
        listView.setAdapter(customAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the argument is missing, businessDetails stays null and the tap handler passes null
        // to getBusinessText.
        processIntentData();
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

    }

    private void processIntentData() {
        if (getArguments() != null && getArguments().containsKey(ContactFragment.Argument.BusinessDetails.name())) {
            businessDetails = getArguments().getParcelable(ContactFragment.Argument.BusinessDetails.name());
        }
    }

    private void getContactDetails() {
        getBEveryWareContactDetails();
    }

    private void getBEveryWareContactDetails() {
        new BackgroundService() {
            @Override
            public void doBefore() {
                customProgressDialog.showDialog();
            }

            @Override
            public Object doItBg(Object... params) {
                // Both lookups run on the pool executor. The first queries the contacts provider,
                // and the second sends every stored phone number to the web service.
                phoneContactList = getAllContactDetails();
                ArrayList<ConsumerProfile> everyWareContactList = getEveryWareContactDetails();
                // If either list is null, no groups are built and doAfter keeps the current ones.
                boolean hasData = everyWareContactList != null & phoneContactList != null;
                if (hasData) {
                    // Matches are marked before grouping, so each profile already carries its
                    // service ID when its row is bound.
                    updateContactListDetails(phoneContactList, everyWareContactList);
                    return makeContactList(phoneContactList);
                }
                return null;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void doAfter(Object result) {
                customProgressDialog.dismiss();
                // A null result leaves the old groups in place, but the list is still refreshed
                // and the strip rebuilt.
                if (result != null) {
                    // Both this field and the adapter get the new groups, so the strip lookup and
                    // the displayed rows agree.
                    contactLists = (ArrayList<ContactList>) result;
                    customAdapter.updateContactDetails(contactLists);
                }
                customAdapter.notifyDataSetChanged();
                // updateList creates TextViews from getActivity(), so it is skipped once the
                // fragment is detached.
                if (getActivity() != null) {
                    updateList();
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A phone contact is matched when its number, with dashes and spaces removed, is non-empty and
     * ends a service number. For example, "555-123 4567" becomes "5551234567", which matches
     * "+15551234567". Service numbers are only trimmed. If several service profiles match one
     * contact, the last one wins.
     */
    private void updateContactListDetails(ArrayList<ConsumerProfile> phoneContact, ArrayList<ConsumerProfile> everyWareContact) {
        for (ConsumerProfile consumerProfile : everyWareContact) {
            for (ConsumerProfile contactProfile : phoneContact) {
                // Stripping can leave an empty string, for a number made only of dashes and
                // spaces. Because endsWith("") is true for any string, the isEmpty check stops
                // such a contact from matching every service profile. Every pair is compared, so
                // the work grows with the product of the two list sizes.
                String contactNumber = contactProfile.getMobilePhone().replaceAll("-", "").replaceAll(" ", "").trim();
                if (!contactNumber.isEmpty() && consumerProfile.getMobilePhone().trim().endsWith(contactNumber)) {
                    contactProfile.setConsumerProfileID(consumerProfile.getConsumerProfileID());
                }
            }
        }
    }

    /**
     * Rebuilds the letter strip from scratch. The height comes from the laid-out view, so it reads
     * as 0 if this is called before layout.
     */
    public void updateList() {
        sideIndexLayout.removeAllViews();
        indexListSize = allAlphaList.length;
        if (indexListSize < 1) {
            return;
        }

        // Allows one letter per 20 pixels, halves the letter count until it fits, then steps
        // through allAlphaList by the integer ratio. Example: a height of 300 leaves room for 15,
        // so 27 halves to 13. delta is 27/13 = 2 by integer division, so i = 1, 3, ..., 27 draws
        // the 14 letters A, C, E, ..., Y, #. A height of 0 halves down to 0 and falls back to
        // delta 1, which draws all 27.
        int indexMaxSize = (int) Math.floor(sideIndexLayout.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        for (double i = 1; i <= indexListSize; i = i + delta) {
            String tmpLetter = allAlphaList[(int) i - 1];
            TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            tmpTV.setTextColor(Color.parseColor("#FF02ADED"));
            // Equal weights make the drawn letters share the strip evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndexLayout.addView(tmpTV);
        }

        sideIndexHeight = sideIndexLayout.getHeight();

        sideIndexLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event so that drags reach
                // SideIndexGestureListener.onScroll.
                mGestureDetector.onTouchEvent(event);

                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();

                // and can display the matching item in the contact list
                displayListItem();

                // Returning true keeps the following move events coming to this strip.
                return true;
            }
        });
    }

    /**
     * Maps the stored y coordinate to a letter and scrolls the list to it. The height is split
     * into indexListSize equal slots, one per entry of allAlphaList, whether or not every letter
     * is drawn. Example: a 540-pixel strip gives 20 pixels per slot, so y = 250 gives slot 12,
     * which is "M".
     */
    public void displayListItem() {
        sideIndexHeight = sideIndexLayout.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // get the item (we can do it since we know item index)
        int selectedItemPosition = getSectionHeaderPositionInList(itemPosition);

        // -1 means the letter has no group or the slot was out of range, and the list is left
        // where it is.
        if (selectedItemPosition != -1) {
            listView.setSelection(selectedItemPosition);
        }
    }

    /**
     * Returns the flat position reached when the matching group is found: one per header up to and
     * including it, plus the contacts of all earlier groups. Example: with groups A (3 contacts)
     * then C, asking for letter C gives count 1 at A, 4 after A's contacts, and 5 at C, so 5 is
     * returned.
     */
    private int getSectionHeaderPositionInList(int position) {
        // Rejects slots outside the letter range, which come from touches beyond the strip's
        // height.
        if (position < 0 || position >= allAlphaList.length) {
            return -1;
        }
        int count = 0;
        for (int i = 0; i < contactLists.size(); i++) {
            count++;
            if (allAlphaList[position].equalsIgnoreCase(contactLists.get(i).getAlphaChar())) {
                return count;
            }
            count += contactLists.get(i).getContactList().size();
        }
        return -1;
    }


    /**
     * onScroll's distances are the previous position minus the current one, so subtracting them
     * moves the stored coordinates to the finger. The list only moves while both coordinates stay
     * non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // we know the y coordinate of the finger on the screen, we need x to see if it's on side bar
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Each ContactList is one section: its letter is the header and its profiles are the rows. The
     * same groups also back the SectionIndexer.
     */
    private class CustomAdapter extends SectionedBaseAdapter implements SectionIndexer {
        private ArrayList<ContactList> contactLists;
        private String[] sections;
        /**
         * Maps each group's letter to its section index. Keys are unique because addContactItem
         * merges profiles that have the same letter.
         */
        private HashMap<String, Integer> alphaIndexer;

        CustomAdapter(ArrayList<ContactList> mMenuItems) {
            this.contactLists = mMenuItems;
            calculateIndex();
        }

        /**
         * Called from doAfter on the main thread, just before notifyDataSetChanged.
         */
        public void updateContactDetails(ArrayList<ContactList> mMenuItems) {
            this.contactLists = mMenuItems;
            calculateIndex();
        }

        /**
         * Rebuilds the index and the sorted section names from the current groups. String sorting
         * puts "#" before the letters, while in contactLists "#" is the last group.
         */
        private void calculateIndex() {
            alphaIndexer = new HashMap<String, Integer>();
            int index = 0;
            for (ContactList contactList : contactLists) {
                alphaIndexer.put(contactList.getAlphaChar(), index);
                index++;
            }
            //list of alphabets e.g. A, B, C,...
            Set<String> sectionLetters = alphaIndexer.keySet();
            // create a list from the set to sort
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            Collections.sort(sectionList);

            sections = new String[sectionList.size()];
            for (int i = 0; i < sectionList.size(); i++) {
                sections[i] = sectionList.get(i);
            }
        }

        @Override
        public Object getItem(int section, int position) {
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return contactLists.size();
        }

        @Override
        public int getCountForSection(int section) {
            return contactLists.get(section).getContactList().size();
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a cell is inflated only when there is no view to reuse, and the
            // holder in its tag saves repeated view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_cell, null);
                viewHolder = initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ConsumerProfile profile = contactLists.get(section).getContactList().get(position);
            viewHolder.userName.setText(profile.getFirstName() + " " + profile.getMiddleName() + " " + profile.getLastName());
            // R.drawable.male is the placeholder image for the avatar.
            UrlImageViewHelper.setUrlDrawable(viewHolder.profileImage, profile.getAvatarImage(), R.drawable.male);
            // An ID other than -1 means updateContactListDetails found a service profile for this
            // number. Phone contacts start at -1.
            if (profile.getConsumerProfileID() != -1) {
                viewHolder.everyWareLogo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.everyWareLogo.setVisibility(View.GONE);
            }

            // The listener is set on every bind because a recycled cell may show a different
            // profile. It captures the profile for this position.
            viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profile.getConsumerProfileID() == -1) {
                        // Unmatched contacts get an SMS: appointment text when the arguments held
                        // appointment data, and business text otherwise, including when
                        // businessDetails is null.
                        if (businessDetails instanceof AppointmentDetailsData) {
                            sendSMS(profile.getMobilePhone(), getAppointmentText((AppointmentDetailsData) businessDetails));
                        } else {
                            sendSMS(profile.getMobilePhone(), getBusinessText(businessDetails));
                        }

                    } else {
                        // Matched contacts open the detail screen, which receives this fragment's
                        // arguments.
                        startContactDetailFragment(profile);
                    }


                }
            });

            return convertView;
        }

        private ViewHolder initView(View convertView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.contact_list_container);
            viewHolder.profileImage = (ImageView) convertView.findViewById(R.id.user_profile_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.everyWareLogo = (ImageView) convertView.findViewById(R.id.everywareImage);
            return viewHolder;
        }

        private class ViewHolder {

            RelativeLayout containerLayout;
            ImageView profileImage, everyWareLogo;
            TextView userName;


        }


        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return sectionIndex;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // A new header view is built on every call and convertView is ignored. The first
            // section gets its own colours, and the rest use gray colours from resources.
            LinearLayout header_layout = new LinearLayout(getActivity());
            header_layout.setPadding(2, 0, 2, 0);
            TypefaceTextView textView = new TypefaceTextView(getActivity());
            LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextParams.setMargins(10, 0, 0, 0);
            textView.setDynamicFontStyle("NeoSansStd-Regular.otf");
            textView.setLayoutParams(TextParams);
            header_layout.addView(textView);
            textView.setText(contactLists.get(section).getAlphaChar());

            if (section == 0) {
                textView.setTextColor(Color.parseColor("#ffffff"));
                header_layout.setBackgroundColor(Color.parseColor("#fdcb2c"));
            } else {
                textView.setTextColor(getResources().getColor(R.color.gray));
                header_layout.setBackgroundColor(getResources().getColor(R.color.upcoming_date_format_bg));
            }
            return header_layout;
        }
    }
}
