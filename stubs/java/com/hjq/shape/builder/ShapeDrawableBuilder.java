package com.hjq.shape.builder;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Stand-in for ShapeView (not served by any registry): builds a view's background as a
 * GradientDrawable of one colour or a left-to-right gradient, a rectangle with rounded corners
 * unless another shape is set, and puts it on the view.
 */
public final class ShapeDrawableBuilder {

    private final View mView;
    private int mShape = GradientDrawable.RECTANGLE;
    private int mSolidColor;
    private int[] mGradientColors;

    public ShapeDrawableBuilder(View view) {
        mView = view;
    }

    public ShapeDrawableBuilder setShape(int shape) {
        mShape = shape;
        return this;
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        mSolidColor = color;
        mGradientColors = null;
        return this;
    }

    public ShapeDrawableBuilder setSolidGradientColors(int startColor, int endColor) {
        mGradientColors = new int[]{startColor, endColor};
        return this;
    }

    /** Builds the background, sets it on the view and returns it. */
    public GradientDrawable buildBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(mShape);
        if (mGradientColors != null) {
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(mGradientColors);
        } else {
            drawable.setColor(mSolidColor);
        }
        if (mShape == GradientDrawable.RECTANGLE) {
            drawable.setCornerRadius(4 * mView.getResources().getDisplayMetrics().density);
        }
        mView.setBackground(drawable);
        return drawable;
    }

    public void intoBackground() {
        buildBackgroundDrawable();
    }
}
