package com.github.fabtransitionactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the fab-transition library's SheetLayout, which is not served: the sheet covers the
 * screen in place of the FAB at once, without the reveal animation, and then reports the end of
 * the "animation" to its listener.
 */
public class SheetLayout extends FrameLayout {

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }

    private View mFab;
    private OnFabAnimationEndListener mListener;

    public SheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFab(View fab) {
        mFab = fab;
    }

    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        mListener = listener;
    }

    public void expandFab() {
        mFab.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onFabAnimationEnd();
        }
    }

    public void contractFab() {
        setVisibility(View.GONE);
        mFab.setVisibility(View.VISIBLE);
    }
}
