/*
 * Distinct integer loader ids; each value must stay unique among loaders started by the same
 * LoaderManager.
 */
package com.cyvovan.locator.database;

public class LoaderUtil {
    public static final int FRIEND_LIST = 0;
    public static final int CONTACT_LIST = 1;
    public static final int SEARCH = 2;
    public static final int MAP = 3;
    public static final int CLUSTER = 4;
    public static final int REQUEST_ID = 5;
    public static final int ALL_REQUEST = 6;
    public static final int COMPASS_FRIEND_ID = 7;
}
