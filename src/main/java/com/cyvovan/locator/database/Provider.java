/*
 * Exposes the friend, request and cache_contact tables as content URIs under one authority. A
 * static UriMatcher maps each table path and its "table/#" row path to contract codes, and query,
 * insert, update and delete switch on that code. Queries register their cursors on the table's
 * collection URI, and every write notifies the URI it was given, so observing cursors can reload.
 * databaseHelper is injected in onCreate and must be set before any other call.
 */
package com.cyvovan.locator.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.cyvovan.locator.App;
import com.cyvovan.locator.model.CacheContactContract;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.model.RequestContract;

import javax.inject.Inject;

public class Provider extends ContentProvider {
    public static final String AUTHORITY = "com.cyvovan.locator.model";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * NO_MATCH (-1) is returned for any URI not added below, and each switch then skips every
     * case.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, "friend", FriendContract.CONTENT_URI_PATTERN_MANY);
        // # matches only a numeric segment, so the id taken from path segment 1 below is all
        // digits when it is concatenated into SQL.
        sUriMatcher.addURI(AUTHORITY, "friend/#", FriendContract.CONTENT_URI_PATTERN_ONE);
        sUriMatcher.addURI(AUTHORITY, "request", RequestContract.CONTENT_URI_PATTERN_MANY);
        sUriMatcher.addURI(AUTHORITY, "request/#", RequestContract.CONTENT_URI_PATTERN_ONE);
        sUriMatcher.addURI(AUTHORITY, "cache_contact", CacheContactContract.CONTENT_URI_PATTERN_MANY);
        sUriMatcher.addURI(AUTHORITY, "cache_contact/#", CacheContactContract.CONTENT_URI_PATTERN_ONE);

    }

    @Inject
    DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // The cast throws unless the provider's context is the App instance; injection then fills
        // databaseHelper.
        App application = (App) getContext();
        application.getAppComponent().inject(this);
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // A writable handle is used even for reads; it opens or creates the database on first use.
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        // An unmatched URI falls through every case, and the method returns null.
        switch (sUriMatcher.match(uri)) {

            case FriendContract.CONTENT_URI_PATTERN_MANY:
                sqLiteQueryBuilder.setTables("friend");
                cursor = sqLiteQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                // Cursors watch the collection URI, so notifying it, as FriendCursorAdater does on
                // a new location, reaches these cursors.
                cursor.setNotificationUri(getContext().getContentResolver(), FriendContract.CONTENT_URI);
                break;
            case FriendContract.CONTENT_URI_PATTERN_ONE:
                sqLiteQueryBuilder.setTables("friend");
                String friendId = uri.getPathSegments().get(1);
                // appendWhere adds "_id=<id>" and any caller selection is ANDed with it, e.g.
                // friend/7 with selection "name=?" filters on both.
                sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + friendId);
                cursor = sqLiteQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), FriendContract.CONTENT_URI);
                break;
            case RequestContract.CONTENT_URI_PATTERN_MANY:
                sqLiteQueryBuilder.setTables("request");
                cursor = sqLiteQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), RequestContract.CONTENT_URI);
                break;
            case RequestContract.CONTENT_URI_PATTERN_ONE:
                sqLiteQueryBuilder.setTables("request");
                String requestId = uri.getPathSegments().get(1);
                sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + requestId);
                cursor = sqLiteQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), RequestContract.CONTENT_URI);
                break;
            case CacheContactContract.CONTENT_URI_PATTERN_MANY:
                sqLiteQueryBuilder.setTables("cache_contact");
                cursor = sqLiteQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CacheContactContract.CONTENT_URI);
                break;
            case CacheContactContract.CONTENT_URI_PATTERN_ONE:
                sqLiteQueryBuilder.setTables("cache_contact");
                String cacheContactId = uri.getPathSegments().get(1);
                sqLiteQueryBuilder.appendWhere(BaseColumns._ID + "=" + cacheContactId);
                cursor = sqLiteQueryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), CacheContactContract.CONTENT_URI);
                break;
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that value is then appended to the
        // returned URI.
        long result = -1;

        switch (sUriMatcher.match(uri)) {
            case FriendContract.CONTENT_URI_PATTERN_MANY:
                SQLiteDatabase dbFriend = databaseHelper.getWritableDatabase();
                result = dbFriend.insert("friend", null, values);
                break;
            case RequestContract.CONTENT_URI_PATTERN_MANY:
                SQLiteDatabase dbRequest = databaseHelper.getWritableDatabase();
                result = dbRequest.insert("request", null, values);
                break;
            case CacheContactContract.CONTENT_URI_PATTERN_MANY:
                SQLiteDatabase dbContacts = databaseHelper.getWritableDatabase();
                result = dbContacts.insert("cache_contact", null, values);
                break;
            // Row URIs and unknown URIs insert nothing and return null without notifying.
            default:
                return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // E.g. inserting into .../friend with new row id 12 returns .../friend/12.
        return Uri.withAppendedPath(uri, String.valueOf(result));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        int result = 0;

        // Only collection URIs delete rows; other matches leave the count at 0 but still notify
        // observers.
        switch (sUriMatcher.match(uri)) {

            case FriendContract.CONTENT_URI_PATTERN_MANY:
                result = database.delete("friend", selection, selectionArgs);
                break;
            case RequestContract.CONTENT_URI_PATTERN_MANY:
                result = database.delete("request", selection, selectionArgs);
                break;
            case CacheContactContract.CONTENT_URI_PATTERN_MANY:
                result = database.delete("cache_contact", selection, selectionArgs);
                break;
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int row = 0;

        switch (sUriMatcher.match(uri)) {

            case FriendContract.CONTENT_URI_PATTERN_MANY:
                row = database.update("friend", values, selection, selectionArgs);
                break;
            case FriendContract.CONTENT_URI_PATTERN_ONE:
                id = uri.getPathSegments().get(1);
                // Row URIs ignore selection and selectionArgs and update only the row whose _id
                // equals the path id, e.g. friend/12 gives "_id = 12".
                row = database.update("friend", values, BaseColumns._ID + " = " + id, null);
                break;
            case RequestContract.CONTENT_URI_PATTERN_MANY:
                row = database.update("request", values, selection, selectionArgs);
                break;
            case RequestContract.CONTENT_URI_PATTERN_ONE:
                id = uri.getPathSegments().get(1);
                row = database.update("request", values, BaseColumns._ID + " = " + id, null);
                break;
            case CacheContactContract.CONTENT_URI_PATTERN_MANY:
                row = database.update("cache_contact", values, selection, selectionArgs);
                break;
            case CacheContactContract.CONTENT_URI_PATTERN_ONE:
                id = uri.getPathSegments().get(1);
                row = database.update("cache_contact", values, BaseColumns._ID + " = " + id, null);
                break;
        }

        // Notifies the given URI on every call, including calls that changed no rows or matched no
        // table.
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }
}
