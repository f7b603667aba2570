/*
 * Loads the user's Everyware contacts off the main thread, grouped into lettered sections, and
 * shows them in a sectioned list with a side strip of letters for jumping. getContactDetails
 * fetches and groups the profiles, hands the result to CustomAdapter and, if the fragment is still
 * on screen, rebuilds the strip with updateList. Touches and drags on the strip set the static
 * sideIndexX and sideIndexY, which displayListItem maps to a letter and then to a list position.
 * contactLists is the shared state: the adapter draws from it and getSectionHeaderPositionInList
 * walks it, so both must hold the same list. Tapping a row opens that profile's details.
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
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class EverywareContactList extends ArrangeContact {
    private ListView listView;																// Holds List of Contact List
    private CustomAdapter customAdapter;												// Sectioned adapter for the contact list
    private ArrayList<ContactList> contactLists = new ArrayList<ContactList>();		  	    // Holds Contact Details, Alpha Character
    /**
     * Holds 27 entries, A to Z then "#". The strip and the touch mapping both index into this
     * array, not into the sections actually present.
     */
    private final String[] allAlphaList = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};
    private LinearLayout sideIndexLayout;												// Holds Side index List
    private CustomProgressDialog customProgressDialog;								    // Custom Progress Dialog
    /**
     * Set by updateList to the full alphabet length; displayListItem divides the strip height by
     * it.
     */
    private int indexListSize;
    private int sideIndexHeight;
    private GestureDetector mGestureDetector;
    /**
     * Static, so it is shared by every instance of this class. Together with sideIndexY it holds
     * the last touch point on the strip, in strip coordinates.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Each view creation starts a new load.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view=inflater.inflate(R.layout.layout_alphabet, null);
        listView = (ListView) view.findViewById(R.id.contact_list);									// Getting List View
        sideIndexLayout = (LinearLayout) view.findViewById(R.id.sideIndex);
        customProgressDialog = new CustomProgressDialog(getActivity());

        mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());

        // The adapter starts with the empty list and is switched to the loaded one in
        // getContactDetails.
        customAdapter = new CustomAdapter(contactLists);							// Sectioned adapter for the contact list
        listView.setAdapter(customAdapter);
        getContactDetails();

        return view;
    }

    /*
     * To get ConsumerProfile Everyware Contact Details from Background Thread
     */
    private void getContactDetails() {

        new BackgroundService() {
            @Override
            public void doBefore() {
                customProgressDialog.showDialog();
            }

            @Override
            public Object doItBg(Object... params) {
                // Runs on a pool thread. The new list is built here and handed to the adapter in
                // doAfter, on the main thread.
                final ArrayList<ConsumerProfile> obj = getEveryWareContactDetails();
                // When the fetch returns null, null is returned and the current list stays in
                // place.
                if(obj!=null) {
                    return makeContactList(obj);
                }
                return null;
            }

            @Override
            public void doAfter(Object obj) {
                customProgressDialog.dismiss();
                if(obj!=null) {
                    // The field is reassigned along with the adapter, so the side index lookup
                    // walks the same list that is drawn.
                    contactLists = (ArrayList<ContactList>) obj;
                    customAdapter.updateContactDetails(contactLists);
                    customAdapter.notifyDataSetChanged();
                }
                final boolean visible = isVisible();
                // The strip is rebuilt only while the fragment is visible, not being removed and
                // not detached. For a fragment that has left the screen, the adapter still gets
                // the new list but the strip is left alone.
                if(!(!isRemoving() & visible & !isDetached())) {
                    return;
                }
                updateList();
                customAdapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method executedMethod, WebServiceResponse data) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method executedMethod, WebServiceResponse data) {

    }

    /*
     * Rebuilds the side index letters to fit its height and attaches the touch listener
     */
    public void updateList() {

        sideIndexLayout.removeAllViews();// Clearing Side Index

        indexListSize = allAlphaList.length;

        if (indexListSize < 1)
            return;

        // Allows about 20 px per letter. The count is halved until it fits, and the step is then
        // the full length divided by that count. With a 300 px strip the limit is 15, so 27 halves
        // to 13 and the step is 27/13 = 2 by integer division, showing A, C, E ... Y and "#", 14
        // letters in all. A strip of height 0 (before layout) halves down to 0 and falls back to
        // step 1, so all 27 letters show.
        final int indexMaxSize = (int) Math.floor(sideIndexLayout.getHeight() / 20);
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

        // i counts from 1, so (int)i-1 is the array index. Each letter gets weight 1 so the
        // letters share the strip height evenly.
        for (double i = 1; i <= indexListSize; i = i + delta) {
            final String tmpLetter = allAlphaList[(int)i-1];
            final TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
            tmpTV.setTextColor(Color.parseColor("#FF02ADED"));

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
            tmpTV.setLayoutParams(params);
            sideIndexLayout.addView(tmpTV);
        }

        sideIndexHeight = sideIndexLayout.getHeight();

        // The gesture detector runs first and may shift the stored point by the scroll distance.
        // The raw touch point then overwrites it, so the jump follows the finger's actual y.
        sideIndexLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                mGestureDetector.onTouchEvent(event);

                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();

                displayListItem();

                // Returning true keeps the following move events coming to this strip.
                return true;
            }
        });

    }

    /*
     * Using this method, we can show the Current Selected Character From SideIndex
     */
    public void displayListItem() {
        // compute number of pixels for every side index item
        sideIndexHeight = sideIndexLayout.getHeight();
        // The strip is split into 27 equal bands even when only some letters are shown. On a 540
        // px strip each band is 20 px, so a touch at y 45 falls in band 2, letter C.
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        final int selectedItemPosition = getSectionHeaderPositionInList(itemPosition);

        // -1 means the letter has no section or the band is out of range, and the list then stays
        // where it is.
        if(selectedItemPosition!=-1)
            listView.setSelection(selectedItemPosition);
    }

    /**
     * Walks the sections in list order, counting one entry for each header plus the rows of each
     * section passed. With sections A (3 contacts) then C (2), asking for C gives 1 + 3 + 1 = 5.
     * Letters are matched ignoring case.
     */
    private int getSectionHeaderPositionInList(final int position) {

        if (position >= 0 && position < allAlphaList.length) {
            int count = 0;
            for (int i =0;i<contactLists.size();i++) {
                count = count+1;
                if (allAlphaList[position].equalsIgnoreCase(contactLists.get(i).getAlphaChar())) {
                    return( count);
                } else {
                    count = count + contactLists.get(i).getContactList().size();
                }
            }
        }else{
            return -1;
        }

        return -1;
    }

    /*
     * SimpleOnGestureListener for SideIndexView
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // distanceX and distanceY are the previous point minus the current one, so subtracting
            // them moves the stored point along with the drag.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            // Points dragged above or to the left of the strip are not mapped.
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /*
     * Sectioned adapter for the contact list
     */
    private class CustomAdapter extends SectionedBaseAdapter implements SectionIndexer {
        private HashMap<String, Integer> alphaIndexer;// Maps each letter to its section index

        private String[] sections;

        private ArrayList<ContactList> contactLists;

        CustomAdapter(final ArrayList<ContactList> contactLists) {
            this.contactLists = contactLists;
            calculateIndex();
        }

        /**
         * Every list swap must come through here so the letter index is rebuilt to match the new
         * sections.
         */
        public void updateContactDetails(final ArrayList<ContactList> contactLists) {
            this.contactLists = contactLists;
            calculateIndex();
        }

        /*
         * Builds the sorted section letters and their section indexes
         */
        private void calculateIndex() {
            alphaIndexer = new HashMap<>();

            int index = 0;
            for (ContactList contact : contactLists) {
                // If two sections share a letter, the later section index overwrites the earlier
                // one.
                alphaIndexer.put(contact.getAlphaChar(), index);
                index++;
            }

            final Set<String> sectionLetters = alphaIndexer.keySet();
            final ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

            // Natural String order puts "#" before the letters.
            Collections.sort(sectionList);

            sections = new String[sectionList.size()];

            for (int i=0; i < sectionList.size(); i++)
                sections[i] = sectionList.get(i);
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

        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder;

            final ConsumerProfile profile=contactLists.get(section).getContactList().get(position);

            // Rows are recycled through the ViewHolder kept in the tag. The click listener is set
            // on every bind, so a reused row opens the profile it now shows.
            if(convertView==null) {
                view =  LayoutInflater.from(getActivity()).inflate(R.layout.contact_cell, null);
                viewHolder= initView(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder=(ViewHolder)convertView.getTag();
            }

            viewHolder.userName.setText(profile.getFirstName() + " " + profile.getMiddleName() + " " + profile.getLastName());
            UrlImageViewHelper.setUrlDrawable(viewHolder.profileImage,profile.getAvatarImage(),R.drawable.male);

            viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startContactDetailFragment(profile);
                }
            });

            return view;
        }

        /*
         * Initialising Views in Each Item
         */
        private ViewHolder initView(final View view)  {
            final ViewHolder viewHolder=new ViewHolder();
            viewHolder.containerLayout=(RelativeLayout)view.findViewById(R.id.contact_list_container);
            viewHolder.profileImage=(ImageView)view.findViewById(R.id.user_profile_image);
            viewHolder.userName=(TextView)view.findViewById(R.id.user_name);
            viewHolder.everyWareLogo=(ImageView)view.findViewById(R.id.everywareImage);
            return(viewHolder);
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Returns the section index stored for that letter, found through the sorted sections
            // array.
            return alphaIndexer.get(sections[sectionIndex]);
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // A new header view is built on every call; convertView is not reused.
            final LinearLayout header_layout = new LinearLayout(getActivity());
            header_layout.setPadding(2, 0, 2, 0);
            final TypefaceTextView textView = new TypefaceTextView(getActivity());
            final LinearLayout.LayoutParams TextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextParams.setMargins(10, 0, 0, 0);
            textView.setDynamicFontStyle("NeoSansStd-Regular.otf");
            textView.setLayoutParams(TextParams);
            header_layout.addView(textView);

            textView.setText(contactLists.get(section).getAlphaChar());

            // The first section gets white text on a yellow background; all other sections get
            // gray text on the upcoming-date background color.
            if (section == 0)  {
                textView.setTextColor(Color.parseColor("#ffffff"));
                header_layout.setBackgroundColor(Color.parseColor("#fdcb2c"));
            } else {
                textView.setTextColor(getResources().getColor(R.color.gray));
                header_layout.setBackgroundColor(getResources().getColor(R.color.upcoming_date_format_bg));
            }

            return header_layout;
        }

        private class ViewHolder {
            RelativeLayout containerLayout;
            ImageView everyWareLogo;
            ImageView profileImage;
            TextView userName;
        }

    }
}
