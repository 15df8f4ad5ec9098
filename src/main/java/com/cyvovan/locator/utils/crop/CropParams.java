package com.cyvovan.locator.utils.crop;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * What a crop asks for: the square size, whether to crop at all, and the file (in CropHelper's cache
 * folder) that the camera and the crop write to. CropHelper does not compress, so compress stays off.
 */
public class CropParams {

    public static final String CROP_TYPE = "image/*";
    private static final String CROP_FILE = "crop_cache_file.jpg";

    public Uri uri;
    public boolean enable = true;
    public boolean compress = false;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams(Context context) {
        uri = Uri.fromFile(new File(CropHelper.getCacheDir(), CROP_FILE));
    }
}
