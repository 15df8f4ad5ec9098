/*
 * Saves a friend's avatar as a JPEG in the app's private files directory, deletes the friend's
 * previous avatar when it was a local file, and stores the new file URI on the friend through the
 * friend DAO. The Uri overload loads a bitmap through the content resolver and passes it to the
 * Bitmap overload.
 */
package com.cyvovan.locator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.cyvovan.locator.App;
import com.cyvovan.locator.database.DatabaseHelper;
import com.cyvovan.locator.model.Friend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class PhotoUtil {

   public static void savePhoto(Context context, Bitmap avatar, Friend friend) {

      try {
         String file_path = context.getFilesDir().getAbsolutePath() + "/locator";
         File dir = new File(file_path);
         if (!dir.exists())
            dir.mkdirs();

         // The millisecond timestamp gives every save a new file name, so the previous avatar is
         // deleted explicitly below instead of being overwritten.
         File file = new File(dir, "avatar" + new Date().getTime() + ".jpg");
         FileOutputStream fOut = new FileOutputStream(file);
         // At quality 85, a false result only shows a toast; the method still goes on and points
         // the friend at the new file.
         boolean resultSave = avatar.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
         if (!resultSave) {
            Toast.makeText(context, "photo compress error", Toast.LENGTH_LONG).show();
         }
         fOut.flush();
         fOut.close();

         if (friend.getAvatar() != null && friend.getAvatar().indexOf("content://") == -1) {

            File oldPhoto = new File(friend.getAvatar().replace("file:///", ""));
            oldPhoto.getCanonicalFile().delete();
         }
         DatabaseHelper databaseHelper = App.getInstance().getAppComponent().databaseHelper();
         Dao<Friend, Long> friendDao = databaseHelper.getFriendDao();

         // The friend is saved here, after the file is written, so an exception thrown earlier
         // leaves the stored avatar unchanged.
         friend.setAvatar("file:///" + file.toString());
         friendDao.update(friend);

      } catch (Exception e) {
         // Any exception is logged and swallowed, so the caller gets no signal that the save
         // failed.
         Log.e("Could not save", e.toString());
         e.printStackTrace();
      }
   }

   public static void savePhoto(Context context, Uri imageUri, Friend friend) {
      Bitmap bitmap = null;
      try {
         // If loading throws IOException, the stack trace is printed and nothing is saved.
         bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
         PhotoUtil.savePhoto(context, bitmap, friend);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
