/*
 * Shows a dialog with a business-type field, a place field and a suggestion list, and hands the
 * chosen search back to a BusinessListFragment. Typing or focusing either field fetches
 * suggestions through BackgroundService and GoogleBusiness and refills the list; tapping a row
 * copies it into the fields, and the search key passes both trimmed texts to the fragment and
 * closes the dialog. One shared instance keeps the views, fragment, context and shown rows, so
 * showMessageDialog must run before the other methods that use them. focusSearchText records which
 * field the list currently serves, and the text "Current Location" stands for the device's
 * coordinates.
 */
package com.lannolor.beveryware.business;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.widget.CustomEditTextView;
import com.lannolor.beveryware.widget.CustomEditTextView.KeyImeChange;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.googleService.GoogleBusiness;

import java.util.ArrayList;

public class GoogleBusinessSearchDialog {
	/**
	 * Created on the first getInstance call and reused afterwards, so views and the fragment from
	 * an earlier dialog stay referenced until showMessageDialog replaces them.
	 */
	private static GoogleBusinessSearchDialog googleBusinessSearchDialog;
	private Context context;
	private BusinessListFragment businessListFragment;
	private CustomEditTextView searchText, searchPlace;
	private ListView listView;

	private LinearLayout parent_layout;
	private boolean focusSearchText;
	/**
	 * Rows currently in the list; the item click indexes it by position, so it must always change
	 * together with the adapter, as updateListView does.
	 */
	private String[] resultArray;

	private GoogleBusinessSearchDialog() {
	}

	public static GoogleBusinessSearchDialog getInstance() {
		if (googleBusinessSearchDialog == null) {
			googleBusinessSearchDialog = new GoogleBusinessSearchDialog();
		}
		return googleBusinessSearchDialog;
	}

	Dialog menu_dialog;

	/**
	 * A new Dialog is built on each call; the views are looked up before any text is set, because
	 * setDefaultValues and the listeners read them.
	 */
	public void showMessageDialog(BusinessListFragment businessListFragment, String searchText, String locationText) {
		this.businessListFragment = businessListFragment;
		this.context = businessListFragment.getActivity();
		focusSearchText = true;
		menu_dialog = new Dialog(context, R.style.MyCustomCentreTheme);
		menu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menu_dialog.setContentView(R.layout.google_businees_search_layout);
		initView(context, menu_dialog);
		// Setting the type text fires the watchers added in initView, so a type suggestion fetch
		// starts and the bottom margin set in initView is dropped at once.
		setDefaultValues(searchText, locationText);
		listItemClickListener();
		// A non-empty value is always written, so the place field ends on the blue placeholder
		// after the location text from setDefaultValues.
		setPlaceText("Current Location");
		menu_dialog.show();
	}

	private void setDefaultValues(String searchText, String locationText) {
		this.searchText.setText(searchText);
		setPlaceText(locationText);
	}

