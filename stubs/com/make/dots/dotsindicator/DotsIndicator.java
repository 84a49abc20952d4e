// Stand-in for the dots page indicator (not served on Maven Central): one dot per page of the
// ViewPager it is attached to, the current page's dot drawn solid; it follows page changes.
package com.make.dots.dotsindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class DotsIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private ViewPager pager;

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        viewPager.addOnAdapterChangeListener((p, oldAdapter, newAdapter) -> requestLayout());
        requestLayout();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize((int) (count() * 16 * dp), widthSpec), resolveSize((int) (16 * dp), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float step = 16 * dp, left = (getWidth() - count * step) / 2;
        for (int i = 0; i < count; i++) {
            paint.setAlpha(i == pager.getCurrentItem() ? 255 : 80);
            canvas.drawCircle(left + step * (i + 0.5f), getHeight() / 2f, 4 * dp, paint);
        }
    }
}
