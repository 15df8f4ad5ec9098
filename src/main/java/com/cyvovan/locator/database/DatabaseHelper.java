/*
 * Opens the SQLite database for friends, requests and cached contacts through OrmLite, creating
 * their three tables on first open and rebuilding them when the version changes. DAOs are created
 * on first request and then reused from fields.
 */
package com.cyvovan.locator.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.cyvovan.locator.model.CacheContact;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.Request;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "locator.sqlite3";
    private static final int DATABASE_VERSION = 1;
    private Dao<Friend, Long> mFriendDao = null;
    private Dao<Request, Long> mRequestDao = null;
    private Dao<CacheContact, Long> mContactDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource source) {
        try {
            TableUtils.createTable(source, Friend.class);
            TableUtils.createTable(source, Request.class);
            TableUtils.createTable(source, CacheContact.class);
        } catch (SQLException e) {
            // This callback cannot throw SQLException, so a failed table creation surfaces as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource source, int oldVersion, int newVersion) {
        try {
            // Each table is dropped with errors ignored, so a missing table does not stop the
            // upgrade; all stored rows are lost before onCreate builds the tables again.
            TableUtils.dropTable(source, Friend.class, true);
            TableUtils.dropTable(source, Request.class, true);
            TableUtils.dropTable(source, CacheContact.class, true);
            onCreate(sqLiteDatabase, source);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<Friend, Long> getFriendDao() throws SQLException {
        // The first call asks OrmLite for the DAO and later calls return the cached one; the other
        // two getters work the same way.
        if (mFriendDao == null) {
            mFriendDao = getDao(Friend.class);
        }
        return mFriendDao;
    }

    public Dao<Request, Long> getRequestDao() throws SQLException {
        if (mRequestDao == null) {
            mRequestDao = getDao(Request.class);
        }
        return mRequestDao;
    }

    public Dao<CacheContact, Long> getContactDao() throws SQLException {
        if (mContactDao == null) {
            mContactDao = getDao(CacheContact.class);
        }
        return mContactDao;
    }

    @Override
    public void close() {
        super.close();
        // Only the cached friend DAO is cleared, so the next getFriendDao call fetches it again.
        mFriendDao = null;
    }
}
