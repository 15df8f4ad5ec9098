package com.cyvovan.locator.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: each row is bound with the cursor moved onto it.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mCursor = cursor;
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        mCursor.moveToPosition(position);
        onBindViewHolder(viewHolder, mCursor);
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Shows the new cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        if (old != null && old != cursor) {
            old.close();
        }
    }
}
