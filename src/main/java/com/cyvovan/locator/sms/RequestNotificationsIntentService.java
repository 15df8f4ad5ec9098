/*
 * Records that a friend with the given phone number asked for a location. onHandleIntent looks up
 * the friend and sets its response time to now. It then writes a new request row and notifies
 * observers of the request URI. createNotification is separate from this path and builds a
 * notification for RequestActivity from a bitmap and a friend.
 */
package com.cyvovan.locator.sms;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cyvovan.locator.App;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.Request;
import com.cyvovan.locator.model.RequestContract;
import com.cyvovan.locator.ui.request.RequestActivity;

import java.sql.SQLException;
import java.util.Date;

public class RequestNotificationsIntentService extends IntentService {

    public static final String PHONE_NUMBER = "phone_number";

    public RequestNotificationsIntentService() {
        super("RequestNotificationsIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey(PHONE_NUMBER)) {

                String phone = intent.getExtras().getString(PHONE_NUMBER);

                try {

                    DatabaseHelper databaseHelper = App.getInstance().getAppComponent().databaseHelper();
                    Friend friend = databaseHelper
                                        .getFriendDao()
                                            .queryBuilder()
                                                .where()
                                                    .eq("phone", phone)
                                                .queryForFirst();

                    // A phone that no friend has is not a request to keep.
                    if (friend == null) {
                        return;
                    }

                    // The friend's response time is set to now and saved before the request row is
                    // written.
                    friend.setResponseTime(new Date().getTime());
                    databaseHelper.getFriendDao().update(friend);

                    // A new Request is built on every call with the current time. Its count is
                    // left at Request's default value.
                    Request request = new Request();
                    request.setFriend(friend);
                    request.setTime(new Date().getTime());

                    databaseHelper.getRequestDao().createOrUpdate(request);

                    getContentResolver().notifyChange(RequestContract.CONTENT_URI, null);

                }
                catch (SQLException e) {

                    e.printStackTrace();
                    Log.e("updateFriend", e.getMessage());
                }
            }
        }
    }



    /**
     * Configures a builder with the bitmap as the large icon, the friend's name as the title,
     * auto-cancel and the default sound.
     */
    public void createNotification(Bitmap bitmap, Friend friend){

        Intent intent = new Intent(this, RequestActivity.class);
        // Uses the current time in milliseconds, cast to int, as the request code.
        PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        new NotificationCompat.Builder(getApplicationContext())
                .setLargeIcon(bitmap)
                .setContentTitle(friend.getName())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);


    }
}
