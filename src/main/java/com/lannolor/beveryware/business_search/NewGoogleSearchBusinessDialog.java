/*
 * Drives a search dialog with two edit fields, one for the business type and one for the place,
 * above a single suggestion list. Focus and text changes fetch suggestions from GoogleBusiness on
 * a background task and replace the list's adapter. focusSearchText records which field the list
 * is serving, so a tapped row fills the right field. The place field uses a gray "Current
 * Location" placeholder, which getSearchLocation turns into coordinates. The keyboard search
 * action sends the trimmed values to the listener given to showMessageDialog and dismisses the
 * dialog. showMessageDialog must run first, because it creates every view the other methods use.
 */
package com.lannolor.beveryware.business_search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.widget.CustomEditTextView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.googleService.GoogleBusiness;

import java.util.ArrayList;

public class NewGoogleSearchBusinessDialog {
    /**
     * Replaced on each showMessageDialog call; startSearch dismisses whichever dialog is current.
     */
    Dialog menu_dialog;
    private static NewGoogleSearchBusinessDialog googleBusinessSearchDialog;
    private SearchDialogListeners searchDialogListeners;
    private Context context;
    private LinearLayout parent_layout;
    private CustomEditTextView searchText;
    private CustomEditTextView searchPlace;
    private ListView listView;
    /**
     * Kept in step with the list adapter by updateListView, so a row click can index into it.
     */
    private String[] resultArray;
    /**
     * True while the list holds type suggestions, false while it holds place suggestions or
     * history.
     */
    private boolean focusSearchText;

    public NewGoogleSearchBusinessDialog(Context context){
        this.context = context;
    }

