/*
 * Builds one tutorial page as a RelativeLayout: it inflates a layout holding a phone picture, left
 * and right arrow images, a title and a message into itself, and offers setters so a caller can
 * configure the page. Each constructor stores the context, inflates the layout, adds it as the
 * only child, then calls init, which looks up the child views and sizes them from the device's
 * screen size. The setters use fields that init assigns, so they work only once construction has
 * finished.
 */
package com.lannolor.beveryware.tutorials;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business.RecyclingImageView;
import com.lannolor.services.utils.Utils;

public class TutorialCustomLayout extends RelativeLayout{

	private View rootView;
	private Context context;
	private RecyclingImageView PhoneImage,lefArrowImage,rightArrowImage;
	private RelativeLayout tutorial_view_main_layout;
	private TextView tutorial_view_title_txt,tutorial_view_msg_txt;
	private LinearLayout tutorial_text_layout;

	public TutorialCustomLayout(Context context) {
		super(context);

		this.context = context;
		// The layout is inflated with no parent, so the layout_* attributes on its root element
		// are dropped and addView gives it default layout params.
		rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tutorial_custom_layout, null);
		addView(rootView);

		init();
	}


	/**
	 * Here the context field is assigned before init reads it to size views, as in the
	 * one-argument constructor.
	 */
	public TutorialCustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tutorial_custom_layout, null);
		addView(rootView);

		init();
	}


	public TutorialCustomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tutorial_custom_layout, null);
		addView(rootView);

		init();
	}

	/**
	 * A missing id leaves its field null, and the later setter that uses that field then throws
	 * NullPointerException. The text block is sized to the full width and 40% of the screen
	 * height, and the phone to 60% of the width and 65% of the height, centred horizontally. On a
	 * 1080x1920 screen that gives a text block 768 tall and a phone 648x1248. The code multiplies
	 * before dividing so that integer division does not drop the percentage.
	 */
	private void init(){
		PhoneImage=(RecyclingImageView)rootView.findViewById(R.id.tutorial_view_phone_image);
		lefArrowImage=(RecyclingImageView)rootView.findViewById(R.id.tutorial_view_left_arrow_image);
		rightArrowImage=(RecyclingImageView)rootView.findViewById(R.id.tutorial_view_right_arrow_image);
		tutorial_text_layout=(LinearLayout)rootView.findViewById(R.id.tutorial_text_layout);
		tutorial_view_main_layout=(RelativeLayout)rootView.findViewById(R.id.tutorial_view_main_layout);
		tutorial_view_title_txt=(TextView)rootView.findViewById(R.id.tutorial_view_title_txt);
		tutorial_view_msg_txt=(TextView)rootView.findViewById(R.id.tutorial_view_msg_txt);
		
		// Inside a RelativeLayout subclass, LayoutParams refers to RelativeLayout.LayoutParams, so
		// addRule works on param below.
		tutorial_text_layout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.getDeviceHeight(context)*40/100));

		LayoutParams param=new LayoutParams(Utils.getDeviceWidth(context)*60/100, Utils.getDeviceHeight(context)*65/100);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		PhoneImage.setLayoutParams(param);
		
	}

	/**
	 * setPadding replaces all four sides, so any earlier left, right or bottom padding on the
	 * arrow is reset to 0.
	 */
	public void setRightArrowPaddingTop(int padding){
		rightArrowImage.setPadding(0,padding,0,0);
	}

	public void setRightArrowPaddingRightTop(int paddingright,int paddingtop){
		rightArrowImage.setPadding(0,paddingtop,paddingright,0);
	}

	/**
	 * Despite the name, this sets both the left and top padding of the left arrow.
	 */
	public void setLeftArrowPaddingTop(int paddingLeft,int paddingTop){
		lefArrowImage.setPadding(paddingLeft,paddingTop, 0, 0);
	}

	/**
	 * The resource is set as the view's background, not its image content.
	 */
	public void setPhoneDrawable(int drawable){
		PhoneImage.setBackgroundResource(drawable);
	}

	/**
	 * GONE removes the arrow from layout, so it takes no space, unlike INVISIBLE.
	 */
	public void setLeftArrowVisible(boolean visible){
		if(visible)
			lefArrowImage.setVisibility(View.VISIBLE);
		else
			lefArrowImage.setVisibility(View.GONE);
	}
	
	public void setRightArrowVisible(boolean visible){
		if(visible)
			rightArrowImage.setVisibility(View.VISIBLE);
		else
			rightArrowImage.setVisibility(View.GONE);
	}
	
	public void setTitle(String title){
		tutorial_view_title_txt.setText(title);
	}
	
	public void setMessage(String msg){
		tutorial_view_msg_txt.setText(msg);
	}
	
}
