/*
 * Robolectric tests for the compass, the Google and OpenStreetMap screens, and the screen that
 * enters a friend's answer by hand. setUp places this phone at 47.75, 28.99 with both location
 * providers on, and adds an accelerometer and a magnetometer. located() stores a friend 0.01
 * degrees north at 47.76, which puts the expected distance near 1111 metres. The tests open
 * screens through the Screens helper and read stored friends back through DatabaseHelper's DAO.
 */
package com.cyvovan.locator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.State;
import com.cyvovan.locator.sms.MyResponseIntentService;
import com.cyvovan.locator.ui.MapsTestUyilActivity;
import com.cyvovan.locator.ui.compass.CompassActivity;
import com.cyvovan.locator.ui.friends.FriendsActivity;
import com.cyvovan.locator.ui.map.MapsActivity;
import com.cyvovan.locator.ui.map.OsmActivity;
import com.cyvovan.locator.ui.settings.SettingsActivity;
import com.cyvovan.locator.utils.SettingsUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.osmdroid.views.MapView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassMapsTest {

    private Context app;
    private Location here;

    @Before
    public void setUp() throws Exception {
        Screens.resetBus();
        app = RuntimeEnvironment.getApplication();
        SettingsUtil.setIsAgree(app, true);
        // Granted up front so that location reads, calls and SMS sends proceed without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        // Uses the same longitude as the located friends, so their bearing is due north and only
        // latitude sets the distance.
        here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.75);
        here.setLongitude(28.99);
        here.setTime(1);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This last known GPS fix is where the screens start from; simulateLocation later moves
        // it.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without these two sensors, getDefaultSensor in sense() would return null for their
        // types.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Test
    public void aFreshFriendOpensTheCompassAfterTheOneTimeChoiceAndAStaleOneSaysSo() throws Exception {
        // Answered ten minutes ago: fresh for the first click, stale once the lifetime is cut to
        // five minutes below.
        located("Alice", "5550101", new Date().getTime() - 10 * 60 * 1000);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        Screens.until(() -> FriendsTest.rows(list).size() == 1);

        // The first click on a row asks once whether to open the compass or the map. Item 0 picks
        // the compass, and the choice is remembered in the settings.
        FriendsTest.row(list, 0).findViewById(R.id.root).performClick();
        ListView choice = (ListView) Screens.findType(Screens.dialog().getWindow().getDecorView(), ListView.class);
        choice.performItemClick(null, 0, 0);
        assertFalse(SettingsUtil.isFirst(app));
        assertTrue(SettingsUtil.isDefaultCompass(app));
        Intent compass = Screens.started(list, CompassActivity.class);
        assertEquals("Alice", ((Friend) compass.getParcelableExtra("friend")).getName());

        // Five minutes is shorter than the answer's ten-minute age, so the second click shows the
        // out-of-date notice and starts nothing.
        SettingsUtil.setLifetimeOfTheMarker(app, 5 * 60 * 1000);
        FriendsTest.row(list, 0).findViewById(R.id.root).performClick();
        assertNotNull(Screens.find(Screens.dialog().getWindow().getDecorView(),
                app.getString(R.string.location_is_unknown_or_out_of_date)));
        assertEquals(null, Screens.started(list, CompassActivity.class));
    }

    @Test
    public void theCompassShowsDistanceAndDirectionAndItsMenuWorks() throws Exception {
        Friend alice = located("Alice", "5550101", new Date().getTime());
        CompassActivity compass = Screens.open(CompassActivity.class, new Intent().putExtra("friend", alice));

        // 0.01 degrees of latitude is about 1111 metres, shown as whole metres.
        assertEquals("1111 metres", ((TextView) compass.findViewById(R.id.distance)).getText().toString());
        // Flat, its top to the east: the plate turns north to the left, the arrow to the friend (north).
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // The horizontal field (-20, 0) lies along the screen's negative x axis. -90 and 270 are
        // the same turn, so plate and arrow agree, as expected for a friend due north.
        sense(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        assertEquals(-90, compass.findViewById(R.id.main_activity_compass_plate_image).getRotation(), 0.5);
        assertEquals(270, compass.findViewById(R.id.main_activity_arrow_image).getRotation(), 0.5);
        // Halfway to the friend: 0.005 degrees, about 555 metres.
        Location nearer = new Location(here);
        nearer.setLatitude(47.755);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(nearer);
        Screens.idle();
        assertEquals("555 metres", ((TextView) compass.findViewById(R.id.distance)).getText().toString());

        // The call and SMS items use the phone number from the friend extra.
        shadowOf(compass).clickMenuItem(R.id.action_call_phone);
        Intent call = shadowOf(compass).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550101", call.getDataString());
        shadowOf(compass).clickMenuItem(R.id.action_send_sms);
        // The SMS goes out only after the confirm dialog's OK and once the queued service has run.
        Screens.tap(Screens.dialog(), R.string.ok);
        Screens.runServices();
        assertEquals("5550101", Screens.SentSms.SENT.get(Screens.SentSms.SENT.size() - 1).getDestinationAddress());
        shadowOf(compass).clickMenuItem(R.id.action_settings);
        assertNotNull(Screens.started(compass, SettingsActivity.class));
        // No Wi-Fi is set up in this test, so the map item is expected to lead to the
        // OpenStreetMap screen.
        shadowOf(compass).clickMenuItem(R.id.nav_map);
        assertNotNull(Screens.started(compass, OsmActivity.class));

        // With the network provider off, a newly opened compass reports that this phone's location
        // is not defined, even though GPS is still on and has a last fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CompassActivity off = Screens.open(CompassActivity.class, new Intent().putExtra("friend", alice));
        assertNotNull(Screens.find(off.getWindow().getDecorView(), app.getString(R.string.yor_location_is_not_defined)));
    }

    @Test
    public void readingsOnBothSidesOfNorthAverageToNorth() throws Exception {
        CompassActivity compass = Screens.open(CompassActivity.class,
                new Intent().putExtra("friend", located("Alice", "5550101", new Date().getTime())));

        // Flat, its top 3 degrees west of north, then 3 degrees east.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // Each reading's horizontal part has a length of about 20 with an x of ±1.05, an angle of
        // atan(1.05/19.97), about 3 degrees either side of north.
        sense(Sensor.TYPE_MAGNETIC_FIELD, 1.05f, 19.97f, -40);
        sense(Sensor.TYPE_MAGNETIC_FIELD, -1.05f, 19.97f, -40);
        // The check goes through the cosine so that both 0 and 360 pass. A plain mean of 357 and 3
        // would give 180, whose cosine is -1.
        assertEquals(1, Math.cos(Math.toRadians(compass.findViewById(R.id.main_activity_compass_plate_image).getRotation())), 1e-3);
        assertEquals(1, Math.cos(Math.toRadians(compass.findViewById(R.id.main_activity_arrow_image).getRotation())), 1e-3);
    }

    @Test
    public void theGoogleMapShowsEveryLocatedFriendOrCentresOnOne() throws Exception {
        Friend alice = located("Alice", "5550101", new Date().getTime());
        // Carol is stored without a fix, so only Alice and Bob get markers.
        located("Bob", "5550102", new Date().getTime());
        FriendsTest.store("Carol", "5550103", 0, 0);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);

        // With no Wi-Fi yet, the drawer's map item only shows a toast.
        FriendsTest.drawer(list, R.id.nav_map);
        assertEquals(app.getString(R.string.google_maps_no_wi_fi), ShadowToast.getTextOfLatestToast());
        // With Google Maps turned off in settings, the sheet's map button is refused with a
        // different toast.
        SettingsUtil.setUseGoogleMap(app, false);
        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.map).performClick();
        assertEquals(app.getString(R.string.google_maps_not_use_in_setting), ShadowToast.getTextOfLatestToast());

        SettingsUtil.setUseGoogleMap(app, true);
        wifi();
        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.map).performClick();
        // The intent the list started is replayed into a new MapsActivity; markers come in stored
        // order, with Alice first.
        GoogleMap all = map(Screens.open(MapsActivity.class, Screens.started(list, MapsActivity.class)));
        assertEquals(2, all.getMarkers().size());
        assertEquals("Alice", all.getMarkers().get(0).getTitle());

        // With the one-time choice already made and the map as default, a row click opens the map
        // for that friend alone, centred on them.
        SettingsUtil.setDefaultCompass(app, false);
        SettingsUtil.setIsFirst(app, false);
        // Rows sort by name, so row 0 is Alice.
        Screens.until(() -> FriendsTest.rows(list).size() == 3);
        FriendsTest.row(list, 0).findViewById(R.id.root).performClick();
        GoogleMap one = map(Screens.open(MapsActivity.class, Screens.started(list, MapsActivity.class)));
        assertEquals(1, one.getMarkers().size());
        assertEquals(alice.getLat(), one.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void withoutWifiTheFriendOpensOnOpenStreetMapWithThisPhone() throws Exception {
        located("Alice", "5550101", new Date().getTime());
        // Map as default with no Wi-Fi: a row click is expected to open OpenStreetMap.
        SettingsUtil.setDefaultCompass(app, false);
        SettingsUtil.setIsFirst(app, false);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        Screens.until(() -> FriendsTest.rows(list).size() == 1);
        FriendsTest.row(list, 0).findViewById(R.id.root).performClick();

        OsmActivity osm = Screens.open(OsmActivity.class, Screens.started(list, OsmActivity.class));
        MapView map = (MapView) osm.findViewById(R.id.map);
        // Two overlays: the friend's marker first, then this phone's marker at 47.75 from setUp.
        // The map centres on the friend at 47.76.
        assertEquals(2, map.getOverlays().size());
        assertEquals("Alice", ((org.osmdroid.views.overlay.Marker) map.getOverlays().get(0)).getTitle());
        assertEquals(47.76, map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(47.75, ((org.osmdroid.views.overlay.Marker) map.getOverlays().get(1)).getPosition().getLatitude(), 1e-9);
    }

    @Test
    public void theManualAnswerStoresTheMapCentreAtThePickedTime() throws Exception {
        Friend alice = FriendsTest.store("Alice", "5550101", 0, 0);
        // Built only through onCreate, without start or resume; pressing OK there must not finish
        // the screen.
        MapsTestUyilActivity early = Robolectric.buildActivity(MapsTestUyilActivity.class,
                new Intent().putExtra("friend", alice)).create().get();
        early.findViewById(R.id.ok).performClick();
        assertFalse(early.isFinishing());

        MapsTestUyilActivity answer = Screens.open(MapsTestUyilActivity.class, new Intent().putExtra("friend", alice));
        assertEquals("Alice", ((TextView) answer.findViewById(R.id.name)).getText().toString());

        // The time row opens a date picker and then a time picker.
        answer.findViewById(R.id.time).performClick();
        Screens.idle();
        DatePickerDialog date = (DatePickerDialog) lastDialog(answer);
        // The arguments are day, zero-based month, year: 5 is June, which matches Calendar's
        // months below.
        date.date(20, 5, 2030);
        Screens.tap(date, R.string.ok);
        TimePickerDialog time = (TimePickerDialog) lastDialog(answer);
        time.hour(10).minute(30);
        Screens.tap(time, R.string.ok);
        // OK stores the map's centre as the friend's position.
        map(answer).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.8, 29.1), 15));
        answer.findViewById(R.id.ok).performClick();

        assertTrue(answer.isFinishing());
        Friend stored = new DatabaseHelper(app).getFriendDao().queryForId(alice.getId());
        Calendar picked = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, which the pickers never set, so the whole
        // millisecond value can be compared.
        picked.clear();
        picked.set(2030, 5, 20, 10, 30);
        assertEquals(picked.getTimeInMillis(), stored.getResponseTime());
        assertEquals(State.RESPONSE_SUCCESS, stored.getRequestStatus());
        assertEquals(47.8, stored.getLat(), 1e-9);
        assertTrue(stored.isLocate());

        // Reopened with the stored friend to check that a refusal overwrites the earlier success.
        MapsTestUyilActivity refuse = Screens.open(MapsTestUyilActivity.class, new Intent().putExtra("friend", stored));
        ((CheckBox) refuse.findViewById(R.id.Refusing)).setChecked(true);
        refuse.findViewById(R.id.ok).performClick();
        assertEquals(State.RESPONSE_DENIED, new DatabaseHelper(app).getFriendDao().queryForId(alice.getId()).getRequestStatus());
        // This button starts MyResponseIntentService for the friend's number; only the started
        // intent is checked.
        refuse.findViewById(R.id.button).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyResponseIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals("5550101", service.getStringExtra(MyResponseIntentService.PHONE_NUMBER));
    }

    /**
     * Stores a friend with a fix 0.01 degrees north of setUp's location and the given answer time.
     * The update writes the fix after store() has created the row.
     */
    private Friend located(String name, String phone, long responseTime) throws Exception {
        Friend friend = FriendsTest.store(name, phone, 0, responseTime);
        friend.setIsLocate(true);
        friend.setLat(47.76);
        friend.setLon(28.99);
        new DatabaseHelper(app).getFriendDao().update(friend);
        return friend;
    }

    private void wifi() {
        // Registers a connected Wi-Fi network, which the map tests need before the Google map
        // opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static GoogleMap map(android.support.v4.app.FragmentActivity activity) {
        // A one-slot array lets the lambda hand the map out. It stays null if the callback has not
        // run by the time idle returns.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        Screens.idle();
        return map[0];
    }

    /** Hands a reading to the compass's listeners from a sensor of the given type. */
    private void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Only the accelerometer and magnetometer added in setUp are found here.
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    private static android.app.Dialog lastDialog(android.support.v4.app.FragmentActivity activity) {
        // Takes the newest fragment as the open dialog, which holds right after a picker has been
        // shown.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
    }
}
