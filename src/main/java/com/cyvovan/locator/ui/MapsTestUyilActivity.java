/*
 * Lets the user answer a friend's location request: the map's centre point, a chosen date and time
 * and a refusal checkbox become fields of the Friend passed in the intent, which is written to the
 * database before the screen closes. The date picker, once confirmed, opens a time picker, and
 * only confirming both replaces the stored time. The ok tap reads the camera target, so it needs
 * mMap, which onMapReady sets. A separate button hands the friend's phone number to
 * MyResponseIntentService.
 */
package com.cyvovan.locator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.cyvovan.locator.App;
import com.cyvovan.locator.R;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.model.State;
import com.cyvovan.locator.sms.MyResponseIntentService;
import com.cyvovan.locator.utils.DateUtil;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class MapsTestUyilActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private Friend mFriend;
    TextView   name;
    CheckBox   box;
    Button     ok;
    Button     btTime;
    LatLng centerMap;
    /**
     * Defaults to the moment the activity object was created, so tapping ok without using the
     * pickers records that moment.
     */
    long time= new Date().getTime();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_test_uyil);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The intent must carry a Friend under "friend"; its name is read below without a null
        // check.
        mFriend=getIntent().getParcelableExtra("friend");
        name=(TextView)findViewById(R.id.name);
        box=(CheckBox)findViewById(R.id.Refusing);
        ok=(Button)findViewById(R.id.ok);
        btTime=(Button)findViewById(R.id.time);

        name.setText(mFriend.getName());
        // Two chained dialogs: cancelling either one leaves time unchanged.
        btTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.rey.material.app.Dialog.Builder builder = new DatePickerDialog.Builder() {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                        // Selected day as text; the time picker below adds the time of day to it.
                        final String date = dialog.getFormattedDate(DateUtil.DATE_FORMAT);
                              super.onPositiveActionClicked(fragment);
                        // Built inside the date callback so its own positive action can combine
                        // the chosen date string, held in a final local, with the picked time.
                        Dialog.Builder builder = new TimePickerDialog.Builder() {
                            @Override
                            public void onPositiveActionClicked(DialogFragment fragment) {
                                TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
                                String formattedTime = dialog.getFormattedTime(DateUtil.TIME_FORMAT);

                                try {
                                    // time is the picked day at the picked time, local time. If
                                    // parsing fails, time keeps its previous value.
                                    time=DateUtil.INTERVAL_FORMAT.parse(date+" "+formattedTime).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                super.onPositiveActionClicked(fragment);
                            }

                            @Override
                            public void onNegativeActionClicked(DialogFragment fragment) {


                                super.onNegativeActionClicked(fragment);
                            }
                        };

                        builder
                                .positiveAction(MapsTestUyilActivity.this.getString(R.string.ok))
                                .negativeAction(MapsTestUyilActivity.this.getString(R.string.cansel));
                        DialogFragment timeFragment = DialogFragment.newInstance(builder);
                        timeFragment.show(MapsTestUyilActivity.this.getSupportFragmentManager(), null);


                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };

                builder
                        .positiveAction(MapsTestUyilActivity.this.getString(R.string.ok))
                        .negativeAction(MapsTestUyilActivity.this.getString(R.string.cansel));
                DialogFragment fragment = DialogFragment.newInstance(builder);
                fragment.show(MapsTestUyilActivity.this.getSupportFragmentManager(), null);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the map is ready there is no centre to take, so the tap waits for it.
                if (mMap == null) {
                    return;
                }
                // The camera target is the centre of the visible map, so the user picks the
                // location by panning: a centre at 50.45, 30.52 stores lat 50.45 and lon 30.52.
                LatLng latLng=mMap.getCameraPosition().target;

                // Set in both branches, so a refusal also records its time.
                mFriend.setResponseTime(time);

                // A refusal keeps the friend's previous coordinates and locate flag.
                if(box.isChecked()){
                    mFriend.setRequestStatus(State.RESPONSE_DENIED);
                }
                else
                {
                    mFriend.setRequestStatus(State.RESPONSE_SUCCESS);

                    mFriend.setLat(latLng.latitude);
                    mFriend.setLon(latLng.longitude);
                    mFriend.setIsLocate(true);

                }
                // A failed update is only printed; the change notice and finish below still run.
                DatabaseHelper helper=App.getInstance().getAppComponent().databaseHelper();
                try {
                    helper.getFriendDao().update(mFriend);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Tells observers registered on FriendContract.CONTENT_URI, such as a CursorLoader
                // on that URI, to query again.
                getContentResolver().notifyChange(FriendContract.CONTENT_URI,null);

                Log.d("test",""+latLng);
                finish();
            }
        });

               findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is passed, under "phone_number", and the service is
                // started from the base context.
                Intent intentService = new Intent(getBaseContext(), MyResponseIntentService.class);
                intentService.putExtra("phone_number", mFriend.getPhone());
                getBaseContext().startService(intentService);
            }
        });


    }

    /**
     * Called once the map is ready; enables the my-location layer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this runs, mMap is null and the ok tap returns without doing anything.
        mMap = googleMap;
        // The my-location layer needs a location permission granted at runtime; without it this
        // call throws a SecurityException.
        mMap.setMyLocationEnabled(true);
    }
}
