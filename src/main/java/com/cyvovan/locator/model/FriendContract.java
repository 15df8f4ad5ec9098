package com.cyvovan.locator.model;

import android.content.ContentResolver;
import android.net.Uri;

public class FriendContract {

    public static final String AUTHORITY = "com.cyvovan.locator.model";
    public static final String TABLE_NAME = "friend";
    public static final String MIMETYPE_NAME = AUTHORITY + ".provider";
    /**
     * Gives the plural friends, whereas the request and cache contact contracts use their bare
     * table names.
     */
    public static final String MIMETYPE_TYPE = TABLE_NAME+"s";
    public static final String CONTENT_URI_PATH = TABLE_NAME;
    public static final int CONTENT_URI_PATTERN_MANY = 1;
    public static final int CONTENT_URI_PATTERN_ONE = 2;

    /**
     * Uses the _id name that Android cursor adapters look for.
     */
    public static final String _ID = "_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String NAME = "name";
    public static final String UP_NAME = "up_name";
    public static final String PHONE = "phone";
    /**
     * The Status field is stored under available_status, not status.
     */
    public static final String STATUS = "available_status";
    public static final String START_INTERVAL = "start_interval";
    public static final String END_INTERVAL = "end_interval";
    public static final String IS_LOCATE = "is_locate";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String REQUEST_STATUS = "request_status";
    public static final String REQUEST_DATE = "request_date";
    public static final String REQUEST_TIME = "request_time";
    public static final String RESPONSE_TIME = "response_time";
    public static final String AVATAR = "avatar";


    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath(CONTENT_URI_PATH)
            .build();

}
