/*
 * Sizes an ImageView to the full available width and a height in the bitmap's aspect ratio,
 * stretching the bitmap to fill it.
 */
package com.garvadex.utils.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap across the view's whole width, its height kept in proportion.
 */
public class ScaledWidthBitmapView extends ImageView {
    Bitmap mBitmap;

    public ScaledWidthBitmapView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setBitmap(Bitmap bmp) {
        mBitmap = bmp;
        setImageBitmap(bmp);
        // The measured height depends on the new bitmap, so a fresh layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int iWidthSpec, int iHeightSpec) {
        // Without a bitmap, or with a zero width that would divide by zero, normal measuring
        // applies.
        if (mBitmap == null || mBitmap.getWidth() == 0) {
            super.onMeasure(iWidthSpec, iHeightSpec);
            return;
        }
        int iWidth = MeasureSpec.getSize(iWidthSpec);
        // A 1080 px width and a 400x300 bitmap give 1080*300/400 = 810 px of height.
        setMeasuredDimension(iWidth, iWidth * mBitmap.getHeight() / mBitmap.getWidth());
    }
}
