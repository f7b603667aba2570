/*
 * A plain ImageView subclass that adds only the two-argument constructor layouts inflate through;
 * it changes neither drawing nor recycling.
 */
package com.lannolor.beveryware.business;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView the layouts name for grid photos and tutorial pictures.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
