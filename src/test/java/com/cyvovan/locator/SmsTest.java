/*
 * Robolectric tests of the SMS request and answer flow, where a request is the exact JSON text in
 * REQUEST. Requests are sent from a friend's row menu, the selection toolbar, the FAB sheet and
 * the drawer; the tests then fire the sent and delivery PendingIntents by hand and watch the row's
 * status text. Incoming texts are fed through Screens.receiveSms to check how each friend's Status
 * chooses between an immediate answer, a stored Request with a notification, or nothing, and how
 * answers update the stored Friend. Every test starts with consent stored, SMS and fine-location
 * permissions granted and a fixed GPS fix, and it reads outgoing texts from SENT.
 */
package com.cyvovan.locator;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.model.Request;
import com.cyvovan.locator.model.State;
import com.cyvovan.locator.model.Status;
import com.cyvovan.locator.sms.MyResponseIntentService;
import com.cyvovan.locator.sms.RequestNotificationsIntentService;
import com.cyvovan.locator.sms.SmsRequestIntentService;
import com.cyvovan.locator.ui.friends.FriendsActivity;
import com.cyvovan.locator.ui.request.RequestActivity;
import com.cyvovan.locator.utils.DateUtil;
import com.cyvovan.locator.utils.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Date;
import java.util.List;

