/*
 * onStartCommand picks the recipients in this order: a single FRIEND extra, else a FRIEND_LIST
 * extra, else every row of the friend content provider. Each recipient goes to
 * SmsUtil.sendSmsRequest on the thread that delivers the start command. The service returns
 * START_NOT_STICKY, so the system does not restart it after killing it.
 */
package com.cyvovan.locator.sms;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;

import java.util.ArrayList;

/**
 * Sends SMS location requests to one friend, a list of friends, or all stored friends.
 */
public class SmsRequestService extends Service {

    /**
     * Uses the same "phone" key as SmsRequestIntentService, holding a parcelable Friend.
     */
    public static final String FRIEND = "phone";
    public static final String FRIEND_LIST = "friend_list";


    public SmsRequestService() {
        super();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // FRIEND wins when both extras are present. A null intent falls through to the all-friends
        // branch.
        if (intent != null && intent.hasExtra(FRIEND)) {

            Friend friend = intent.getParcelableExtra(FRIEND);
            SmsUtil.sendSmsRequest(getApplicationContext(), friend);
        }

        else if (intent != null && intent.hasExtra(FRIEND_LIST)) {

            ArrayList<Friend> friends = intent.getParcelableArrayListExtra(FRIEND_LIST);

            for (Friend friend : friends) {

                SmsUtil.sendSmsRequest(getApplicationContext(), friend);
            }
        }

        else {
            // A null projection returns every column, which Friend.fromCursor can then read.
            Cursor cursor = getContentResolver().query(FriendContract.CONTENT_URI, null, null, null, null);

            ArrayList<Friend> friends = new ArrayList<>();

            // moveToFirst returns false on an empty table, so no request is sent in that case.
            if (cursor != null && cursor.moveToFirst()) {

                do {

                    Friend friend = Friend.fromCursor(cursor);
                    friends.add(friend);

                    SmsUtil.sendSmsRequest(getApplicationContext(), friend);

                } while(cursor.moveToNext());
            }

            // The cursor is closed whether or not it had rows.
            if (cursor != null) {
                cursor.close();
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding with a FRIEND extra also sends a request. Returning null means no client
        // actually binds.
        if (intent != null && intent.hasExtra(FRIEND)) {

            Friend friend = intent.getParcelableExtra(FRIEND);

            SmsUtil.sendSmsRequest(getApplicationContext(), friend);
        }

        return null;
    }
}
