// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory: makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Needs no prior MapsInitializer call, unlike the library.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("image must not be null");
        }
        return new BitmapDescriptor(image);
    }
}
