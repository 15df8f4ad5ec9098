/*
 * Binds rows of a contacts cursor to item_contact views. The superclass is told to map
 * DISPLAY_NAME onto the display_name text view, and bindView overrides that binding: it sets the
 * name itself and loads the row's PHOTO_URI into the round avatar through Picasso.
 */
package com.cyvovan.locator.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.cyvovan.locator.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactAdapter extends SimpleCursorAdapter {


    public ContactAdapter(Context context, Cursor cursor) {
        super(context, R.layout.item_contact, cursor, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{R.id.display_name}, 0);

    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        TextView name = (TextView) view.findViewById(R.id.display_name);
        //name
        name.setText(c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        //photo
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.contact_avatar);

        // The avatar drawable shows while the photo loads and again if loading fails.
        // getColumnIndexOrThrow throws if the cursor has no PHOTO_URI column.
        Picasso.with(context).load(c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI)))
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .into(imageView);
    }

}
