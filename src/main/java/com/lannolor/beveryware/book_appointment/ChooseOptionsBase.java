/*
 * Holds pieces shared by the appointment-choice screens. It provides a touch handler that lets a
 * panel be dragged down and springs it back, a Pages enum of step titles, and a list adapter for
 * the choices. The adapter shows each AddApptCommonData with its name, an optional image and an
 * unchecked checkbox. It forwards taps on the row or the checkbox to a ChooseCheckBoxListener by
 * position. ChooseOptionAdapter is an inner class, so it is created through an instance, as in
 * chooseOptionsBase.new ChooseOptionAdapter(...).
 */
package com.lannolor.beveryware.book_appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.services.pojo.AddApptCommonData;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

/**
 * Base class to handle books common feature among each modules of adding appointment.
 */
public class ChooseOptionsBase {
    private Context context;

    public ChooseOptionsBase(Context context) {
        this.context = context;
    }

    /**
     * The panel's top margin follows the finger's vertical drag, measured from a resting margin of
     * 150 px.
     */
    protected void manageLayoutTouchEvent(final RelativeLayout slider_layout) {
        slider_layout.setOnTouchListener(new View.OnTouchListener() {
            // Kept across events of one gesture: where the press started and the offset last
            // applied.
            float startingYPoint = 0, difference = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean result = true;

                // Events with more than one pointer are consumed without moving the panel.
                if (event.getPointerCount() > 1) {
                    //Multitouch detected
                    System.out.println("Multitouch detected!");
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startingYPoint = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Release snaps the panel back to the 150 px margin and clears the gesture
                        // state for the next drag.
                        setMargin(slider_layout, 150);
                        startingYPoint = 0;
                        difference = 0;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float currentYPoint = event.getY();
                        float currentDiff = currentYPoint - startingYPoint;
                        // Upward drags beyond 30 px are ignored, so the margin does not go much
                        // below 120 px.
                        if (currentYPoint - startingYPoint > -30) {
                            // Only redraws once the offset has changed by more than 20 px since
                            // the last update. For example, with start y 100, a move to 125 gives
                            // offset 25 and margin 175, but a move to 140 (offset 40, change 15)
                            // is skipped.
                            if (currentDiff - difference > 20 || currentDiff - difference < -20) {
                                difference = currentDiff;
                                setMargin(slider_layout, (int) (currentYPoint - startingYPoint) + 150);
                            }
                        }
                    } else {
                        // Other actions, such as cancel, return false and are not consumed.
                        result = false;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Replaces the panel's layout params with new ones on each call, setting only match-parent
     * width, wrap-content height and the top margin in pixels.
     */
    private void setMargin(RelativeLayout relativeLayout, int size) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, size, 0, 0);
        relativeLayout.setLayoutParams(param);
    }

    /**
     * Constant names are shown as screen titles after underscores are replaced with spaces.
     */
    protected enum Pages {
        Select_Category_Type, Select_Service_Type, Select_Staff
    }

    protected class ChooseOptionAdapter extends BaseAdapter {
        private ArrayList<AddApptCommonData> commonBusinessList;
        private LayoutInflater inflater;
        private ChooseCheckBoxListener checkBoxListener;

        public ChooseOptionAdapter(Context context,
                                   ArrayList<AddApptCommonData> commonBusinessList, ChooseCheckBoxListener cListener) {
            this.commonBusinessList = commonBusinessList;
            inflater = LayoutInflater.from(context);
            checkBoxListener = cListener;
        }

        @Override
        public int getCount() {
            return commonBusinessList.size();
        }

        /**
         * Items and ids are not exposed; callers learn the selection through the listener's
         * position instead.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The holder is stored under the item layout's id as the tag key, so recycled rows
            // skip the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.add_appt_select_type_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.add_appt_select_type_list_item_layout);
                viewHolder.profileImage = (ImageView) convertView.findViewById(R.id.add_appt_profile_image);
                viewHolder.category_name = (TextView) convertView.findViewById(R.id.category_name);
                viewHolder.selectorCheckBox = (CheckBox) convertView.findViewById(R.id.add_appt_select_type_checkBox);
                convertView.setTag(R.layout.add_appt_select_type_list_item, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.layout.add_appt_select_type_list_item);
            }

            // Listeners are set again on every call, so a recycled row reports its current
            // position rather than the one it was first built for.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBoxListener.checkBoxClicked(position);
                }
            });
            viewHolder.selectorCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBoxListener.checkBoxClicked(position);
                }
            });

            fillUpValues(viewHolder, commonBusinessList.get(position));
            return convertView;
        }

        private void fillUpValues(ViewHolder viewHolder, AddApptCommonData apptCommonData) {
            // The checkbox is always reset to unchecked; no selection state is kept in the list.
            viewHolder.selectorCheckBox.setChecked(false);
            viewHolder.category_name.setText(apptCommonData.getName());
            // A null image hides the view; otherwise the URL is loaded with the male drawable as
            // placeholder.
            if (apptCommonData.getProfileImage() == null) {
                viewHolder.profileImage.setVisibility(View.GONE);
            } else {
                viewHolder.profileImage.setVisibility(View.VISIBLE);

                UrlImageViewHelper.setUrlDrawable(viewHolder.profileImage,
                        apptCommonData.getProfileImage(), R.drawable.male);
            }
        }

        private class ViewHolder {
            private TextView category_name;
            private LinearLayout itemLayout;
            private ImageView profileImage;
            private CheckBox selectorCheckBox;
        }
    }
}
