/*
 * Builds one full-screen ImageView for each entry of imagePaths when the ViewPager asks for a
 * page, and removes it when the pager lets the page go. Each entry is either a drawable id written
 * in digits or an address that UrlImageViewHelper loads into the view. A tap on a page passes that
 * page's position to the ZoomOutListener given at construction.
 */
package com.lannolor.beveryware.business;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

/**
 * Pages through the photos full screen, one image a page. A tap on a page asks the listener to zoom
 * back out to that position's thumbnail.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    /**
     * Implemented by the screen that owns the pager; position is the index into imagePaths of the
     * tapped page.
     */
    public interface ZoomOutListener {
        void onZoomOut(int position);
    }

    private Context context;
    private ArrayList<String> imagePaths;
    private ZoomOutListener zoomOutListener;

    public FullScreenImageAdapter(Context context, ArrayList<String> imagePaths, ZoomOutListener zoomOutListener) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.zoomOutListener = zoomOutListener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a crash, and instantiateItem is only asked
        // for positions below this count.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, as instantiateItem returns it, so a plain
        // identity check is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = imagePaths.get(position);
        // An entry of digits only is a drawable id (the camera cell), anything else an image address.
        if (TextUtils.isDigitsOnly(path) && !path.isEmpty())
            imageView.setImageResource(Integer.parseInt(path));
        else
            UrlImageViewHelper.setUrlDrawable(imageView, path);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured, so each page reports the index it was built for,
                // even after its neighbours are destroyed and rebuilt.
                zoomOutListener.onZoomOut(position);
            }
        });
        // MATCH_PARENT in both directions lets FIT_CENTER scale the image to the whole page. The
        // same view is returned as the key for isViewFromObject and destroyItem.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