import static com.cyvovan.locator.Screens.SentSms.SENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /**
     * The same text is what the app sends as a request and what it answers when received. The
     * tests below show that this JSON embedded in other words, another type value, or another key
     * gets no answer.
     */
    private static final String REQUEST = "{\"type\":\"locator_request\"}";
    private Context app;
    /**
     * A helper over the app's database; tests seed friends and requests through its DAOs and read
     * results back.
     */
    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        Screens.resetBus();
        // SENT is a static list, so texts sent by the previous test are cleared here.
        SENT.clear();
        app = RuntimeEnvironment.getApplication();
        helper = new DatabaseHelper(app);
        SettingsUtil.setIsAgree(app, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS last-known fix at 47.75, 28.99; the location answers asserted below carry exactly
        // these coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.75);
        here.setLongitude(28.99);
        here.setTime(1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void askOneFriendAndItsRowShowsWhatBecameOfTheSms() throws Exception {
        FriendsTest.store("Alice", "5550101", 0, 0);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        // The list is polled until the one stored friend has a row, since the row menu needs it.
        Screens.until(() -> FriendsTest.rows(list).size() == 1);

        FriendsTest.rowMenu(list, 0, R.id.action_send_sms_for_select);
        // The confirmation dialog is accepted before the send, and runServices then lets the
        // queued send put its text into SENT.
        Screens.tap(Screens.dialog(), R.string.ok);
        Screens.runServices();
        ShadowSmsManager.TextSmsParams sms = SENT.get(0);
        assertEquals("5550101", sms.getDestinationAddress());
        assertEquals(REQUEST, sms.getText());
        // Sending a request stamps the friend's request time.
        assertTrue(helper.getFriendDao().queryForAll().get(0).getRequestTime() > 0);

        // Each result fired on the sent or delivery intent replaces the row's status text. Order:
        // sent OK, delivered, not delivered, then a send failure.
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        Screens.until(() -> app.getString(R.string.request_send).equals(status(list)));
        sms.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
        Screens.until(() -> app.getString(R.string.request_delivered).equals(status(list)));
        sms.getDeliveryIntent().send(app, Activity.RESULT_CANCELED, null);
        Screens.until(() -> app.getString(R.string.request_no_delivered).equals(status(list)));
        // A later send failure overrides even an earlier delivery report, and REQUEST_NOT_SEND is
        // stored on the friend as well as shown.
        sms.getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        Screens.until(() -> app.getString(R.string.request_not_send).equals(status(list)));
        assertEquals(State.REQUEST_NOT_SEND, helper.getFriendDao().queryForAll().get(0).getRequestStatus());
    }

    @Test
    public void askTheSelectedFriendsAndAllFriends() throws Exception {
        FriendsTest.store("Alice", "5550101", 0, 0);
        FriendsTest.store("Bob", "5550102", 0, 0);
        FriendsTest.store("Carol", "5550103", 0, 0);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        Screens.until(() -> FriendsTest.rows(list).size() == 3);

        // Tapping an avatar selects that row. Rows 0 and 2 (Alice and Carol) are selected, so the
        // action toolbar's send item asks only those two.
        FriendsTest.row(list, 0).findViewById(R.id.avatar).performClick();
        FriendsTest.row(list, 2).findViewById(R.id.avatar).performClick();
        ((Toolbar) list.findViewById(R.id.actionToolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        Screens.tap(Screens.dialog(), R.string.ok);
        Screens.runServices();
        assertEquals(2, SENT.size());
        // Joining the two numbers checks both recipients and their send order in one assertion.
        assertEquals("5550101 5550103", SENT.get(0).getDestinationAddress() + " " + SENT.get(1).getDestinationAddress());

        SENT.clear();
        // The FAB's sheet sends to every friend with no confirmation dialog: 3 texts for 3 stored
        // friends.
        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.send_question).performClick();
        Screens.runServices();
        assertEquals(3, SENT.size());

        SENT.clear();
        // The drawer's update item also asks all friends, but only after its dialog is confirmed.
        FriendsTest.drawer(list, R.id.nav_update_sms);
        Screens.tap(Screens.dialog(), R.string.ok);
        Screens.runServices();
        assertEquals(3, SENT.size());
        for (Friend friend : helper.getFriendDao().queryForAll()) {
            assertTrue(friend.getRequestTime() > 0);
        }
    }

    @Test
    public void requestsAreAnsweredByEachFriendsAvailability() throws Exception {
        // Four availabilities around now: ALWAYS; INTERVAL from an hour ago to an hour ahead (now
        // inside); INTERVAL that ended an hour ago (now outside); REQUEST.
        long now = new Date().getTime();
        friend("Always", "5550101", Status.ALWAYS, 0, 0);
        friend("Inside", "5550102", Status.INTERVAL, now - 3600000, now + 3600000);
        friend("Outside", "5550103", Status.INTERVAL, now - 7200000, now - 3600000);
        friend("Asks", "5550104", Status.REQUEST, 0, 0);

        Screens.receiveSms("5550101", REQUEST);
        Screens.receiveSms("5550102", REQUEST);
        Screens.receiveSms("5550103", REQUEST);
        // Only Always and Inside are answered, in arrival order; Outside gets nothing while
        // refusing is off.
        assertEquals(2, SENT.size());
        assertEquals("5550101", SENT.get(0).getDestinationAddress());
        // The answer carries the GPS fix set in setUp and RESPONSE_SUCCESS.
        assertEquals("{\"lat\":47.75,\"lon\":28.99,\"status\":\"RESPONSE_SUCCESS\"}", SENT.get(0).getText());
        assertEquals("5550102", SENT.get(1).getDestinationAddress());

        // With refusing on, the same out-of-interval friend gets an explicit refusal with zero
        // coordinates instead of silence.
        SettingsUtil.setRefusing(app, true);
        Screens.receiveSms("5550103", REQUEST);
        assertEquals(3, SENT.size());
        assertEquals("{\"lat\":0.0,\"lon\":0.0,\"status\":\"RESPONSE_DENIED\"}", SENT.get(2).getText());

        // A REQUEST friend is not answered; its ask is stored as one Request with count 1.
        Screens.receiveSms("5550104", REQUEST);
        List<Request> requests = helper.getRequestDao().queryForAll();
        assertEquals(1, requests.size());
        assertEquals(1, requests.get(0).getCount());
        long first = requests.get(0).getTime();
        // The 5 ms pause makes the second ask's time strictly later, so the check below sees the
        // stored time move forward.
        Thread.sleep(5);
        Screens.receiveSms("5550104", REQUEST);
        requests = helper.getRequestDao().queryForAll();
        assertEquals(1, requests.size());
        assertEquals(2, requests.get(0).getCount());
        assertTrue(requests.get(0).getTime() > first);
        assertEquals(3, SENT.size());
        // The merged asks sent no SMS; they show a notification titled with the friend's name
        // whose tap opens RequestActivity.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Asks", notification.extras.getString("android.title"));
        assertEquals(RequestActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each of these sends nothing and stores no Request: an unknown number, the request JSON
        // inside other words, another type value, and JSON without a type key.
        Screens.receiveSms("5550199", REQUEST);
        Screens.receiveSms("5550101", "Where are you? {\"type\":\"locator_request\"}");
        Screens.receiveSms("5550101", "{\"type\":\"party\"}");
        Screens.receiveSms("5550101", "{\"kind\":\"hello\",\"text\":\"hi\"}");
        assertEquals(3, SENT.size());
        assertEquals(1, helper.getRequestDao().countOf());
    }

    @Test
    public void answersUpdateTheFriendAndItsRow() throws Exception {
        FriendsTest.store("Alice", "5550101", 0, 0);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        Screens.until(() -> FriendsTest.rows(list).size() == 1);

        // An answer from a stored number marks the friend located and stores its coordinates and
        // response time, and the row shows the success text.
        Screens.receiveSms("5550101", "{\"lat\":47.76,\"lon\":29.0,\"status\":\"RESPONSE_SUCCESS\"}");
        Friend alice = helper.getFriendDao().queryForAll().get(0);
        assertTrue(alice.isLocate());
        assertEquals(47.76, alice.getLat(), 1e-9);
        assertEquals(29.0, alice.getLon(), 1e-9);
        assertTrue(alice.getResponseTime() > 0);
        Screens.until(() -> app.getString(R.string.response_success).equals(status(list)));

        // A denial changes only the request status; the coordinates from the earlier success stay
        // at 47.76.
        Screens.receiveSms("5550101", "{\"lat\":0.0,\"lon\":0.0,\"status\":\"RESPONSE_DENIED\"}");
        alice = helper.getFriendDao().queryForAll().get(0);
        assertEquals(State.RESPONSE_DENIED, alice.getRequestStatus());
        assertEquals(47.76, alice.getLat(), 1e-9);
        Screens.until(() -> app.getString(R.string.response_denied).equals(status(list)));

        // An answer from a number with no stored friend changes nothing that is stored.
        Screens.receiveSms("5550199", "{\"lat\":1.0,\"lon\":2.0,\"status\":\"RESPONSE_SUCCESS\"}");
        assertEquals(47.76, helper.getFriendDao().queryForAll().get(0).getLat(), 1e-9);
    }

    @Test
    public void oneAnswerFromTheRequestsScreenDoesNotCarryOverToTheNextRequest() throws Exception {
        friend("Asks", "5550104", Status.REQUEST, 0, 0);
        friend("Bob", "5550105", Status.REQUEST, 0, 0);
        // One running service takes both intents, each on its worker thread, as Android queues them.
        MyResponseIntentService service = Robolectric.buildIntentService(MyResponseIntentService.class).create().get();
        // The first intent carries SEND_RESPONSE, so an answer is sent to Asks.
        service.onStart(new Intent().putExtra(MyResponseIntentService.PHONE_NUMBER, "5550104")
                .putExtra(MyResponseIntentService.SEND_RESPONSE, true), 1);
        Screens.until(() -> SENT.size() == 1);

        // The second intent has no SEND_RESPONSE, so Bob must get a stored Request, not an answer.
        // The wait ends on either outcome, so a second text fails the size check below rather than
        // timing out.
        service.onStart(new Intent().putExtra(MyResponseIntentService.PHONE_NUMBER, "5550105"), 2);
        Screens.until(() -> SENT.size() > 1 || helper.getRequestDao().countOf() > 0);
        assertEquals(1, SENT.size());
        assertEquals("Bob", helper.getRequestDao().queryForAll().get(0).getFriend().getName());
    }

    @Test
    public void theRequestAndNotificationServicesFindTheirFriend() throws Exception {
        Friend alice = FriendsTest.store("Alice", "5550101", 0, 0);
        // start() builds the service intent from the friend, and the queued service sends to that
        // friend's phone.
        SmsRequestIntentService.start(app, alice);
        Screens.runServices();
        assertEquals("5550101", SENT.get(0).getDestinationAddress());

        // Given an unknown number, the notification service stores no Request.
        Robolectric.buildIntentService(RequestNotificationsIntentService.class,
                new Intent().putExtra(RequestNotificationsIntentService.PHONE_NUMBER, "5550199")).create().handleIntent();
        assertEquals(0, helper.getRequestDao().countOf());
    }

    @Test
    public void aFriendWithoutRequestStatusReadsBackWholeFromItsValues() throws Exception {
        // A friend is inserted through the content provider with no request status set.
        Friend dana = new Friend();
        dana.setName("Dana");
        dana.setPhone("5550107");
        dana.setStatus(Status.ALWAYS);
        dana.setResponseTime(1234);
        app.getContentResolver().insert(FriendContract.CONTENT_URI, dana.getContentValues());

        Cursor cursor = app.getContentResolver().query(FriendContract.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Reading it back gives a null request status rather than a default, and keeps the
        // response time.
        Friend read = Friend.fromCursor(cursor);
        assertNull(read.getRequestStatus());
        assertEquals(1234, read.getResponseTime());
        // The UP_NAME column holds the upper-cased name: "Dana" is stored as "DANA".
        assertEquals("DANA", cursor.getString(cursor.getColumnIndexOrThrow(FriendContract.UP_NAME)));
        cursor.close();
    }

    @Test
    public void theRequestsScreenAnswersRefusesAndDeletes() throws Exception {
        friend("Asks", "5550104", Status.REQUEST, 0, 0);
        friend("Bob", "5550105", Status.REQUEST, 0, 0);
        friend("Carol", "5550106", Status.REQUEST, 0, 0);
        // Asks sends twice, so its single row should count 2.
        Screens.receiveSms("5550104", REQUEST);
        Screens.receiveSms("5550104", REQUEST);
        Screens.receiveSms("5550105", REQUEST);
        Screens.receiveSms("5550106", REQUEST);
        // Refusing is turned on so that each row offers a rejection button, as the last test shows
        // it is hidden otherwise.
        SettingsUtil.setRefusing(app, true);

        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        FriendsTest.drawer(list, R.id.nav_request);
        RequestActivity requests = Screens.open(RequestActivity.class, Screens.started(list, RequestActivity.class));
        RecyclerView rows = (RecyclerView) requests.findViewById(R.id.list);
        // Four texts give three rows, because both asks from Asks share one row.
        Screens.until(() -> rows.getChildCount() == 3);
        View asks = row(rows, "Asks");
        assertEquals("2", ((TextView) asks.findViewById(R.id.count)).getText().toString());

        // Answering sends a success text to Asks and removes its row.
        asks.findViewById(R.id.response).performClick();
        Screens.runServices();
        assertEquals("5550104", SENT.get(0).getDestinationAddress());
        assertTrue(SENT.get(0).getText().contains("RESPONSE_SUCCESS"));
        Screens.until(() -> rows.getChildCount() == 2);

        // Rejecting sends a denial to Bob and removes his row.
        row(rows, "Bob").findViewById(R.id.rejection).performClick();
        Screens.runServices();
        assertEquals(2, SENT.size());
        assertEquals("5550105", SENT.get(1).getDestinationAddress());
        assertTrue(SENT.get(1).getText().contains("RESPONSE_DENIED"));
        Screens.until(() -> rows.getChildCount() == 1);

        // Deleting only removes the request: nothing more is sent and the table ends empty.
        row(rows, "Carol").findViewById(R.id.delete).performClick();
        Screens.until(() -> rows.getChildCount() == 0);
        assertEquals(2, SENT.size());
        assertEquals(0, helper.getRequestDao().countOf());
    }

    @Test
    public void theRequestsScreenShowsEachFriendsNewestRequestAndFollowsTheRefusingSetting() throws Exception {
        // Requests are stored directly at 1,000,000, 2,000,000 and 3,000,000 ms. The screen shows
        // one row per friend, Asks first, dated by its newest request at 3,000,000.
        Friend asks = friend("Asks", "5550104", Status.REQUEST, 0, 0);
        Friend bob = friend("Bob", "5550105", Status.REQUEST, 0, 0);
        request(asks, 1000000);
        request(bob, 2000000);
        request(asks, 3000000);
        SettingsUtil.setRefusing(app, true);
        RequestActivity requests = Screens.open(RequestActivity.class, null);
        RecyclerView rows = (RecyclerView) requests.findViewById(R.id.list);
        Screens.until(() -> rows.getChildCount() == 2);
        Screens.drawn(rows);
        assertEquals("Asks", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(DateUtil.INTERVAL_FORMAT.format(new Date(3000000)),
                ((TextView) rows.getChildAt(0).findViewById(R.id.date)).getText().toString());

        // With refusing off and a new request arriving while the screen is open, the list grows to
        // three. No row then shows a visible rejection button, not even those stored while
        // refusing was on.
        SettingsUtil.setRefusing(app, false);
        friend("Carol", "5550106", Status.REQUEST, 0, 0);
        Screens.receiveSms("5550106", REQUEST);
        Screens.until(() -> Screens.drawn(rows) && rows.getChildCount() == 3);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View rejection = rows.getChildAt(i).findViewById(R.id.rejection);
            assertTrue(rejection == null || !rejection.isShown());
        }
    }

    /**
     * Stores a Request through the DAO with a chosen time, without any SMS.
     */
    private void request(Friend friend, long time) throws Exception {
        Request request = new Request();
        request.setFriend(friend);
        request.setTime(time);
        helper.getRequestDao().create(request);
    }

    /**
     * Stores a friend through FriendsTest.store, then sets its availability and interval bounds
     * and writes them back with an update.
     */
    private Friend friend(String name, String phone, Status status, long start, long end) throws Exception {
        Friend friend = FriendsTest.store(name, phone, 0, 0);
        friend.setStatus(status);
        friend.setStartInterval(start);
        friend.setEndInterval(end);
        helper.getFriendDao().update(friend);
        return friend;
    }

    /**
     * After Screens.idle, returns the first row's request status text, or null while that view is
     * not visible; the until conditions above poll it.
     */
    private static String status(FriendsActivity list) throws Exception {
        Screens.idle();
        TextView request = (TextView) FriendsTest.row(list, 0).findViewById(R.id.tv_request);
        return request.getVisibility() == View.VISIBLE ? request.getText().toString() : null;
    }

    /**
     * Finds a currently laid-out row whose name text equals the given name.
     */
    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) {
                return row;
            }
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError("no row for " + name);
    }
}
