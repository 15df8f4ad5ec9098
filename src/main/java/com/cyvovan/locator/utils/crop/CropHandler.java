package com.cyvovan.locator.utils.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * The screen that takes a photo through CropHelper: it starts the intents and hears the outcome.
 */
public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
