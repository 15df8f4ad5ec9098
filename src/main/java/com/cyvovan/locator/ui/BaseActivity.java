/*
 * Binds the toolbar and, when the layout has both a reveal background and a root view, plays a
 * reveal that keeps the root hidden until it ends. Both happen inside setContentView, so
 * subclasses get them by calling it once in onCreate. The EventBus subscription holds only while
 * the screen is in the foreground. getAllPermissions reports which runtime permissions from a
 * fixed set are still missing, and two helpers set pending-transition animations.
 */
package com.cyvovan.locator.ui;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyvovan.locator.R;
import com.cyvovan.locator.event.RegisterEvent;
import com.cyvovan.locator.view.RevealBackgroundView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Base for screens that share a toolbar, an optional reveal-in animation and EventBus registration
 * from onResume to onPause.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Looked up by id in setContentView; when the layout lacks either this or mRoot, the animation
     * is skipped.
     */
    private RevealBackgroundView mRevealBackground;
    private View mRoot;
    /**
     * Null when the layout has no toolbar view; subclasses that use it rely on their layout
     * providing one.
     */
    protected Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check keeps a second onResume from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);

        }
    }

    /**
     * With this generation of EventBus, register(this) needs the class to declare a public onEvent
     * method; this empty handler supplies one.
     */
    public void onEvent(RegisterEvent event) {

    }
    /**
     * Returns only the permissions below that are not yet granted, in the order checked: with only
     * CALL_PHONE and CAMERA missing the result is {CALL_PHONE, CAMERA}. Before Android M the
     * result is an empty array.
     */
    protected String[] getAllPermissions() {
        ArrayList<String> list = new ArrayList<>();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.READ_CONTACTS);
                }

                if (checkSelfPermission(permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.SEND_SMS);
                }
                if (checkSelfPermission(permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.READ_SMS);
                }
                if (checkSelfPermission(permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.RECEIVE_SMS);
                }

                if (checkSelfPermission(permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.ACCESS_COARSE_LOCATION);
                }
                if (checkSelfPermission(permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.CALL_PHONE);
                }

                if (checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.CAMERA);
                }
                if (checkSelfPermission(permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.ACCESS_NETWORK_STATE);
                }

                if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission.ACCESS_FINE_LOCATION);
                }

            }

        return list.toArray(new String[list.size()]);
    }

    @Override
        public void setContentView(int layoutResID) {
            super.setContentView(layoutResID);

            // These lookups must follow super.setContentView, since the views exist only after it.
            mRevealBackground = (RevealBackgroundView) findViewById(R.id.reveal_background);
            mRoot = findViewById(R.id.root);
            mToolbar= (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
            // Both views are needed, because the listener shows mRoot and hides mRevealBackground
            // when the reveal ends.
            if (mRevealBackground != null && mRoot != null) {
                animate();
            }

        }

    private void animate() {
        mRevealBackground.setVisibility(View.VISIBLE);
        mRoot.setVisibility(View.GONE);
        mRevealBackground.setOnStateChangeListener(new RevealBackgroundView.OnStateChangeListener() {
            @Override
            public void onStateChange(int state) {
                if (state == RevealBackgroundView.STATE_FINISHED) {
                    mRoot.setVisibility(View.VISIBLE);
                    mRevealBackground.setVisibility(View.GONE);
                }
            }
        });

        // The array is passed as created, so both entries are 0.
        final int[] startingLocation = new int[2];

        ViewTreeObserver
                viewTreeObserver = mRevealBackground.getViewTreeObserver();

        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it fire for one frame only; returning true
                // lets that frame draw.
                mRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                mRevealBackground.startFromLocation(startingLocation);
                return true;
            }
        });

    }
    /**
     * overridePendingTransition applies to the transition just requested, so call this right after
     * startActivity or finish.
     */
    protected void enterFromBottomAnimation() {
        overridePendingTransition(R.anim.activity_open_translate_from_bottom, R.anim.activity_no_animation);
    }

    /**
     * To bottom animation.
     */
    protected void exitToBottomAnimation() {
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_close_translate_to_bottom);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
}
