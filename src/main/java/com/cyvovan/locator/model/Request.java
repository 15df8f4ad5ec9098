/*
 * ORMLite entity for a request row holding a time, a count starting at 1 and a foreign Friend;
 * fromCursor rebuilds id, count and time from a cursor, leaving the friend unset.
 */
package com.cyvovan.locator.model;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RequestContract.TABLE_NAME)
public class Request {

    @DatabaseField(columnName = RequestContract._ID, generatedId = true)
    private long id;
    @DatabaseField(columnName = RequestContract.TIME)
    private long time;
    @DatabaseField(columnName = RequestContract.COUNT, defaultValue = "1")
    private int count = 1;
    /**
     * Stored as the friend's id; foreignAutoCreate inserts a friend whose generated id is still
     * unset when the request is created, and foreignAutoRefresh loads the whole friend when a
     * request is read.
     */
    @DatabaseField(columnName = RequestContract.FRIEND, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Friend friend;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public static Request fromCursor(Cursor cursor) {
        Request request = new Request();
        // Id and time are looked up as request._id and request.time_request, so the cursor must
        // carry these table-prefixed column names, while count is looked up unprefixed; a missing
        // name throws.
        request.setId(cursor.getLong(cursor.getColumnIndexOrThrow(RequestContract.TABLE_NAME+"."+RequestContract._ID)));
        request.setCount(cursor.getInt(cursor.getColumnIndexOrThrow(RequestContract.COUNT)));
        request.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(RequestContract.TABLE_NAME+"."+RequestContract.TIME)));
        return request;
    }

    @Override
    public String toString() {
        return "Request{" +
                "id=" + id +
                ", time=" + time +
                ", count=" + count +
                ", friend=" + friend +
                '}';
    }
}
