package com.cyvovan.locator;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: does what Android does between the app's screens and services.
 */
public class Screens {

    /**
     * The latest screen that the activity started of the given class, or null.
     */
    public static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs every service that the app asked to start, the way Android would, until none is left.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
