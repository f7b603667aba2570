/*
 * Lets the user enter a business type and a place, shows autocomplete suggestions for whichever
 * field is active in one shared list, and passes the chosen search to a host listener.
 * onCreateView inflates the layout and calls init, which wires the focus, text, editor-action and
 * keyboard listeners. Lookups run on a BackgroundService, and their results go through
 * updateListView, which stores resultArray and builds a new SearchListAdapter. focusSearchText
 * tells the list click handler which field to fill. The place field shows a gray "Current
 * Location" placeholder, which getSearchLocation turns into coordinates. The buttons and the
 * search action call dialogClicked directly, so setCustomDialogClickedListener must run before the
 * user can tap them.
 */
package com.lannolor.beveryware.universe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.new_business_near_by.BusinessTabContainerFragment;
import com.lannolor.beveryware.universe.category_list.SoftKeyboardStateHelper;
import com.lannolor.beveryware.widget.CustomEditTextView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.googleService.GoogleBusiness;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;

public class CustomDialogFragment extends DialogFragment {
    private OnCustomDialogClicked dialogClicked;
    private CustomEditTextView searchText, searchPlace;
    /**
     * Assigned in onCreateDialog and handed to every listener callback.
     */
    private Dialog dialog;
    private ListView listView;
    /**
     * Always the array the current adapter shows, because updateListView sets both together; the
     * item click handler indexes it by list position.
     */
    private String[] resultArray;
    /**
     * True while the list holds type suggestions, false while it holds place suggestions or search
     * history.
     */
    private boolean focusSearchText = true;
    private ScrollView dialogScrollView;

