/*
 * Runs on the IntentService worker thread. It reads every contact row from the system contacts
 * provider and skips rows with no display name. For each remaining row it runs a second query for
 * that contact's phone numbers, then writes the record with createOrUpdate. The DatabaseHelper
 * comes from the app's component, injected in onCreate before any intent is handled. When every
 * row has been stored, observers of the cache contact uri are notified so that their loaders
 * reload.
 */
package com.cyvovan.locator;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.CacheContact;
import com.cyvovan.locator.model.CacheContactContract;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Copies the phone's contacts, each with its name, photo uri and all its phone numbers, into the
 * cache_contact table.
 */
public class CacheContactIntentService extends IntentService {

    @Inject
    DatabaseHelper helper;

    public CacheContactIntentService() {
        super("CacheContactIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((App) getApplication()).getAppComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            Dao<CacheContact, Long> contactDao = helper.getContactDao();
            while (cursor.moveToNext()) {
                // A contact with no display name is not cached at all, and its phones are never
                // queried.
                if (cursor.getString(1) == null) {
                    continue;
                }
                CacheContact contact = new CacheContact();
                // The provider's contact id becomes the cached record's id, so the same contact
                // maps to the same record on each run.
                contact.setId(cursor.getLong(0));
                contact.setName(cursor.getString(1));
                contact.setAvatar(cursor.getString(2));
                contact.setPhones(getPhones(contact.getId()));
                contactDao.createOrUpdate(contact);
            }
            // Sent only after the whole loop finishes. A SQLException ends the loop early, skips
            // this notification and is only printed, and the finally block still closes the
            // cursor.
            getContentResolver().notifyChange(CacheContactContract.CONTENT_URI, null);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns an empty list, not null, when the contact has no numbers or the query gives no
     * cursor. Otherwise it holds one entry per phone row, in provider order, with duplicates kept.
     */
    private ArrayList<String> getPhones(long contactId) {
        ArrayList<String> phones = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                phones.add(cursor.getString(0));
            }
            cursor.close();
        }
        return phones;
    }
}
