/*
 * Drives a two-box autocomplete: one box for what to search and one for where, sharing a single
 * suggestion list. Focus and text listeners record which box is active in focusSearchText and
 * fetch suggestions in the background through GoogleBusiness. Each result replaces both the list
 * adapter and resultArray, which the click handler indexes. A click writes the chosen row into the
 * active box while ignoreTextChange keeps the text watchers quiet, then empties the list. An empty
 * place box shows a blue "Current Location" label, which getSearchLocation turns into the device's
 * "latitude,longitude".
 */
package com.lannolor.beveryware.universe;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

public class GoogleBusinessSearchHelper {
    private Context context;
    private LinearLayout searchPlaceMainLayout;
    private CustomEditTextView searchPlace, searchText;
    private ListView listView;
    /**
     * True when list clicks should fill the search-term box, false when they should fill the place
     * box.
     */
    private boolean focusSearchText;
    /**
     * Always the same array as the current adapter's, so a clicked row position indexes it
     * directly.
     */
    private String resultArray[];
    /**
     * Set around programmatic setText calls so the two text watchers skip them instead of starting
     * another lookup.
     */
    private boolean ignoreTextChange;

    public GoogleBusinessSearchHelper(Context context, LinearLayout searchPlaceMainLayout, CustomEditTextView searchPlace, CustomEditTextView searchText, ListView listView) {
        this.context = context;
        this.searchPlaceMainLayout = searchPlaceMainLayout;
        this.searchPlace = searchPlace;
        this.searchText = searchText;
        this.listView = listView;
        initSetup();
        listItemClickListener();
        // Set after the listeners are registered, so the term box is the default target until the
        // place box gains focus.
        focusSearchText = true;
    }

