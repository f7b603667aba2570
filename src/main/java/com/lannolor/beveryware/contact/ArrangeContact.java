/*
 * Gathers the device's contacts and arranges them into lettered groups for a subclass to display.
 * getAllContactDetails turns each contact that has a phone number into a ConsumerProfile with ID
 * -1. getEveryWareContactDetails sends all stored numbers to the web service and returns its
 * profiles. makeContactList sorts profiles by first name and groups them into ContactList entries,
 * with "#" last. AllContact calls all three from its background task, and
 * startContactDetailFragment opens the detail screen for a chosen profile.
 */
package com.lannolor.beveryware.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.ConsumerProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class ArrangeContact extends CustomFragment {

    private final String[] alphaList = new String[]{"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};


    /**
     * Bound to the thread that creates the fragment. showToastForeground posts to it so a toast
     * can be requested from another thread.
     */
    Handler handler = new Handler();


    private void showToastForeground(final String str) {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The name must not be empty, because substring(0, 1) throws on an empty string. That is why
     * makeContactList tests isEmpty first.
     */
    private boolean isFirstCharAlpha(String name) {
        return name.substring(0, 1).matches("[A-Za-z]");
    }


    /**
     * Sorts the given list in place. The leading run of names that contain a digit, are empty or
     * start with a non-letter goes under "#". Each letter then takes the consecutive names that
     * start with it, and any names left after that also go under "#". An empty input gives an
     * empty result.
     */
    public ArrayList<ContactList> makeContactList(ArrayList<ConsumerProfile> contactNames) {
        // Example: "9Lives", "anna", "Ben" and a name starting with "É" give # [9Lives], A [anna]
        // and B [Ben], then the "É" name joins #. rearrangeContactList then moves # last, giving
        // A, B, #.
        ArrayList<ContactList> contactLists = new ArrayList<ContactList>();
        if (contactNames.size() != 0) {
            sortContactList(contactNames);
            boolean toBeContinue = true;
            int position = 0;
            while (toBeContinue) {
                // After sorting, names starting with digits and most punctuation come before
                // letters. A digit anywhere counts only in this leading run, so a name like "Bob2"
                // that sorts among the Bs goes under B.
                if (contactNames.get(position).getFirstName().matches(".*\\d.*") || contactNames.get(position).getFirstName().isEmpty() || !isFirstCharAlpha(contactNames.get(position).getFirstName())) {
                    addContactItem(contactLists, "#", contactNames.get(position));
                    position++;
                    if (position == contactNames.size()) {
                        toBeContinue = false;
                    }
                } else {
                    toBeContinue = false;
                }
            }
            if (position < contactNames.size()) {
                toBeContinue = true;
            }
            // position only moves forward. A name whose first character is not A-Z, such as one
            // starting with "É", which sorts after "Z", stops every later letter and falls to the
            // trailing loop.
            for (String str : alphaList) {
                if (position < contactNames.size()) {
                    while (toBeContinue) {
                        if (contactNames.get(position).getFirstName().substring(0, 1).equalsIgnoreCase(str)) {
                            addContactItem(contactLists, str, contactNames.get(position));
                            position++;
                            if (position == contactNames.size()) {
                                toBeContinue = false;
                            }
                        } else {
                            toBeContinue = false;
                        }
                    }
                    // Reset so the next letter gets its own scan.
                    toBeContinue = true;
                }
            }
            // Leftovers join the same "#" group as the leading run, because addContactItem reuses
            // an existing group.
            while (position < contactNames.size()) {
                addContactItem(contactLists, "#", contactNames.get(position));
                position++;
            }
            rearrangeContactList(contactLists);
        }
        return contactLists;
    }

    /**
     * Groups are appended in creation order, so "#" is first only when the leading run was
     * non-empty. Moving it puts "#" last whenever there is more than one group.
     */
    private void rearrangeContactList(ArrayList<ContactList> contactLists) {
        if (contactLists.size() > 1 && contactLists.get(0).getAlphaChar().equalsIgnoreCase("#")) {
            ContactList tmpContactList = contactLists.get(0);
            contactLists.remove(0);
            contactLists.add(tmpContactList);
        }
    }

    /**
     * Finds the group by a linear, case-insensitive letter search and appends to it, or adds a new
     * group at the end.
     */
    private void addContactItem(ArrayList<ContactList> contactLists, String alphaChar, ConsumerProfile contactName) {
        int pos = -1;
        for (int i = 0; i < contactLists.size(); i++) {
            if (contactLists.get(i).getAlphaChar().equalsIgnoreCase(alphaChar)) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            ArrayList<ConsumerProfile> contactNames = new ArrayList<ConsumerProfile>();
            contactNames.add(contactName);
            contactLists.add(new ContactList(alphaChar, contactNames));
        } else {
            ArrayList<ConsumerProfile> contactNames = contactLists.get(pos).getContactList();
            contactNames.add(contactName);
        }
    }

    private void sortContactList(ArrayList<ConsumerProfile> data) {
        Collections.sort(data, new Comparator<ConsumerProfile>() {
            @Override
            public int compare(ConsumerProfile lhs, ConsumerProfile rhs) {
                // The letter scans in makeContactList depend on this ordering, because each
                // letter's names must be adjacent.
                return lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
            }
        });
    }

    /**
     * Creates one profile per contact row, with the display name as first name and ID -1 meaning
     * no service match. Contacts with no number are dropped. The fragment must be attached,
     * because getActivity() is used here without a check.
     */
    protected ArrayList<ConsumerProfile> getAllContactDetails() {
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        ArrayList<ConsumerProfile> contactList = new ArrayList<ConsumerProfile>();
        while (cur.moveToNext()) {
            ConsumerProfile consumerProfile = new ConsumerProfile();
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cur.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? cur.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME) : cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String photoUri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            consumerProfile.setFirstName(name);
            consumerProfile.setMobilePhone(getPhone(cur, id));
            consumerProfile.setConsumerProfileID(-1);
            if (photoUri != null) {
                // Any "/photo" in the thumbnail URI is cut out before it is stored as the avatar.
                // A null URI is stored as null.
                photoUri = photoUri.replace("/photo", "");
                consumerProfile.setAvatarImage(photoUri);
            } else {
                consumerProfile.setAvatarImage(photoUri);
            }

            if (!consumerProfile.getMobilePhone().isEmpty()) {
                contactList.add(consumerProfile);
            }
        }
        cur.close();
        return contactList;
    }

    /**
     * Only the first number of a contact is kept. One extra provider query runs for each contact
     * that reports a phone number.
     */
    private String getPhone(Cursor cur, String id) {
        // HAS_PHONE_NUMBER is read as text and parsed. Contacts without a number get an empty
        // string, which the caller skips.
        if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {


            Cursor pCur = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            String phoneNo = "";
            if (pCur.moveToFirst()) {
                phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            pCur.close();
            return phoneNo;
        } else {
            return "";
        }
    }

    protected ArrayList<ConsumerProfile> getEveryWareContactDetails() {
        // The request carries every number from getAllPhoneNumberList, joined by commas, in the
        // form the device stores them.
        return WebServiceGateway.getInstance().getBeveryWareContactList(getActivity(), getAllPhoneNumberList()).getListData();
    }

    /**
     * Joins every phone row, not one per contact, as "n1,n2,n3" with no trailing comma. The cursor
     * advances and a comma is added only while another row follows. No rows, or no activity, gives
     * an empty string.
     */
    private String getAllPhoneNumberList() {
        String phoneNumberList = "";
        if (getActivity() != null) {
            ContentResolver cr = getActivity().getContentResolver();
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            phones.moveToFirst();
            for (int i = 0; i < phones.getCount(); i++) {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumberList += phoneNumber;
                if (phones.getCount() != i + 1) {
                    phoneNumberList += ",";
                    phones.moveToNext();
                }

            }
            phones.close();
            // Only the length is logged, not the numbers.
            Log.e("Phone number list", "length " + phoneNumberList.length());
        }
        return phoneNumberList;
    }


    /**
     * One section of the list: a letter (or "#") and the profiles filed under it. addContactItem
     * grows the held list in place.
     */
    public class ContactList {
        private String alphaChar;
        private ArrayList<ConsumerProfile> contactList;

        ContactList(String alphaChar, ArrayList<ConsumerProfile> contactList) {
            this.alphaChar = alphaChar;
            this.contactList = contactList;
        }

        public ArrayList<ConsumerProfile> getContactList() {
            return contactList;
        }

        public String getAlphaChar() {
            return alphaChar;
        }
    }

    /**
     * Puts the profile into this fragment's own argument Bundle and passes that same Bundle to the
     * new screen, so the business details go with it. Nothing happens when the fragment has no
     * arguments.
     */
    protected void startContactDetailFragment(ConsumerProfile consumerProfile) {
        if (getArguments() != null) {
            Fragment contactDetails = new ContactDetails();
            getArguments().putParcelable(ContactDetails.Arguments.ConsumerProfile.name(), consumerProfile);
            contactDetails.setArguments(getArguments());
            startFragment("Contact Details", contactDetails);
        }
    }

}
