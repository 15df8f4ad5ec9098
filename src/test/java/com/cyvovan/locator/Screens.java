package com.cyvovan.locator;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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

    /**
     * Creates the screen and, unless its onCreate finished it, starts and shows it, as Android does.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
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

    /**
     * Lets the loaders' background work and the main thread, with its clock, run until the
     * condition holds.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Taps the view that shows the text, as a user does.
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        idle();
    }

    public static void tap(android.app.Dialog dialog, int text) {
        tap(dialog.getWindow().getDecorView(), dialog.getContext().getString(text));
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Draws the view as the screen would, which runs its scroll animations one frame on.
     */
    public static boolean drawn(View view) {
        view = view.getRootView();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    public static View findType(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static android.app.Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * MediaStore's getBitmap as Android has it: it reads the picture, and a missing one throws.
     * Robolectric's own answers every uri with a made-up picture.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            InputStream in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
    }

    /**
     * A provider of the phone's own (contacts, media) that a test fills in.
     */
    public static class PhoneProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Keeps every SMS the app sends, in order.
     */
    @Implements(SmsManager.class)
    public static class SentSms extends ShadowSmsManager {
        public static final List<TextSmsParams> SENT = new ArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String destination, String center, String text, PendingIntent sent,
                                       PendingIntent delivery) {
            super.sendTextMessage(destination, center, text, sent, delivery);
            SENT.add(getLastSentTextMessageParams());
        }
    }

    /**
     * Broadcasts an incoming SMS as the phone does: one 3GPP deliver PDU, its text in UCS-2.
     */
    public static void receiveSms(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, (byte) from.length(), (byte) 0x81});
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(new byte[]{0x00, 0x08, 0x62, 0x21, 0x51, 0x21, 0x43, 0x65, 0x00});
        byte[] text = body.getBytes("UTF-16BE");
        pdu.write(text.length);
        pdu.write(text);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
        runServices();
    }

    /**
     * EventBus keeps its subscribers in a static field, which outlives each test's app.
     */
    public static void resetBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
