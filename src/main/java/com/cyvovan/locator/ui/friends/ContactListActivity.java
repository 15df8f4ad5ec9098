/*
 * Loads the cached contacts into a list adapter through a CursorLoader on the cache contact uri,
 * sorted by the NAME_UP column. Each change of the search text restarts the same loader, either
 * with no arguments, meaning every contact, or with an upper-cased query matched against that
 * column with like. A click rebuilds a Contact from the row at that position, decoding the stored
 * phone string through CacheContact. It then hands the Contact to the create screen and closes
 * this one.
 */
package com.cyvovan.locator.ui.friends;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvovan.locator.R;
import com.cyvovan.locator.adapter.ContactAdapter;
import com.cyvovan.locator.database.LoaderUtil;
import com.cyvovan.locator.model.CacheContact;
import com.cyvovan.locator.model.CacheContactContract;
import com.cyvovan.locator.model.Contact;
import com.cyvovan.locator.ui.BaseActivity;

/**
 * Lists the cached contacts, searched by name. A chosen contact opens the create screen with its
 * name, photo and phones.
 */
public class ContactListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

    private static final String SEARCH = "search";
    private ContactAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        mToolbar.setNavigationIcon(R.drawable.ic_hardware_keyboard_backspace);
        getSupportActionBar().setTitle(R.string.title_activity_contacts);

        ListView listView = (ListView) findViewById(R.id.list);
        mAdapter = new ContactAdapter(this, null);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        ((SearchView) findViewById(R.id.search)).setOnQueryTextListener(this);

        getSupportLoaderManager().initLoader(LoaderUtil.CONTACT_LIST, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = null;
        String[] selectionArgs = null;
        if (args != null) {
            // The search text arrives already upper-cased and is wrapped in % wildcards here. For
            // example, typing "ann" searches NAME_UP like "%ANN%", a match anywhere in the column.
            selection = CacheContactContract.NAME_UP + " like ?";
            selectionArgs = new String[]{"%" + args.getString(SEARCH) + "%"};
        }
        return new CursorLoader(this, CacheContactContract.CONTENT_URI, null, selection, selectionArgs,
                CacheContactContract.NAME_UP);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Bundle args = null;
        // Text that is empty or only spaces passes null arguments, which onCreateLoader reads as
        // "no selection", so the full list comes back.
        if (!newText.trim().isEmpty()) {
            args = new Bundle();
            args.putString(SEARCH, newText.toUpperCase());
        }
        // restartLoader drops the previous query's loader, so the results follow the latest text
        // rather than an older one still loading.
        getSupportLoaderManager().restartLoader(LoaderUtil.CONTACT_LIST, args, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
        CacheContact cached = new CacheContact();
        // The phones column holds the list in CacheContact's stored form. Setting it on a
        // throwaway CacheContact and reading getPhonesList turns it back into a list.
        cached.setPhones(cursor.getString(cursor.getColumnIndexOrThrow(CacheContactContract.PHONES)));
        // The row id reported by the click becomes the contact id.
        Contact contact = new Contact(id,
                cursor.getString(cursor.getColumnIndexOrThrow(CacheContactContract.DISPLAY_NAME)),
                cached.getPhonesList(),
                cursor.getString(cursor.getColumnIndexOrThrow(CacheContactContract.AVATAR)));
        CreateOrUpdateFriendActivity.launch(this, contact);
        // Finishing here keeps the picker off the back stack, so pressing back on the create
        // screen skips it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
