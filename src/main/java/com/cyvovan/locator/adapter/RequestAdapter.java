/*
 * Binds rows of a request cursor to cards with delete and respond buttons, plus a reject button
 * when refusing is enabled in settings. Each button holds the row's _id as a view tag, the respond
 * and reject buttons also hold the phone, and click handlers read these tags back. Respond and
 * reject start MyResponseIntentService with the phone number, reject also setting a rejection
 * flag, and every action then deletes the request row by _id through the content resolver. Delete
 * and respond also send an analytics event to the app tracker, and getItemViewType picks the
 * layout with the reject button when the setting is on.
 */
package com.cyvovan.locator.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.cyvovan.locator.App;
import com.cyvovan.locator.R;
import com.cyvovan.locator.model.RequestContract;
import com.cyvovan.locator.sms.MyResponseIntentService;
import com.cyvovan.locator.utils.DateUtil;
import com.cyvovan.locator.utils.SettingsUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

public class RequestAdapter extends CursorRecyclerViewAdapter<RequestAdapter.ViewHolder> {
    private Context mContext;
    /**
     * View.setTag(int, Object) needs keys that are resource ids, so these string resources serve
     * only as unique tag keys.
     */
    private static final int TAG_ID = R.string.tag_id;
    private static final int TAG_PHONE = R.string.tag_phone;

    public RequestAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mContext = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {

        // getColumnIndexOrThrow throws if the query lacks any of the columns named here.
        viewHolder.name.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        viewHolder.count.setText(cursor.getString(cursor.getColumnIndexOrThrow("count_request")));
        // time_request is read as milliseconds since the epoch, as the Date constructor expects,
        // then formatted with DateUtil.INTERVAL_FORMAT.
        viewHolder.date.setText(DateUtil.INTERVAL_FORMAT.format(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("time_request")))));
        Picasso.with(mContext).load(cursor.getString(cursor.getColumnIndexOrThrow("avatar")))
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .into(viewHolder.avatar);

        final String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        final String phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));


        // The id travels as a tag on the button, and the listener reads it back from the clicked
        // view.
        viewHolder.delete.setTag(TAG_ID, id);
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag(TAG_ID);
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("action")
                        .setAction("delete request ")
                        .build());
                // The selection binds id in place of the question mark, so only the row with that
                // _id is deleted.
                mContext.getContentResolver().delete(RequestContract.CONTENT_URI, "_id=?", new String[]{id});
            }
        });

        viewHolder.response.setTag(TAG_ID, id);
        viewHolder.response.setTag(TAG_PHONE, phone);
        viewHolder.response.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag(TAG_ID);
                String phone = (String) v.getTag(TAG_PHONE);
                Intent intentService = new Intent(mContext, MyResponseIntentService.class);
                intentService.putExtra("phone_number", phone);
                // The reject button sends these same two extras plus rejection set to true.
                intentService.putExtra("SEND_RESPONSE", true);
                mContext.startService(intentService);
                // startService returns at once, so the request row is deleted without waiting for
                // the service to run.
                mContext.getContentResolver().delete(RequestContract.CONTENT_URI, "_id=?", new String[]{id});
                App.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("action")
                        .setAction("response ")
                        .build());
            }
        });


        // rejection is null when the inflated layout has no view with that id. The setting is
        // checked again so the button is wired only while refusing is on.
        if (viewHolder.rejection != null && SettingsUtil.isRefusing(mContext)) {
            viewHolder.rejection.setTag(TAG_ID, id);
            viewHolder.rejection.setTag(TAG_PHONE, phone);
            viewHolder.rejection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = (String) v.getTag(TAG_ID);
                    String phone = (String) v.getTag(TAG_PHONE);
                    Intent intentService = new Intent(mContext, MyResponseIntentService.class);
                    intentService.putExtra("phone_number", phone);
                    intentService.putExtra("SEND_RESPONSE", true);
                    intentService.putExtra("rejection", true);
                    mContext.startService(intentService);
                    mContext.getContentResolver().delete(RequestContract.CONTENT_URI, "_id=?", new String[]{id});
                }
            });
        }
    }

    /**
     * The layout follows the refusing setting at each bind, so a holder made with the other layout
     * is not reused once the setting changes.
     */
    @Override
    public int getItemViewType(int position) {
        // Type 1 selects request_item_refusing and type 0 selects request_item in
        // onCreateViewHolder.
        return SettingsUtil.isRefusing(mContext) ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.request_item_refusing, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.request_item, parent, false);
        }

        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView name;
        TextView count;
        TextView date;
        Button delete;
        Button response;
        Button rejection;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.count);
            date = (TextView) itemView.findViewById(R.id.date);
            delete = (Button) itemView.findViewById(R.id.delete);
            response = (Button) itemView.findViewById(R.id.response);
            rejection = (Button) itemView.findViewById(R.id.rejection);
        }
    }
}
