/*
 * Sends an SMS location request on a background worker thread. start(context, friend) puts the
 * friend into the intent, and onHandleIntent passes it to SmsUtil.sendSmsRequest. Intents without
 * that extra, such as those from start(context), send nothing.
 */
package com.cyvovan.locator.sms;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cyvovan.locator.model.Friend;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SmsRequestIntentService extends IntentService {


    /**
     * The key is named "phone", but it holds the whole parcelable Friend.
     */
    private static final String FRIEND = "phone";


    public static void start(Context context, Friend friend) {

        Intent intentService = new Intent(context, SmsRequestIntentService.class);

        intentService.putExtra(FRIEND, friend);

        context.startService(intentService);
    }

    public static void start(Context context) {

        Intent intentService = new Intent(context, SmsRequestIntentService.class);

        context.startService(intentService);
    }

    public SmsRequestIntentService() {
        super("SmsRequestIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            if (intent.hasExtra(FRIEND)) {

                Friend friend = intent.getParcelableExtra(FRIEND);

                SmsUtil.sendSmsRequest(getApplicationContext(), friend);
            }
        }
    }
}
