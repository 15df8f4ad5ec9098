/*
 * Binds friend rows from a cursor into cards whose avatars flip and whose rows swipe open.
 * Flipping an avatar posts a SelectFriendEvent and adds or removes the friend's id in mChekeds,
 * and each bind restores the flip state from that list. A ClearItemEvent receives the collected
 * ids, the list is emptied and a change on FriendContract.CONTENT_URI is announced; a new Location
 * is stored and announces the same change. Opening a row's swipe layout records that friend's id
 * as the newest delete candidate.
 */
package com.cyvovan.locator.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.daimajia.swipe.SwipeLayout;
import com.rey.material.app.Dialog;
import com.cyvovan.locator.R;
import com.cyvovan.locator.event.ClearItemEvent;
import com.cyvovan.locator.event.SelectFriendEvent;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.view.CircleTransform;
import com.cyvovan.locator.view.flipview.FlipView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FriendCursorAdapter extends CursorRecyclerViewAdapter<FriendCursorAdapter.ViewHolder> {


    private ClearItemEvent mClearItemEvent = null;

    Location myLocation;
    LocationManager mLocationManager;
    private Location mLocation;
    private Context mContext;
    private Cursor mCursor;
    /**
     * Ids of friends whose avatars are flipped. The list outlives single binds, so a recycled row
     * gets the flip state of the friend it now shows.
     */
    private ArrayList<Long> mChekeds;
    /**
     * mNewDeleteId holds the id of the friend whose row was swiped open most recently and
     * mOldDeleteId the one before it; both start at 0.
     */
    private long mNewDeleteId;
    private long mOldDeleteId;


    public FriendCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.mContext = context;
        this.mCursor = cursor;
        mChekeds = new ArrayList<>();
        mNewDeleteId = 0;
        mOldDeleteId = 0;
    }

    /**
     * EventBus calls this onEvent method while the adapter is registered. The ids go to the event
     * before the list is emptied. The change notice then lets cursor observers reload, and the
     * rebinds show every avatar unflipped.
     */
    public void onEvent(ClearItemEvent event) {
        mClearItemEvent = event;
        Log.d("mChekeds", "$ClearItemEvent " + event);
        event.setChekIds(mChekeds);
        Log.d("mChekeds", "$ClearItemEvent " + event);
        mChekeds.clear();
        mContext.getContentResolver().notifyChange(FriendContract.CONTENT_URI, null);
    }

    /**
     * Keeps the latest location and announces a change on the friends URI so observers of that URI
     * can requery.
     */
    public void onEvent(Location location) {
        this.mLocation = location;
        mContext.getContentResolver().notifyChange(FriendContract.CONTENT_URI, null);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend_fix, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
        // Friend.fromCursor reads the row at the cursor's current position, and the listeners
        // below capture this friend rather than the cursor, which moves on to other rows.
        final Friend friend = Friend.fromCursor(cursor);

        // The flip listener is set again on every bind, so it always refers to the friend of the
        // latest bind. It reads the state from isFlipped rather than from the checked argument.
        holder.avatar.setOnFlippingListener(new FlipView.OnFlippingListener() {
            @Override
            public void onFlipped(FlipView flipView, boolean checked) {

                EventBus.getDefault().post(new SelectFriendEvent(friend, holder.avatar.isFlipped()));

                // Flipping adds the id and flipping back removes it. A long id cannot pass as an
                // int index, so remove takes it as an object and drops the first equal element,
                // not a position.
                if (holder.avatar.isFlipped())
                    mChekeds.add(friend.getId());
                else if (mChekeds.contains(friend.getId()))
                    mChekeds.remove(friend.getId());
            }
        });

        // Sets the face explicitly in both cases, because the holder may last have shown a
        // different friend.
        if (mChekeds.contains(friend.getId()))
            holder.avatar.flipSilently(true);
        else
            holder.avatar.flipSilently(false);


        showAvatar(holder, friend);
        holder.phone.setText(friend.getPhone());
        holder.name.setText(friend.getName());



        // The listener of the row's previous bind goes, so only this friend's listener is left.
        holder.swipeLayout.removeSwipeListener(holder.swipeListener);
        holder.swipeListener = new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Moves the previous candidate into mOldDeleteId before recording this friend, so
                // the two fields track the last two rows opened. For example, opening friend 5 and
                // then friend 9 leaves 5 and 9.
                mOldDeleteId = mNewDeleteId;
                mNewDeleteId = friend.getId();

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        };
        holder.swipeLayout.addSwipeListener(holder.swipeListener);
    }


    /**
     * A friend without an avatar gets the bundled avatar drawable. Both paths crop the image to a
     * circle with CircleTransform and draw it on the flip view's front image.
     */
    private void showAvatar(ViewHolder holder, Friend friend) {
        if (friend.getAvatar() != null)
            Picasso.with(mContext).load(friend.getAvatar())
                    .transform(new CircleTransform())
                    .into(holder.avatar.getFrontImageView());
        else
            Picasso.with(mContext).load(R.drawable.avatar)
                    .transform(new CircleTransform())
                    .into(holder.avatar.getFrontImageView());
    }

    /**
     * Shows a two-item list dialog built from the get_reqwest and get_answer strings. Choosing the
     * first item opens a second dialog listing the name column of the constructor's cursor; any
     * choice dismisses the first dialog.
     */
    private void showSelectEventDialogMustBeRemove() {
        String[] arr = {mContext.getString(R.string.get_reqwest),
                mContext.getString(R.string.get_answer)};
        ListView view = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_range, null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.select_dialog_item, arr);
        view.setAdapter(adapter);
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(view);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // SimpleCursorAdapter needs an _id column in mCursor as well as the name
                        // column it displays.
                        final SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(mContext, android.R.layout.select_dialog_item, mCursor, new String[]{"name"}, new int[]{android.R.id.text1});
                        ListView friendListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.dialog_range, null);
                        friendListView.setAdapter(cursorAdapter);
                        final Dialog friendDialog = new Dialog(mContext);
                        friendDialog.setContentView(friendListView);
                        friendDialog.setTitle(mContext.getString(R.string.reqwest_by));
                        friendDialog.positiveAction(R.string.ok);
                        friendDialog.positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction("android.provider.Telephony.SMS_RECEIVED");
                                friendDialog.dismiss();
                            }
                        });
                        friendDialog.show();
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The constructor looks up only linerRequest, root, avatar, name, phone and swipeLayout; the
     * other view fields remain null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RippleView delete;
        public TextView request;
        public RippleView edit;
        public RippleView update;
        public TextView distance;
        public LinearLayout linerRequest;
        public CardView root;
        public FlipView avatar;
        public TextView name;
        public TextView phone;
        public SwipeLayout swipeLayout;
        /**
         * The listener added at the latest bind, kept so the next bind can remove it before adding
         * its own.
         */
        SwipeLayout.SwipeListener swipeListener;

        public ViewHolder(View view) {
            super(view);
            linerRequest = (LinearLayout) itemView.findViewById(R.id.liner_request);
            root = (CardView) itemView.findViewById(R.id.root);
            avatar = (FlipView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

        }

    }
}
