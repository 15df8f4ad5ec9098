/*
 * Event wrapping one Friend, given to the constructor and replaceable later through setmFriend.
 */
package com.cyvovan.locator.event;

import com.cyvovan.locator.model.Friend;

public class SwipeFriendEvent {
    private Friend mFriend;

    public SwipeFriendEvent(Friend mFriend) {
        this.mFriend = mFriend;
    }

    public Friend getmFriend() {
        return mFriend;
    }

    public void setmFriend(Friend mFriend) {
        this.mFriend = mFriend;
    }
}
