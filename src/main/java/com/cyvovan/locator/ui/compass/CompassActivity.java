/*
 * Shows a compass toward a friend whose position comes first from the intent and then from a
 * CursorLoader on that friend's row. While the screen is resumed and location providers are on,
 * NavigationManager gets the friend's coordinates and reports north azimuth, heading and distance
 * back, which rotate the plate, rotate the arrow and set the distance text. Each load of the row
 * replaces mFriend and restarts navigation with the new coordinates. The menu and the map view
 * open a call, settings, a map screen or an SMS request for the same friend.
 */
package com.cyvovan.locator.ui.compass;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.seppius.i18n.plurals.PluralResources;
import com.cyvovan.locator.R;
import com.cyvovan.locator.database.LoaderUtil;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.sms.SmsRequestService;
import com.cyvovan.locator.ui.BaseActivity;
import com.cyvovan.locator.ui.map.MapsActivity;
import com.cyvovan.locator.ui.map.OsmActivity;
import com.cyvovan.locator.ui.settings.SettingsActivity;
import com.cyvovan.locator.utils.SettingsUtil;
import com.squareup.picasso.Picasso;

public class CompassActivity extends BaseActivity implements NavigationManager.OnSensorsReadingsListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Key for the Friend in the incoming intent and in the loader arguments.
     */
    public static   String  FRIEND = "friend";
    ImageView compassImage, arrowImage;
    private NavigationManager navigationManager;
    private long         mFriendId;
    private Friend       mFriend;
    private TextView     mDistance, mIsLocate;
    private ImageView    mAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);

        // mToolbar is set by BaseActivity.setContentView, so this must follow that call and the
        // layout must have a toolbar.
        mToolbar.setNavigationIcon(R.drawable.ic_hardware_keyboard_backspace);
        compassImage = (ImageView) findViewById(R.id.main_activity_compass_plate_image);
        arrowImage = (ImageView) findViewById(R.id.main_activity_arrow_image);
        // Must run before mFriend is read below; without the "friend" extra mFriend stays null and
        // the title lines fail.
        getFriend();
        mAvatar = (ImageView) findViewById(R.id.avatar);

        // This activity is passed both as context and as the listener for the sensor callbacks
        // below.
        navigationManager = new NavigationManager(this, this);
        mDistance = (TextView) findViewById(R.id.distance);
        mToolbar.setTitle(mFriend.getName());
        getSupportActionBar().setTitle(mFriend.getName());
        // The default avatar shows while loading and replaces a failed load.
        Picasso.with(this)
                .load(mFriend.getAvatar()).error(R.drawable.avatar).placeholder(R.drawable.avatar)
                .into(mAvatar);
        findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLocation(mFriend);
            }
        });

    }

    private void launchLocation(Friend friend) {
        // getNetworkInfo can return null for Wi-Fi, hence the null check below.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Intent intent;
        // Google Maps only over Wi-Fi and when enabled in settings, otherwise OSM
        if (wifi != null && wifi.isConnected() && SettingsUtil.isUseGoogleMap(this)) {
            intent = new Intent(this, MapsActivity.class);
        } else {
            intent = new Intent(this, OsmActivity.class);
        }
        // Both map screens receive the friend under "friend".
        intent.putExtra("friend", friend);
        startActivity(intent);
    }

    /**
     * The loader starts only when a friend was passed, since onCreateLoader reads mFriend.
     */
    private void getFriend() {
        if (getIntent() != null && getIntent().hasExtra(FRIEND)) {
            mFriend = getIntent().getParcelableExtra(FRIEND) ;

            Bundle arg = new Bundle();
            arg.putLong(FRIEND, mFriend.getId());

            // The query uses mFriend.getId() rather than the bundle.
            getSupportLoaderManager().initLoader(LoaderUtil.COMPASS_FRIEND_ID, arg, this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume because onPause stops it.
        setNavigation();
    }

    /**
     * When isLocationServiceEnabled is false, nothing is started and only the snackbar shows.
     */
    private void setNavigation() {
        if(isLocationServiceEnabled())
        navigationManager.startNavigating(mFriend.getLat(), mFriend.getLon());
        else Snackbar.make(findViewById(android.R.id.content), R.string.yor_location_is_not_defined,
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onPause() {
        // Pairs with the start in onResume and runs before super.onPause.
        navigationManager.stopNavigating();
        super.onPause();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_compass, menu);
        return true;
    }


    @Override
    public void onNorthAzimuthUpdate(float northAzimuthInDegrees) {
        //Rotating the compass plate image according to the latest north azimuth update
        compassImage.setRotation(northAzimuthInDegrees);
    }

    @Override
    public void onHeadingUpdate(float headingInDegrees) {
        //Rotating the arrow image according to the latest heading update
        arrowImage.setRotation(headingInDegrees);
    }

    /**
     * The distance is truncated toward zero and used both to pick the plural form and as the
     * number shown, so 12.9 shows with the form for 12. A NoSuchMethodException is printed and
     * leaves the previous text.
     */
    @Override
    public void onDistanceUpdate(float distance) {
        try {
            PluralResources pluralizer = new PluralResources(getResources());
            String distanceText=pluralizer.getQuantityString(R.plurals.metr, (int)distance, (int) distance );
            mDistance.setText(distanceText);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    private void updateNavigationText(double latitude, double longitude) {
    }

    /**
     * Needs both GPS and network providers on; with either off this returns false and
     * setNavigation shows the snackbar.
     */
    private boolean isLocationServiceEnabled() {

        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        gpsEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return (gpsEnabled && networkEnabled);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // A null projection returns all columns of the matching row.
        return new CursorLoader(this, FriendContract.CONTENT_URI, null, " _id =  " + mFriend.getId(), null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty result keeps the Friend that came with the intent.
        if (data == null || !data.moveToFirst()) {
            return;
        }
        // Each row replaces mFriend and restarts navigation, so the last row's values remain.
        do {
            mFriend =  Friend.fromCursor(data);

            setNavigation();
        }
        while (data.moveToNext());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();
        Intent intent;
        switch (id) {
            case android.R.id.home:
                onBackPressed();

                break;
            case R.id.action_call_phone:

                // ACTION_CALL places the call without showing the dialer, which is why CALL_PHONE
                // is checked first.
                String uri = "tel:" + mFriend.getPhone().trim();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(uri));

                // Without the permission nothing is dialled and no request is made; the item goes
                // to the default handling.
                if (ActivityCompat.checkSelfPermission(this, permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return super.onOptionsItemSelected(item);
                }
                startActivity(callIntent);

                break;
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);

                break;
            // Does the same as tapping the map view.
            case R.id.nav_map:
                launchLocation(mFriend);

                break;
            case R.id.action_send_sms:
                // Confirming starts SmsRequestService with the whole Friend under the key "phone";
                // either button dismisses the dialog.
                final Dialog sendSmsDialog = new Dialog(this, R.style.FriendActivityThem);

                sendSmsDialog.setTitle(R.string.send_sms);
                sendSmsDialog.positiveAction(R.string.ok);

                sendSmsDialog.negativeAction(R.string.no);
                sendSmsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                sendSmsDialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CompassActivity.this, SmsRequestService.class);
                        intent.putExtra("phone", mFriend);
                        startService(intent);
                        sendSmsDialog.dismiss();

                    }
                });
                sendSmsDialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sendSmsDialog.dismiss();
                    }
                });
                sendSmsDialog.show();


                break;



        }

        // Handled items still return the superclass result here rather than true.
        return super.onOptionsItemSelected(item);
    }

}
