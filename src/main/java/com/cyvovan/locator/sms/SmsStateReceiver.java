package com.cyvovan.locator.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvovan.locator.App;
import com.cyvovan.locator.event.SmsEvent;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.State;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

/**
 * Takes the SMS_SENT and SMS_DELIVERED results of SmsUtil's messages: the friend they went to gets
 * the matching state, and an SmsEvent tells the friends list to store it.
 */
public class SmsStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Friend friend = intent.getParcelableExtra("friend");
        if (friend == null) {
            return;
        }
        boolean ok = getResultCode() == Activity.RESULT_OK;
        State state;
        if ("SMS_SENT".equals(intent.getAction())) {
            state = ok ? State.REQUEST_SEND : State.REQUEST_NOT_SEND;
        } else {
            state = ok ? State.REQUEST_DELIVERED : State.REQUEST_NOT_DELIVERED;
        }

        // The friend in the intent is as it was when the SMS went out; the stored one is newer.
        try {
            Friend stored = App.getInstance().getAppComponent().databaseHelper().getFriendDao().queryForId(friend.getId());
            if (stored != null) {
                stored.setRequestStatus(state);
                EventBus.getDefault().post(new SmsEvent(stored, state));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