	private void initView(final Context context, final Dialog menu_dialog) {
		searchText = (CustomEditTextView) menu_dialog.findViewById(R.id.businesstypeSearch_edt);
		searchPlace = (CustomEditTextView) menu_dialog.findViewById(R.id.businesslocationSearch_edt);
		listView = (ListView) menu_dialog.findViewById(R.id.search_listView);
		parent_layout = (LinearLayout) menu_dialog.findViewById(R.id.google_business_search_main_layout);
		// Tapping the outer layout closes the dialog without searching.
		parent_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				menu_dialog.dismiss();
			}
		});
		// Starts with room for the tab host at the bottom; touching, editing or a key event in
		// either field removes it.
		changeLayoutSize(true);

		onPreKeyEventListener(searchText);
		onPreKeyEventListener(searchPlace);
		searchText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus points the list at the type field and refreshes its suggestions;
				// on either focus change an empty place field gets the placeholder back.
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
		searchPlace.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusSearchText = false;
					changeLayoutSize(false);
					// Only the "Current Location" placeholder is cleared, so the user types into
					// an empty box and the empty branch below shows saved history; a typed or
					// picked place stays and is searched again.
					if (searchPlace.getText().toString().equalsIgnoreCase("Current Location")) {
						setPlaceText("");
					}
					if (searchPlace.getText().toString().isEmpty()) {
						updateListView(getLocationHistory());
					} else {
						getSearchPlaceList(searchPlace.getText().toString());
					}
				} else {
					// Leaving the place field empty restores the placeholder so getSearchLocation
					// falls back to coordinates.
					if (searchPlace.getText().toString().isEmpty()) {
						setPlaceText("Current Location");
					}
				}

			}
		});

		// adding text changed listeners

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				changeLayoutSize(false);

			}

			@Override
			public void afterTextChanged(Editable s) {
				getSearchTextList(searchText.getText().toString());
			}
		});
		searchPlace.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				changeLayoutSize(false);

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text is cleared and the saved history shown; clearing re-enters
				// this watcher once, which then finds an empty field and shows history again.
				// Lookups run only while the field has focus, so texts set by code, such as the
				// placeholder or a picked row, fetch nothing.
				if (searchPlace.getText().toString().trim().isEmpty()) {
					setPlaceText("");
					updateListView(getLocationHistory());
				} else if (searchPlace.hasFocus()) {
					getSearchPlaceList(searchPlace.getText().toString());
				}

			}
		});

		searchText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor's own handling of the action in place after
				// the search starts.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
				}
				return false;
			}
		});
		searchPlace.setOnEditorActionListener(new OnEditorActionListener() {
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
	 * Sends the field texts as typed, including the placeholder text if it is shown; only
	 * getSearchLocation turns the placeholder into coordinates.
	 */
	private void startSearch() {
		String searchNameStr = searchText.getText().toString().trim();
		String searchLocationStr = searchPlace.getText().toString().trim();
		businessListFragment.searchBusiness(searchNameStr, searchLocationStr);
		menu_dialog.dismiss();
	}

	private void onPreKeyEventListener(CustomEditTextView editText) {
		// Any key reported by the custom edit text drops the bottom margin.
		editText.setKeyImeChangeListener(new KeyImeChange() {
			@Override
			public void onKeyIme(int keyCode, KeyEvent event) {
				Log.d("key listener", "On back pressed");
				changeLayoutSize(false);
			}
		});
	}

	private void listItemClickListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the type field active, a row holding commas is split: for "Cafe Roma, Main
				// St, Springfield" the type becomes "Cafe Roma" and the place " Main St
				// Springfield". The list is then emptied, though setting the type text starts a
				// new fetch that can refill it.
				if (focusSearchText) {
					if (resultArray[position].contains(",")) {
						String[] data = resultArray[position].split(",");
						searchText.setText(data[0]);
						setPlaceText(arrayToString(data));
					} else {
						searchText.setText(resultArray[position]);
					}
				} else {
					setPlaceText(resultArray[position]);
				}
				updateListView(new String[] {});
			}
		});
	}

	private void setPlaceText(String place) {
		// The placeholder is shown in blue and any other place in black.
		if (place.equalsIgnoreCase("Current Location")) {
			searchPlace.setTextColor(Color.BLUE);
		} else {
			searchPlace.setTextColor(Color.BLACK);
		}

		// An empty value is written only over non-empty text, which avoids firing the place
		// watcher for no change.
		if (place.isEmpty()) {
			if (!searchPlace.getText().toString().isEmpty())
				searchPlace.setText(place);
		} else {
			searchPlace.setText(place);
		}
	}

	// Joins every part after the first, stripping commas and dots
	private String arrayToString(String[] data) {
		String location = "";
		if (data.length < 1) {
			return location;
		}

		// Starts at index 1 because index 0 went to the type field; parts are joined with no
		// separator, so a one-part array yields "".
		for (int i = 1; i < data.length; i++) {
			location = location + data[i].replace(",", "").replace(".", "");
		}
		return location;
	}

	public String getSearchLocation() {
		String location = "";
		// Blank text or the placeholder gives "latitude,longitude" from CurrentLocation; any other
		// text is returned trimmed.
		if (searchPlace.getText().toString().trim().isEmpty()
				|| searchPlace.getText().toString().trim().equalsIgnoreCase("Current Location")) {
			location = getCurrentLocation();

		} else {
			location = searchPlace.getText().toString().trim();
		}
		return location;
	}

	private String getCurrentLocation() {
		CurrentLocation currentLocation = CurrentLocation.getInstance(context);
		return currentLocation.getLatitude() + "," + currentLocation.getLongitude();
	}

	private void updateListView(String[] data) {
		// A fresh adapter is built each time, and resultArray is kept in step so click positions
		// match the shown rows.
		resultArray = data;
		SearchListAdapter adapter = new SearchListAdapter(context, data);
		listView.setAdapter(adapter);

	}

	private String[] getLocationHistory() {
		// Saved search history from shared preferences, shown while the place field is empty.
		ArrayList<String> locationList = SharedPreferenceData.getInstance(context).getSearchHistroy();
		return convertStringArray(locationList);
	}

	private String[] convertStringArray(ArrayList<String> stringList) {
		// The presized array is filled in place by toArray.
		String[] mStringArray = new String[stringList.size()];
		mStringArray = stringList.toArray(mStringArray);
		return mStringArray;
	}

	private class SearchListAdapter extends BaseAdapter {
		private String[] searchList;
		private LayoutInflater inflater;

		SearchListAdapter(Context context, String[] searchList) {

			this.searchList = searchList;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return searchList.length;
		}

		/**
		 * Clicks read resultArray directly, so these adapter lookups are not used by this dialog.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				convertView = inflater.inflate(R.layout.auto_complete_search_layout, null);
				holder = new ViewHolder();
				holder.searchText = (TextView) convertView.findViewById(R.id.searchListItemTxt);
				holder.poweredBy = (ImageView) convertView.findViewById(R.id.poweredBy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A placeholder row gets the same blue as the placeholder in the place field.
			if (searchList[position].equalsIgnoreCase("Current Location")) {
				holder.searchText.setTextColor(Color.BLUE);
			} else {
				holder.searchText.setTextColor(Color.BLACK);
			}
			holder.searchText.setText(searchList[position]);
			// only the last row shows the "powered by" image
			int count = getCount() - 1;
			if (position == count) {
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

	private void changeLayoutSize(boolean bottom) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// The top margin always clears the action bar; the bottom margin clears the tab host only
		// when bottom is true.
		int margin = (int) context.getResources().getDimension(R.dimen.action_bar_height);
		int margin_bottom = (int) context.getResources().getDimension(R.dimen.tabhost_height);
		lp.setMargins(0, margin, 0, bottom ? margin_bottom : 0);
		parent_layout.setLayoutParams(lp);
	}

	private void getSearchTextList(final String searchText) {
		new BackgroundService() {

			@Override
			public Object doItBg(Object... params) {
				// Runs in doItBg with the untrimmed text trimmed here and the location resolved by
				// getSearchLocation; a query of any length, even empty, is sent.
				return GoogleBusiness.getInstance().getTypeSearchResult(context, searchText.trim(),
						getSearchLocation());
			}

			@Override
			public void doAfter(Object result) {
				// A null result leaves the current rows in place.
				if (result != null) {
					updateListView(convertStringArray((ArrayList<String>) result));
				}
			}
		}.execute();
	}

	// Place suggestions are only fetched once more than two characters are typed
	private void getSearchPlaceList(final String searchPlace) {
		// The length is checked before trimming, so "ab" fetches nothing and keeps the old rows,
		// while "  a" passes.
		if (searchPlace.length() > 2)
			new BackgroundService() {

				@Override
				public Object doItBg(Object... params) {
					return GoogleBusiness.getInstance().getLocationSearchResult(context, searchPlace.trim());
				}

				@Override
				public void doAfter(Object result) {
					if (result != null) {
						updateListView(convertStringArray((ArrayList<String>) result));
					}
				}
			}.execute();
	}
}