    /**
     * Each call builds a new Dialog and rebinds all view fields, so the views from an earlier call
     * are no longer referenced.
     */
    public void showMessageDialog(final SearchDialogListeners searchDialogListeners, String searchText, String searchPlace){
        this.searchDialogListeners = searchDialogListeners;
        focusSearchText = true;
        menu_dialog = new Dialog(context, R.style.MyCustomCentreTheme);
        menu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        menu_dialog.setContentView(R.layout.google_businees_search_layout);

        // Hides the keyboard however the dialog closes, including back press and startSearch.
        menu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent_layout.getWindowToken(), 0);
            }
        });

        // initView must run before listItemClickListener, because listView is only assigned inside
        // initView.
        initView(context, menu_dialog);
        listItemClickListener();

        // Setting the text here fires the watchers added in initView. This removes the initial
        // bottom margin and starts a type-suggestion fetch for the prefilled term.
        setDefaultValues(searchText, searchPlace);
        // This overwrites the place set just above, so the field always opens showing the gray
        // placeholder.
        setPlaceText("Current Location");
        menu_dialog.show();
    }

    private void setDefaultValues(String searchText, String searchPlace){
        this.searchText.setText(searchText);
        setPlaceText(searchPlace);
    }

    private void initView(final Context context, final Dialog menu_dialog) {

        searchText = (CustomEditTextView) menu_dialog.findViewById(R.id.businesstypeSearch_edt);
        // Focus is requested before the focus listener is attached, so this initial focus does not
        // trigger that listener's fetch.
        searchText.requestFocus();
        searchPlace = (CustomEditTextView) menu_dialog.findViewById(R.id.businesslocationSearch_edt);
        listView = (ListView) menu_dialog.findViewById(R.id.search_listView);
        parent_layout = (LinearLayout) menu_dialog.findViewById(R.id.google_business_search_main_layout);



        // A tap on the root layout closes the dialog; the keyboard is hidden here and again by the
        // dismiss listener.
        parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent_layout.getWindowToken(), 0);
            }
        });

        // Only this first call keeps the bottom margin; every later call passes false and drops
        // it.
        changeLayoutSize(true);
        onPreKeyEventListener(searchText);
        onPreKeyEventListener(searchPlace);

        // Gaining focus switches the list to type suggestions. On either focus change, an empty
        // place field gets its placeholder back.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusSearchText = true;
                    changeLayoutSize(false);
                    getSearchTextList(searchText.getText().toString());
                }
                if (searchPlace.getText().toString().isEmpty()) {
                    setPlaceText("Current Location");
                }
            }
        });

        searchPlace.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusSearchText = false;
                    changeLayoutSize(false);
                    // The placeholder is cleared so the user types into an empty field. Clearing
                    // it fires the place watcher, which then shows the search history.
                    if (searchPlace.getText().toString().equalsIgnoreCase("Current Location")) {
                        setPlaceText("");
                    }
                    if (searchPlace.getText().toString().isEmpty()) {
                        updateListView(getLocationHistory());
                    } else {
                        getSearchPlaceList(searchPlace.getText().toString());
                    }
                } else {
                    // Losing focus with nothing typed restores the placeholder.
                    if (searchPlace.getText().toString().isEmpty()) {
                        setPlaceText("Current Location");
                    }
                }
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                changeLayoutSize(false);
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
                changeLayoutSize(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text shows stored history instead. A lookup runs only while the place
                // field has focus, so a placeholder set while focus is on the type field starts no
                // request.
                if (searchPlace.getText().toString().trim().isEmpty()) {
                    setPlaceText("");
                    updateListView(getLocationHistory());
                } else if (searchPlace.hasFocus()) {
                    getSearchPlaceList(searchPlace.getText().toString());
                }
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                // Returning false lets the default editor-action handling run as well.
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
    }

    private void addFooterView(ListView listView) {
        View footerLayout = LayoutInflater.from(context).inflate(R.layout.powered_by_google, null);
        listView.addFooterView(footerLayout);
    }

    /**
     * The place is sent as typed, so the placeholder text "Current Location" reaches the listener
     * unchanged. Only getSearchLocation maps it to coordinates.
     */
    private void startSearch() {
        String searchText = this.searchText.getText().toString().trim();
        String searchLocation = searchPlace.getText().toString().trim();
        if (searchDialogListeners != null) {
            searchDialogListeners.searchBusiness(searchText, searchLocation);
        }
        menu_dialog.dismiss();

    }


    /**
     * Whenever the field reports an IME key event, the bottom margin is dropped.
     */
    private void onPreKeyEventListener(CustomEditTextView editText) {
        editText.setKeyImeChangeListener(new CustomEditTextView.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                Log.d("key listener", "On back pressed");
                changeLayoutSize(false);
            }
        });
    }

    private void listItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A type suggestion containing commas is split. Its first part goes to the type
                // field and the rest goes to the place. For example, "Cafe, Main St, Springfield"
                // gives type "Cafe" and place " Main St Springfield". Tapping any row then empties
                // the list.
                if (focusSearchText) {
                    if (resultArray[position].contains(",")) {
                        String[] searchContent = resultArray[position].split(",");
                        searchText.setText(searchContent[0]);
                        setPlaceText(arrayToString(searchContent));
                    } else {
                        searchText.setText(resultArray[position]);
                    }
                } else {
                    setPlaceText(resultArray[position]);
                }
                updateListView(new String[0]);
            }
        });
    }

    private void setPlaceText(String location) {
        // The placeholder is drawn gray, and any other text white.
        if (location.equalsIgnoreCase("Current Location")) {
            searchPlace.setTextColor(Color.GRAY);
        } else {
            searchPlace.setTextColor(Color.WHITE);
        }

        // An empty value is written only when the field holds text. This stops the place watcher,
        // which calls setPlaceText("") itself, from firing again endlessly.
        if (location.isEmpty()) {
            if (!searchPlace.getText().toString().isEmpty()) {
                searchPlace.setText(location);
            }
        } else {
            searchPlace.setText(location);
        }
    }

    /**
     * Drops element 0 and joins the rest with no separator, removing commas and periods. An array
     * of zero or one elements gives "".
     */
    private String arrayToString(String[] strings) {


        String result;
        if (strings.length < 1) {
            result = "";
        } else {
            result = "";
            for (int i = 1; i < strings.length; i++) {
                result += strings[i].replace(",", "").replace(".", "");
            }
        }
        return result;
    }

    /**
     * A blank or placeholder place becomes "latitude,longitude" from CurrentLocation; any other
     * value is returned trimmed.
     */
    public String getSearchLocation() {
        if (searchPlace.getText().toString().trim().isEmpty() || searchPlace.getText().toString().trim().equalsIgnoreCase("Current Location")) {
            return getCurrentLocation();
        } else {
            return searchPlace.getText().toString().trim();
        }
    }



    private String getCurrentLocation() {
        CurrentLocation currentLocation = CurrentLocation.getInstance(context);
        return currentLocation.getLatitude() + "," + currentLocation.getLongitude();
    }

    public interface SearchDialogListeners {
        public void searchBusiness(String searchText, String searchplace);
    }

    /**
     * A new adapter is built on each call, and resultArray is replaced at the same time so click
     * positions match the rows shown.
     */
    private void updateListView(String[] list) {
        resultArray = list;
        SearchListAdapter searchListAdapter = new SearchListAdapter(context, list);
        listView.setAdapter(searchListAdapter);
    }

    private String[] getLocationHistory() {
        ArrayList<String> historyList = SharedPreferenceData.getInstance(context).getSearchHistroy();
        return convertStringArray(historyList);
    }

    private String[] convertStringArray(ArrayList<String> results) {
        String[] mStringArray = new String[results.size()];
        mStringArray = results.toArray(mStringArray);
        return mStringArray;
    }

    /**
     * Rows come only from searchList, so getItem and getItemId are constant and nothing relies on
     * them.
     */
    private class SearchListAdapter extends BaseAdapter {
        private String[] searchList;
        private LayoutInflater inflater;

        SearchListAdapter(Context mContext, String[] mList) {
            searchList = mList;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return searchList.length;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.auto_complete_search_layout, null);
                holder = new ViewHolder();
                holder.searchText = (TextView) convertView.findViewById(R.id.searchListItemTxt);
                holder.poweredBy = (ImageView) convertView.findViewById(R.id.poweredBy);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Any entry equal to "Current Location", ignoring case, is drawn in blue.
            if (searchList[position].equalsIgnoreCase("Current Location")) {
                holder.searchText.setTextColor(Color.BLUE);
            } else {
                holder.searchText.setTextColor(Color.BLACK);
            }
            holder.searchText.setText(searchList[position]);
            // Only the last row shows the poweredBy image. The else branch matters because
            // recycled views may still show it from an earlier position.
            if (position == getCount() - 1){
                holder.poweredBy.setVisibility(View.VISIBLE);
            }else{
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
     * The top margin is always the action bar height. The bottom margin equals the tab host height
     * only when isInitial is true, and is 0 otherwise.
     */
    private void changeLayoutSize(boolean isInitial) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int topSpace = (int) context.getResources().getDimension(R.dimen.action_bar_height);
        int buttomSpace = (int) context.getResources().getDimension(R.dimen.tabhost_height);
        buttomSpace = (isInitial) ? buttomSpace : 0;
        params.setMargins(0, topSpace, 0, buttomSpace);
        parent_layout.setLayoutParams(params);

    }

    /**
     * Runs on every type-field change, including empty text, and passes the current location
     * along. A null result leaves the list unchanged.
     */
    private void getSearchTextList(final String searchText) {
        BackgroundService backgroundService = new BackgroundService() {
            @Override
            public Object doItBg(Object... objects) {
                ArrayList<String> namelist = GoogleBusiness.getInstance().getTypeSearchResult(context, searchText.trim(), getSearchLocation());
                return namelist;
            }

            @Override
            public void doAfter(Object o) {
                if (o != null) {
                    Log.d("got result search text- ", "level 1");
                    updateListView(convertStringArray((ArrayList<String>) o));
                    Log.d("got result search text- ", "level 2 size- " + convertStringArray((ArrayList<String>) o).length);
                }
            }
        };
        backgroundService.execute();
    }

    /**
     * Looks up places only for input longer than 2 characters, e.g. "Bos" but not "Bo". The length
     * is checked before trimming, so "Bo " also qualifies.
     */
    private void getSearchPlaceList(final String searchPlace) {
        if (searchPlace.length() > 2) {
            BackgroundService backgroundService = new BackgroundService() {
                @Override
                public Object doItBg(Object... objects) {
                    ArrayList<String> location = GoogleBusiness.getInstance().getLocationSearchResult(context, searchPlace.trim());
                    return location;
                }

                @Override
                public void doAfter(Object o) {
                    if (o != null) {
                        updateListView(convertStringArray((ArrayList<String>) o));
                    }
                }
            };
            backgroundService.execute();
        }
    }

}
