/*
 * Both images fill the frame, and visibility decides which one shows: one is GONE and the other
 * VISIBLE, with mFlipped recording which. Only the front image changes content; the back keeps its
 * fixed drawable.
 */
package com.cyvovan.locator.view.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvovan.locator.R;

/**
 * An avatar with a "checked" back. A tap flips it and tells the listener; flipSilently turns it
 * without telling anyone, for restoring a recycled row.
 */
public class FlipView extends FrameLayout implements View.OnClickListener {

    public interface OnFlippingListener {
        void onFlipped(FlipView flipView, boolean checked);
    }

    private final ImageView mFrontImageView;
    private final ImageView mBackImageView;
    private boolean mFlipped;
    private OnFlippingListener mListener;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrontImageView = new ImageView(context);
        mBackImageView = new ImageView(context);
        mBackImageView.setImageResource(R.drawable.avatar_checked);
        addView(mFrontImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mBackImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Starts front-up before any listener can be set, so construction reports nothing.
        flipSilently(false);
        setOnClickListener(this);
    }

    /**
     * Callers load the avatar into this view.
     */
    public ImageView getFrontImageView() {
        return mFrontImageView;
    }

    public boolean isFlipped() {
        return mFlipped;
    }

    public void setOnFlippingListener(OnFlippingListener listener) {
        mListener = listener;
    }

    /**
     * The listener is called even when the state does not change, and it receives the value that
     * was asked for.
     */
    public void flip(boolean flipped) {
        flipSilently(flipped);
        if (mListener != null) {
            mListener.onFlipped(this, flipped);
        }
    }

    public void flipSilently(boolean flipped) {
        mFlipped = flipped;
        mFrontImageView.setVisibility(flipped ? GONE : VISIBLE);
        mBackImageView.setVisibility(flipped ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Toggles from the stored state, so a row set by flipSilently flips the right way on the
        // next tap.
        flip(!mFlipped);
    }
}
