/*
 * Joins the parts of each incoming SMS into one body, parses it as JSON and routes it by its keys.
 * A "status" key marks an answer. Failing that, a "type" equal to locator_request marks a request.
 * The sender's number, taken from the first part, goes to the started service as an extra.
 */
package com.cyvovan.locator.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.cyvovan.locator.model.SmsRequest;
import com.cyvovan.locator.model.SmsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Takes in every incoming SMS. A location request starts MyResponseIntentService, an answer starts
 * SmsResponseIntentService, and any other SMS is left alone.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Gson sGson = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // A broadcast that yields no decodable messages is ignored.
        if (messages == null || messages.length == 0) {
            return;
        }
        // The parts of one long SMS arrive together.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        String phone = messages[0].getOriginatingAddress();

        JsonObject json;
        try {
            // Any body that is not a JSON object throws here, and the SMS is dropped without a
            // service being started. That covers plain text, which fails to parse, and a JSON
            // array, for which getAsJsonObject throws IllegalStateException.
            json = new JsonParser().parse(body.toString()).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return;
        }

        // The status key is checked first, so a body with both keys is treated as an answer. The
        // SmsResponse is passed as a Serializable extra.
        if (json.has("status")) {
            Intent service = new Intent(context, SmsResponseIntentService.class);
            service.putExtra(SmsResponseIntentService.PHONE_NUMBER, phone);
            service.putExtra(SmsResponseIntentService.RESPONSE, sGson.fromJson(json, SmsResponse.class));
            context.startService(service);
        } else if (json.has("type") && sGson.fromJson(json, SmsRequest.class).isRequest()) {
            Intent service = new Intent(context, MyResponseIntentService.class);
            service.putExtra(MyResponseIntentService.PHONE_NUMBER, phone);
            context.startService(service);
        }
    }
}
