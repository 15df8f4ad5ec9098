/*
 * Event pairing a Friend with one Action naming what to do with it, such as insert, call or show
 * on the map.
 */
package com.cyvovan.locator.event;

import com.cyvovan.locator.model.Friend;

public class FriendEvent {

    private Friend mFriend;

    public enum Action {INSERT,DELETE,UPDATE,CALL,SEND_REQUEST,SHOW_ON_MAP}

    /**
     * Public as well as reached through getAction and setAction, so both paths touch the same
     * field.
     */
    public Action mAction;

    public FriendEvent(Action action, Friend friend) {
        this.mAction = action;
        this.mFriend = friend;
    }
    public Action getAction() {
        return this.mAction;
    }

    public void setAction(Action action) {
        this.mAction = action;
    }

    public Friend getFriend() {
        return mFriend;
    }

    public void setFriend(Friend friend) {
        this.mFriend = friend;
    }
}
