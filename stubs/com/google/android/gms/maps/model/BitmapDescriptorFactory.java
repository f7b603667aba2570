// Stand-in for Google Maps' BitmapDescriptorFactory: marker images from a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new IllegalArgumentException("null bitmap");
        }
        return new BitmapDescriptor(0, image);
    }
}
