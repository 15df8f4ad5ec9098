/*
 * Launches the app's own launcher activity under Robolectric and follows each activity that
 * finishes itself to the one it started. It then checks the screen finally left open: its visible
 * texts are gathered depth-first and printed, and its decor view is drawn into a PNG under target.
 * The test fails only if no text is visible.
 */
package com.cyvovan.locator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, from the manifest's launcher activity, follows it to the
 * screen a new user sees, prints that screen's texts and saves its picture (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherShowsTheFirstScreen() throws Exception {
        // Restricting the query to the app's package keeps other apps' launcher activities out of
        // the results.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is taken as the entry point.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity activity = start(Class.forName(info.activityInfo.name), launcher);
        // Screens.open skips start and resume when onCreate finishes the activity, so a finishing
        // activity is a hand-off: the loop opens what it started until one stays open.
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Started intents without a component name no class to open, so they are passed over.
            while (next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            activity = start(Class.forName(next.getComponent().getClassName()), next);
        }

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows: " + texts);

        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + file.getAbsolutePath());
        assertFalse(texts.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> type, Intent intent) {
        Activity activity = Screens.open((Class<Activity>) type, intent);
        // Idling runs work the activity posted to the main looper, so a finish or start it queued
        // is seen before isFinishing is checked.
        Screens.idle();
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
