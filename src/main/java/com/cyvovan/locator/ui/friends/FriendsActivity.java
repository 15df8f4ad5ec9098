/*
 * Drives the main friend list: a cursor loader over the friend content URI fills a list adapter,
 * and search text and sort menu choices restart that loader with new filter and order arguments.
 * Selection, swipe, SMS and location-request events arrive over the EventBus and update a shared
 * map of selected friends, a contextual action toolbar and the stored friend rows. A floating
 * button expands into a sheet of actions, and the chosen target intent is kept in a field and
 * launched only when the sheet's expand animation ends; the sheet contracts again when that
 * activity returns. Drawer taps are stored as a tag and acted on only after the drawer has closed.
 * Device location comes from both the platform location manager and the fused location client,
 * both started in onResume and stopped in onPause, and the latest fix is posted on the bus and
 * handed to the OSM screen.
 */
package com.cyvovan.locator.ui.friends;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.github.fabtransitionactivity.SheetLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.j256.ormlite.dao.Dao;
import com.konifar.fab_transformation.FabTransformation;
import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.rey.material.app.Dialog;
import com.cyvovan.locator.App;
import com.cyvovan.locator.CacheContactIntentService;
import com.cyvovan.locator.R;
import com.cyvovan.locator.adapter.FriendsAdapter;
import com.cyvovan.locator.adapter.debug.FriendCursorAdater;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.database.LoaderUtil;
import com.cyvovan.locator.event.ClearItemEvent;
import com.cyvovan.locator.event.FriendEvent;
import com.cyvovan.locator.event.SelectFriendEvent;
import com.cyvovan.locator.event.SmsEvent;
import com.cyvovan.locator.event.SwipeFriendEvent;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.sms.SmsRequestService;
import com.cyvovan.locator.ui.BaseActivity;
import com.cyvovan.locator.ui.InfoActivity;
import com.cyvovan.locator.ui.compass.CompassActivity;
import com.cyvovan.locator.ui.demo.DemoPageActivity;
import com.cyvovan.locator.ui.map.MapsActivity;
import com.cyvovan.locator.ui.map.OsmActivity;
import com.cyvovan.locator.ui.request.RequestActivity;
import com.cyvovan.locator.ui.settings.SettingsActivity;
import com.cyvovan.locator.utils.SettingsUtil;
import com.cyvovan.locator.view.flipview.FlipView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Implements the list, search, loader, drawer, sheet-animation, Play services connection,
 * swipe-dismiss and scroll callbacks itself, so every one of those sources calls back into this
 * one instance and shares its fields.
 */
