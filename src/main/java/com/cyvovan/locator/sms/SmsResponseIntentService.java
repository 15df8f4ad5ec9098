/*
 * Applies a friend's SMS answer to the stored friend. onHandleIntent requires both the phone and
 * the SmsResponse extras. updateFriend then finds the friend by phone, records the response time
 * and status, and stores coordinates only on success. It saves the row and notifies observers of
 * the friend URI.
 */
package com.cyvovan.locator.sms;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.cyvovan.locator.App;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.model.SmsResponse;
import com.cyvovan.locator.model.State;

import java.sql.SQLException;
import java.util.Date;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SmsResponseIntentService extends IntentService {


    public static final String PHONE_NUMBER = "phone_number";
    public static final String RESPONSE = "response";

    public SmsResponseIntentService() {
        super("SmsResponseIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null && intent.getExtras() != null) {

            if (intent.getExtras().containsKey(PHONE_NUMBER) &&
                    intent.getExtras().containsKey(RESPONSE)) {

                updateFriend(intent);
            }
        }
    }

    private void updateFriend(Intent intent) {

        String phone = intent.getExtras().getString(PHONE_NUMBER);
        // The response travels as a Serializable extra. A value of another type throws
        // ClassCastException here.
        SmsResponse response = (SmsResponse) intent.getExtras().getSerializable(RESPONSE);

        if (phone != null && response != null) {
            DatabaseHelper databaseHelper = App.getInstance().getAppComponent().databaseHelper();
            try {
                Friend friend = databaseHelper.getFriendDao().queryBuilder().where().eq("phone", phone).queryForFirst();
                if (friend != null) {
                    friend.setResponseTime((new Date()).getTime());
                    // The status is stored for every answer, including RESPONSE_DENIED. Latitude
                    // and longitude keep their previous values unless the answer is
                    // RESPONSE_SUCCESS.
                    friend.setRequestStatus(response.getStatus());

                    if (response.getStatus() == State.RESPONSE_SUCCESS) {
                        friend.setLat(response.getLat());
                        friend.setLon(response.getLon());
                        friend.setIsLocate(true);
                    }
                    databaseHelper.getFriendDao().update(friend);

                    getContentResolver().notifyChange(FriendContract.CONTENT_URI, null);
                } else {
                    // A phone that matches no friend is only logged, and nothing is saved.
                    Log.e("updateFriend", "no friend has the phone " + phone);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("updateFriend", e.getMessage());
            }

        } else {
            // Reached when a key is present but maps to null, since onHandleIntent has already
            // checked that both keys exist.
            throw new NullPointerException("phone or response is null");
        }
    }
}
