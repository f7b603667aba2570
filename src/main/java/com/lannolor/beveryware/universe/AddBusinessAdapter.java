/*
 * Backs a checkbox list of categories, showing each category's name and selection, sorted by name
 * ignoring case. The list passed in is sorted in place and stored as is, so the caller sees the
 * new order. Checkbox clicks write the selection straight into each UniverseCategories object, so
 * getSelectedCategoryIds reads back the same objects the rows edit.
 */
package com.lannolor.beveryware.universe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.services.universe_pojo.UniverseCategories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AddBusinessAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UniverseCategories> categoriesList;

	public AddBusinessAdapter(Context context,ArrayList<UniverseCategories> categoriesList) {
		
		//Sort the ArrayList
		sortAlphabeticallySortedCategoryList(categoriesList);
		
		this.context = context;
		this.categoriesList=categoriesList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categoriesList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoriesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated once and its holder is kept in the view's tag. A recycled row
		// reuses that holder, and both branches re-tag the checkbox with the item now at this
		// position.
		if(convertView==null){
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.add_to_my_universe_list_item, null);

			holder=initView(convertView);
			convertView.setTag(holder);
			
			holder.categoryCheckBox.setTag(categoriesList.get(position));
		}else{
			holder=(ViewHolder)convertView.getTag();

			holder.categoryCheckBox.setTag(categoriesList.get(position));
		}

		// The data is bound for both new and reused rows, so a recycled view shows the current
		// item's name and checked state, not the previous item's.
		fillUpData(holder,categoriesList.get(position));

		return convertView;
	}

	private class ViewHolder{
		TextView categoryTxt;
		CheckBox categoryCheckBox;
	}

	private ViewHolder initView(View convertView){

		ViewHolder holder=new ViewHolder();

		holder.categoryTxt=(TextView)convertView.findViewById(R.id.add_to_my_universe_list_item_category_txt);
		holder.categoryCheckBox=(CheckBox)convertView.findViewById(R.id.add_to_my_universe_list_item_radio_btn);

		return holder;
	}

	private void fillUpData(final ViewHolder holder,final UniverseCategories universeCategories){

		holder.categoryTxt.setText(universeCategories.getCategoryName());
		holder.categoryCheckBox.setChecked(universeCategories.isCategorySelected());

		// Each bind replaces the listener, so a reused checkbox writes to the item bound now. A
		// click listener, unlike a checked-change listener, is not fired by the setChecked call
		// above.
		holder.categoryCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(holder.categoryCheckBox.isChecked())
					universeCategories.setCategorySelected(true);
				else
					universeCategories.setCategorySelected(false);

			}
		});
	}

	/**
	 * The selected ids are joined with commas and the trailing comma is removed. For example, ids
	 * 3 and 7 become "3,7,", then "3,7". With nothing selected, the result is an empty string.
	 */
	public String getSelectedCategoryIds(){
		String ids="";

		if(categoriesList!=null){
			for(UniverseCategories categories:categoriesList){
				if(categories.isCategorySelected()){
					ids=ids + categories.getUniverseCategoryID();
					ids=ids + ",";
				}
			}

			if(!ids.isEmpty())
				ids=ids.substring(0, ids.length()-1);
		}

		return ids;
	}
	
	private void sortAlphabeticallySortedCategoryList(ArrayList<UniverseCategories> categoriesList){
		Collections.sort(categoriesList, new Comparator<UniverseCategories>() {
			
			@Override
			public int compare(UniverseCategories data1, UniverseCategories data2) {
				
				// Comparing names ignoring case puts "apple" before "Banana". A plain compareTo
				// would put every upper-case name first.
				return data1.getCategoryName().compareToIgnoreCase(data2.getCategoryName());
			}
		});
	}
}
