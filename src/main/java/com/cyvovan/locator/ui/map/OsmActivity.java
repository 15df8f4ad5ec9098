/*
 * Sets osmdroid's user agent to the package name before inflating the map. Then it builds the
 * screen once in onCreate: a titled marker at the friend's latitude and longitude, the map centred
 * there at zoom 15, and a second marker for this phone when the intent carries a location. The map
 * view is resumed and paused together with the activity.
 */
package com.cyvovan.locator.ui.map;

import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import com.cyvovan.locator.R;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.ui.BaseActivity;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * OpenStreetMap of the friend given under "friend", centred on it, with this phone's location
 * when it comes under "location".
 */
public class OsmActivity extends BaseActivity {

    private static final double ZOOM = 15;
    private MapView mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed before setContentView so that the MapView inflated there already has the agent
        // set for its tile requests.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        setContentView(R.layout.activity_osm);
        mToolbar.setNavigationIcon(R.drawable.ic_hardware_keyboard_backspace);

        // The friend extra must be present, because its name titles the screen and its coordinates
        // place the first marker.
        Friend friend = getIntent().getParcelableExtra("friend");
        getSupportActionBar().setTitle(friend.getName());
        mMap = (MapView) findViewById(R.id.map);
        mMap.setMultiTouchControls(true);

        GeoPoint point = new GeoPoint(friend.getLat(), friend.getLon());
        addMarker(point, friend.getName());
        mMap.getController().setZoom(ZOOM);
        mMap.getController().setCenter(point);

        Location location = getIntent().getParcelableExtra("location");
        // Only the friend's point is centred, so this phone's marker may lie off screen.
        if (location != null) {
            addMarker(new GeoPoint(location), getString(R.string.my_location));
        }
    }

    private void addMarker(GeoPoint point, String title) {
        Marker marker = new Marker(mMap);
        marker.setPosition(point);
        marker.setTitle(title);
        mMap.getOverlays().add(marker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own onPause, mirroring onResume, where it
        // resumes after.
        mMap.onPause();
        super.onPause();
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
