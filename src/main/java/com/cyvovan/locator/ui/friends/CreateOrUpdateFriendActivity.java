/*
 * Shows a screen that creates a friend record or edits one, in one of three modes. In contact mode
 * the phone is picked from the contact's numbers; in edit mode a stored friend is loaded by id;
 * otherwise the form starts blank. Name, phone and a query status are collected: always, by
 * request, or a date and time interval chosen in a range dialog with nested date and time pickers.
 * Saving refuses a phone already held by another friend, then writes the row, stores any cropped
 * photo, notifies the friend content URI and finishes. Photo picking offers camera apps and the
 * gallery in one chooser, and the results flow through CropHelper back into the avatar callbacks.
 * The fields mStatus, mDateArray, mFriend and mCropParams are shared by all these callbacks, so
 * onCreate must set them up before any other path runs.
 */
package com.cyvovan.locator.ui.friends;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.dao.Dao;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.Spinner;
import com.cyvovan.locator.App;
import com.cyvovan.locator.R;
import com.cyvovan.locator.adapter.RangeAdapter;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Contact;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.model.FriendContract;
import com.cyvovan.locator.model.Status;
import com.cyvovan.locator.ui.BaseActivity;
import com.cyvovan.locator.utils.DateUtil;
import com.cyvovan.locator.utils.PhotoUtil;
import com.cyvovan.locator.utils.crop.BitmapUtil;
import com.cyvovan.locator.utils.crop.CropHandler;
import com.cyvovan.locator.utils.crop.CropHelper;
import com.cyvovan.locator.utils.crop.CropParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Serves as its own listener for the status radios, the photo button and the crop helper, so every
 * one of those callbacks reads and writes the fields below.
 */
