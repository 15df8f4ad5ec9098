/*
 * Array-backed list adapter whose items can be replaced in place. It keeps the array given to the
 * constructor, getItem reads from it, and setItem writes one slot and tells attached views to
 * redraw.
 */
package com.cyvovan.locator.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class RangeAdapter extends ArrayAdapter<String> {
    private String[] mArray;

    public RangeAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.mArray = objects;
    }

    public RangeAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.mArray = objects;
    }

    @Override
    public String getItem(int position) {
        return mArray[position];
    }

    /**
     * The array's length is fixed, so setItem only replaces an item; a position outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    public void setItem(String item , int position) {
        mArray[position] = item;
        notifyDataSetChanged();
    }
}
