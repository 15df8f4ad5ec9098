/*
 * Binds friend rows from a cursor to list items and keeps a set of selected friend ids that
 * outlives view recycling. bindView builds a Friend per row, restores each avatar's flip side from
 * mChekeds, fills the status and distance lines, and wires the avatar flip, the action button and
 * the row itself to EventBus posts. A received Location becomes the reference point for distances
 * and signals a change on the friend URI. A ClearItemEvent deselects every checked friend after a
 * delay. The undo methods supply the row that the list animation library shows after a swipe
 * dismissal.
 */
package com.cyvovan.locator.adapter.debug;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.seppius.i18n.plurals.PluralResources;
import com.cyvovan.locator.R;
import com.cyvovan.locator.event.ClearItemEvent;
import com.cyvovan.locator.event.FriendEvent;
import com.cyvovan.locator.event.SelectFriendEvent;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.ui.friends.CreateOrUpdateFriendActivity;
import com.cyvovan.locator.view.CircleTransform;
import com.cyvovan.locator.view.flipview.FlipView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FriendCursorAdater extends SimpleCursorAdapter implements UndoAdapter {

    private ClearItemEvent mClearItemEvent = null;
    private long last = 0;
    private long swipeId = 0;
    /**
     * Ids of friends whose avatar is flipped to the checked side; bindView reads it to restore the
     * side on recycled views, and while it is non-empty the action button opens no menu.
     */
    private Set<Long> mChekeds = new HashSet<>();
    private Set<Long> mSwiped = new HashSet<>();
    /**
     * Last location received through onEvent(Location); while it is null no distance is shown.
     */
    private Location mLocation;

    public FriendCursorAdater(Context context, Cursor c) {
        // Maps the "name" column to R.id.name with flags 0, so the adapter registers no content
        // observer; bindView below sets every field itself without calling super, so this mapping
        // does no binding.
        super(context, R.layout.item_friend_fix, c, new String[]{"name"}, new int[]{R.id.name}, 0);
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        // The listeners below capture this Friend, and they are set again on every bind, so a
        // recycled view always acts on its newest row.
        final Friend friend = Friend.fromCursor(cursor);
        final TextView name = (TextView) view.findViewById(R.id.name);
        final TextView phone = (TextView) view.findViewById(R.id.phone);
        final FlipView flipView = (FlipView) view.findViewById(R.id.avatar);
        final ImageView avatar = flipView.getFrontImageView();
        final ImageButton btAction = (ImageButton) view.findViewById(R.id.btAction);
        final TextView request = (TextView) view.findViewById(R.id.tv_request);
        final ImageView iconRequest = (ImageView) view.findViewById(R.id.icon_request);
        final ImageView iconDistance = (ImageView) view.findViewById(R.id.icon_location);
        final TextView distance = (TextView) view.findViewById(R.id.tv_distance);
        final FrameLayout root = (FrameLayout) view.findViewById(R.id.root);

        btAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No popup opens while any friend is selected.
                if(mChekeds.size() == 0) {
                    showPopupMenu(view, friend);
                }
            }
        });

        showAvatar(avatar, friend);

        phone.setText(friend.getPhone());
        name.setText(friend.getName());

        Log.d("bind", friend.getPhone());

        flipView.setOnFlippingListener(new FlipView.OnFlippingListener() {
            @Override
            public void onFlipped(FlipView view, boolean checked) {
                // Subscribers get the new selection state first, then the id set is updated to
                // match the flip, so a later rebind shows the same side.
                EventBus.getDefault().post(new SelectFriendEvent(friend, flipView.isFlipped()));

                if(flipView.isFlipped()) {
                    mChekeds.add(friend.getId());
                } else {
                    if(mChekeds.contains(friend.getId())) {
                        mChekeds.remove(friend.getId());
                    }
                }
            }
        });

        // The view may have shown another friend before recycling, so the stored side for this
        // friend is applied on every bind.
        if(mChekeds.contains(friend.getId())) {
            flipView.flipSilently(true);
        } else {
            flipView.flipSilently(false);
        }

        setStatus(friend, request, iconRequest);
        setLocation(friend, iconDistance, distance);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the Friend object itself, so a row tap reaches subscribers to Friend
                // events.
                EventBus.getDefault().post(friend);
            }
        });
    }

    private void setLocation(Friend friend, ImageView iconDistance, TextView distance) {
        // Distance is shown only when the friend is located and a reference location has arrived;
        // otherwise both views are hidden.
        if(friend.isLocate() && mLocation != null) {
            iconDistance.setVisibility(View.VISIBLE);
            distance.setVisibility(View.VISIBLE);
            try {
                PluralResources pluralizer = new PluralResources(mContext.getResources());
                // computeDistanceBetween returns meters as a double and the cast truncates, e.g.
                // 1534.8 becomes 1534, which both picks the plural form and fills the format
                // argument.
                int d = (int) SphericalUtil.computeDistanceBetween(
                        new LatLng(friend.getLat(), friend.getLon()),
                        new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
                String str =  pluralizer.getQuantityString(R.plurals.metr, d, d);
                distance.setText(str);

            } catch (NoSuchMethodException e) {
                // The exception is only printed; the distance views stay visible without new text.
                e.printStackTrace();
            }

        } else {
            iconDistance.setVisibility(View.GONE);
            distance.setVisibility(View.GONE);
        }
    }

    private void setStatus(Friend friend, TextView request, ImageView iconRequest) {
        // A null status hides the request line; a status outside the six cases below keeps both
        // views visible with their previous text.
        if (friend.getRequestStatus() != null) {
            iconRequest.setVisibility(View.VISIBLE);
            request.setVisibility(View.VISIBLE);
            switch (friend.getRequestStatus()) {
                case REQUEST_DELIVERED:
                    request.setText(R.string.request_delivered);
                    break;
                case REQUEST_SEND:
                    request.setText(R.string.request_send);
                    break;
                case REQUEST_NOT_SEND:
                    request.setText(R.string.request_not_send);
                    break;
                case REQUEST_NOT_DELIVERED:
                    request.setText(R.string.request_no_delivered);
                    break;
                case RESPONSE_SUCCESS:
                    request.setText(R.string.response_success);
                    break;
                case RESPONSE_DENIED:
                    request.setText(R.string.response_denied);
                    break;
            }
        } else {
            iconRequest.setVisibility(View.GONE);
            request.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Item ids come from the cursor's _id column, and declaring them stable lets the list
        // match rows by id across data changes.
        return true;
    }

    @NonNull
    @Override
    public View getUndoView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        // Reuses the recycled undo view when one is given and inflates the undo row layout only
        // when none exists.
        View undoView = view;
        if (undoView == null) {
            undoView = LayoutInflater.from(mContext).inflate(R.layout.undo_row, viewGroup, false);
        }
        return undoView;
    }

    @NonNull
    @Override
    public View getUndoClickView(@NonNull View view) {
        // The undo button inside that row, whose clicks the animation library treats as undoing
        // the dismissal.
        return view.findViewById(R.id.undo_row_undobutton);
    }

    public void onEvent(Object event) {}

    /**
     * Signals a change on the friend collection URI so observing cursors can reload, and stores
     * the new reference point that setLocation measures from.
     */
    public void onEvent(Location location) {
        mContext.getContentResolver().notifyChange(FriendContract.CONTENT_URI, null);
        last = new Date().getTime();
        mLocation = location;
    }

    public void onEvent(ClearItemEvent event) {
        // The Handler attaches to the Looper of the thread delivering this event, so the
        // deselection runs later on that same thread.
        Handler handler = new Handler();

        // Deselect all checked friends after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Each selected id goes out as a deselection carrying a Friend with only its id
                // set, and then the set is emptied; the flip views are not touched here.
                for(Long id : mChekeds) {
                    Friend friend = new Friend();
                    friend.setId(id);
                    EventBus.getDefault().post(new SelectFriendEvent(friend, false));
                }

                mChekeds.clear();
            }
        }, 105);
    }

    private void showPopupMenu(View v, Friend friend) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.inflate(R.menu.actions);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // True marks the item as handled; unknown item ids return false.
                boolean result = true;

                switch (item.getItemId()) {
                    case R.id.action_send_sms_for_select:
                        EventBus.getDefault().post(new FriendEvent(FriendEvent.Action.SEND_REQUEST, friend));
                        break;
                    case R.id.action_edit:
                        CreateOrUpdateFriendActivity.launch(mContext, friend.getId());
                        break;
                    case R.id.action_call_phone:
                        // Builds a tel: URI from the trimmed phone number, e.g. " 5550100 "
                        // becomes "tel:5550100".
                        String uri = "tel:" + friend.getPhone().trim();
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(uri));
                        // The call starts only when CALL_PHONE is already granted; otherwise the
                        // item does nothing yet still reports handled.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            mContext.startActivity(intent);
                        }
                        break;
                    case R.id.action_delete:
                        FriendEvent event = new FriendEvent(FriendEvent.Action.DELETE, friend);
                        EventBus.getDefault().post(event);
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
        popupMenu.show();
    }

    private void showAvatar(ImageView avatar, Friend friend) {
        // A non-null avatar loads asynchronously, cropped to a circle, with the default drawable
        // while loading and on failure; a null avatar loads that default drawable directly through
        // the same transform.
        if(friend.getAvatar() != null) {
            Picasso.with(mContext)
                    .load(friend.getAvatar())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .transform(new CircleTransform())
                    .into(avatar);


        } else {
            Log.e("picasso", friend.getAvatar() + " onError!");
            Picasso.with(mContext)
                    .load(R.drawable.avatar)
                    .transform(new CircleTransform())
                    .into(avatar);
        }
    }
}
