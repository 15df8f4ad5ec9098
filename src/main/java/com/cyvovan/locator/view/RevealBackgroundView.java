/*
 * Animates an opaque white fill that spreads as a circle from a given point, then switches to
 * drawing a full rectangle once the animation ends. An ObjectAnimator drives the radius through
 * setCurrentRadius, and each step redraws the view. changeState reports each new state to the
 * listener.
 */
package com.cyvovan.locator.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills itself with a circle that grows from a point until it covers the view. The listener hears
 * each state: 1 when the fill starts, 2 when it is done.
 */
public class RevealBackgroundView extends View {

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;
    private static final int FILL_TIME = 400;

    private final Paint mFillPaint = new Paint();
    private int mState = STATE_NOT_STARTED;
    private int mCurrentRadius;
    private int mStartX, mStartY;
    private OnStateChangeListener mListener;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xFFFFFFFF);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * location holds x then y in this view's own coordinates. The listener hears
     * STATE_FILL_STARTED before the animation begins.
     */
    public void startFromLocation(int[] location) {
        changeState(STATE_FILL_STARTED);
        mStartX = location[0];
        mStartY = location[1];
        // The end radius, width plus height, is longer than the diagonal, so the circle covers the
        // view from any start point inside it: a 100x200 view gives 300 against a diagonal of
        // about 224.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "currentRadius", 0, getWidth() + getHeight())
                .setDuration(FILL_TIME);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        animator.start();
    }

    /**
     * The animator finds this setter by the property name "currentRadius", so renaming it breaks
     * the animation.
     */
    public void setCurrentRadius(int radius) {
        mCurrentRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mFillPaint);
        } else {
            canvas.drawCircle(mStartX, mStartY, mCurrentRadius, mFillPaint);
        }
    }

    private void changeState(int state) {
        // Repeated states are dropped, so the listener hears each change once. A second start
        // while filling restarts the animation without a new event.
        if (mState == state) {
            return;
        }
        mState = state;
        invalidate();
        if (mListener != null) {
            mListener.onStateChange(state);
        }
    }
}
