/*
 * Drives a photo pick through three activity results. handleResult turns a gallery or camera
 * result into a crop request, which goes back out through the handler's handleIntent, and turns
 * the crop result into onPhotoCropped. Every CropParams made by its constructor names the same
 * file in the cache folder, so the camera, the crop and the final callback all meet at one Uri. A
 * result other than RESULT_OK at any step ends the flow with onCancel.
 */
package com.cyvovan.locator.utils.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a gallery pick (request code 127) or a camera shot (128, written to CropParams.uri) through
 * the system's crop activity, which writes the square picture to CropParams.uri.
 */
public class CropHelper {

    public static final int REQUEST_CROP = 126;
    public static final int REQUEST_GALLERY = 127;
    public static final int REQUEST_CAMERA = 128;
    private static final String CROP_CACHE_FOLDER = "PhotoCropper";

    /**
     * Builds the folder path under external storage on each call; mkdirs does nothing when the
     * folder already exists, and its result is not checked.
     */
    public static File getCacheDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FOLDER);
        dir.mkdirs();
        return dir;
    }

    public static void clearCacheDir() {
        // listFiles gives null when the folder can't be listed, and then nothing is deleted; only
        // files directly inside the folder are removed.
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType(CropParams.CROP_TYPE);
    }

    public static Intent buildCropIntent(Uri source, CropParams params) {
        // With return-data false and EXTRA_OUTPUT set, params.uri is where the REQUEST_CROP branch
        // expects the cropped square. outputX and outputY default to 300 each in CropParams.
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, CropParams.CROP_TYPE)
                .putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("scale", true)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            // A camera shot left uncropped is not the new photo.
            clearCacheDir();
            handler.onCancel();
            return;
        }
        CropParams params = handler.getCropParams();
        // Any other request code falls through without a callback.
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (data == null || data.getData() == null) {
                    handler.onFailed("no picture picked");
                } else {
                    crop(handler, params, data.getData());
                }
                break;
            case REQUEST_CAMERA:
                crop(handler, params, params.uri);
                break;
            case REQUEST_CROP:
                handler.onPhotoCropped(params.uri);
                break;
        }
    }

    private static void crop(CropHandler handler, CropParams params, Uri source) {
        // With cropping off, the picked or shot Uri itself is the result, so a gallery pick
        // reports its content Uri rather than params.uri.
        if (params.enable) {
            handler.handleIntent(buildCropIntent(source, params), REQUEST_CROP);
        } else {
            handler.onPhotoCropped(source);
        }
    }
}
