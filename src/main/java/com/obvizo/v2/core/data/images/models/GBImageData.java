package com.obvizo.v2.core.data.images.models;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * A downloaded image: the decoded bitmap, its size in pixels and the HTTP headers it came with.
 */
public class GBImageData {

    public Bitmap mBitmap;
    public int mImageWidth;
    public int mImageHeight;
    /**
     * Response headers by name, names matched without regard to case.
     */
    public Map<String, List<String>> mHeaders;

    public GBImageData(Bitmap bitmap, Map<String, List<String>> headers) {
        mBitmap = bitmap;
        // A null bitmap throws NullPointerException here. The size is read once, so later changes
        // to mBitmap do not update these fields.
        mImageWidth = bitmap.getWidth();
        mImageHeight = bitmap.getHeight();
        mHeaders = headers;
    }
}
