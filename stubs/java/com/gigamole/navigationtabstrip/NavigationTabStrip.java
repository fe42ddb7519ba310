/*
 * Makes its own child views the tabs: after setViewPager, a tap on a child selects the page of the
 * same index, and every pager callback marks the selected child and is passed on to the set
 * listener. onPageSelected animates an amber bar, 6 pixels high, from its current position to the
 * selected tab. The real library draws its own titles instead of using child views.
 */
package com.gigamole.navigationtabstrip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the NavigationTabStrip library, which no registry serves here. Its tabs are its own
 * child views; a tap on one changes the pager's page, and a bar under the selected tab marks it,
 * moving there in the animation duration. The pager's page changes reach the given listener.
 */
public class NavigationTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private final Paint markPaint = new Paint();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int animationDuration;
    private float markPosition;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        markPaint.setColor(0xFFFFC107);
    }

    public void setViewPager(ViewPager pager, int index) {
        viewPager = pager;
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        for (int i = 0; i < getChildCount(); i++) {
            final int page = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        pager.setCurrentItem(index);
        onPageSelected(index);
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
        ValueAnimator move = ValueAnimator.ofFloat(markPosition, position);
        move.setDuration(animationDuration);
        move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                markPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        move.start();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) getWidth() / Math.max(1, getChildCount());
        canvas.drawRect(markPosition * width, getHeight() - 6, (markPosition + 1) * width, getHeight(), markPaint);
    }
}
