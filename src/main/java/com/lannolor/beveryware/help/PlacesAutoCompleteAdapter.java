/*
 * Feeds an auto-complete field with suggestions fetched from GoogleBusiness as the user types:
 * business type matches near the fragment's search location, or location matches. Android's Filter
 * calls performFiltering on a worker thread, which fetches into resultList. It then calls
 * publishResults on the UI thread, which replaces the adapter's items. When nothing comes back,
 * location searches show the stored search history and type searches show an empty list.
 */
package com.lannolor.beveryware.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business.BusinessListFragment;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.googleService.GoogleBusiness;

import java.util.ArrayList;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * Gives the inner filter a handle for clearing and refilling this adapter's items.
	 */
	private ArrayAdapter<String> searchAdapter=this;
	private SearchType searchType;
	private Context context;
	private BusinessListFragment listFragment;
	private GoogleBusiness googleBusiness;
	private Filter filter;
	public PlacesAutoCompleteAdapter(final Context context, final int textViewResourceId,SearchType searchType, final BusinessListFragment listFragment) {
		super(context, textViewResourceId);
		this.searchType=searchType;
		this.context=context;
		this.listFragment=listFragment;
		googleBusiness=GoogleBusiness.getInstance();
	}

	/**
	 * Reuses convertView when given and inflates list_item only for new rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.list_item, parent, false);
		}
		TextView venueName = (TextView) view.findViewById(R.id.list_name);
		venueName.setText(getItem(position));
		return view;
	}

	@Override
	public Filter getFilter() {
		// Created on first use and then reused, so every keystroke goes through the same filter.
		if(filter==null)
			filter = new VenueFilter();
		return filter;
	}
	
	/**
	 * Returns the list from the latest filtering pass; each pass assigns a new list, so an earlier
	 * returned reference won't see later results.
	 */
	public ArrayList<String> getResultList(){
		return resultList;
	}
	
	
	private class VenueFilter extends Filter {
		ArrayList<String>  defaultArrayList=new ArrayList<String>();
		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			if (constraint != null) {
				// In type mode with no fragment, resultList keeps its previous contents, and those
				// are reported again.
				if(searchType==SearchType.type){
					if(listFragment!=null)
						resultList = googleBusiness.getTypeSearchResult(context, constraint.toString().trim(),listFragment.getSearchLocation());
				}else{
					resultList = googleBusiness.getLocationSearchResult(context, constraint.toString().trim());
				}
				filterResults.values = resultList;
				filterResults.count = resultList.size();
			}
			defaultArrayList=SharedPreferenceData.getInstance(context).getSearchHistroy();
			return filterResults;
		}

		@Override
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
			// A null constraint leaves count at 0, so it also lands in the empty branch.
			if (results.count > 0) {
				searchAdapter.clear();
				for (String o : (ArrayList<String>)results.values) {
					searchAdapter.add(o);
				}
			} else {
				// no results: location searches fall back to the search history
				defaultArrayList=SharedPreferenceData.getInstance(context).getSearchHistroy();
				searchAdapter.clear();
				if(searchType==SearchType.location)
					for (String o : defaultArrayList) {
					searchAdapter.add(o);
				}
			}

		}


	}
	
	
	public enum SearchType{
		type,location;
	}
}
