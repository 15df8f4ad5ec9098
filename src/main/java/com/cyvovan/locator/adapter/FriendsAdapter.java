/*
 * Shows an in-memory list of Friend objects as cards with delete, edit and send-request actions,
 * and the whole card can be tapped. Delete removes the friend from the list and posts a DELETE
 * FriendEvent. Send-request posts SEND_REQUEST, edit opens CreateOrUpdateFriendActivity for the
 * friend's id, and tapping the card posts the Friend itself on the default EventBus. animateTo
 * brings the list in line with a new one through removals, then additions, then moves, each
 * reported by its own notify call so the RecyclerView can animate it.
 */
package com.cyvovan.locator.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.cyvovan.locator.App;
import com.cyvovan.locator.R;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.event.FriendEvent;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.ui.friends.CreateOrUpdateFriendActivity;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Friend> mFriendList;

    private DatabaseHelper mDatabaseHelper;

    public FriendsAdapter(Context context, List<Friend> friends) {
        this.mFriendList = friends;
        this.mContext = context;
        mDatabaseHelper = App.getInstance().getAppComponent().databaseHelper();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_m, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FriendViewHolder viewHolder = (FriendViewHolder) holder;

        Picasso.with(mContext).load(mFriendList.get(position).getAvatar())
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .into(viewHolder.avatar);
        viewHolder.phone.setText(mFriendList.get(position).getPhone());
        viewHolder.name.setText(mFriendList.get(position).getName());

        // A null status hides the request strip. The three handled statuses show their texts, and
        // any other value leaves the text the view already had.
        if (mFriendList.get(position).getRequestStatus() != null) {
            viewHolder.linerRequest.setVisibility(View.VISIBLE);
            switch (mFriendList.get(position).getRequestStatus()) {
                case REQUEST_SEND:
                    viewHolder.request.setText(R.string.request_send);
                    break;
                case REQUEST_DELIVERED:
                    viewHolder.request.setText(R.string.request_delivered);
                    break;
                case REQUEST_NOT_DELIVERED:
                    viewHolder.request.setText(R.string.request_no_delivered);
                    break;
                default:
                    break;
            }
        } else {
            viewHolder.linerRequest.setVisibility(View.GONE);
        }


        // Listeners read the holder's position when they run, since items can be inserted or moved
        // after this bind without rebinding the row.
        viewHolder.delete.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                int position = holder.getAdapterPosition();
                Friend friend = mFriendList.get(position);
                // The item leaves the backing list before notifyItemRemoved so the item count
                // matches what the RecyclerView expects; notifyDataSetChanged then rebinds every
                // row.
                mFriendList.remove(position);

                notifyItemRemoved(position);
                notifyDataSetChanged();
                EventBus.getDefault().post(new FriendEvent(FriendEvent.Action.DELETE, friend));
            }
        });

        viewHolder.edit.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                int position = holder.getAdapterPosition();
                CreateOrUpdateFriendActivity.launch(mContext, mFriendList.get(position).getId());
            }
        });

        viewHolder.update.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                int position = holder.getAdapterPosition();
                EventBus.getDefault().post(new FriendEvent(FriendEvent.Action.SEND_REQUEST, mFriendList.get(position)));
            }
        });

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // Posts the Friend object itself rather than a wrapper event, so subscribers
                // receive it by the Friend type.
                EventBus.getDefault().post(mFriendList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFriendList.size();
    }


    /**
     * Swaps in a new list without animation. animateTo, removeItem, addItem and moveItem later
     * change whichever list is held in place, so it must support add and remove.
     */
    public void setFriendList(List<Friend> friendList) {
        mFriendList = friendList;
        notifyDataSetChanged();
    }


    /**
     * Items are matched with contains and indexOf, so Friend's equals decides what counts as the
     * same item. Example: current [A,B,C] and new [C,A,D]. Removing B gives [A,C], adding D at
     * index 2 gives [A,C,D], and moving A from 0 to 1 gives [C,A,D].
     */
    public void animateTo(List<Friend> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Friend> newModels) {

        // Walks backwards so removing index i does not shift the indices still to be checked.
        for (int i = mFriendList.size() - 1; i >= 0; i--) {
            final Friend model = mFriendList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Friend> newModels) {
        // Each missing model is inserted at its index in newModels, which assumes the list already
        // has at least that many items before it.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Friend model = newModels.get(i);
            if (!mFriendList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Friend> newModels) {
        // Walks target positions from the end. indexOf is read again for each model because every
        // move shifts the items lying between the two positions.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Friend model = newModels.get(toPosition);
            final int fromPosition = mFriendList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each helper changes the list first and then sends the matching fine-grained notification,
     * keeping the list and the RecyclerView's view of it in step.
     */
    public Friend removeItem(int position) {
        final Friend model = mFriendList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Friend model) {
        mFriendList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Removing and then inserting at toPosition leaves the item at index toPosition of the final
     * list, which is what notifyItemMoved reports.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Friend model = mFriendList.remove(fromPosition);
        mFriendList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public RippleView delete;
        public TextView request;
        public RippleView edit;
        public RippleView update;
        public TextView distance;
        public LinearLayout linerRequest;
        public CardView root;
        public ImageView avatar;
        public TextView name;
        public TextView phone;

        public FriendViewHolder(View view) {
            super(view);
            linerRequest = (LinearLayout) itemView.findViewById(R.id.liner_request);
            root = (CardView) itemView.findViewById(R.id.root);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
            delete = (RippleView) itemView.findViewById(R.id.delete);
            edit = (RippleView) itemView.findViewById(R.id.edit);
            update = (RippleView) itemView.findViewById(R.id.update);
            request = (TextView) itemView.findViewById(R.id.tv_request);
            distance = (TextView) itemView.findViewById(R.id.distance);

        }
    }
}
