package com.cyvovan.locator.event;

import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.State;

/**
 * Reports what became of an SMS to a friend; the friend already holds the new state.
 */
public class SmsEvent {

    private Friend mFriend;
    private State mState;

    public SmsEvent(Friend friend, State state) {
        this.mFriend = friend;
        this.mState = state;
    }

    public Friend getFriend() {
        return mFriend;
    }

    public State getState() {
        return mState;
    }
}
