package com.cyvovan.locator.ui.request;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.cyvovan.locator.App;
import com.cyvovan.locator.database.DatabaseHelper;

import java.util.Arrays;

/**
 * Loads one row per friend who has requests, with the friend's name, phone and avatar, newest
 * request first.
 */
public class RequestAsyncTaskLoader extends AsyncTaskLoader<Cursor> {

    public RequestAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * The join keeps only requests whose friend column matches a friend _id. GROUP BY collapses
     * them to one row per friend; with max() the other columns come from that friend's newest
     * request.
     */
    private static String rawSql = "SELECT "
            + "  request._id, "
            + "  max(request.time_request) AS time_request,  "
            + "  count_request, "
            + "  friend.name, "
            + "  friend.phone, "
            + "  friend.avatar "
            + " FROM friend, request "
            + " WHERE friend._id = request.friend "
            + " GROUP BY friend "
            + " ORDER BY time_request  "
            + " DESC";

    @Override
    public Cursor loadInBackground() {

        Log.d("requestLoader", "loadInBackground ");
        // The cursor is returned open, so whoever receives it must close it.
        DatabaseHelper databaseHelper = App.getInstance().getAppComponent().databaseHelper();
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(rawSql, null);

        Log.d("requestLoader", "loadInBackground " + cursor);
        Log.d("requestLoader", "loadInBackground " + Arrays.toString(cursor.getColumnNames()));
        Log.d("requestLoader", "loadInBackground -------------------------------------------");

        return cursor;
    }
}
