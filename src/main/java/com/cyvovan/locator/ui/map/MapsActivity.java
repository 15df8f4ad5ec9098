/*
 * Reads an optional friend from the intent in onCreate, then waits for the map fragment's
 * asynchronous callback. With a friend, only that friend's marker is drawn and the camera jumps to
 * it at zoom 15. Without one, the friend table is queried through the content resolver for rows
 * whose IS_LOCATE column equals "1", and each such row becomes a marker, with the camera left
 * where it is.
 */
package com.cyvovan.locator.ui.map;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import com.cyvovan.locator.R;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.ui.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Google map of the friends: the one given under "friend", centred, or else every located friend.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    private static final float ZOOM = 15;
    private Friend mFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        mToolbar.setNavigationIcon(R.drawable.ic_hardware_keyboard_backspace);
        getSupportActionBar().setTitle(R.string.title_activity_map);

        // Null when the extra is absent, which selects the show-all branch in onMapReady.
        mFriend = getIntent().getParcelableExtra("friend");
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mFriend != null) {
            addMarker(googleMap, mFriend);
            // moveCamera jumps without animation, centring on the friend's position at ZOOM.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mFriend.getPosition(), ZOOM));
            return;
        }
        // The query runs inside the map callback on the main thread. The cursor is closed only
        // after every row has become a marker.
        Cursor cursor = getContentResolver().query(FriendContract.CONTENT_URI, null,
                FriendContract.IS_LOCATE + " = ?", new String[]{"1"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                addMarker(googleMap, Friend.fromCursor(cursor));
            }
            cursor.close();
        }
    }

    private void addMarker(GoogleMap googleMap, Friend friend) {
        // The friend's name becomes the marker title.
        googleMap.addMarker(new MarkerOptions().position(friend.getPosition()).title(friend.getName()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
