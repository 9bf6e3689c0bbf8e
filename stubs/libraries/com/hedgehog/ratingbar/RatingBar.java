// Stand-in for com.hedgehog.ratingbar.RatingBar (widget library not served by Maven Central):
// a row of tappable stars; a tap on star n sets the rating to n and tells the listener.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evsato.premo.R;

/**
 * Stars are plain ovals in two fixed theme colours, and only starCount and starImageSize are read
 * from XML, unlike the library, which draws the star images set as attributes.
 */
public class RatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    private final int starCount;
    private final int filledColor;
    private final int emptyColor;
    private float rating;
    private OnRatingChangeListener listener;

    public RatingBar(Context context) { this(context, null); }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HedgehogRatingBar);
        starCount = a.getInt(R.styleable.HedgehogRatingBar_starCount, 5);
        int size = a.getDimensionPixelSize(R.styleable.HedgehogRatingBar_starImageSize, Math.round(28 * getResources().getDisplayMetrics().density));
        a.recycle();
        filledColor = context.getResources().getColor(R.color.premoTiger, null);
        emptyColor = context.getResources().getColor(R.color.middleGray_80_def, null);
        int gap = size / 4;
        for (int i = 0; i < starCount; i++) {
            View star = new View(context);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMarginEnd(gap);
            star.setLayoutParams(lp);
            final int value = i + 1;
            star.setOnClickListener(v -> setStar(value));
            addView(star);
        }
        paint();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) { this.listener = listener; }

    public float getRating() { return rating; }

    /**
     * Private here, unlike the library's public setStar, and only reached by taps on whole stars,
     * so half stars never occur.
     */
    private void setStar(float value) {
        rating = Math.max(0, Math.min(starCount, value));
        paint();
        if (listener != null) listener.onRatingChange(rating);
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i < rating ? filledColor : emptyColor);
            getChildAt(i).setBackground(d);
        }
    }
}
