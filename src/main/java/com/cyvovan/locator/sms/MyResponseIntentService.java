/*
 * Sends one friend's answer to a location request, where the friend is found by the phone number
 * in the intent. onHandleIntent reads two flags from the intent: whether to switch the friend to
 * always-share and whether a refusal was asked for. It then loads the friend and connects a Google
 * API client. The reply is sent later from onConnected, which reads the last known location and
 * passes it to sendResponse. sendResponse chooses the answer from the friend's status: a location
 * SMS, a refusal SMS, or, for on-request friends, a saved request plus a notification. The fields
 * carry this state from onHandleIntent into the connection callback, so the friend and both flags
 * must be set before connect() is called.
 */
package com.cyvovan.locator.sms;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.cyvovan.locator.App;
import com.cyvovan.locator.R;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.Request;
import com.cyvovan.locator.model.RequestContract;
import com.cyvovan.locator.model.Status;
import com.cyvovan.locator.ui.request.RequestActivity;
import com.cyvovan.locator.utils.SettingsUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class MyResponseIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks {

    public static final String PHONE_NUMBER = "phone_number";
    public static final String SEND_RESPONSE = "SEND_RESPONSE";
    public static final String REJECTION = "rejection";

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private Friend mFriend = null;
    /**
     * When true, the friend's status is changed to ALWAYS before sendResponse picks an answer.
     */
    boolean isSend = false;
    boolean isRejection = false;
    /**
     * Set in getFriendByPhone and used again by saveRequest, so saveRequest relies on
     * getFriendByPhone having run for the same intent.
     */
    private DatabaseHelper mDatabaseHelper;


    public MyResponseIntentService() {
        super("MyResponseIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey(PHONE_NUMBER)) {

                // Each intent sets both flags, so one answer never carries over to the next.
                isSend = intent.getExtras().containsKey(SEND_RESPONSE);
                isRejection = intent.getBooleanExtra(REJECTION, false);

                // This runs before connect() so that mFriend is ready when onConnected fires.
                getFriendByPhone(intent);

                buildGoogleApiClient();
                mGoogleApiClient.connect();
            }
        }
    }


    private void getFriendByPhone(Intent intent) {

        String phone = intent.getExtras().getString(PHONE_NUMBER);
        Log.d("mylog", "getFriendByPhone");
        Log.d("mylog", phone);

        mDatabaseHelper = App.getInstance().getAppComponent().databaseHelper();

        try {

            // queryForFirst returns the first matching row or null. If several friends share a
            // phone, only the first is answered; if none matches, mFriend becomes null and
            // onConnected sends nothing.
            mFriend = mDatabaseHelper.getFriendDao().queryBuilder().where().eq("phone", phone).queryForFirst();
            Log.e("mylog", "mFriend " + mFriend);
            Log.e("mylog", "mLastLocation " + mLastLocation);

        }
        catch (SQLException e) {

            e.printStackTrace();
            Log.e("mylog", e.getMessage());
        }
    }


    private void sendResponse(Location location) {

        Log.d("mylog", "sendResponse");
        Log.d("mylog", "isSend " + isSend);
        Log.d("mylog", "mFriend " + mFriend);

        // The status is changed only on this in-memory object. Its effect is that the switch below
        // takes the ALWAYS branch.
        if (isSend) {

            mFriend.setStatus(Status.ALWAYS);
        }

        // A refusal goes out only when the request asked for one and the refusing setting is on.
        // Otherwise, including a rejection while the setting is off, the friend's status decides
        // the answer.
        if (isRejection && SettingsUtil.isRefusing(getApplicationContext())) {

            SmsUtil.sendSmsRefusingResponse(getApplicationContext(), mFriend);
        }
        else {

            switch (mFriend.getStatus()) {

                case ALWAYS:
                    // Without a last known location, an ALWAYS friend gets no SMS.
                    if (mLastLocation != null) {

                        SmsUtil.sendSmsResponse(getApplicationContext(), mFriend, mLastLocation);
                    }
                    break;
                case INTERVAL:
                    if (mLastLocation != null) {

                        long currentTime = (new Date()).getTime();

                        // Both bounds are inclusive epoch milliseconds. For example, with start
                        // 1000 and end 2000, a current time of 2000 sends the location. A time of
                        // 2001 falls to the refusal branch, which sends only if refusing is
                        // enabled.
                        if (currentTime >= mFriend.getStartInterval() && currentTime <= mFriend.getEndInterval()) {

                            SmsUtil.sendSmsResponse(getApplicationContext(), mFriend, location);

                        }
                        else if (SettingsUtil.isRefusing(getApplicationContext())){

                            SmsUtil.sendSmsRefusingResponse(getApplicationContext(), mFriend);
                        }
                    }
                    break;
                // An on-request friend gets no SMS here. The request is stored so the user can
                // answer it from RequestActivity.
                case REQUEST:

                    Log.d("mylog", "#####");

                    saveRequest();
                    // The notification is posted only when RequestActivity is not the base of a
                    // running task.
                    if (!isActivityRunning(RequestActivity.class)) {

                        sendNotification();
                    }
                    break;
            }
        }
    }


    private void sendNotification() {

        Context context = getApplicationContext();

        Intent notificationIntent = new Intent(context, RequestActivity.class);
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent of this kind
        // and replaces it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_action_question_answer)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_action_maps_location_history))
                .setTicker(getString(R.string.request_location))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(mFriend.getName())
                .setContentText(getString(R.string.we_are_you));

        Notification notification = builder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means each new request notification replaces the previous one instead of
        // stacking.
        int id = 101;

        notificationManager.notify(id, notification);
    }

    private void saveRequest () {

        try {

            // Keeps one request row per friend. If a row exists for this friend id, its count goes
            // up by one and its time is reset; otherwise a new row is created with the current
            // time.
            Request request = mDatabaseHelper.getRequestDao().queryBuilder().
                                        where().eq("friend", mFriend.getId()).
                                        queryForFirst();

            if (request == null) {

                request = new Request();
                request.setFriend(mFriend);
                request.setTime(new Date().getTime());

                mDatabaseHelper.getRequestDao().createOrUpdate(request);

            } else {

                request.setFriend(mFriend);
                request.setCount(request.getCount() + 1);
                request.setTime(new Date().getTime());

                mDatabaseHelper.getRequestDao().update(request);
            }

            // Tells observers of the request content URI to reload.
            getContentResolver().notifyChange(RequestContract.CONTENT_URI, null);

        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds a client with only the location API, with this service as its connection callback.
     * Each handled intent builds a new client.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {

        // getLastLocation returns null when no fix is cached. Only the ALWAYS and INTERVAL
        // branches need the location.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // The one answer to the request: without a location, only the on-request and refusal
        // answers go out.
        if (mFriend != null) {

            sendResponse(mLastLocation);
        }
        // Disconnects once the answer is sent, which releases the client opened for this intent.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    boolean isActivityRunning(Class activityClass)
    {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService (Context.ACTIVITY_SERVICE);

        // Compares each running task's base activity class name with the given class's canonical
        // name, ignoring case.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);


        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }


        return false;
    }

}
