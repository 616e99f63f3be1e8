/*
 * Draws one dot per ViewPager page, filling the selected page's dot. setViewPager must come first:
 * it copies the page count and current item, registers this view for page changes, and remeasures,
 * as the width depends on the count. Only onPageSelected moves the filled dot.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the dot of the current page is filled.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int currentPosition;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 4 dp: at density 2 it is 8 px, each dot's slot is 32 px wide and its outline
        // about 2.7 px thick.
        radius = 4 * context.getResources().getDisplayMetrics().density;
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager pager) {
        // The count is read only here, so later adapter changes keep the old count.
        count = pager.getAdapter().getCount();
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes four radii: its own width and as much space beside it.
        int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centers the row and puts the first dot in the middle of its slot: a 200 px view with 3
        // dots of radius 8 gives centers at 68, 100 and 132.
        float x = (getWidth() - count * radius * 4) / 2 + radius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPosition ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * radius * 4, y, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
