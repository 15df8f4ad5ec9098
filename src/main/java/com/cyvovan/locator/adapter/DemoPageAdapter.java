/*
 * Feeds a pager with one page for each name in the s_imgs string array, followed by a final
 * license page. getItem turns each name into a drawable resource id in the app's own package and
 * prefetches that image with Picasso, so the page can show it from cache. It then wraps the name
 * in a PageFragment, while the last position gets a LicenseFrahment.
 */
package com.cyvovan.locator.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvovan.locator.R;
import com.cyvovan.locator.ui.demo.LicenseFrahment;
import com.cyvovan.locator.ui.demo.PageFragment;
import com.squareup.picasso.Picasso;

public class DemoPageAdapter extends FragmentPagerAdapter {
    Context context;
    private String[] mArr;

    public DemoPageAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        mArr = context.getResources().getStringArray(R.array.s_imgs);
    }

    @Override
    public int getCount() {
        // The extra page is the license page: with three names the count is 4, positions 0 to 2
        // are image pages and position 3 is the license.
        return mArr.length + 1;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position >= 0 && position < getCount() - 1) {
            int resID = context.getResources().getIdentifier(
                    mArr[position], "drawable", context.getPackageName());
            Picasso.with(context)
                    .load(resID)
                    .fetch();
            fragment = PageFragment.newInstance(mArr[position]);
        } else {
            fragment = new LicenseFrahment();
        }
        return fragment;
    }
}
