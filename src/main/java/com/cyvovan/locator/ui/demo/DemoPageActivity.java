package com.cyvovan.locator.ui.demo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cyvovan.locator.R;
import com.cyvovan.locator.adapter.DemoPageAdapter;
import com.cyvovan.locator.ui.BaseActivity;

/**
 * First-run pages: one per demo image, then the licence page, where agreeing opens the friends
 * list.
 */
public class DemoPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_page);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new DemoPageAdapter(this, getSupportFragmentManager()));
    }
}
