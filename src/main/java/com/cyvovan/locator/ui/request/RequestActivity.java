/*
 * Shows requests in a RecyclerView fed by a custom loader, whose cursors reach the adapter through
 * changeCursor. The loader is created once and forced to load. After that, a content observer on
 * the request uri, registered to include descendant uris, marks the loader's content as changed so
 * that it reloads. The observer is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the activity.
 */
package com.cyvovan.locator.ui.request;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.cyvovan.locator.R;
import com.cyvovan.locator.adapter.RequestAdapter;
import com.cyvovan.locator.database.LoaderUtil;
import com.cyvovan.locator.model.RequestContract;
import com.cyvovan.locator.ui.BaseActivity;

/**
 * The pending location requests of on-request friends. The list reloads on every change of the
 * request table.
 */
public class RequestActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RequestAdapter mAdapter;
    /**
     * The Handler is created on the main thread with the activity, so onChange runs there and can
     * use the loader manager.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Loader<Cursor> loader = getSupportLoaderManager().getLoader(LoaderUtil.ALL_REQUEST);
            // getLoader returns null if the loader was never created or has been destroyed, and
            // the change is then ignored.
            if (loader != null) {
                loader.onContentChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        mToolbar.setNavigationIcon(R.drawable.ic_hardware_keyboard_backspace);
        getSupportActionBar().setTitle(R.string.title_activity_requests);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RequestAdapter(this, null);
        list.setAdapter(mAdapter);

        // RequestAsyncTaskLoader does not start itself, so the first load is forced.
        getSupportLoaderManager().initLoader(LoaderUtil.ALL_REQUEST, null, this).forceLoad();
        // Registered after initLoader, so a change arriving right away already finds the loader.
        getContentResolver().registerContentObserver(RequestContract.CONTENT_URI, true, mObserver);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new RequestAsyncTaskLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null empties the list once the loader's data is gone.
        mAdapter.changeCursor(null);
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