    public void setCustomDialogClickedListener(OnCustomDialogClicked listener) {
        this.dialogClicked = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View menu_dialog = inflater.inflate(R.layout.my_universe_start_adding_overlay, container, false);

        // init must run first, because listItemClickListener and setPlaceText use listView and
        // searchPlace, which init assigns.
        init(menu_dialog);
        listItemClickListener();
        setPlaceText("Current Location");
        menu_dialog.findViewById(R.id.my_universe_start_adding_overlay_your_universe_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClicked.yourUniverseClicked(dialog);
            }
        });
        menu_dialog.findViewById(R.id.my_universe_start_adding_overlay_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClicked.cancelClicked(dialog);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        menu_dialog.setLayoutParams(layoutParams);

        return menu_dialog;
    }

    private void init(View rootView) {
        dialogScrollView = (ScrollView) rootView.findViewById(R.id.my_universe_start_adding_overlay_scroll_view_layout);
        searchText = (CustomEditTextView) rootView.findViewById(R.id.businesstypeSearch_edt);
        searchText.requestFocus();

        searchPlace = (CustomEditTextView) rootView.findViewById(R.id.businesslocationSearch_edt);
        listView = (ListView) rootView.findViewById(R.id.search_listView);
        dialogScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(dialogScrollView);
            }
        });
        // The list sits inside a ScrollView, so the list's grandparent is told not to steal the
        // gesture until ACTION_UP. Returning false lets the list still scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);

                // ACTION_MASK strips the pointer-index bits so multi-touch actions compare
                // correctly.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }
        });
        onPreKeyEventListener(searchText);
        onPreKeyEventListener(searchText);
        // Gaining focus switches the list to type suggestions for the current text. On either
        // focus change, an empty place field gets its placeholder back.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    focusSearchText = true;
                    getSearchTextList(searchText.getText().toString());
                }

                if (searchPlace.getText().toString().isEmpty()) {
                    setPlaceText("Current Location");
                }
            }
        });
        // Gaining focus clears the placeholder and shows stored history when the field is empty,
        // or place suggestions otherwise. Losing focus with an empty field restores the
        // placeholder.
        searchPlace.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    focusSearchText = false;
                    if (searchPlace.getText().toString().equalsIgnoreCase("Current Location")) {
                        setPlaceText("");
                    }

                    if (searchPlace.getText().toString().isEmpty()) {
                        updateListView(getLocationHistory());
                    } else {
                        getSearchPlaceList(searchPlace.getText().toString());
                    }

                } else {
                    if (searchPlace.getText().toString().isEmpty()) {
                        setPlaceText("Current Location");
                    }
                }
            }
        });
        // Every edit of the type field starts a new background lookup.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getSearchTextList(searchText.getText().toString());
            }
        });
        searchPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or all-space text shows the history list. Otherwise a lookup runs only
                // while the field is focused, so programmatic text set while unfocused, such as
                // the restored placeholder, starts no lookup.
                if (searchPlace.getText().toString().trim().isEmpty()) {
                    setPlaceText("");
                    updateListView(getLocationHistory());
                } else if (searchPlace.hasFocus()) {
                    getSearchPlaceList(searchPlace.getText().toString());
                }
            }
        });
        // Returning false lets the default editor-action handling run after the search starts.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });
        searchPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });
        // While the keyboard is open, the list height is capped at 30% of the device height, for
        // example 1920 px * 30 / 100 = 576 px. The multiplication comes before the division so the
        // integer math keeps the value. When the keyboard closes, the list wraps its content
        // again.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(rootView.findViewById(R.id.businesstypeSearch_edt));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDeviceHeight(getActivity()) * 30 / 100));
            }

            @Override
            public void onSoftKeyboardClosed() {
                listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Sends the trimmed field text as shown, so the place may be the placeholder text rather than
     * the coordinates from getSearchLocation.
     */
    private void startSearch() {

        String searchText_ = searchText.getText().toString().trim();
        String searchPlace_ = searchPlace.getText().toString().trim();

        Bundle bundle = BusinessTabContainerFragment.createArgument(searchText_, searchPlace_);
        // Flag stored in the bundle alongside the arguments from createArgument.
        bundle.putBoolean("BusinessSearchSource", true);

        dialogClicked.searchBusinessClicked("Business Near You", bundle, dialog);
    }

    private void listItemClickListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In type mode, a comma entry such as "Cafe,Springfield, IL" splits into
                // ["Cafe","Springfield"," IL"]. The type becomes "Cafe" and the place becomes
                // "Springfield IL". For "Cafe," the split drops trailing empties, so the place is
                // cleared.
                if (focusSearchText) {

                    if (resultArray[position].contains(",")) {
                        String[] searchContent = resultArray[position].split(",");
                        searchText.setText(searchContent[0]);
                        setPlaceText(arrayToString(searchContent));
                    } else {
                        searchText.setText(resultArray[position]);
                    }

                } else {
                    // In place mode, the whole entry becomes the place text.
                    setPlaceText(resultArray[position]);
                }

                // The empty adapter hides the list. The setText calls above fire the text
                // watchers, so a later lookup may refill it.
                updateListView(new String[]{});
            }
        });

    }

    private void onPreKeyEventListener(CustomEditTextView customEditTextView) {
        customEditTextView.setKeyImeChangeListener(new CustomEditTextView.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                Log.d("key listener", "On back pressed");
            }
        });
    }

    /**
     * The placeholder text is drawn gray and any other text white.
     */
    private void setPlaceText(String text) {

        if (text.equalsIgnoreCase("Current Location")) {
            searchPlace.setTextColor(Color.GRAY);
        } else {
            searchPlace.setTextColor(Color.WHITE);
        }

        // Empty text is applied only if the field is not already empty. Without this check, the
        // watcher's own setPlaceText("") call would notify the watcher again.
        if (text.isEmpty()) {
            if (!searchPlace.getText().toString().isEmpty()) {
                searchPlace.setText(text);
            }
        } else {
            searchPlace.setText(text);
        }
    }

    /**
     * Skips element 0, the type part, and concatenates the rest with commas and periods removed
     * and no separator. Arrays of length 0 or 1 give "".
     */
    private String arrayToString(String[] array) {
        String result = "";
        if (array.length < 1) {
            result = "";
        } else {
            for (int i = 1; i < array.length; i++) {
                result += array[i].replace(",", "").replace(".", "");
            }
        }
        return result;
    }

    /**
     * Returns the trimmed field text, or "latitude,longitude" from CurrentLocation when the field
     * is blank or holds the placeholder, for example "40.7,-74.0". The type lookup sends this as
     * its location.
     */
    public String getSearchLocation() {
        return !(searchPlace.getText().toString().trim().isEmpty() || (searchPlace.getText().toString().trim().equalsIgnoreCase("Current Location"))) ?
                searchPlace.getText().toString().trim() : getCurrentLocation();
    }

    private String getCurrentLocation() {
        CurrentLocation location = CurrentLocation.getInstance(getActivity());
        String currentLocation = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
        return currentLocation;
    }

    /**
     * A new adapter is built on every update, and its constructor toggles the list's visibility.
     * No adapter is built without an attached activity.
     */
    private void updateListView(String[] data) {
        resultArray = data;
        if (getActivity() != null) {
            SearchListAdapter adapter = new SearchListAdapter(getActivity(), data);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Supplies the place-field history that is shown when that field is empty.
     */
    private String[] getLocationHistory() {
        ArrayList<String> defaultArrayList = SharedPreferenceData.getInstance(getActivity()).getSearchHistroy();
        return convertStringArray(defaultArrayList);
    }

    private String[] convertStringArray(ArrayList<String> arr) {
        // A presized array lets toArray fill it in place and return it typed as String[].
        String[] mStringArray = new String[arr.size()];
        mStringArray = arr.toArray(mStringArray);
        return mStringArray;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // No title bar and a fully transparent window background, so only the inflated layout is
        // visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the keyboard hidden when the dialog first shows, even though init requests focus
        // on the type field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * The parameter shadows the searchText field and holds the query string. A null result leaves
     * the list unchanged, and a non-null result is cast to ArrayList<String>.
     */
    private void getSearchTextList(final String searchText) {

        new BackgroundService() {

            @Override
            public Object doItBg(Object... args) {

                return GoogleBusiness.getInstance().getTypeSearchResult(getActivity(), searchText.trim(), getSearchLocation());
            }

            @Override
            public void doAfter(Object obj) {

                if (obj != null) {
                    updateListView(convertStringArray((ArrayList<String>) obj));
                }
            }
        }.execute();
    }

    private void getSearchPlaceList(final String searchPlace) {

        // Lookups start only above two characters of untrimmed text: "Bo" does nothing, while
        // "Bos" queries.
        if (searchPlace.length() > 2) {

            new BackgroundService() {

                @Override
                public Object doItBg(Object... args) {

                    return GoogleBusiness.getInstance().getLocationSearchResult(getActivity(), searchPlace.trim());
                }

                @Override
                public void doAfter(Object obj) {

                    if (obj != null) {
                        updateListView(convertStringArray((ArrayList<String>) obj));
                    }
                }
            }.execute();
        }

    }

    /**
     * Building this adapter also sets the outer listView to VISIBLE when there are rows and GONE
     * when there are none.
     */
    private class SearchListAdapter extends BaseAdapter {

        private String[] searchList;
        private LayoutInflater inflater;

        SearchListAdapter(Context context, String[] data) {
            searchList = data;

            if (searchList.length > 0) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.searchList.length;
        }

        /**
         * Returns null, and getItemId returns 0. The click handler reads resultArray instead of
         * using these.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder kept in the view tag, so each view is inflated
            // and looked up only once.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.auto_complete_search_layout, null);
                holder = new ViewHolder();

                holder.searchText = (TextView) convertView.findViewById(R.id.searchListItemTxt);
                holder.poweredBy = (ImageView) convertView.findViewById(R.id.poweredBy);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows reading "Current Location" are drawn blue and all others black. Both branches
            // set a color because a recycled row keeps its old one.
            if (searchList[position].equalsIgnoreCase("Current Location"))
                holder.searchText.setTextColor(Color.BLUE);
            else
                holder.searchText.setTextColor(Color.BLACK);

            holder.searchText.setText(searchList[position]);

            // Only the last row shows the poweredBy image, for example position 4 of 5 rows. A
            // recycled former last row must be hidden again.
            if (position == getCount() - 1) {
                holder.poweredBy.setVisibility(View.VISIBLE);
            } else {
                holder.poweredBy.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView searchText;
            ImageView poweredBy;
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity; otherwise it hides the
     * keyboard for the given view's window.
     */
    private void hideSoftKeyBoard(View view) {

        if (getActivity() != null) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each callback receives the fragment's dialog. searchBusinessClicked also receives the title
     * "Business Near You" and the bundle built by startSearch.
     */
    public interface OnCustomDialogClicked {
        public void yourUniverseClicked(Dialog dialog);

        public void searchBusinessClicked(String title, Bundle bundle, Dialog dialog);

        public void cancelClicked(Dialog dialog);
    }
}
