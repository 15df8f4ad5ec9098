/*
 * Event pairing a Friend with a flag saying whether it was selected or deselected.
 */
package com.cyvovan.locator.event;

import com.cyvovan.locator.model.Friend;

public class SelectFriendEvent {

    private Friend mFriend;
    private boolean select;

    /**
     * Leaves the friend null and select false until the setters are called.
     */
    public SelectFriendEvent() {
    }

    public SelectFriendEvent(Friend friend, boolean select) {
        this.mFriend = friend;
        this.select = select;
    }

    public Friend getFriend() {
        return mFriend;
    }

    public void setFriend(Friend mFriend) {
        this.mFriend = mFriend;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "SelectFriendEvent{" +
                "mFriend=" + mFriend +
                ", select=" + select +
                '}';
    }
}