    private void initSetup() {
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus, fetches suggestions for the current text straight away, even
                // when it is empty.
                if (b) {
                    focusSearchText = true;
                    searchPlaceMainLayout.setVisibility(View.VISIBLE);
                    getSearchTextList(searchText.getText().toString());
                }
                // Runs on both gaining and losing focus; the guard stops the place watcher from
                // searching for the placeholder label.
                if (searchPlace.getText().toString().isEmpty()) {
                    ignoreTextChange = true;
                    setPlaceText("Current Location");
                    ignoreTextChange = false;
                }
            }
        });
        searchPlace.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    focusSearchText = false;
                    // The placeholder is cleared so the user types into an empty box; this setText
                    // is not guarded, so the place watcher also runs and shows history.
                    if (searchPlace.getText().toString().equalsIgnoreCase("Current Location")) {
                        setPlaceText("");
                    }
                    if (searchPlace.getText().toString().isEmpty()) {
                        updateListView(getLocationHistory());
                    } else {
                        getSearchPlaceList(searchPlace.getText().toString());
                    }
                } else if (searchPlace.getText().toString().isEmpty()) {
                    setPlaceText("Current Location");
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ignoreTextChange) {
                    return;
                }
                getSearchTextList(searchText.getText().toString());
            }
        });

        searchPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ignoreTextChange) {
                    return;
                }
                // Whitespace-only input such as "  " is cleared by setPlaceText, which re-enters
                // this watcher; on that second pass the text is empty, setPlaceText changes
                // nothing, and the saved history is shown.
                if (searchPlace.getText().toString().trim().isEmpty()) {
                    setPlaceText("");
                    updateListView(getLocationHistory());
                } else {
                    getSearchPlaceList(searchPlace.getText().toString());
                }
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        searchPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return false;
            }
        });
    }

    private void addFooterView(ListView listView) {
        View footer = LayoutInflater.from(context).inflate(R.layout.powered_by_google, null);
        listView.addFooterView(footer);
    }

    /**
     * Colours the placeholder label blue and any other text black; an empty value is written only
     * when the box holds text, which avoids a setText that would fire the watchers for nothing.
     */
    private void setPlaceText(String location) {
        if (location.equalsIgnoreCase("Current Location")) {
            searchPlace.setTextColor(Color.BLUE);
        } else {
            searchPlace.setTextColor(Color.BLACK);
        }
        if (location.isEmpty()) {
            if (!searchPlace.getText().toString().isEmpty()) {
                searchPlace.setText(location);
            }
        } else {
            searchPlace.setText(location);
        }
    }

    private void startSearch() {
        String searchTxt = searchText.getText().toString().trim();
        String searchPlc = searchPlace.getText().toString().trim();
        // Hides the suggestion panel when the keyboard's search action fires in either box.
        searchPlaceMainLayout.setVisibility(View.GONE);
    }

    /**
     * The parameter shadows the searchText field; the lookup runs in doItBg with the location from
     * getSearchLocation, and a null result leaves the current list unchanged.
     */
    private void getSearchTextList(final String searchText) {
        BackgroundService task = new BackgroundService() {
            @Override
            public Object doItBg(Object... objects) {
                return GoogleBusiness.getInstance().getTypeSearchResult(context, searchText.trim(), getSearchLocation());
            }

            @Override
            public void doAfter(Object o) {
                if (o != null) {
                    updateListView(convertStringArray((ArrayList<String>) o));
                }
            }
        };
        task.execute();
    }

    private void getSearchPlaceList(final String searchPlace) {
        // Length is counted before trimming, so "abc" sends a request, "ab" does not, and "ab "
        // does.
        if (searchPlace.length() > 2) {     // minimum request of 3 letter request
            BackgroundService task = new BackgroundService() {
                @Override
                public Object doItBg(Object... objects) {
                    return GoogleBusiness.getInstance().getLocationSearchResult(context, searchPlace.trim());
                }

                @Override
                public void doAfter(Object o) {
                    if (o != null) {
                        updateListView(convertStringArray((ArrayList<String>) o));
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * A new adapter is built on every call; storing the same array in resultArray keeps click
     * positions and rows in step.
     */
    private void updateListView(String[] value) {
        resultArray = value;
        SearchListAdapter adapter = new SearchListAdapter(context, value);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
    }

    private class SearchListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] searchList;

        SearchListAdapter(Context context, String[] value) {
            searchList = value;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return searchList.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows are recycled through ViewHolder, so the text colour and the visibility of the
         * powered-by image are set on every call. Otherwise a reused row would keep the previous
         * row's state.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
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

            if (searchList[i].equalsIgnoreCase("Current Location")) {
                holder.searchText.setTextColor(Color.BLUE);
            } else {
                holder.searchText.setTextColor(Color.BLACK);
            }
            holder.searchText.setText(searchList[i]);
            // Only the last row shows the powered-by image; with 5 results, only position 4 shows
            // it.
            if (i == (getCount() - 1)) {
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


    private void listItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards both setText paths below so that filling the boxes does not trigger new
                // lookups.
                ignoreTextChange = true;
                if (focusSearchText) {
                    // A comma-separated row such as "Cafe, Main St, Town" splits into ["Cafe", "
                    // Main St", " Town"]. The term box gets "Cafe" and the place box gets " Main
                    // St Town".
                    if(resultArray[i].contains(",")){
                        String searchContent[]=resultArray[i].split(",");
                        searchText.setText(searchContent[0]);
                        setPlaceText(arrayToString(searchContent));
                    }else{
                        searchText.setText(resultArray[i]);
                    }
                } else {
                    setPlaceText(resultArray[i]);
                }
                ignoreTextChange = false;
                // The empty array also resets resultArray, so the list shows no rows until the
                // next lookup.
                updateListView(new String[]{});
            }
        });
    }

    private String[] getLocationHistory() {
        ArrayList<String> historyArrayList = SharedPreferenceData.getInstance(context).getSearchHistroy();
        return convertStringArray(historyArrayList);
    }

    /**
     * Joins every element after the first, which is taken as the business name, dropping commas
     * and dots; an array of zero or one element gives "".
     */
    private String arrayToString(String[] searchContent){
        String mainContent="";
        if(searchContent.length<1){
            return mainContent;
        }else{
            for(int i=1;i<searchContent.length;i++){
                mainContent+=searchContent[i].replace(",","").replace(".","");
            }
        }
        return mainContent;
    }

    private String[] convertStringArray(ArrayList<String> stringArrayList) {
        // Presizing the array lets toArray fill it in place instead of allocating another.
        String mStringArray[] = new String[stringArrayList.size()];
        return stringArrayList.toArray(mStringArray);
    }

    /**
     * Uses the trimmed place text unless it is blank or the placeholder (in any letter case);
     * otherwise it falls back to the device coordinates as "lat,lng".
     */
    public String getSearchLocation() {
        return (!searchPlace.getText().toString().trim().isEmpty() && !searchPlace.getText().toString().equalsIgnoreCase("Current Location")) ? searchPlace.getText().toString().trim() : getCurrentLocation();
    }

    private String getCurrentLocation() {
        CurrentLocation currentLocation = CurrentLocation.getInstance(context);
        return currentLocation.getLatitude() + "," + currentLocation.getLongitude();
    }
}
