/*
 * Data model of one friend, used three ways: as an ORMLite entity whose columns come from
 * FriendContract, as a map cluster item positioned by lat and lon, and as a Parcelable.
 * getContentValues and fromCursor convert to and from content-provider rows, and writeToParcel
 * with the Parcel constructor convert to and from parcels; each pair must handle the same fields
 * in matching form. setName keeps upName as the uppercase copy of name, while the Parcel
 * constructor restores both as written.
 */
package com.cyvovan.locator.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = FriendContract.TABLE_NAME)
public class Friend implements ClusterItem, Parcelable {

    /**
     * generatedId lets the database assign the key on insert; before that it stays 0.
     */
    @DatabaseField(columnName = FriendContract._ID, generatedId = true)
    private long id;
    @DatabaseField(columnName = FriendContract.CONTACT_ID)
    private long contactId;
    @DatabaseField(columnName = FriendContract.NAME)
    private String name;
    /**
     * Uppercase copy of name, kept in step by setName; setUpName can set it on its own.
     */
    @DatabaseField(columnName = FriendContract.UP_NAME)
    private String upName;
    @DatabaseField(columnName = FriendContract.PHONE)
    private String phone;
    /**
     * The column default is ALWAYS.
     */
    @DatabaseField(columnName = FriendContract.STATUS, defaultValue = "ALWAYS")
    private Status status;
    @DatabaseField(columnName = FriendContract.START_INTERVAL)
    private long startInterval;
    @DatabaseField(columnName = FriendContract.END_INTERVAL)
    private long endInterval;
    /**
     * Stored as BOOLEAN, which SQLite keeps as an integer; fromCursor treats 1 as true.
     */
    @DatabaseField(columnName = FriendContract.IS_LOCATE, dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean isLocate;
    @DatabaseField(columnName = FriendContract.LAT)
    private double lat;
    @DatabaseField(columnName = FriendContract.LON)
    private double lon;
    /**
     * ENUM_STRING stores the constant's name, e.g. RESPONSE_SUCCESS, so rows written before a
     * constant is renamed no longer match it.
     */
    @DatabaseField(columnName = FriendContract.REQUEST_STATUS, dataType = DataType.ENUM_STRING)
    private State requestStatus;
    @DatabaseField(columnName = FriendContract.REQUEST_DATE)
    private String requestDate;
    @DatabaseField(columnName = FriendContract.REQUEST_TIME)
    private long requestTime;
    @DatabaseField(columnName = FriendContract.RESPONSE_TIME)
    private long responseTime;
    @DatabaseField(columnName = FriendContract.AVATAR)
    private String avatar;

    /**
     * Needed by ORMLite, which builds rows through a no-argument constructor, and by fromCursor.
     */
    public Friend() {

    }
    public String getUpName() {
        return upName;
    }

    public void setUpName(String upName) {
        this.upName = upName;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Also sets upName from the default-locale uppercase of name, so a null name throws
     * NullPointerException; fromCursor relies on this to fill upName.
     */
    public void setName(String name) {
        this.name = name;
        this.upName = name.toUpperCase();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isLocate() {
        return isLocate;
    }

    public void setIsLocate(boolean locate) {
        isLocate = locate;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public State getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(State requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Required by ClusterItem; builds a new LatLng from lat and lon on each call.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }

    /**
     * Lists each field on its own line but leaves out upName.
     */
    @Override
    public String toString() {
        return "Friend{" +
                "id=" + id +
                ",\n contactId=" + contactId +
                ",\n name='" + name + '\'' +
                ",\n phone='" + phone + '\'' +
                ",\n status=" + status +
                ",\n startInterval=" + startInterval +
                ",\n endInterval=" + endInterval +
                ",\n isLocate=" + isLocate +
                ",\n lat=" + lat +
                ",\n lon=" + lon +
                ",\n requestStatus=" + requestStatus +
                ",\n requestDate='" + requestDate + '\'' +
                ",\n requestTime=" + requestTime +
                ",\n responseTime=" + responseTime +
                ",\n avatar='" + avatar + '\'' +
                '}';
    }

    public long getStartInterval() {
        return startInterval;
    }

    public void setStartInterval(long startInterval) {
        this.startInterval = startInterval;
    }

    public long getEndInterval() {
        return endInterval;
    }

    public void setEndInterval(long endInterval) {
        this.endInterval = endInterval;
    }

    /**
     * The status goes through String.valueOf, so a null status is written as the text "null"; a
     * null request status is written as null, which fromCursor reads back as none.
     */
    public ContentValues getContentValues() {
        ContentValues value = new ContentValues();
        value.put(FriendContract._ID, this.getId());
        value.put(FriendContract.CONTACT_ID, this.getContactId());
        value.put(FriendContract.NAME, this.getName());
        value.put(FriendContract.UP_NAME, this.getUpName());
        value.put(FriendContract.PHONE, this.getPhone());
        value.put(FriendContract.STATUS, String.valueOf(this.getStatus()));
        value.put(FriendContract.START_INTERVAL, this.getStartInterval());
        value.put(FriendContract.END_INTERVAL, this.getEndInterval());
        // Put as a Boolean, which SQLite stores as 1 or 0, matching the == 1 test in fromCursor.
        value.put(FriendContract.IS_LOCATE, this.isLocate());
        value.put(FriendContract.LAT, this.getLat());
        value.put(FriendContract.LON, this.getLon());
        value.put(FriendContract.REQUEST_STATUS, this.getRequestStatus() == null ? null : this.getRequestStatus().name());
        value.put(FriendContract.REQUEST_DATE, this.getRequestDate());
        value.put(FriendContract.REQUEST_TIME, this.getRequestTime());
        value.put(FriendContract.RESPONSE_TIME, this.getResponseTime());
        value.put(FriendContract.AVATAR, this.getAvatar());
        return value;
    }

    /**
     * Reads the cursor's current row, so it must already be positioned; setName derives upName
     * from name instead of reading the up_name column.
     */
    public static Friend fromCursor(Cursor cursor) {
        Friend friend = new Friend();
        friend.setId(cursor.getLong(cursor.getColumnIndexOrThrow(FriendContract._ID)));
        friend.setContactId(cursor.getLong(cursor.getColumnIndexOrThrow(FriendContract.CONTACT_ID)));
        friend.setName(cursor.getString(cursor.getColumnIndexOrThrow(FriendContract.NAME)));
        friend.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow(FriendContract.AVATAR)));
        friend.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(FriendContract.PHONE)));
        friend.setLat(cursor.getDouble(cursor.getColumnIndexOrThrow(FriendContract.LAT)));
        friend.setLon(cursor.getDouble(cursor.getColumnIndexOrThrow(FriendContract.LON)));
        friend.setStartInterval(cursor.getLong(cursor.getColumnIndexOrThrow(FriendContract.START_INTERVAL)));
        friend.setEndInterval(cursor.getLong(cursor.getColumnIndexOrThrow(FriendContract.END_INTERVAL)));
        friend.setRequestTime(cursor.getLong(cursor.getColumnIndexOrThrow(FriendContract.REQUEST_TIME)));
        friend.setResponseTime(cursor.getLong(cursor.getColumnIndexOrThrow(FriendContract.RESPONSE_TIME)));
        // The stored integer 1 means true; any other value reads as false.
        friend.setIsLocate(cursor.getInt(cursor.getColumnIndex(FriendContract.IS_LOCATE)) == 1);
        String status = cursor.getString(cursor.getColumnIndexOrThrow(FriendContract.REQUEST_STATUS));
        // Status.valueOf accepts only the exact name of a Status constant, such as INTERVAL;
        // anything else in the column throws.
        friend.setStatus(Status.valueOf(cursor.getString(cursor.getColumnIndex(FriendContract.STATUS))));
        // An empty string is treated like null, so valueOf is never called on it.
        if (status != null && !status.isEmpty()) {
            friend.setRequestStatus(State.valueOf(status));

        }
        return friend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.contactId);
        dest.writeString(this.name);
        dest.writeString(this.upName);
        dest.writeString(this.phone);
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeLong(this.startInterval);
        dest.writeLong(this.endInterval);
        dest.writeByte(this.isLocate ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeInt(this.requestStatus != null ? this.requestStatus.ordinal() : -1);
        dest.writeString(this.requestDate);
        dest.writeLong(this.requestTime);
        dest.writeLong(this.responseTime);
        dest.writeString(this.avatar);
    }

    /**
     * Parcelable requires this static CREATOR field; it rebuilds a Friend through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them; -1 maps back to a null enum and any
     * other int indexes values(), so ordinals depend on the declaration order in Status and State.
     * Fields are assigned directly, so upName is taken from the parcel, not recomputed.
     */
    protected Friend(Parcel in) {
        this.id = in.readLong();
        this.contactId = in.readLong();
        this.name = in.readString();
        this.upName = in.readString();
        this.phone = in.readString();
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.startInterval = in.readLong();
        this.endInterval = in.readLong();
        this.isLocate = in.readByte() != 0;
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        int tmpRequestStatus = in.readInt();
        this.requestStatus = tmpRequestStatus == -1 ? null : State.values()[tmpRequestStatus];
        this.requestDate = in.readString();
        this.requestTime = in.readLong();
        this.responseTime = in.readLong();
        this.avatar = in.readString();
    }
}
