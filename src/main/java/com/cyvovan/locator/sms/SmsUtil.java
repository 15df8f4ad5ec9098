/*
 * Builds and sends the app's SMS messages, each a JSON body made by Gson. sendSmsRequest sends the
 * shared SmsRequest and stamps the friend's request time. The sendSmsResponse overloads build an
 * SmsResponse, with coordinates and RESPONSE_SUCCESS or with RESPONSE_DENIED, and send it to the
 * friend's phone. Every send attaches SMS_SENT and SMS_DELIVERED broadcasts that carry the friend.
 * getIntent reads the intent wrapped in a PendingIntent.
 */
package com.cyvovan.locator.sms;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.gson.Gson;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.model.SmsRequest;
import com.cyvovan.locator.model.SmsResponse;
import com.cyvovan.locator.model.State;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class SmsUtil {

    private static final Gson sGson;
    /**
     * A single SmsRequest is built once and reused, so every request SMS has the same JSON body.
     */
    private static final SmsRequest sRequest;


    /**
     * The extra key under which the sent and delivered broadcasts carry the friend.
     */
    private static final String FRIEND = "friend";

    static {
        sGson = new Gson();
        sRequest = new SmsRequest();

    }

    public static void sendSmsRequest(Context context, Friend friend) {

        Log.e("FriendEvent", "***sendSmsRequest***");

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        Intent sendIntent = new Intent(SENT);
        sendIntent.putExtra(FRIEND, friend);

        // The request code is the friend id cast to int. Flags 0 means an existing PendingIntent
        // with the same action and code is returned as it is.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, (int) friend.getId(), sendIntent, 0);

        Intent deliveryIntent = new Intent(DELIVERED);
        deliveryIntent.putExtra(FRIEND, friend);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, (int) friend.getId(), deliveryIntent, 0);

        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(friend.getPhone(), null, sGson.toJson(sRequest), sentPI, deliveredPI);

        // The request time is what sorting by last request reads.
        ContentValues values = new ContentValues();
        values.put(FriendContract.REQUEST_TIME, new Date().getTime());
        // Updates only the row whose _ID equals the friend's id.
        context.getContentResolver().update(FriendContract.CONTENT_URI, values, FriendContract._ID + " = ?",
                new String[]{String.valueOf(friend.getId())});
    }

    public static void sendSmsResponse(Context context, final Friend friend, SmsResponse response) {

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        Log.e("sms_util", friend.getName() + " " + friend.getPhone());

        Intent sendIntent = new Intent(SENT);
        sendIntent.putExtra(FRIEND, friend);

        PendingIntent sentPI = PendingIntent.getBroadcast(context, (int) friend.getId(), sendIntent, 0);

        Intent deliveryIntent = new Intent(DELIVERED);
        deliveryIntent.putExtra(FRIEND, friend);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, (int) friend.getId(), deliveryIntent, 0);

        SmsManager sms = SmsManager.getDefault();
        // The given response is serialized to JSON as the message body and sent to the friend's
        // phone.
        sms.sendTextMessage(friend.getPhone(), null, sGson.toJson(response), sentPI, deliveredPI);

    }


    public static void sendSmsResponse(Context context, Friend friend, Location location) {

        SmsResponse response = new SmsResponse();
        // Latitude and longitude are copied in degrees, as Location reports them.
        response.setLat(location.getLatitude());
        response.setLon(location.getLongitude());
        response.setStatus(State.RESPONSE_SUCCESS);

        sendSmsResponse(context, friend, response);
    }

    public static void sendSmsRefusingResponse(Context context, Friend friend) {

        SmsResponse response = new SmsResponse();
        response.setStatus(State.RESPONSE_DENIED);

        sendSmsResponse(context, friend, response);
    }

    // Reads the wrapped intent through the hidden PendingIntent.getIntent() via reflection.
    public static Intent getIntent(PendingIntent pendingIntent) throws IllegalStateException {

        try {
            Method getIntent = PendingIntent.class.getDeclaredMethod("getIntent");
            return (Intent) getIntent.invoke(pendingIntent);

        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // Any reflection failure is wrapped, so callers need to handle only
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }



}
