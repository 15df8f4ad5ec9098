/*
 * Robolectric tests for the friends list and the create and edit screen: creating, validating,
 * editing, deleting, sorting and searching friends, and the interval dialog's checks. store() puts
 * friends straight into the database, and the tests read them back through DatabaseHelper. rows()
 * reads names from the list's adapter, while row(), rowMenu(), drawer() and navigation() reach
 * views and menus the way a user would. The package-visible helpers are also used by the other
 * test classes.
 */
package com.cyvovan.locator;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.locator.database.DatabaseHelper;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import android.support.v4.app.Fragment;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.Status;
import com.cyvovan.locator.ui.friends.CreateOrUpdateFriendActivity;
import com.cyvovan.locator.ui.friends.FriendsActivity;
import com.cyvovan.locator.utils.SettingsUtil;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Before
    public void setUp() throws Exception {
        Screens.resetBus();
        SettingsUtil.setIsAgree(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void createFromTheSheetStoresTheFriendAndListsIt() throws Exception {
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        // With no friends, the empty-state view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.root_view_empty_states).getVisibility());

        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.create_user).performClick();
        CreateOrUpdateFriendActivity create = Screens.open(CreateOrUpdateFriendActivity.class,
                Screens.started(list, CreateOrUpdateFriendActivity.class));
        ((EditText) create.findViewById(R.id.name)).setText("Alice");
        ((EditText) create.findViewById(R.id.et_phone)).setText("555 0101");
        // Choosing "by query" is stored as Status.REQUEST.
        create.findViewById(R.id.query_by_query).performClick();
        shadowOf(create).clickMenuItem(R.id.save_or_create);
        assertTrue(create.isFinishing());

        Friend stored = new DatabaseHelper(list).getFriendDao().queryForAll().get(0);
        // The typed "555 0101" is stored without spaces.
        assertEquals("5550101", stored.getPhone());
        assertEquals(Status.REQUEST, stored.getStatus());
        // The list fills after the save, so the test waits for one row.
        Screens.until(() -> rows(list).size() == 1);
        assertEquals("Alice", rows(list).get(0));
        assertEquals(View.GONE, list.findViewById(R.id.root_view_empty_states).getVisibility());
    }

    @Test
    public void createRefusesEmptyNameEmptyPhoneAndAPhoneAnotherFriendHas() throws Exception {
        store("Bob", "5550102", 0, 0);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        // Bob's number is taken, so the last attempt below must fail on the duplicate.
        drawer(list, R.id.nav_create_friend);
        CreateOrUpdateFriendActivity create = Screens.open(CreateOrUpdateFriendActivity.class,
                Screens.started(list, CreateOrUpdateFriendActivity.class));

        // The checks run name first, then phone, then uniqueness, with one toast each.
        shadowOf(create).clickMenuItem(R.id.save_or_create);
        assertEquals(create.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.name)).setText("Bobby");
        shadowOf(create).clickMenuItem(R.id.save_or_create);
        assertEquals(create.getString(R.string.enter_phone), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_phone)).setText("555 01 02");
        shadowOf(create).clickMenuItem(R.id.save_or_create);
        assertEquals(create.getString(R.string.eq_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals(1, new DatabaseHelper(list).getFriendDao().countOf());
    }

    @Test
    public void intervalDialogChecksItsPicksAndCancelKeepsThePreviousChoice() throws Exception {
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.create_user).performClick();
        CreateOrUpdateFriendActivity create = Screens.open(CreateOrUpdateFriendActivity.class,
                Screens.started(list, CreateOrUpdateFriendActivity.class));
        RadioButton always = (RadioButton) create.findViewById(R.id.query_always);

        // Cancelling the interval dialog keeps the earlier choice, query_always.
        create.findViewById(R.id.query_interval).performClick();
        android.app.Dialog range = Screens.dialog();
        Screens.tap(range, R.string.cansel);
        assertTrue(always.isChecked());

        create.findViewById(R.id.query_interval).performClick();
        range = Screens.dialog();
        // Rows 0 to 3 are start date, start time, end date and end time. Months are zero-based, so
        // 5 is June.
        pick(create, range, 0, 20, 5, 2030, -1);
        pick(create, range, 1, 0, 0, 0, 10 * 60);
        // Saving with only the start filled asks for all dates.
        Screens.tap(range, R.string.save);
        assertEquals(create.getString(R.string.select_all_date), ShadowToast.getTextOfLatestToast());

        // An end date of 19 June, before the 20 June start, is rejected at once with the start
        // date in the message. The dialog this opens is closed with cancel.
        pick(create, range, 2, 19, 5, 2030, -1);
        assertEquals(create.getString(R.string.end_date_no_validate) + " 20.06.2030", ShadowToast.getTextOfLatestToast());
        Screens.tap(Screens.dialog(), R.string.cansel);
        pick(create, range, 2, 20, 5, 2030, -1);
        // 9:30 ends before the 10:00 start.
        pick(create, range, 3, 0, 0, 0, 9 * 60 + 30);
        Screens.tap(range, R.string.save);
        assertEquals(create.getString(R.string.end_time_no_validate) + " 10:00", ShadowToast.getTextOfLatestToast());
        // 10:04 comes after the start, but the four-minute span is below the minimum.
        pick(create, range, 3, 0, 0, 0, 10 * 60 + 4);
        Screens.tap(range, R.string.save);
        assertEquals(create.getString(R.string.min_valid_interval), ShadowToast.getTextOfLatestToast());
        // 18:00 gives an eight-hour span, shown with two-digit years.
        pick(create, range, 3, 0, 0, 0, 18 * 60);
        Screens.tap(range, R.string.save);
        assertEquals("20.06.30 10:00 \u2500 20.06.30 18:00",
                ((TextView) create.findViewById(R.id.tv_interval)).getText().toString());
        // Reopening the dialog and cancelling keeps the saved interval.
        create.findViewById(R.id.query_interval).performClick();
        Screens.tap(Screens.dialog(), R.string.cansel);

        ((EditText) create.findViewById(R.id.name)).setText("Alice");
        ((EditText) create.findViewById(R.id.et_phone)).setText("5550101");
        shadowOf(create).clickMenuItem(R.id.save_or_create);
        Friend stored = new DatabaseHelper(list).getFriendDao().queryForAll().get(0);
        assertEquals(Status.INTERVAL, stored.getStatus());
        // Eight hours is 8 × 60 × 60 × 1000 = 28,800,000 ms.
        assertEquals(8 * 60 * 60 * 1000, stored.getEndInterval() - stored.getStartInterval());
    }

    @Test
    public void editFromTheRowMenuStoresTheChange() throws Exception {
        Friend bob = store("Bob", "5550102", 0, 0);
        // store() always writes Status.ALWAYS, so the status is changed and updated before the
        // list opens.
        bob.setStatus(Status.REQUEST);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getFriendDao().update(bob);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        Screens.until(() -> rows(list).size() == 1);

        rowMenu(list, 0, R.id.action_edit);
        CreateOrUpdateFriendActivity edit = Screens.open(CreateOrUpdateFriendActivity.class,
                Screens.started(list, CreateOrUpdateFriendActivity.class));
        EditText name = (EditText) edit.findViewById(R.id.name);
        assertEquals("Bob", name.getText().toString());
        assertEquals("5550102", ((EditText) edit.findViewById(R.id.et_phone)).getText().toString());
        // A REQUEST status shows as the "by query" choice.
        assertTrue(((RadioButton) edit.findViewById(R.id.query_by_query)).isChecked());
        name.setText("Robert");
        shadowOf(edit).clickMenuItem(R.id.save_or_create);

        Screens.until(() -> rows(list).get(0).equals("Robert"));
        // The database still holds one row, so the edit updated the friend rather than adding one.
        assertEquals(1, new DatabaseHelper(list).getFriendDao().countOf());
    }

    @Test
    public void deleteOneFromItsMenuAndSeveralByTheirAvatars() throws Exception {
        store("Alice", "5550101", 0, 0);
        store("Bob", "5550102", 0, 0);
        store("Carol", "5550103", 0, 0);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        Screens.until(() -> rows(list).size() == 3);

        // Rows sort by name, so row 0 is Alice.
        rowMenu(list, 0, R.id.action_delete);
        Screens.tap(Screens.dialog(), R.string.yes);
        Screens.until(() -> rows(list).size() == 2);
        assertEquals("Bob", rows(list).get(0));

        Toolbar actions = (Toolbar) list.findViewById(R.id.actionToolbar);
        // Tapping an avatar starts selection and shows the action toolbar; its navigation button
        // ends the selection and hides it.
        row(list, 0).findViewById(R.id.avatar).performClick();
        assertEquals(View.VISIBLE, actions.getVisibility());
        navigation(actions).performClick();
        assertEquals(View.GONE, actions.getVisibility());

        row(list, 0).findViewById(R.id.avatar).performClick();
        row(list, 1).findViewById(R.id.avatar).performClick();
        // The title counts the selected rows.
        assertEquals("2", actions.getTitle().toString());
        actions.getMenu().performIdentifierAction(R.id.action_delete, 0);
        Screens.tap(Screens.dialog(), R.string.yes);
        Screens.until(() -> rows(list).isEmpty());
        assertEquals(0, new DatabaseHelper(list).getFriendDao().countOf());
        assertEquals(View.VISIBLE, list.findViewById(R.id.root_view_empty_states).getVisibility());
    }

    @Test
    public void listSortsSearchesAndShowsTheDistanceOnceThePhoneIsLocated() throws Exception {
        // Carol alone has a fix, 0.01 degrees north of this phone, so only her row shows a
        // distance, about 1111 metres.
        Friend carol = store("Carol", "5550199", 2000, 2000);
        carol.setIsLocate(true);
        carol.setLat(47.7600);
        carol.setLon(28.9900);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getFriendDao().update(carol);
        store("Bob", "5550102", 3000, 1000);
        store("Alice", "5550101", 1000, 3000);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.7500);
        here.setLongitude(28.9900);
        here.setTime(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        Screens.until(() -> rows(list).equals(Arrays.asList("Alice", "Bob", "Carol")));
        TextView distance = (TextView) row(list, 2).findViewById(R.id.tv_distance);
        assertEquals(View.VISIBLE, distance.getVisibility());
        assertEquals("1111 metres", distance.getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_distance).getVisibility());

        shadowOf(list).clickMenuItem(R.id.action_sort_by_name_z);
        Screens.until(() -> rows(list).equals(Arrays.asList("Carol", "Bob", "Alice")));
        // Request times sort highest first: Bob 3000, Carol 2000, Alice 1000.
        shadowOf(list).clickMenuItem(R.id.action_sort_by_request);
        Screens.until(() -> rows(list).equals(Arrays.asList("Bob", "Carol", "Alice")));
        // Response times also sort highest first: Alice 3000, Carol 2000, Bob 1000.
        shadowOf(list).clickMenuItem(R.id.action_sort_by_response);
        Screens.until(() -> rows(list).equals(Arrays.asList("Alice", "Carol", "Bob")));
        shadowOf(list).clickMenuItem(R.id.action_sort_by_name);
        Screens.until(() -> rows(list).equals(Arrays.asList("Alice", "Bob", "Carol")));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The name search ignores case.
        search.setQuery("aLi", false);
        Screens.until(() -> rows(list).equals(Arrays.asList("Alice")));
        // Digits match the phone number: only Carol's 5550199 contains 0199.
        search.setQuery("0199", false);
        Screens.until(() -> rows(list).equals(Arrays.asList("Carol")));
        // A single space filters nothing out.
        search.setQuery(" ", false);
        Screens.until(() -> rows(list).size() == 3);
    }

    /**
     * Taps a row of the interval dialog and answers its date (day, month, year) or time (minutes
     * of the day) picker with OK.
     */
    static void pick(CreateOrUpdateFriendActivity create, android.app.Dialog range, int row,
                     int day, int month, int year, int minutes) {
        // The dialog's rows are the only ListView in its window.
        ListView rows = (ListView) Screens.findType(range.getWindow().getDecorView(), ListView.class);
        rows.performItemClick(null, row, row);
        Screens.idle();
        // The picker that just opened is the newest fragment.
        List<Fragment> fragments = create.getSupportFragmentManager().getFragments();
        android.app.Dialog picker = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        // A negative minutes value marks a date pick. Otherwise, for example, 570 sets 9 hours and
        // 30 minutes.
        if (minutes < 0) {
            ((DatePickerDialog) picker).date(day, month, year);
        } else {
            ((TimePickerDialog) picker).hour(minutes / 60).minute(minutes % 60);
        }
        Screens.tap(picker, R.string.ok);
    }

    @Test
    public void aClosedListLeavesTheBusWithItsAdapter() throws Exception {
        ActivityController<FriendsActivity> list = Robolectric.buildActivity(FriendsActivity.class).setup();
        Object adapter = ((ListView) list.get().findViewById(R.id.list)).getAdapter();
        // The adapter is registered while the screen lives, and must be unregistered by the time
        // the screen is destroyed so it does not outlive it on the default bus.
        assertTrue(EventBus.getDefault().isRegistered(adapter));
        list.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(adapter));
    }

    /**
     * Every friend gets Status.ALWAYS and no fix; callers change and update the friend when a test
     * needs more. Callers use the returned object's id later to read the row back.
     */
    static Friend store(String name, String phone, long requestTime, long responseTime) throws Exception {
        Friend friend = new Friend();
        friend.setName(name);
        friend.setPhone(phone);
        friend.setStatus(Status.ALWAYS);
        friend.setRequestTime(requestTime);
        friend.setResponseTime(responseTime);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getFriendDao().create(friend);
        return friend;
    }

    /**
     * Opens the drawer from the toolbar and picks the item; the drawer acts once it has closed.
     */
    static void drawer(FriendsActivity list, int item) throws Exception {
        DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.drawer_layout);
        shadowOf(list).clickMenuItem(android.R.id.home);
        // The item is picked only after the drawer reports open. The helper returns only after the
        // drawer has closed and the main thread is idle.
        Screens.until(() -> Screens.drawn(drawer) && drawer.isDrawerOpen(Gravity.LEFT));
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Screens.until(() -> Screens.drawn(drawer) && !drawer.isDrawerVisible(Gravity.LEFT));
        Screens.idle();
    }

    static View row(FriendsActivity list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.list);
        // populateItems builds the child views so that getChildAt can find them. The child index
        // is offset by the first visible position.
        shadowOf(listView).populateItems();
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    static void rowMenu(FriendsActivity list, int position, int item) {
        // The row's action button opens a popup. Its listener is then called directly with the
        // chosen item, and pending work is run.
        row(list, position).findViewById(R.id.btAction).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Screens.idle();
    }

    static View navigation(Toolbar toolbar) {
        // The toolbar's navigation button is taken as its first ImageButton child; if there is
        // none, the test fails.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    static List<String> rows(FriendsActivity list) {
        ListView listView = (ListView) list.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // Views come from the adapter rather than the ListView's children, so every row counts
        // even when it is off screen.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
