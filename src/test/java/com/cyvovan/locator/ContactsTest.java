/*
 * Tests how the phone's contacts reach the app. PhoneContacts answers the contacts provider's
 * queries with two fixed contacts. The contact cache fills only after READ_CONTACTS is granted. A
 * contact chosen in ContactListActivity is then saved as a friend with one of its numbers.
 */
package com.cyvovan.locator;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.CacheContact;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.ui.friends.ContactListActivity;
import com.cyvovan.locator.ui.friends.CreateOrUpdateFriendActivity;
import com.cyvovan.locator.ui.friends.FriendsActivity;
import com.cyvovan.locator.utils.SettingsUtil;
import com.rey.material.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * The phone's contacts: Anna with two numbers, Boris with none.
     */
    public static class PhoneContacts extends Screens.PhoneProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, so each row must give its values in that
            // order: id, name and photo for contacts, and the number for phones.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor.addRow(new Object[]{7L, "Anna", "content://com.android.contacts/contacts/7/photo"});
                cursor.addRow(new Object[]{8L, "Boris", null});
            } else if ("7".equals(args[0])) {
                cursor.addRow(new Object[]{"555 0107"});
                cursor.addRow(new Object[]{"+1 555 0177"});
            }
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        Screens.resetBus();
        SettingsUtil.setIsAgree(RuntimeEnvironment.getApplication(), true);
        // Registered under the contacts authority so that the app's contact queries are answered
        // by PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void contactsAreCachedOnceGrantedAndAChosenOneBecomesAFriend() throws Exception {
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        // Before the grant, running the queued services leaves the cache empty.
        Screens.runServices();
        DatabaseHelper helper = new DatabaseHelper(list);
        assertEquals(0, helper.getContactDao().countOf());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Replays the permission answer by hand with request code 100, since Robolectric shows no
        // prompt.
        list.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.runServices();
        CacheContact anna = helper.getContactDao().queryForId(7L);
        // The cache keeps the numbers in the provider's order and spelling. Both contacts are
        // cached, Boris without numbers.
        assertEquals(Arrays.asList("555 0107", "+1 555 0177"), anna.getPhonesList());
        assertEquals("content://com.android.contacts/contacts/7/photo", anna.getAvatar());
        assertEquals(2, helper.getContactDao().countOf());

        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.contact_add).performClick();
        ContactListActivity contacts = Screens.open(ContactListActivity.class, Screens.started(list, ContactListActivity.class));
        ListView listView = (ListView) contacts.findViewById(R.id.list);
        Screens.until(() -> listView.getCount() == 2);
        ((SearchView) contacts.findViewById(R.id.search)).setQuery("nN", false);
        // The query "nN" matches Anna but not Boris, regardless of case.
        Screens.until(() -> listView.getCount() == 1);
        listView.performItemClick(null, 0, listView.getItemIdAtPosition(0));

        CreateOrUpdateFriendActivity create = Screens.open(CreateOrUpdateFriendActivity.class,
                Screens.started(contacts, CreateOrUpdateFriendActivity.class));
        assertEquals("Anna", ((android.widget.EditText) create.findViewById(R.id.name)).getText().toString());
        Spinner phones = (Spinner) create.findViewById(R.id.phone);
        assertEquals(2, phones.getAdapter().getCount());
        // Index 1 picks "+1 555 0177", which is saved below with the spaces removed and the plus
        // kept.
        phones.setSelection(1);
        shadowOf(create).clickMenuItem(R.id.save_or_create);

        Friend friend = helper.getFriendDao().queryForAll().get(0);
        assertEquals(7L, friend.getContactId());
        assertEquals("+15550177", friend.getPhone());
        assertEquals("Anna", friend.getName());
        assertEquals(anna.getAvatar(), friend.getAvatar());
    }

    @Test
    public void aContactWithoutPhoneCannotBeSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Granted before the screen opens, so the cache fills on its first start.
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        Screens.runServices();
        FriendsTest.drawer(list, R.id.nav_contacts);
        ContactListActivity contacts = Screens.open(ContactListActivity.class, Screens.started(list, ContactListActivity.class));
        ListView listView = (ListView) contacts.findViewById(R.id.list);
        Screens.until(() -> listView.getCount() == 2);
        // Position 1 is Boris, who has no number.
        listView.performItemClick(null, 1, listView.getItemIdAtPosition(1));

        CreateOrUpdateFriendActivity create = Screens.open(CreateOrUpdateFriendActivity.class,
                Screens.started(contacts, CreateOrUpdateFriendActivity.class));
        shadowOf(create).clickMenuItem(R.id.save_or_create);
        // Saving without a phone shows a toast, keeps the screen open and stores nothing.
        assertEquals(create.getString(R.string.empty_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals(0, new DatabaseHelper(list).getFriendDao().countOf());
    }
}