public class FriendsActivity extends BaseActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, NavigationView.OnNavigationItemSelectedListener,
        SheetLayout.OnFabAnimationEndListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnDismissCallback, AbsListView.OnScrollListener {

    private static final String TAG = FriendsActivity.class.getSimpleName();
    /**
     * Bundle keys read by onCreateLoader. Search restarts carry only SEARCH and sort restarts
     * carry only ORDER_BY, and each key is checked separately there.
     */
    private static final String SEARCH = "search";
    private static final String ORDER_BY = "order_by";
    /**
     * Request code for activities opened from the FAB sheet; onActivityResult contracts the sheet
     * only when this code comes back.
     */
    private static final int REQUEST_CODE = 1;


    /**
     * Also used as the request code for the whole batch from requestAllPermissions, so
     * onRequestPermissionsResult treats that batch as the contacts request.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * No case in onRequestPermissionsResult matches this code, so its result reaches the default
     * branch, which does nothing.
     */
    private static final int PERMISSIONS_REQUEST_SEND_SMS = 101;
    /**
     * Cursor adapter behind the list; onCreate registers it on the EventBus and each loader result
     * reaches it through swapCursor.
     */
    private FriendCursorAdater adapter;
    /**
     * Filled by the application component in onCreate; used for direct DAO count, delete and
     * update calls next to the content resolver calls.
     */
    @Inject
    public DatabaseHelper mDatabaseHelper;
    private ListView listView;
    private View overlay, sheet;
    /**
     * Empty-state view, shown by onLoadFinished when the cursor is null or has no rows.
     */
    private LinearLayout mFriendEmptyStates;
    private FriendsAdapter mAdapter;
    /**
     * Contextual toolbar for multi-selection; selection events show it with the selected count as
     * its title and hide it when the count reaches zero.
     */
    private Toolbar mActionToolbar;
    private MenuItem mSearchMenuItem,
            mSortAbMenuItem,
            mSortRequestMenuItem,
            mSortResponseMenuItem,
            mSettingsMenuItem;
    private FloatingActionButton mFabActionButton;
    private SheetLayout mSheetLayout;
    private DrawerLayout mDrawerLayout;
    /**
     * Target of the sheet's expand animation; it is set before expandFab and launched by
     * onFabAnimationEnd.
     */
    private Intent mIntent;
    /**
     * Selected friends keyed by id, so selecting the same friend twice keeps one entry. The delete
     * and send toolbar actions read it, and clearSelectFriends, deleteFriends and onPause empty
     * it.
     */
    private HashMap<Long, Friend> mSelectFriends;

    /**
     * Sort clause used for loader restarts that carry no ORDER_BY. Only the two name sorts update
     * it, so after sorting by request time a later search or cleared search falls back to this
     * value.
     */
    private String mOrderBy = "name";

    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    /**
     * Latest fix from either the platform listener or the fused client's last location;
     * launchLocation passes it to OsmActivity when it is set.
     */
    private Location mLocation;


    private LinearLayoutManager mLayoutManager;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Request code handed to startResolutionForResult when a Play services connection error has a
     * resolution.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Last swipe event received, recorded by onEvent(SwipeFriendEvent).
     */
    private SwipeFriendEvent mSwipedFriend = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing else starts before the user has agreed: no permission request and no service.
        if (!SettingsUtil.isAgree(FriendsActivity.this)) {
            startActivity(new Intent(FriendsActivity.this, DemoPageActivity.class));
            finish();
            return;
        }

        // On API 23 and up, whatever getAllPermissions returns is requested in one batch, and only
        // when that array is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getAllPermissions().length > 0) {
            requestAllPermissions();
        }

        // With contacts access already granted the cache service starts at once; otherwise a later
        // grant starts it from onRequestPermissionsResult. Below API 23 this condition is false
        // and the service is not started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            startService(new Intent(this, CacheContactIntentService.class));
        }

        setContentView(R.layout.activity_friends_m);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps only record the item id; the action itself runs in onDrawerClosed.
        navigationView.setNavigationItemSelectedListener(FriendsActivity.this);

        ((App) getApplication()).getAppComponent().inject(FriendsActivity.this);

        mToolbar.setTitle(getString(R.string.title_activity_friends));
        // Home shows a menu icon; onOptionsItemSelected opens the drawer when android.R.id.home is
        // tapped.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_image_dehaze);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before any selection event, since those handlers change this toolbar's
        // visibility and title.
        initActionToolbar();

        mFriendEmptyStates = (LinearLayout) findViewById(R.id.root_view_empty_states);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mFabActionButton = (FloatingActionButton) findViewById(R.id.fab);
        listView = (ListView) findViewById(R.id.list);
        mFabActionButton.attachToListView(listView);
        overlay = findViewById(R.id.overlay);
        sheet = findViewById(R.id.sheet);
        mFabActionButton.setOnClickListener(this);
        mFabActionButton.attachToListView(listView);
        // The overlay, the sheet rows and the map row all go through onClick, which switches on
        // the view id.
        findViewById(R.id.overlay).setOnClickListener(this);
        findViewById(R.id.create_user).setOnClickListener(this);
        findViewById(R.id.contact_add).setOnClickListener(this);
        findViewById(R.id.map).setOnClickListener(this);
        findViewById(R.id.send_question).setOnClickListener(this);
        mSheetLayout = (SheetLayout) findViewById(R.id.bottom_sheet);
        // The sheet layout animates the FAB expansion, and its end callback, onFabAnimationEnd,
        // starts whatever intent is in mIntent.
        mSheetLayout.setFab(mFabActionButton);
        mSheetLayout.setFabAnimationEndListener(this);
        // Starts with no cursor; onLoadFinished supplies one once the loader started in onResume
        // delivers.
        adapter = new FriendCursorAdater(this, null);
        listView.setAdapter(adapter);
        // onScroll records the visible range for clearSelectFriends, and onScrollStateChanged
        // hides or shows the FAB by scroll direction.
        listView.setOnScrollListener(this);
        // The adapter receives bus events itself; onDestroy unregisters it.
        EventBus.getDefault().register(adapter);

        // Builds the fused-location client here; it is connected in onResume and disconnected in
        // onPause.
        initLocations();
        // Fresh empty selection; onEvent(SelectFriendEvent) and clearSelectFriends recreate it if
        // it is ever null.
        mSelectFriends = new HashMap<>();

        // Any drawer movement, opening or state change collapses an open FAB sheet.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                hideSheet();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                hideSheet();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                hideSheet();

                // The tag holds the menu id stored by onNavigationItemSelected. Clearing it after
                // use stops a later close without a tap from repeating the same action.
                if (mDrawerLayout.getTag() != null) {
                    // The tag is an Object holding an Integer; the cast unboxes it to the int
                    // menuActions expects.
                    int id = (int) mDrawerLayout.getTag();
                    menuActions(id);
                    mDrawerLayout.setTag(null);
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                hideSheet();
            }
        });

        // Records one analytics screen view each time the screen is created past the agreement
        // check.
        Tracker t = App.getInstance().getDefaultTracker();
        t.setScreenName("FriendsActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Every permission from getAllPermissions goes under PERMISSIONS_REQUEST_READ_CONTACTS, so the
     * result handler sees the whole batch under that one code.
     */
    private void requestAllPermissions() {
        Log.d("getAllPermissions", Arrays.toString(getAllPermissions()));
        requestPermissions(getAllPermissions(), PERMISSIONS_REQUEST_READ_CONTACTS);
        Log.e("getAllPermissions", Arrays.toString(getAllPermissions()));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                // grantResults is empty when the request is interrupted, hence the length check.
                // Only the first entry of the batch decides whether the contact cache service
                // starts.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(new Intent(this, CacheContactIntentService.class));
                }
                break;
            default:
        }
    }

    /**
     * Runs the drawer item chosen before the drawer closed. Each branch sends an analytics event
     * before acting, and an id with no case does nothing.
     */
    private void menuActions(int id) {
        switch (id) {
            case R.id.nav_contacts:
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("nav")
                        .setAction("nav_contacts")
                        .build());
                startActivity(new Intent(FriendsActivity.this, ContactListActivity.class));
                break;
            case R.id.nav_request:
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("nav")
                        .setAction("nav_request")
                        .build());

                startActivity(new Intent(FriendsActivity.this, RequestActivity.class));
                break;
            case R.id.nav_update_sms:
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("nav")
                        .setAction("nav_update_sms")
                        .build());

                // The SMS update needs at least one row in the current cursor, which is the
                // filtered list while a search is active; an empty list shows a toast instead.
                if (adapter != null && adapter.getCount() > 0) {

                    // On API 23 and up without SEND_SMS, the permission is requested and the
                    // dialog is shown only if the check right after the request passes; the break
                    // then skips the dialog call below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SEND_SMS);
                            if (checkSelfPermission(Manifest.permission.SEND_SMS)
                                    != PackageManager.PERMISSION_GRANTED) {
                            } else {
                                showUpdateAllDialog();
                            }
                            break;
                        }
                    }
                    // Reached below API 23 or when SEND_SMS is already granted.
                    showUpdateAllDialog();
                } else {
                    Toast.makeText(FriendsActivity.this, R.string.yor_need_add_friend, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.nav_settings:
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("nav")
                        .setAction("nav_settings")
                        .build());
                launchSettingsActivity();
                break;
            case R.id.nav_info:
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("nav")
                        .setAction("nav_info")
                        .build());

                startActivity(new Intent(FriendsActivity.this, InfoActivity.class));
                break;
            case R.id.nav_create_friend:
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("nav")
                        .setAction("nav_create_friend")
                        .build());
                startActivity(new Intent(FriendsActivity.this, CreateOrUpdateFriendActivity.class));
                break;
            case R.id.nav_map:
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("nav")
                        .setAction("nav_map")
                        .build());

                // Google Maps opens only when it is enabled in settings and Wi-Fi is connected,
                // and each failing condition gets its own toast.
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


                if (!SettingsUtil.isUseGoogleMap(FriendsActivity.this)) {
                    Toast.makeText(FriendsActivity.this, R.string.google_maps_not_use_in_setting, Toast.LENGTH_LONG).show();
                } else {
                    // getNetworkInfo returns null when the device does not support the Wi-Fi
                    // network type, so null is treated like a disconnected network.
                    if (wifi == null || !wifi.isConnected()) {

                        Toast.makeText(FriendsActivity.this, R.string.google_maps_no_wi_fi, Toast.LENGTH_LONG).show();
                    } else if (wifi.isConnected() && SettingsUtil.isUseGoogleMap(FriendsActivity.this)) {
                        Intent intent = new Intent(FriendsActivity.this, MapsActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Confirms before starting SmsRequestService with no extras, unlike the selection send, which
     * passes friend_list, and the single send, which passes phone.
     */
    private void showUpdateAllDialog() {
        final Dialog dialog = new Dialog(FriendsActivity.this, R.style.FriendActivityThem);
        dialog.setTitle(R.string.send_sms);
        dialog.positiveAction(R.string.ok);
        dialog.negativeAction(R.string.no);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(FriendsActivity.this, SmsRequestService.class));
                dialog.dismiss();
            }
        });
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the Play services client with the location API. The request is high accuracy with
     * both intervals set to 100 * 1000 ms, that is 100 seconds.
     */
    private void initLocations() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(100 * 1000)
                .setFastestInterval(100 * 1000);

        buildGoogleApiClient();
    }

    /**
     * initLoader reuses an existing loader with the same id instead of restarting it, so calling
     * this from each onResume keeps the current sort or search. The first call passes null args,
     * which onCreateLoader turns into all rows in mOrderBy order.
     */
    private void initDatabase() {
        getSupportLoaderManager().initLoader(LoaderUtil.FRIEND_LIST, null, this);
    }

    /**
     * The back arrow on the selection toolbar clears the selection, flips avatars back and hides
     * the toolbar.
     */
    private void initActionToolbar() {
        mActionToolbar = (Toolbar) findViewById(R.id.actionToolbar);
        mActionToolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_white);
        mActionToolbar.inflateMenu(R.menu.actions_friend_list);
        mActionToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectFriends();
                mActionToolbar.setVisibility(View.GONE);
            }
        });
        mActionToolbar.setOnMenuItemClickListener(toolbarMenuItemClickListener);
    }

    /**
     * Handles delete and send for the current selection; both ask for confirmation first, and
     * every item, matched or not, is reported as handled.
     */
    Toolbar.OnMenuItemClickListener toolbarMenuItemClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            final Dialog dialog = new Dialog(FriendsActivity.this);
                            dialog.setTitle(R.string.delete_friend);
                            dialog.positiveAction(R.string.yes);
                            dialog.negativeAction(R.string.no);
                            dialog.positiveActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteFriends();
                                    dialog.dismiss();
                                }
                            });
                            dialog.negativeActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            break;
                        case R.id.action_send:

                            // Copies the selection now, so the service gets the friends selected
                            // when the menu was tapped even though dismissing the dialog clears
                            // the map.
                            final ArrayList<Friend> friends = new ArrayList<>();
                            for (Friend friend : mSelectFriends.values()) {
                                friends.add(friend);
                            }

                            Log.e("sendSmsRequest", "action send " + friends.toString());
                            final Dialog sendDialog = new Dialog(FriendsActivity.this);
                            sendDialog.setTitle(R.string.send_sms);
                            sendDialog.positiveAction(R.string.ok);
                            sendDialog.negativeAction(R.string.no);
                            // Dismissal by either button or by any other route clears the
                            // selection through clearSelectFriends.
                            sendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    clearSelectFriends();
                                }
                            });
                            sendDialog.positiveActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getApplicationContext(), SmsRequestService.class);
                                    Log.e("sendSmsRequest", "action send ");
                                    // The copied selection goes under the friend_list key;
                                    // putParcelableArrayListExtra requires the list elements to be
                                    // Parcelable.
                                    intent.putParcelableArrayListExtra("friend_list", friends);
                                    startService(intent);
                                    sendDialog.dismiss();
                                }
                            });
                            sendDialog.negativeActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendDialog.dismiss();
                                }
                            });
                            sendDialog.show();
                            break;
                    }

                    return true;
                }
            };

    /**
     * Deletes every selected row in one content resolver call, e.g. ids 3 and 7 give the selection
     * _id in (3, 7). The empty clear event tells bus listeners to drop their marks before the map
     * and toolbar are reset.
     */
    private void deleteFriends() {
        Long[] ids = new Long[mSelectFriends.size()];
        ids = mSelectFriends.keySet().toArray(ids);
        String args = TextUtils.join(", ", ids);
        getContentResolver().delete(FriendContract.CONTENT_URI, String.format("_id in (%s)", args), null);
        EventBus.getDefault().post(new ClearItemEvent(new ArrayList<>()));
        mSelectFriends.clear();
        mActionToolbar.setVisibility(View.GONE);
    }

    /**
     * Walks the directory tree depth first, recursing into each subdirectory and collecting files
     * whose names end in .csv. The match is case-sensitive, so a name ending in .CSV is skipped.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".csv")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * Builds a client with the same callbacks and API as in initLocations and stores it in
     * mGoogleApiClient, which onResume connects and onPause disconnects.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * The search action view sends every text change to onQueryTextChange, which restarts the
     * loader with the filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_friends, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        mSortAbMenuItem = menu.findItem(R.id.action_sort_by_name);
        mSortRequestMenuItem = menu.findItem(R.id.action_sort_by_request);
        mSortResponseMenuItem = menu.findItem(R.id.action_sort_by_response);
        mSettingsMenuItem = menu.findItem(R.id.action_settings);
        SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * isRegistered prevents subscribing the activity to the bus twice across resumes. The loader
     * and both location feeds are then started again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        mToolbar.setTitle(getString(R.string.title_activity_friends));
        initDatabase();
        mGoogleApiClient.connect();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A new listener is built on each resume, and onPause removes the one current at that
        // time.
        mLocationListener = new LocationListener() {
            // Each fix from either provider replaces mLocation and is posted on the bus as a
            // Location event.
            public void onLocationChanged(Location location) {
                mLocation = location;
                EventBus.getDefault().post(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };

        // Updates are requested only with fine or coarse permission; minTime and minDistance of 0
        // ask for every fix from both the network and GPS providers.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops any selection, so the contextual toolbar is hidden on return.
        if (mSelectFriends.size() > 0) {
            clearSelectFriends();
        }
        // Disconnects only a connected client; onResume connects it again.
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Same permission condition as in onResume, so updates are removed from the listener
            // registered there.
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * The adapter registered in onCreate leaves the bus with this screen.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(adapter)) {
            EventBus.getDefault().unregister(adapter);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Bundle arg = new Bundle();

        // Each sort option restarts the loader with only an ORDER_BY key, so an active search
        // filter is dropped; only the two name sorts also update mOrderBy.
        switch (id) {
            case R.id.action_settings:
                launchSettingsActivity();
                break;
            case R.id.action_search:
                hideSheet();
                break;

            case R.id.action_sort_by_name:

                arg.putString(ORDER_BY, "name");
                mOrderBy = "name";

                getSupportLoaderManager().restartLoader(LoaderUtil.FRIEND_LIST, arg, this);
                break;
            case R.id.action_sort_by_name_z:

                arg.putString(ORDER_BY, "name DESC");
                mOrderBy = "name DESC";
                getSupportLoaderManager().restartLoader(LoaderUtil.FRIEND_LIST, arg, this);
                break;
            case R.id.action_sort_by_request:
                arg.putString(ORDER_BY, "request_time DESC");
                getSupportLoaderManager().restartLoader(LoaderUtil.FRIEND_LIST, arg, this);
                break;
            case R.id.action_sort_by_response:
                arg.putString(ORDER_BY, "response_time DESC");
                getSupportLoaderManager().restartLoader(LoaderUtil.FRIEND_LIST, arg, this);
                break;
            // Opens the drawer and still passes the item on to the base class.
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void launchSettingsActivity() {
        Intent intent = new Intent(FriendsActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map:
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("map")
                        .setAction("Fab")
                        .build());


                // The sheet collapses first, then the same settings and Wi-Fi checks as the drawer
                // map item apply. On success the map opens from onFabAnimationEnd after the expand
                // animation, not at once.
                hideSheet();
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (!SettingsUtil.isUseGoogleMap(FriendsActivity.this)) {
                    Toast.makeText(FriendsActivity.this, R.string.google_maps_not_use_in_setting, Toast.LENGTH_LONG).show();
                } else {
                    if (wifi == null || !wifi.isConnected()) {
                        Toast.makeText(FriendsActivity.this, R.string.google_maps_no_wi_fi, Toast.LENGTH_LONG).show();
                    } else {
                        if (wifi.isConnected() && SettingsUtil.isUseGoogleMap(FriendsActivity.this)) {
                            mIntent = new Intent(FriendsActivity.this, MapsActivity.class);
                            mSheetLayout.expandFab();
                        }
                    }
                }
                break;
            case R.id.fab:
                // A visible FAB means the sheet is closed; transformTo morphs the FAB into the
                // sheet with the overlay behind it.
                if (mFabActionButton.getVisibility() == View.VISIBLE) {
                    FabTransformation.with(mFabActionButton).setOverlay(overlay).transformTo(sheet);
                }
                break;
            case R.id.contact_add:
                addFriendByContact();
                hideSheet();
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("contact_add")
                        .setAction("Fab")
                        .build());
                break;
            case R.id.send_question:

                // Same SEND_SMS pattern as the drawer update: below API 23 or with the permission
                // already held, the service starts with no extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.SEND_SMS)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SEND_SMS);
                        if (checkSelfPermission(Manifest.permission.SEND_SMS)
                                != PackageManager.PERMISSION_GRANTED) {
                        } else {
                            startService(new Intent(FriendsActivity.this, SmsRequestService.class));
                        }
                    } else {
                        startService(new Intent(FriendsActivity.this, SmsRequestService.class));
                    }
                } else {
                    startService(new Intent(FriendsActivity.this, SmsRequestService.class));
                }

                hideSheet();
                break;
            case R.id.create_user:
                createNewFriend();
                hideSheet();
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("create_user")
                        .setAction("Fab")
                        .build());
                break;
            // Tapping the dimmed overlay outside the sheet closes it.
            case R.id.overlay:
                hideSheet();
                break;
        }
    }

    /**
     * Stores the target and starts the expand animation; the activity opens from onFabAnimationEnd
     * with REQUEST_CODE.
     */
    private void createNewFriend() {
        mIntent = new Intent(this, CreateOrUpdateFriendActivity.class);
        mSheetLayout.expandFab();
    }

    private void addFriendByContact() {
        mIntent = new Intent(this, ContactListActivity.class);
        mSheetLayout.expandFab();
    }

    /**
     * Uses FAB visibility as the open flag: a FAB that is not visible is taken to mean the sheet
     * is showing, and transformFrom turns the sheet back into the FAB. With the sheet closed this
     * does nothing.
     */
    private void hideSheet() {
        if (mFabActionButton.getVisibility() != View.VISIBLE) {
            FabTransformation.with(mFabActionButton).setOverlay(overlay).transformFrom(sheet);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d("QUERY", "New text is " + newText);
        // Text that is empty once spaces are removed restarts with null args, giving the full list
        // in mOrderBy order. Other text is upper-cased and sent as SEARCH, e.g. ann becomes ANN.
        if (newText.replaceAll(" ", "").isEmpty()) {
            getSupportLoaderManager().restartLoader(LoaderUtil.FRIEND_LIST, null, this);
        } else {
            Bundle arg = new Bundle();
            arg.putString(SEARCH, newText.toUpperCase());
            getSupportLoaderManager().restartLoader(LoaderUtil.FRIEND_LIST, arg, this);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        Log.d("QUERY", "Search text is " + text);
        return true;
    }

    /**
     * Counts rows through the DAO instead of the loader cursor; on SQLException the trace is
     * printed and 0 is returned.
     */
    private long friendsCount() {
        long count = 0;
        try {
            Dao<Friend, Long> friendDao = mDatabaseHelper.getFriendDao();
            count = friendDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * A Long on the bus is a friend id to unselect. When that empties the selection the toolbar
     * hides, but unlike SelectFriendEvent this handler never updates the count title.
     */
    public void onEvent(Long event) {
        if (mSelectFriends != null && mSelectFriends.containsKey(event)) {
            mSelectFriends.remove(event);
            if (mSelectFriends.size() == 0)
                mActionToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the swipe layout of every row except the swiped friend's, comparing ids by moving the
     * adapter's cursor to each position in turn.
     */
    public void onEvent(SwipeFriendEvent event) {
        mSwipedFriend = event;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows off screen get a freshly built view from getViewByPosition, so only rows on
            // screen change visibly.
            SwipeLayout swipeLayout = (SwipeLayout) getViewByPosition(i, listView).findViewById(R.id.swipe);
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(i);
            if (Friend.fromCursor(cursor).getId() != event.getmFriend().getId()) {
                swipeLayout.close();
            }
        }
    }

    /**
     * Adds or removes the friend by id, then shows the toolbar with the count or hides it at zero.
     * E.g. selecting ids 4 and 9 shows 2, unselecting 9 shows 1, and unselecting 4 hides it.
     */
    public void onEvent(SelectFriendEvent event) {
        if (mSelectFriends == null) {
            clearSelectFriends();
        }
        if (event.isSelect()) {
            mSelectFriends.put(event.getFriend().getId(), event.getFriend());
        } else if (mSelectFriends.containsKey(event.getFriend().getId())) {
            mSelectFriends.remove(event.getFriend().getId());
        }
        if (mSelectFriends.size() == 0) {
            mActionToolbar.setVisibility(View.GONE);
        } else {
            mActionToolbar.setVisibility(View.VISIBLE);
            mActionToolbar.setTitle(String.valueOf(mSelectFriends.size()));
        }
    }

    /**
     * Posts an empty ClearItemEvent for listeners that hold selection state, flips back any
     * flipped avatar on screen, then hides the toolbar and empties the map.
     */
    private void clearSelectFriends() {
        if (mSelectFriends == null) {
            mSelectFriends = new HashMap<>();
        }

        EventBus.getDefault().post(new ClearItemEvent(new ArrayList<>()));
        FlipView flipView;
        int first = mFirstVisibleItem;
        // The range uses values from the last onScroll and runs one past the last visible row,
        // with the total as the stop. E.g. first 5, count 4 and total 8 check positions 5, 6 and 7
        // before breaking at 8.
        int last = first + mVisibleItemCount;
        for (int i = first; i <= last; i++) {
            if (i >= mTotalItemCount) {
                break;
            }

            // Rows in the visible range come back as attached children, so flipping their avatars
            // updates the screen.
            flipView = (FlipView) getViewByPosition(i, listView).findViewById(R.id.avatar);
            if (flipView.isFlipped()) {
                flipView.flip(false);
            }
        }
        mActionToolbar.setVisibility(View.GONE);
        mSelectFriends.clear();
    }

    /**
     * Maps an adapter position to its on-screen child, e.g. first visible 10 with 6 children
     * covers 10 to 15, so position 12 is child 2. Other positions get a new view built by the
     * adapter with no recycled view, which is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * SEND_REQUEST runs the same SEND_SMS check as the drawer update and reaches
     * sendRequestShowDialog when allowed; DELETE asks for confirmation before deleteFriend. Other
     * actions do nothing.
     */
    public void onEvent(FriendEvent event) {
        switch (event.getAction()) {
            case SEND_REQUEST:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.SEND_SMS)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SEND_SMS);
                        if (checkSelfPermission(Manifest.permission.SEND_SMS)
                                != PackageManager.PERMISSION_GRANTED) {
                        } else {
                            sendRequestShowDialog(event);

                        }

                    } else {
                        sendRequestShowDialog(event);
                    }
                } else {
                    sendRequestShowDialog(event);
                }


                break;
            case DELETE:
                final Dialog dialog = new Dialog(FriendsActivity.this);
                dialog.setTitle(R.string.delete_friend);
                dialog.positiveAction(R.string.yes);
                dialog.negativeAction(R.string.no);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFriend(event);
                        dialog.dismiss();
                    }
                });
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * On OK it starts SmsRequestService with this one friend under the phone key; the whole Friend
     * object is passed, not only its number.
     */
    private void sendRequestShowDialog(FriendEvent event) {
        final Friend friend = event.getFriend();
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.send_sms);
        dialog.positiveAction(R.string.ok);
        dialog.negativeAction(R.string.no);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SmsRequestService.class);
                intent.putExtra("phone", friend);
                startService(intent);
                dialog.dismiss();
            }
        });
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The DAO writes to the database directly, so the change is announced on
     * FriendContract.CONTENT_URI so that the loader watching that URI can reload. An SQLException
     * is only printed.
     */
    private void deleteFriend(FriendEvent event) {
        try {
            Dao<Friend, Long> friendDao = mDatabaseHelper.getFriendDao();
            friendDao.delete(event.getFriend());
            getContentResolver().notifyChange(FriendContract.CONTENT_URI, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the friend's new state twice: first through the content resolver, matching its _id,
     * then through the DAO followed by a change notification on the friend URI.
     */
    public void onEvent(SmsEvent event) {
        Log.d("sms", event.getFriend().getPhone() + " " + event.getState());

        getContentResolver().update(FriendContract.CONTENT_URI, event.getFriend().getContentValues(), BaseColumns._ID + "=?", new String[]{String.valueOf(event.getFriend().getId())});

        try {
            Dao<Friend, Long> friendDao = mDatabaseHelper.getFriendDao();
            friendDao.update(event.getFriend());
            getContentResolver().notifyChange(FriendContract.CONTENT_URI, null);
            mDatabaseHelper.getFriendDao().queryForAll();


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * A Friend on the bus asks to show that friend's location. It goes ahead when the friend is
     * located and the marker lifetime is 0, or when now minus the response time is at most the
     * lifetime, e.g. lifetime 600000 with a response time 300000 before now passes and 900000
     * before now fails.
     */
    public void onEvent(Friend friend) {

        if ((friend.isLocate() && SettingsUtil.getLifetimeOfTheMarker(this) == 0) ||
                (new Date().getTime() - friend.getResponseTime()) <= SettingsUtil.getLifetimeOfTheMarker(this)) {

            // On the first request the user picks compass or map as the default; later requests go
            // straight to launchLocation.
            if (SettingsUtil.isFirst(this)) {
                showIsCompassDialog(friend);
            } else {
                launchLocation(friend);
            }
        } else {
            // Neither condition held, so only a titled dialog reporting an unknown or stale
            // location is shown.
            Dialog dialog = new Dialog(FriendsActivity.this);
            dialog.setTitle(R.string.location_is_unknown_or_out_of_date);
            dialog.show();
        }

    }

    /**
     * Position 0 of the compass_or_map array makes the compass the default and position 1 the map.
     * Any choice clears the first-run flag and then opens this friend's location.
     */
    private void showIsCompassDialog(Friend friend) {

        ListView view = (ListView) getLayoutInflater().inflate(R.layout.dialog_range, null);
        String[] arr = getResources().getStringArray(R.array.compass_or_map);
        final Dialog dialog = new Dialog(FriendsActivity.this, R.style.Material_App_Dialog_DatePicker_Light);
        dialog.setContentView(view);
        dialog.setTitle(R.string.default_compass_or_map);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(FriendsActivity.this, R.layout.item_period_dialog, arr);
        view.setAdapter(arrayAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        SettingsUtil.setDefaultCompass(FriendsActivity.this.getApplicationContext(), true);
                        break;
                    case 1:
                        SettingsUtil.setDefaultCompass(FriendsActivity.this.getApplicationContext(), false);
                        break;
                }
                SettingsUtil.setIsFirst(FriendsActivity.this.getApplicationContext(), false);
                launchLocation(friend);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The compass wins when it is the default. Otherwise Google Maps needs Wi-Fi and the setting,
     * and every other case falls back to OsmActivity, the only target that also gets the current
     * location when one is known.
     */
    private void launchLocation(Friend friend) {
        Intent intent;
        if (SettingsUtil.isDefaultCompass(this)) {
            intent = new Intent(FriendsActivity.this, CompassActivity.class);
        } else {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected() && SettingsUtil.isUseGoogleMap(FriendsActivity.this)) {
                intent = new Intent(FriendsActivity.this, MapsActivity.class);
            } else {
                intent = new Intent(FriendsActivity.this, OsmActivity.class);
                if (mLocation != null) {
                    intent.putExtra("location", mLocation);
                }
            }

        }
        // Every target receives the friend under the friend key.
        intent.putExtra("friend", friend);
        // With a selection active the start is posted 102 ms later on a Handler; with none it
        // starts at once.
        if (mSelectFriends.size() > 0) {
            final Intent finalIntent = intent;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(finalIntent);
                }
            }, 102);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Null args give all rows in mOrderBy order. A bundle's ORDER_BY overrides mOrderBy, and
     * SEARCH adds a LIKE filter on up_name or phone with the term wrapped in percent signs, e.g.
     * ANN becomes %ANN%. The term is bound as a selection argument, not pasted into the SQL.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader;
        if (args == null) {
            loader = new CursorLoader(this, FriendContract.CONTENT_URI, null,
                    null, null, mOrderBy);
        } else {
            String orderBy;
            if (args.containsKey(ORDER_BY)) {
                orderBy = args.getString(ORDER_BY);
            } else {
                orderBy = mOrderBy;
            }
            if (args.containsKey(SEARCH)) {
                String search = args.getString(SEARCH);
                Log.d("QUERY", "search is " + search);
                loader = new CursorLoader(this, FriendContract.CONTENT_URI, null,
                        "up_name like ? or phone like ?",
                        new String[]{"%" + search + "%", "%" + search + "%"}, orderBy);
            } else {
                loader = new CursorLoader(this, FriendContract.CONTENT_URI, null,
                        null, null, orderBy);
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // moveToFirst doubles as the empty test, so a null or empty cursor shows the empty state.
        // The logging loop leaves the cursor past the last row before the swap, and the adapter
        // moves it to each position as it binds rows.
        if (cursor != null && cursor.moveToFirst()) {
            mFriendEmptyStates.setVisibility(View.GONE);
            do {
                // getColumnIndexOrThrow throws if the cursor lacks a name or request_status
                // column.
                Log.d("loader", cursor.getString(cursor.getColumnIndexOrThrow("name")) + " " + cursor.getString(cursor.getColumnIndexOrThrow("request_status")));
            } while (cursor.moveToNext());
        } else {
            Log.d("loader", "null");
            mFriendEmptyStates.setVisibility(View.VISIBLE);
        }

        int position = listView.getVerticalScrollbarPosition();
        Log.d("pos", " " + position);

        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor before the loader closes it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Only the id is stored as the drawer's tag; onDrawerClosed runs menuActions once the
        // close has finished.
        mDrawerLayout.setTag(menuItem.getItemId());
        // close drawer when item is tapped
        mDrawerLayout.closeDrawers();
        Log.d("drawerView", " " + mDrawerLayout.getTag());
        return true;
    }

    @Override
    public void onFabAnimationEnd() {
        // Starts the stored target with REQUEST_CODE, so its return contracts the sheet.
        if (mIntent != null) {
            startActivityForResult(mIntent, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sheet contracts for any result code, including a cancel.
        if (requestCode == REQUEST_CODE) {
            mSheetLayout.contractFab();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Posts the fused client's last known fix on the bus, as the platform listener does for
        // its updates. A null result is only logged, but it still replaces any fix already held in
        // mLocation.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation == null) {
            Log.e(TAG, "mLocation " + mLocation);

        } else {
            EventBus.getDefault().post(mLocation);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Location services connection failed with code "
                    + connectionResult.getErrorCode());
        }

    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opening the overflow menu collapses the FAB sheet first.
        hideSheet();
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
        // Deletes each dismissed row by the id mAdapter reports for its position; the library
        // passes the positions in reverse sorted order.
        for (int position : reverseSortedPositions) {
            long id = mAdapter.getItemId(position);
            getContentResolver().delete(FriendContract.CONTENT_URI, BaseColumns._ID + "=?", new String[]{String.valueOf(id)});
        }
    }


    /**
     * First visible position at the previous scroll-state change, compared against the current one
     * to find the scroll direction.
     */
    private int mLastFirstVisibleItem;
    /**
     * Visible range and total from the last onScroll, read by clearSelectFriends to find which
     * rows are on screen.
     */
    private int mFirstVisibleItem;
    private int mTotalItemCount;
    private int mVisibleItemCount;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Compares the first visible position with the one from the previous state change: moving
        // down the list hides the FAB, moving up shows it, and no change leaves it alone. E.g. 3
        // then 7 hides it, and 7 then 2 shows it.
        if (view.getId() == listView.getId()) {
            final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

            if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                mFabActionButton.hide();
            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                mFabActionButton.show();
            }

            mLastFirstVisibleItem = currentFirstVisibleItem;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Called repeatedly while scrolling and on layout; it only stores the latest values.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
    }
}
