/*
 * Drives the friend screen's avatar photo flow under Robolectric, handing the chooser, camera and
 * crop results back by hand. Setup fakes the phone around the app before any screen opens: a
 * media-store provider, a resolvable camera activity and a fresh event bus. One test picks a
 * picture, crops it and saves, then checks the shown bitmap and the stored file. The other cancels
 * a pick and then a crop, and checks that the friend's avatar is unchanged.
 */
package com.cyvovan.locator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Friend;
import com.cyvovan.locator.ui.friends.CreateOrUpdateFriendActivity;
import com.cyvovan.locator.ui.friends.FriendsActivity;
import com.cyvovan.locator.utils.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives real bitmaps, so a written PNG decodes at its true size, which the width
 * check relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /**
     * The phone's media store, which Android asks to scan a camera's output file (file uris of
     * apps that target SDK 29 or less); here it hands the file back.
     */
    public static class MediaScanner extends Screens.PhoneProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Clears the shared default bus so subscribers left by an earlier test's activities get
        // nothing here.
        Screens.resetBus();
        SettingsUtil.setIsAgree(RuntimeEnvironment.getApplication(), true);
        // An entry for ACTION_IMAGE_CAPTURE makes a camera resolvable, so the chooser's initial
        // intents hold one; the first test checks its package.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "org.example.camera.Shot";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void aPickedPhotoIsCroppedShownAndStoredAsTheAvatar() throws Exception {
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        // Tapping the fab and then create_user starts the edit screen; Screens.started takes that
        // intent from the list so it can be opened by hand.
        list.findViewById(R.id.fab).performClick();
        list.findViewById(R.id.create_user).performClick();
        CreateOrUpdateFriendActivity create = Screens.open(CreateOrUpdateFriendActivity.class,
                Screens.started(list, CreateOrUpdateFriendActivity.class));

        create.findViewById(R.id.make_photo).performClick();
        // The photo button starts a chooser for a result, with gallery content as its main intent
        // and the camera among its initial intents.
        ShadowActivity.IntentForResult chooser = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Parcelable[] cameras = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("org.example.camera", ((Intent) cameras[0]).getPackage());

        // An 80-pixel square PNG in the cache dir plays the picked gallery image.
        Uri picked = picture(new File(create.getCacheDir(), "picked.png"), 80);
        shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The cropper's output is written as a 40-pixel PNG at the uri the app chose, and the OK
        // result carries no data, so the app has to read that file.
        picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40);
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) create.findViewById(R.id.avatar)).getDrawable()).getBitmap();
        // A width of 40, not 80, shows the avatar came from the cropped file rather than the pick.
        assertEquals(40, shown.getWidth());

        ((EditText) create.findViewById(R.id.name)).setText("Alice");
        ((EditText) create.findViewById(R.id.et_phone)).setText("5550101");
        shadowOf(create).clickMenuItem(R.id.save_or_create);
        Friend friend = new DatabaseHelper(list).getFriendDao().queryForAll().get(0);
        File avatar = new File(friend.getAvatar().replace("file:///", ""));
        assertTrue(avatar.exists());
        // Saving copies the avatar into the locator folder of the app's files dir.
        assertEquals(new File(create.getFilesDir(), "locator"), avatar.getParentFile());
    }

    @Test
    public void aCancelledPickOrCropLeavesTheAvatarAsItWas() throws Exception {
        Friend alice = FriendsTest.store("Alice", "5550101", 0, 0);
        alice.setAvatar("content://contacts/7/photo");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getFriendDao().update(alice);
        CreateOrUpdateFriendActivity edit = Screens.open(CreateOrUpdateFriendActivity.class,
                new Intent().putExtra("friend_id", alice.getId()));

        edit.findViewById(R.id.make_photo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        edit.findViewById(R.id.make_photo).performClick();
        chooser = shadowOf(edit).getNextStartedActivityForResult();
        // The camera intent names where the shot goes; a 60-pixel PNG is written there and the OK
        // result has no data, as with a camera.
        Intent shot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        picture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60);
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // The crop is asked to work on the camera's output file.
        assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

        // After both cancellations, saving finishes the screen and the stored avatar is still the
        // contacts uri set above.
        shadowOf(edit).clickMenuItem(R.id.save_or_create);
        assertTrue(edit.isFinishing());
        assertEquals("content://contacts/7/photo",
                new DatabaseHelper(edit).getFriendDao().queryForId(alice.getId()).getAvatar());
    }

    private static Uri picture(File file, int size) throws Exception {
        // Creates any missing parent folders, since output paths chosen by the app may not exist
        // yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }
}
