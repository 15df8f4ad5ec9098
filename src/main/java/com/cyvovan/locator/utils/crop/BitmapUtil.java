/*
 * Opens the Uri's stream through the context's ContentResolver and decodes it into a Bitmap,
 * closing the stream whether decoding succeeds or not.
 */
package com.cyvovan.locator.utils.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * Returns null when the picture can't be read.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs even when decodeStream throws; an IOException from close lands in the catch
                // below.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
