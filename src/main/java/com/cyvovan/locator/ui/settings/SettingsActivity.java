/*
 * Builds the settings screen, where three checkboxes and a spinner each load their value from
 * SettingsUtil in onCreate and write it back on every change, so there is no separate save step.
 * The spinner stores two values: its selected index, which restores the selection next time, and a
 * lifetime in milliseconds derived from that index. The toolbar's home button closes the screen.
 */
package com.cyvovan.locator.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Spinner;
import com.cyvovan.locator.R;
import com.cyvovan.locator.ui.BaseActivity;
import com.cyvovan.locator.utils.SettingsUtil;

public class SettingsActivity extends BaseActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_settings);

      mToolbar.setNavigationIcon(R.drawable.ic_hardware_keyboard_backspace);

      // The spinner entries come from R.array.limit, and the switch below maps a position to a
      // duration by index alone, so the order of this array must match the cases.
      String[] array = getResources().getStringArray(R.array.limit);
      Spinner limit = (Spinner) findViewById(R.id.limit);

      CheckBox refusing = (CheckBox) findViewById(R.id.refusing);
      CheckBox defaultCompass = (CheckBox) findViewById(R.id.default_compass);
      CheckBox useGoogleMap = (CheckBox) findViewById(R.id.use_google_map);

      // The stored state is set before the listener is attached, so loading the initial value does
      // not write the same value back.
      refusing.setChecked(SettingsUtil.isRefusing(this));
      refusing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            SettingsUtil.setRefusing(SettingsActivity.this, checked);
         }
      });

      defaultCompass.setChecked(SettingsUtil.isDefaultCompass(this));
      defaultCompass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            SettingsUtil.setDefaultCompass(SettingsActivity.this, checked);
         }
      });
      useGoogleMap.setChecked(SettingsUtil.isUseGoogleMap(this));
      useGoogleMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            SettingsUtil.setUseGoogleMap(SettingsActivity.this, checked);
         }
      });

      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_spn_dropdown, array);
      limit.setAdapter(adapter);
      // With nothing stored, SettingsUtil returns 9, which is the case below that stores a
      // lifetime of 0.
      limit.setSelection(SettingsUtil.getLifetimeOfTheMarkerPosition(this));
      limit.setOnItemSelectedListener(new com.rey.material.widget.Spinner.OnItemSelectedListener() {
         @Override
         public void onItemSelected(com.rey.material.widget.Spinner spinner, View view, int position, long id) {
            // The index is saved first, and then the millisecond value is derived from it.
            SettingsUtil.setLifetimeOfTheMarkerPosition(SettingsActivity.this, position);
            // The (long) cast widens before the multiplication. For example, position 4 gives
            // 60*60*1000 = 3,600,000 ms (one hour), and position 5 gives 3*60*60*1000 = 10,800,000
            // ms. A position outside 0 to 9 saves the index but leaves the stored millisecond
            // value unchanged.
            switch (position) {
               case 0:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 5 * 60 * 1000);
                  break;

               case 1:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 10 * 60 * 1000);
                  break;

               case 2:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 15 * 60 * 1000);
                  break;

               case 3:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 30 * 60 * 1000);
                  break;

               case 4:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 60 * 60 * 1000);
                  break;

               case 5:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 3 * 60 * 60 * 1000);
                  break;

               case 6:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 6 * 60 * 60 * 1000);
                  break;

               case 7:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 12 * 60 * 60 * 1000);
                  break;

               case 8:
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 24 * 60 * 60 * 1000);
                  break;

               case 9:
                  // Position 9 stores 0, the same value getLifetimeOfTheMarker returns when
                  // nothing has been saved yet.
                  SettingsUtil.setLifetimeOfTheMarker(SettingsActivity.this, (long) 0);
                  break;
            }
         }
      });
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      switch (id) {
         // The home arrow runs onBackPressed and then finish; control then reaches the super call,
         // whose result is returned for every item.
         case android.R.id.home: {
            onBackPressed();
            finish();
            break;
         }

      }
      return super.onOptionsItemSelected(item);
   }
}
