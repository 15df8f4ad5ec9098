package com.cyvovan.locator.model;

import android.content.ContentResolver;
import android.net.Uri;

public class CacheContactContract {

    public static final String AUTHORITY = "com.cyvovan.locator.model";
    public static final String TABLE_NAME = "cache_contact";
    public static final String MIMETYPE_NAME = AUTHORITY + ".provider";
    /**
     * The MIME type part is the bare table name, unlike the plural used for friends.
     */
    public static final String MIMETYPE_TYPE = TABLE_NAME;
    public static final String CONTENT_URI_PATH = TABLE_NAME;
    /**
     * Match codes 5 and 6 differ from the friend (1, 2) and request (3, 4) codes that share this
     * authority.
     */
    public static final int CONTENT_URI_PATTERN_MANY = 5;
    public static final int CONTENT_URI_PATTERN_ONE = 6;

    public static final String ID = "_id";
    public static final String DISPLAY_NAME = "display_name";
    public static final String NAME_UP = "name_up";
    public static final String PHONES = "phones";
    public static final String AVATAR = "photo_uri";

    public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath(CONTENT_URI_PATH)
            .build();

}
