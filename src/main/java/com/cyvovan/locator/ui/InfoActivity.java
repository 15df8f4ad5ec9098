package com.cyvovan.locator.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyvovan.locator.R;

public class InfoActivity extends BaseActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info1);

        // Needs an action bar; BaseActivity.setContentView installs one only if the layout has
        // R.id.toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {

            // Home behaves like Back and consumes the click.
            case android.R.id.home:
                onBackPressed();
             return    true;

        }

        return super.onOptionsItemSelected(item);
    }

}
