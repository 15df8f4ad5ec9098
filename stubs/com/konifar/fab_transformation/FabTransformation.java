package com.konifar.fab_transformation;

import android.view.View;

/**
 * Stand-in for the FabTransformation library, which is not served: the same calls, without the
 * morph animation. transformTo hides the FAB and shows the target (and overlay); transformFrom
 * does the reverse.
 */
public class FabTransformation {

    private final View mFab;
    private View mOverlay;

    private FabTransformation(View fab) {
        mFab = fab;
    }

    public static FabTransformation with(View fab) {
        return new FabTransformation(fab);
    }

    public FabTransformation setOverlay(View overlay) {
        mOverlay = overlay;
        return this;
    }

    public void transformTo(View target) {
        show(target, true);
    }

    public void transformFrom(View target) {
        show(target, false);
    }

    private void show(View target, boolean toTarget) {
        mFab.setVisibility(toTarget ? View.INVISIBLE : View.VISIBLE);
        target.setVisibility(toTarget ? View.VISIBLE : View.GONE);
        if (mOverlay != null) {
            mOverlay.setVisibility(toTarget ? View.VISIBLE : View.GONE);
        }
    }
}
