package com.cyvovan.locator.model;

import android.content.ContentResolver;
import android.net.Uri;

public class RequestContract {

    public static final String AUTHORITY = "com.cyvovan.locator.model";
    public static final String TABLE_NAME = "request";
    public static final String MIMETYPE_NAME = AUTHORITY + ".provider";
    public static final String MIMETYPE_TYPE = TABLE_NAME;
    public static final String CONTENT_URI_PATH = TABLE_NAME;
    public static final int CONTENT_URI_PATTERN_MANY = 3;
    public static final int CONTENT_URI_PATTERN_ONE = 4;

    public static final String _ID = "_id";
    /**
     * Columns are time_request and count_request; Request.fromCursor prefixes time with the table
     * name.
     */
    public static final String TIME = "time_request";
    public static final String COUNT = "count_request";
    /**
     * Column holding the linked friend's id, written by the foreign field in Request.
     */
    public static final String FRIEND = "friend";

    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath(CONTENT_URI_PATH)
            .build();
}
