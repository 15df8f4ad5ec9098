/*
 * Binds search result rows to list items that show a circular avatar and a name, read from the
 * "avatar" and "name" columns of each cursor row.
 */
package com.cyvovan.locator.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.cyvovan.locator.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SearchCursorAdapter extends SimpleCursorAdapter {

    public SearchCursorAdapter(Context context, Cursor c) {
        super(context, R.layout.search_item, c, new String[]{"name"}, new int[]{R.id.title}, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CircleImageView icon = (CircleImageView) view.findViewById(R.id.icon);

        // Loads the avatar URL from the row asynchronously, showing the default avatar drawable
        // while loading and on failure; getColumnIndexOrThrow throws if the cursor lacks the
        // column.
        Picasso.with(context)
                .load(cursor.getString(cursor.getColumnIndexOrThrow("avatar")))
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .into(icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }
}
