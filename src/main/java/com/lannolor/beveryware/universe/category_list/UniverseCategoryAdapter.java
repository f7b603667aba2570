/*
 * Feeds a list of business rows to an Android list. Each row is a two-sided flipper: the front
 * shows number, name, address, deal count and logo, and the back offers remove, check-in and share
 * actions. updateCategoryBusinessList stores the list and starts DownloadService, which sends
 * Google details back per row position through onReceiveResult. Those details are kept in two maps
 * keyed by position, and getView reads them for the address and image. A shared field records
 * which row, if any, is flipped to its back, so opening one row and redrawing returns all others
 * to their front. Screens are opened through the owning list fragment's startFragment.
 */
package com.lannolor.beveryware.universe.category_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.BusinessUtils;
import com.lannolor.beveryware.universe.AddToMyUniverse;
import com.lannolor.beveryware.universe.DownloadResultReceiver;
import com.lannolor.beveryware.universe.DownloadService;
import com.lannolor.beveryware.widget.CustomViewFlipper;
import com.lannolor.beveryware.widget.UiUtils;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.EverywareBusinessDetails;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class UniverseCategoryAdapter extends BaseAdapter implements DownloadResultReceiver.Receiver
{

	private Context context;
	private ArrayList<EverywareBusinessDetails> universeCategoryBusinessDetails = new ArrayList<EverywareBusinessDetails>();
	private UniverseCategoryListFragment universeCategoryListFragment;
	/**
	 * Position of the row currently showing its back side (flipper child 1), or -1 when every row
	 * shows its front; getView compares each row against it.
	 */
	private int viewFlip_status = -1;
	// / Swipe listener parameters
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Google details received from DownloadService, keyed by the row position in the list sent
	 * with the request; recreated empty on each list update.
	 */
	private HashMap<Integer, GoogleBusinessDetails> googleDetailsByPosition;
	/**
	 * First Google photo URL per row position, filled in onReceiveResult; getView shows the
	 * default logo for positions with no entry yet.
	 */
	private HashMap<Integer, String> googleBusinessDetailsImageList;
	private DownloadResultReceiver mReceiver;
	/**
	 * Told the sales site ID of a business once the user confirms its removal.
	 */
	private OnBusinessRemoveClickListener onBusinessRemoveClickListener;

	public interface OnBusinessRemoveClickListener
	{
		public void onBusinessRemoveClicked(String salesSiteID);
	}

	/**
	 * The list fragment is used both to open screens and to build the check-in fragment.
	 */
	public UniverseCategoryAdapter(Context context, UniverseCategoryListFragment universeCategoryListFragment, OnBusinessRemoveClickListener listener)
	{
		this.context = context;
		this.universeCategoryListFragment = universeCategoryListFragment;
		onBusinessRemoveClickListener = listener;
	}

	/**
	 * Does nothing on null. Otherwise it replaces the list, resets both Google maps and starts a
	 * new download for the whole list. The receiver's Handler is built on the calling thread, so
	 * results come back on that thread. The maps are only created here, but getCount is 0 before
	 * the first call, so getView cannot reach them earlier.
	 */
	public void updateCategoryBusinessList(ArrayList<EverywareBusinessDetails> data)
	{
		if (null != data)
		{
			universeCategoryBusinessDetails = data;
			googleDetailsByPosition = new HashMap<Integer, GoogleBusinessDetails>();
			googleBusinessDetailsImageList = new HashMap<Integer, String>();

			mReceiver = new DownloadResultReceiver(new Handler());
			mReceiver.setReceiver(this);
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("receiver", mReceiver);
			intent.putParcelableArrayListExtra("data", universeCategoryBusinessDetails);
			context.startService(intent);
			// Redraws now with Everyware data only; Google details show up once onReceiveResult
			// has stored them.
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the adapter's own list object, which onRemoveClicked changes in place.
	 */
	public ArrayList<EverywareBusinessDetails> getUniverseCategoryBusinessDetails()
	{
		return this.universeCategoryBusinessDetails;
	}

	@Override
	public int getCount()
	{
		return universeCategoryBusinessDetails.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		// Only a new row is inflated and has its child views looked up; a recycled row carries its
		// ViewHolder in the tag.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.universe_category_list_item, null);
			holder = initListItem(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call because a recycled view may still show the previous row's image.
		if (googleBusinessDetailsImageList.containsKey(position))
		{
			UrlImageViewHelper.setUrlDrawable(holder.businessImageView, googleBusinessDetailsImageList.get(position),R.drawable.everyware_business_logo);
		}
		else
		{
			holder.businessImageView.setImageResource(R.drawable.everyware_business_logo);
		}



		assignToView(holder, universeCategoryBusinessDetails.get(position));
		assignValues(holder, universeCategoryBusinessDetails.get(position), position);

		// Only one row can be flipped, and every other row is forced back to its front so a
		// recycled view does not keep a stale side.
		if (viewFlip_status != -1 && viewFlip_status == position)
		{
			holder.viewFlipper.setDisplayedChild(1);
		}
		else
		{
			holder.viewFlipper.setDisplayedChild(0);
		}
		// A new swipe listener is set on each bind so its callback captures this row's position.
		UiUtils.setSwipeListener(context, holder.viewFlipper, new UiUtils.ViewFlipperSingleTapListener()
		{

			@Override
			public void onViewFlipperSingleTap(View view)
			{

			}

			@Override
			public void onSelected(int childPos)
			{
				// Swiping to the back marks this row as the flipped one, and any other child
				// clears the mark; the redraw then closes the row that was open before.
				if (childPos == 1)
				{
					viewFlip_status = position;
				}
				else
				{
					viewFlip_status = -1;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/*
	 * ---------------------------INITIALIZING LISTITEM---
	 * ------------------------------------
	 */

	private ViewHolder initListItem(View convertView)
	{
		// Runs once per inflated view; the touch listeners set here do not depend on the row,
		// unlike the click listeners set on every bind in assignToView.
		ViewHolder holder = new ViewHolder();
		holder.viewFlipper = (CustomViewFlipper) convertView.findViewById(R.id.universe_category_list_item_viewFlipper);
		holder.businessImageView = (ImageView) convertView.findViewById(R.id.universe_category_list_item_appointment_logo);
		holder.businessNameTxt = (TextView) convertView.findViewById(R.id.universe_category_list_item_business_name_txt);
		holder.businessAddress = (TextView) convertView.findViewById(R.id.universe_category_list_item_address_txt);
		holder.dealCountTxt = (TextView) convertView.findViewById(R.id.universe_category_total_deals_count_txt);
		holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.universe_category_list_item_layout);
		holder.removeTxt = (TextView) convertView.findViewById(R.id.universe_category_list_item_back_remove_txt);
		holder.checkInTxt = (TextView) convertView.findViewById(R.id.universe_category_list_item_back_check_in_txt);
		holder.shareTxt = (TextView) convertView.findViewById(R.id.universe_category_list_item_back_share_txt);

		setTouchListener(holder.removeTxt);
		setTouchListener(holder.checkInTxt);
		setTouchListener(holder.shareTxt);
		return holder;
	}

	/*
	 * ---------------------------ASSIGNING VALUES TO ROW VIEWS---
	 * ---------------------------
	 */

	private void assignValues(final ViewHolder holder, final EverywareBusinessDetails categoryBusinessDetail, int position)
	{
		// Uses the Google details for this position when they have arrived, otherwise the
		// Everyware city and state alone.
		if (googleDetailsByPosition.isEmpty())
		{
			holder.businessAddress.setText(getAddress(categoryBusinessDetail, null));
		}
		else
		{
			if (googleDetailsByPosition.containsKey(position))
			{
				holder.businessAddress.setText(getAddress(categoryBusinessDetail, googleDetailsByPosition.get(position)));
			}
			else
			{
				holder.businessAddress.setText(getAddress(categoryBusinessDetail, null));
			}
		}

		// Rows are numbered from 1, so position 0 shows as "1. " followed by the name.
		holder.businessNameTxt.setText((position + 1) + ". " + categoryBusinessDetail.getBusinessName());
		holder.dealCountTxt.setText("" + categoryBusinessDetail.getDealCount());
	}

	/**
	 * Without Google details, city and state are joined with a comma, e.g. "Austin" and "TX" give
	 * "Austin, TX". With Google details, the Google city is used, or the Everyware city when it is
	 * empty, then a space and the Everyware state code, e.g. "Austin TX" with no comma.
	 */
	private String getAddress(EverywareBusinessDetails everywareBusinessDetails, GoogleBusinessDetails googleBusinessDetails)
	{
		String addr1 = "";

		if (googleBusinessDetails == null)
		{
			if (!everywareBusinessDetails.getCity().isEmpty())
			{
				addr1 += everywareBusinessDetails.getCity() + ",";
			}
			if (!everywareBusinessDetails.getStateCode().isEmpty())
			{
				addr1 += " " + everywareBusinessDetails.getStateCode();
			}
			Log.v("GoogleAddress1", addr1);
		}
		else
		{
			addr1 = googleBusinessDetails.getBusinessCity();
			if (addr1.length() == 0)
			{
				addr1 += everywareBusinessDetails.getCity();
			}
			addr1 += " " + everywareBusinessDetails.getStateCode();
			Log.v("GoogleAddress2", addr1);
		}
		return addr1;
	}

	/**
	 * Gives press feedback: yellow background with black text while touched, dark gray with white
	 * text on release or cancel.
	 */
	private void setTouchListener(final TextView textView)
	{
		textView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				Log.d("Touch event ", "" + event.getAction());

				if (action == MotionEvent.ACTION_DOWN)
				{
					textView.setBackgroundColor(context.getResources().getColor(R.color.yellow));
					textView.setTextColor(context.getResources().getColor(R.color.black));
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				{

					textView.setBackgroundResource(R.drawable.dark_gray_color);
					textView.setTextColor(context.getResources().getColor(R.color.white));
				}
				// Returning false leaves the event unconsumed, so the click listener set in
				// assignToView still fires.
				return false;
			}
		});
	}

	/**
	 * Every choice in the share dialog, Cancel included, flips the row back to its front after
	 * acting.
	 */
	private void onShareClicked(final ViewHolder holder, final EverywareBusinessDetails businessDetails)
	{
		BEDialog.showDetailDialog(context, BEDialog.DialogIN.BOTTOM, addItems(), new BEDialog.DialogItemClickListener()
		{
			@Override
			public void onItemClick(BEDialog.DialogID id)
			{
				switch (id)
				{
				case SMS:
					BusinessUtils.sendSMS(context, BusinessUtils.getBusinessText(context, businessDetails));
					holder.viewFlipper.showNext();
					break;
				case Email:
					BusinessUtils.sendEmail(context, BusinessUtils.getBusinessText(context, businessDetails));
					holder.viewFlipper.showNext();
					break;
				case Your_Contacts:
					startContactFragment(businessDetails);
					holder.viewFlipper.showNext();
					break;
				case Cancel:
					holder.viewFlipper.showNext();
					break;
				}
			}
		});
	}

	private ArrayList<BEDialog.DialogID> addItems()
	{
		ArrayList<BEDialog.DialogID> data = new ArrayList<BEDialog.DialogID>();
		data.add(BEDialog.DialogID.SMS);
		data.add(BEDialog.DialogID.Email);
		data.add(BEDialog.DialogID.Your_Contacts);
		data.add(BEDialog.DialogID.Cancel);
		return data;
	}

	/**
	 * Passes the business to a new ContactFragment under the Argument.BusinessDetails name and
	 * opens it through the list fragment.
	 */
	private void startContactFragment(BusinessDetails businessDetail)
	{
		Fragment contactFragment = new ContactFragment();
		Bundle b = new Bundle();
		b.putParcelable(ContactFragment.Argument.BusinessDetails.name(), businessDetail);
		contactFragment.setArguments(b);

		universeCategoryListFragment.startFragment("Contact", contactFragment);
	}

	/**
	 * Listeners are reset on each bind because a recycled holder may now show a different
	 * business; each closure holds this row's business and holder.
	 */
	private void assignToView(final ViewHolder holder, final EverywareBusinessDetails businessDetails)
	{
		holder.removeTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRemoveClicked(holder, businessDetails);
			}
		});

		holder.checkInTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the row to its front before opening the check-in screen.
				holder.viewFlipper.showNext();
				universeCategoryListFragment.startFragment("Check In", universeCategoryListFragment.getCheckInFragment(businessDetails));
			}
		});

		holder.shareTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onShareClicked(holder, businessDetails);
			}
		});

		holder.containerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				universeCategoryListFragment.startFragment("Business Details", BusinessDetailsFullFragment.createFragment(businessDetails));
			}
		});
	}

	/**
	 * Asks for confirmation. Cancel only flips the row back; OK also removes the business and
	 * reports its sales site ID.
	 */
	private void onRemoveClicked(final ViewHolder holder, final EverywareBusinessDetails businessDetails)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Remove Business");
		alertDialog.setMessage("Are you sure you want to remove this business?");

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				holder.viewFlipper.showNext();
			}
		});
		alertDialog.setNeutralButton("OK ", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				holder.viewFlipper.showNext();
				// Only the local list is changed here, and the list is then redrawn. The
				// Google maps keep their old position keys, so rows after the removed one may show
				// data for the business that used to sit one place later.
				universeCategoryBusinessDetails.remove(businessDetails);
				onBusinessRemoveClickListener.onBusinessRemoveClicked("" + businessDetails.getBusinessSalesSiteID());
				// Clears the flipped mark, since the row that was open is gone.
				viewFlip_status = -1;
				notifyDataSetChanged();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData)
	{
		// Result code 1 carries Google details for one row under "result" and its row under
		// "position"; code 2 reads a text extra.
		switch (resultCode)
		{
		case 1:

			GoogleBusinessDetails output = resultData.getParcelable("result");
			int position = resultData.getInt("position");
			googleDetailsByPosition.put(position, output);
			// Stores the first photo URL when the photo list has any, otherwise an empty string
			// for that position.
			if (output.getBusinessPhotoData() != null)
			{
				if (output.getBusinessPhotoData().size() > 0)
					googleBusinessDetailsImageList.put(position, output.getBusinessPhotoData().get(0));
				else 
					googleBusinessDetailsImageList.put(position, "");
			}else 
				googleBusinessDetailsImageList.put(position, "");

			
			// The list is redrawn only when the result for the last position arrives; details for
			// earlier rows appear on that redraw or any later one.
			if (universeCategoryBusinessDetails.size() - 1 == position)
			{
				notifyDataSetChanged();
			}
			break;

		case 2:

			resultData.getString(Intent.EXTRA_TEXT);
			break;
		}

	}

	// ------------------------------------------------- VIEWHOLDER
	// ---------------------------------//

	private class ViewHolder
	{
		/**
		 * Child views of one row, looked up once in initListItem and kept in the row view's tag so
		 * recycled views skip findViewById.
		 */
		ImageView businessImageView;
		TextView businessNameTxt;
		TextView businessAddress;
		TextView dealCountTxt;
		CustomViewFlipper viewFlipper;
		LinearLayout containerLayout;
		TextView removeTxt;
		TextView checkInTxt;
		TextView shareTxt;

		ViewHolder()
		{
		}
	}

	@SuppressWarnings("unused")
	private Fragment getAddToMyUniverse(BusinessDetails businessDetail)
	{
		AddToMyUniverse fragment = new AddToMyUniverse();
		Bundle b = new Bundle();
		b.putParcelable(AddToMyUniverse.AddToMyUniverseArgument.BusinessDetails.toString(), businessDetail);

		fragment.setArguments(b);
		return fragment;
	}
}