public class CreateOrUpdateFriendActivity extends BaseActivity
        implements
        RadioGroup.OnCheckedChangeListener,
        CropHandler, View.OnClickListener {

    /**
     * Intent extra keys. onCreate checks CONTACT first, so an intent that carries both extras
     * opens in contact mode and ignores the id.
     */
    private static final String FRIEND_ID = "friend_id";
    private static final String CONTACT = "contact";
    private static final int CAMERA_RESULT = 0;
    private static final int GALLERY_RESULT = 1;
    private static final int REQUEST_CROP_ICON = 16;
    /**
     * Stays null until the range dialog first opens. A radio change replaces it with four empty
     * slots. saveOrCreateFriend copies the interval into the friend only when all four slots are
     * filled.
     */
    private String[] mDateArray;

    private EditText mName;
    private Spinner mPhone;
    private ImageView mAvatar;
    private TextView mInterval;
    private RadioGroup mRadioGroup;
    private EditText mPhoneEditText;
    private FloatingActionButton mMakePhoto;
    /**
     * Filled by the app component in onCreate, which must happen before setFriendToView or any
     * save reads a DAO.
     */
    @Inject
    public DatabaseHelper databaseHelper;
    /**
     * setStatusValue mirrors this value into the radios. It becomes INTERVAL only through a loaded
     * friend or an accepted range dialog, never through the interval radio alone.
     */
    private Status mStatus = Status.ALWAYS;
    /**
     * Null on a blank form until save builds a new Friend. In edit mode it holds the loaded row.
     * In contact mode a fresh Friend replaces it on every save attempt.
     */
    private Friend mFriend;
    /**
     * Non-null only in contact mode, and its presence selects the contact branch in
     * saveOrCreateFriend.
     */
    private Contact mContact;
    /**
     * Request code for the picture chooser. onActivityResult turns it into CropHelper's camera or
     * gallery code.
     */
    private static final int SELECT_PICTURE_REQUEST_CODE = 15;
    private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
    private Uri outputFileUri;
    private Uri selectedImageUri;
    private Bitmap mPhotoBitmap;

    /**
     * Opens contact mode, with the contact passed as a parcelable and its numbers offered in the
     * phone spinner.
     */
    public static void launch(Context fromActivity, Contact contact) {
        Intent intent = new Intent(fromActivity, CreateOrUpdateFriendActivity.class);
        intent.putExtra(CONTACT, contact);
        fromActivity.startActivity(intent);
    }

    /**
     * Opens edit mode for the friend row with this database id.
     */
    public static void launch(Context fromActivity, long id) {
        Intent intent = new Intent(fromActivity, CreateOrUpdateFriendActivity.class);
        intent.putExtra(FRIEND_ID, id);
        fromActivity.startActivity(intent);
    }

    /**
     * Opens a blank form, where the phone is typed into the text field.
     */
    public static void launch(Context fromActivity) {
        Intent intent = new Intent(fromActivity, CreateOrUpdateFriendActivity.class);
        fromActivity.startActivity(intent);
    }

    /**
     * The order matters here. Injection and crop params come first, findView must follow
     * setContentView, and the form is filled before the listeners are attached, so the initial
     * radio check does not run onCheckedChanged and clear the interval.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((App) getApplication()).getAppComponent().inject(this);
        mCropParams = new CropParams(this);

        if (getIntent().hasExtra(CONTACT)) {
            setContentView(R.layout.activity_create_or_update_friend);
            findView();
            setContactToView();
        } else {
            setContentView(R.layout.activity_create_friend);
            findView();
            if (getIntent().hasExtra(FRIEND_ID)) {
                // The default of 0 is never used, because hasExtra was checked just above.
                long id = getIntent().getLongExtra(FRIEND_ID, 0);
                setFriendToView(id);
            }
        }
        setStatusValue();
        mRadioGroup.setOnCheckedChangeListener(this);
        mMakePhoto.setOnClickListener(this);

        // mToolbar is assigned in findView, so this line must stay after it.
        mToolbar.setNavigationIcon(R.drawable.ic_hardware_keyboard_backspace);
        findViewById(R.id.query_interval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInterval();
            }
        });
    }
    /**
     * Builds a JPEG path under the external storage folder "mypics". A null or empty prefix
     * becomes "IMG_", so a clock value of 1234 gives "IMG_1234.jpg". mkdir creates only the last
     * folder level. A file already present under that name is deleted and recreated empty;
     * otherwise only the path is returned and nothing is written to disk.
     */
    private File createNewFile(String prefix) {
        if (prefix == null || "".equalsIgnoreCase(prefix)) {
            prefix = "IMG_";
        }
        File newfile;
        File directory = new File(Environment.getExternalStorageDirectory() + "/mypics/");
        if (!directory.exists()) {
            if (directory.mkdir()) {
                Log.d(getClass().getName(),directory.getAbsolutePath()+" directory created");
            }
        }

        newfile = new File(directory, prefix + System.currentTimeMillis() + ".jpg");
        if (newfile.exists()) {
            newfile.delete();
            try {
                newfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return newfile;
    }

    /**
     * Loads the friend by id and fills name, phone and avatar. Picasso shows the default avatar
     * while loading and on error. On SQLException the trace is logged and the form keeps its
     * defaults, with status ALWAYS.
     */
    private void setFriendToView(long id) {
        try {
            Dao<Friend, Long> friendDao = databaseHelper.getFriendDao();
            mFriend = friendDao.queryForId(id);
            mName.setText(mFriend.getName());
            mPhoneEditText.setText(mFriend.getPhone());
            if (mFriend.getAvatar() != null) {
                Picasso.with(this)
                        .load(mFriend.getAvatar())
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .into(mAvatar);
            }

            mStatus = mFriend.getStatus();

            setStatusValue();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        setStatusValue();
    }

    /**
     * Radio children are read by index: 0 is always, 1 is interval and 2 is by request. If the
     * listener is already attached, checking a child also runs onCheckedChanged.
     */
    private void setStatusValue() {
        switch (mStatus) {
            case ALWAYS:
                ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
                break;
            case INTERVAL:
                ((RadioButton) mRadioGroup.getChildAt(1)).setChecked(true);
                // Requires mFriend to be set, because the interval text is rebuilt from its stored
                // start and end milliseconds, joined by a box-drawing dash.
                mInterval.setText(DateUtil.INTERVAL_FORMAT.format(new Date(mFriend.getStartInterval())) +
                        " \u2500 " + DateUtil.INTERVAL_FORMAT.format(new Date(mFriend.getEndInterval())));
                break;
            case REQUEST:
                ((RadioButton) mRadioGroup.getChildAt(2)).setChecked(true);
                break;
            // Any other enum constant falls back to ALWAYS, so the status and the radios stay in
            // agreement.
            default:
                ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
                mStatus = Status.ALWAYS;
                break;
        }
    }

    /**
     * The spinner gets an adapter only when the contact has at least one number. With none,
     * getSelectedItem returns null and save stops with the empty-phone toast.
     */
    private void setContactToView() {
        mContact = getIntent().getParcelableExtra(CONTACT);
        if (!mContact.getPhone().isEmpty()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.row_spn, mContact.getPhone());
            adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
            mPhone.setAdapter(adapter);
        }

        mName.setText(mContact.getName());
        if (mContact.getPhotoUri() != null) {

            Picasso.with(this)
                    .load(mContact.getPhotoUri())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(mAvatar);
        }

        setStatusValue();
    }

    /**
     * findViewById returns null for an id that the current layout lacks. saveOrCreateFriend
     * null-checks mPhoneEditText for that reason.
     */
    private void findView() {
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mInterval = (TextView) findViewById(R.id.tv_interval);
        mName = (EditText) findViewById(R.id.name);
        mPhone = (Spinner) findViewById(R.id.phone);
        mMakePhoto = (FloatingActionButton) findViewById(R.id.make_photo);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mPhoneEditText = (EditText) findViewById(R.id.et_phone);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_or_update_friend, menu);
        return true;
    }

    /**
     * The home button clears the crop cache before finishing, so pending crop files do not outlive
     * the screen, and then it still delegates to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            default:
                return super.onOptionsItemSelected(item);
            case R.id.save_or_create:
                saveOrCreateFriend();
                return true;
            case android.R.id.home:{
                CropHelper.clearCacheDir();
                finish();
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Checks run in order: name, then the typed phone, then the contact spinner. Each failure
     * shows a toast and returns without writing anything.
     */
    private void saveOrCreateFriend() {

        if (mName.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.enter_name, Toast.LENGTH_LONG).show();
            return;
        }
        if (mPhoneEditText != null && mPhoneEditText.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.enter_phone, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Dao<Friend, Long> friendDao = databaseHelper.getFriendDao();

            if (mContact != null) {
                mFriend = new Friend();
                mFriend.setContactId(mContact.getId());

                if (mPhone.getSelectedItem() == null) {
                    Toast.makeText(this, R.string.empty_phone, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Spaces are stripped before storing, so "+1 555 0100" becomes "+15550100".
                    // That stripped form is also what save compares for duplicates.
                    mFriend.setPhone(mPhone.getSelectedItem().toString().replaceAll(" ", ""));
                }

                mFriend.setAvatar(mContact.getPhotoUri());
            } else {
                // Edit and blank modes both take the phone from the text field. Edit mode keeps
                // the loaded row, so its id makes createOrUpdate update instead of insert.
                if (mFriend == null) {
                    mFriend = new Friend();
                    mFriend.setPhone(mPhoneEditText.getText().toString().replaceAll(" ", ""));
                } else {
                    mFriend.setPhone(mPhoneEditText.getText().toString().replaceAll(" ", ""));
                }
            }
            mFriend.setName(mName.getText().toString());
            mFriend.setStatus(mStatus);
            if (mFriend.getStatus() == Status.INTERVAL) {
                // When the range dialog was never opened in this session, mDateArray is null and
                // an edited friend keeps its stored start and end. A ParseException likewise
                // leaves the earlier values in place.
                if (mDateArray != null && mDateArray[0] != null && mDateArray[1] != null && mDateArray[2] != null && mDateArray[3] != null) {
                    try {
                        mFriend.setStartInterval(DateUtil.INTERVAL_FORMAT.parse(mDateArray[0] + " " + mDateArray[1]).getTime());
                        mFriend.setEndInterval(DateUtil.INTERVAL_FORMAT.parse(mDateArray[2] + " " + mDateArray[3]).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            save(friendDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation and saves when the positive action is pressed. The second setTitle
     * replaces the first, so the short-number title is shown. On success, save finishes the
     * activity.
     */
    private void showShortNumberDialog(final Dao<Friend, Long> friendDao) {
        final Dialog dialog = new Dialog(this, R.style.Material_App_Dialog_DatePicker_Light);
        dialog.setTitle(R.string.range);
        dialog.positiveAction(R.string.im_shure);
        dialog.negativeAction(R.string.cansel);
        dialog.setTitle(R.string.short_number);
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    save(friendDao);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * The phone column acts as a unique key. If the first row with this phone has a different id,
     * the friend is not saved and only a toast appears.
     */
    private void save(Dao<Friend, Long> friendDao) throws SQLException {
        Friend friend = friendDao.queryBuilder().where().eq("phone", mFriend.getPhone()).queryForFirst();
        if (friend != null && friend.getId() != mFriend.getId()) {
            Toast.makeText(this, R.string.eq_phone, Toast.LENGTH_LONG).show();
        } else {
            // ORMLite inserts or updates by id. The cropped photo is handled only after the row is
            // written, and only if cropping produced a URI.
            friendDao.createOrUpdate(mFriend);

            if (mCropParams.uri != null) {
                PhotoUtil.savePhoto(this, mCropParams.uri, mFriend);
            }

            // Tells observers of the friend content URI that the data changed, then drops the crop
            // cache and closes the screen.
            getContentResolver().notifyChange(FriendContract.CONTENT_URI, null);
            CropHelper.clearCacheDir();
            finish();
        }
    }

    /**
     * The interval radio has no case here. Its status is set only when the range dialog's save
     * passes validation. The other two radios drop any picked interval and its text.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.query_always:
                mStatus = Status.ALWAYS;
                clearDateInterval();
                break;
            case R.id.query_by_query:
                mStatus = Status.REQUEST;
                clearDateInterval();
                break;
        }
    }

    /**
     * Fills a list with the labels from R.array.range. Rows 0 and 2 open a date picker and rows 1
     * and 3 a time picker; any later row is ignored.
     */
    private void setInterval() {
        final ListView view = (ListView) getLayoutInflater().inflate(R.layout.dialog_range, null);
        String[] array = getResources().getStringArray(R.array.range);
        final RangeAdapter adapter = new RangeAdapter(this, R.layout.item_period_dialog, array);
        view.setAdapter(adapter);
        // Each opening of the range dialog starts from empty picks. Slots 0 and 1 hold the start
        // date and time, slots 2 and 3 the end date and time, and each slot matches the list row
        // position. The picks that stood before are kept for a cancel.
        final String[] previousDates = mDateArray;
        this.mDateArray = new String[4];
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    default:
                        break;
                    case 0:
                        setDate(adapter, position, position);
                        break;
                    case 1:
                        setTime(adapter, position, position);
                        break;
                    case 2:
                        setDate(adapter, position, position);
                        break;
                    case 3:
                        setTime(adapter, position, position);
                        break;
                }
            }
        });

        final Dialog dialog = new Dialog(this, R.style.Material_App_Dialog_DatePicker_Light);
        dialog.setContentView(view);
        dialog.setTitle(R.string.range);
        dialog.positiveAction(R.string.save);
        dialog.negativeAction(R.string.cansel);
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every slot must be filled. The values are joined as "date time" and parsed with
                // INTERVAL_FORMAT, so a slot that fails to parse only logs and leaves the dialog
                // open.
                if (mDateArray[0] != null && mDateArray[1] != null && mDateArray[2] != null && mDateArray[3] != null) {
                    String begin = mDateArray[0] + " " + mDateArray[1];
                    String end = mDateArray[2] + " " + mDateArray[3];
                    try {
                        Date beginDate = DateUtil.INTERVAL_FORMAT.parse(begin);
                        Date endDate = DateUtil.INTERVAL_FORMAT.parse(end);

                        // An end before the start is rejected, and the toast shows the start time
                        // as HH:mm.
                        if (endDate.getTime() < beginDate.getTime()) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            final String startFormatTime = sdf.format(new Date(beginDate.getTime()));
                            String message = getString(R.string.end_time_no_validate) + " " + startFormatTime;
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } else if ((endDate.getTime() - beginDate.getTime()) < (5 * 60 * 1000)) {
                            Toast.makeText(getApplicationContext(), R.string.min_valid_interval, Toast.LENGTH_LONG).show();
                        } else {
                            // The raw picked strings are shown, and the status switches to
                            // INTERVAL. The dialog closes only on this branch.
                            mInterval.setText(mDateArray[0] + " " + mDateArray[1] + " \u2500 " + mDateArray[2] + " " + mDateArray[3]);
                            mStatus = Status.INTERVAL;
                            dialog.dismiss();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.select_all_date, Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the status was not already INTERVAL, the partial picks are dropped and the
                // previous radio is checked again. The listener then runs and clears the interval
                // text. An existing interval is left untouched: its picks are given back.
                if (mStatus != Status.INTERVAL) {
                    mDateArray = new String[4];
                    setStatusValue();
                } else {
                    mDateArray = previousDates;
                }
                dialog.dismiss();
            }
        });
        // Blocks dismissal by an outside touch, so every exit goes through save or the cancel
        // handler, which restores the previous state.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Opens a time picker in a dialog fragment. OK stores the formatted time in the slot and
     * relabels the row as "label\nvalue". Times are not compared here; the range dialog's save
     * checks the order.
     */
    private void setTime(final RangeAdapter adapter, final int position, final int positionDate) {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder() {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
                String date = dialog.getFormattedTime(DateUtil.TIME_FORMAT);
                // mDateArray cannot be null here, because setInterval replaced it before any
                // picker could open.
                mDateArray[position] = date;
                adapter.setItem(getResources().getStringArray(R.array.range)[position] + "\n" + date, position);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cansel));
        DialogFragment fragment = DialogFragment.newInstance(builder);

        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Opens a date picker. Only date against date is checked here: a start after the chosen end
     * date, or an end before the chosen start date, is refused. Both comparisons are strict, so
     * the same day passes.
     */
    private void setDate(final RangeAdapter adapter, final int position, final int positionDate) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder() {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                String date = dialog.getFormattedDate(DateUtil.DATE_FORMAT);
                try {
                    if (position == 0 && mDateArray[2] != null && DateUtil.DATE_FORMAT.parse(date).getTime()
                            > DateUtil.DATE_FORMAT.parse(mDateArray[2]).getTime()) {
                        // The toast shows the other date as dd.MM.yyyy, which can differ from the
                        // DATE_FORMAT pattern used in the slots.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        final String endDate = sdf.format(new Date(DateUtil.DATE_FORMAT.parse(mDateArray[2]).getTime()));
                        String message = getString(R.string.start_date_no_validate) + " " + endDate;
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (position == 2 && mDateArray[0] != null && DateUtil.DATE_FORMAT.parse(date).getTime()
                            < DateUtil.DATE_FORMAT.parse(mDateArray[0]).getTime()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                        final String startDate = sdf.format(new Date(DateUtil.DATE_FORMAT.parse(mDateArray[0]).getTime()));
                        String message = getString(R.string.end_date_no_validate) + " " + startDate;
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        mDateArray[position] = date;
                        adapter.setItem(getResources().getStringArray(R.array.range)[position] + "\n" + date, position);
                        // The builder's default positive handling runs only on this accepted
                        // branch.
                        super.onPositiveActionClicked(fragment);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cansel));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Resets to four empty slots rather than null. saveOrCreateFriend then sees unfilled slots and
     * leaves the friend's interval unchanged.
     */
    private void clearDateInterval() {
        mDateArray = new String[4];
        mInterval.setText("");
    }

    /**
     * Only the photo button is handled; other views fall to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.make_photo:
                makePhoto();
                break;
        }
    }

    /**
     * Sends an analytics event with category "fab" and action "makePhoto" before opening the
     * source chooser.
     */
    private void makePhoto() {
        App.getInstance().getDefaultTracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory("fab")
                        .setAction("makePhoto")
                        .build());

        openImageIntent();

    }
    /**
     * Works depth first: children are deleted before their parent, since File.delete removes only
     * empty directories.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }
    private void openImageIntent() {

        final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
        root.mkdirs();
// start with a clean plate
        deleteRecursive(root);


// make sure the crop cache directory is flushed
        CropHelper.clearCacheDir();

        // With enable on, CropHelper crops the chosen image. With compress off, onPhotoCropped
        // shows the result instead of onCompressed.
        mCropParams.enable = true;
        mCropParams.compress = false;


        // Name built from the current milliseconds, so a clock value of 1234 gives "1234tmp.jpg".
        final String fname = System.currentTimeMillis() + "tmp" + ".jpg";

// start with a non existing file
        final File sdImageMainDirectory = new File(root, fname);
        outputFileUri = Uri.fromFile(sdImageMainDirectory);


        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // One explicit intent is built per camera app that handles ACTION_IMAGE_CAPTURE. With no
        // camera app the list is empty, and the chooser offers only the gallery.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            // Each camera writes into mCropParams.uri, the same place CropHelper reads a capture
            // from.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropParams.uri);
            cameraIntents.add(intent);

        }

        // Filesystem.
        final Intent galleryIntent = CropHelper.buildGalleryIntent(mCropParams);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_source_image));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        // The result comes back to onActivityResult with this request code.
        startActivityForResult(chooserIntent, SELECT_PICTURE_REQUEST_CODE);


    }
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }
// Prepares a temporary storage file, or null if external storage is not mounted
    private File getTempFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            // A failed create is swallowed and the File is still returned. An existing file is
            // kept as it is.
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
            return f;
        } else {
            return null;
        }

    }

    /**
     * Crop results and cancelled or failed results pass through to CropHelper unchanged. A
     * successful chooser result is sent on under a camera or gallery code instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("photo","result "+resultCode);
        if (resultCode !=RESULT_OK || requestCode !=SELECT_PICTURE_REQUEST_CODE) {
            CropHelper.handleResult(this, requestCode, resultCode, data);
        } else {
            boolean isCamera = true;
            int requestCodeToHandle = 0;

            // A null data intent is treated as a camera capture, since the capture was written to
            // EXTRA_OUTPUT; any non-null data counts as a gallery pick. isCamera is only logged.
            if(data == null) {
                isCamera = true;
                requestCodeToHandle = CropHelper.REQUEST_CAMERA;

            } else {
                isCamera = false;
                requestCodeToHandle = CropHelper.REQUEST_GALLERY;
            }
            Log.d("photo","isCamera " +isCamera);
            CropHelper.handleResult(this, requestCodeToHandle, resultCode, data);
        }
    }
    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity, then the exit animation from BaseActivity is
        // applied.
        super.onBackPressed();
        exitToBottomAnimation();
    }
    /**
     * Shows the cropped image only when compression is off; otherwise onCompressed shows it.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        if (!mCropParams.compress) {
            mAvatar.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        mAvatar.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
    }

    /**
     * A cancel or failure leaves the current avatar unchanged.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    /**
     * CropHelper hands its intents back here, so their results arrive in onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Created in onCreate. Its uri is both the camera output target and the photo that save
     * stores.
     */
    private CropParams mCropParams;

    /**
     * CropHelper reads the crop settings and output URI through this getter.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }
}
