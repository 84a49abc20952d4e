// Stand-in for SimpleRatingBar (not served on Maven Central): five stars drawn as dots; a touch sets
// the rating to the star touched, and the listener hears every change of the rating.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {
    /**
     * Fixed in this stub, while the library's bar takes its star count from setNumStars.
     */
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFC107);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        float value = Math.max(0, Math.min(STARS, rating));
        if (value == this.rating) return;
        this.rating = value;
        invalidate();
        if (listener != null) listener.onRatingChange(this, value);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setRating((float) Math.ceil(event.getX() * STARS / getWidth()));
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int star = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STARS, widthSpec), resolveSize(star, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) STARS, radius = Math.min(step, getHeight()) * 0.4f;
        for (int i = 0; i < STARS; i++) {
            paint.setStyle(i < rating ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
