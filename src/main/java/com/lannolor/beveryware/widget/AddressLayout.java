/*
 * A LinearLayout that, once its XML inflation finishes, inflates an address card layout into
 * itself and caches its logo, heading, address, phone and hours views. Callers then fill the card
 * through the setters, which write straight to those cached views, so none of them may run before
 * onFinishInflate.
 */
package com.lannolor.beveryware.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class AddressLayout extends LinearLayout {

	private ImageView business_logo;
	private TextView heading;
	private TextView address;
	private TextView phone;
	private TextView todayHours;

	public AddressLayout(Context context) {
		super(context);
	}

	public AddressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.appointment_address_fragment, this);

		// Runs after the inflate above, which casts the context to Activity and attaches the card
		// layout as children of this view; before this call every cached view is null.
		setupViewItems();
	}

	private void setupViewItems() {
		business_logo = (ImageView) findViewById(R.id.business_logo);
		heading = (TextView) findViewById(R.id.appointment_heading);
		address = (TextView) findViewById(R.id.appointment_address_name);
		phone = (TextView) findViewById(R.id.appointment_phone_txt);
		todayHours = (TextView) findViewById(R.id.appointment_today_hours_txt);
	}

	public void setAddress(String heading, String fullAddress) {
		this.heading.setText(heading);
		this.address.setText(fullAddress);
	}

	public void setPhone(String phone) {
		this.phone.setText(phone);
	}

	public void setTodayHours(String todayHours) {
		this.todayHours.setText(todayHours);
	}

	public void setPhoneClickListener(View.OnClickListener clickListener) {
		this.phone.setOnClickListener(clickListener);
	}

	/**
	 * Adds text after whatever setAddress last wrote, for example a second address line, instead
	 * of replacing it.
	 */
	public void appendAddress(String secondString) {
		this.address.append(secondString);
	}

	public void setBusinessLogo(String logoUrl) {
		// A null or empty URL shows the bundled default logo; a non-empty string that does not
		// match Patterns.WEB_URL leaves the current image untouched.
		if (logoUrl != null && !logoUrl.isEmpty()) {
			if (Patterns.WEB_URL.matcher(logoUrl).matches()) {
				// The bundled logo is handed to the helper as its default drawable for this view.
				UrlImageViewHelper.setUrlDrawable(
						business_logo,
						logoUrl,
						R.drawable.everyware_business_logo);
			}
		} else {
			business_logo.setImageResource(R.drawable.everyware_business_logo);
		}
	}
}
