/*
 * Robolectric tests of the settings and info screens. Each test opens the friends list with
 * consent already stored and reaches the target screen from the toolbar menu or the drawer. The
 * settings test seeds stored preferences, checks that the widgets show them, flips each one and
 * reads the new values back through SettingsUtil, then reopens the screen to see that the lifetime
 * choice was kept.
 */
package com.cyvovan.locator;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;

import com.cyvovan.locator.ui.InfoActivity;
import com.cyvovan.locator.ui.friends.FriendsActivity;
import com.cyvovan.locator.ui.settings.SettingsActivity;
import com.cyvovan.locator.utils.SettingsUtil;
import com.rey.material.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Screens.resetBus();
        app = RuntimeEnvironment.getApplication();
        // Consent is stored before every test so FriendsActivity stays open; StartTest shows that
        // without it the list finishes and hands over to the demo.
        SettingsUtil.setIsAgree(app, true);
    }

    @Test
    public void settingsShowWhatIsStoredAndStoreEveryChange() throws Exception {
        SettingsUtil.setRefusing(app, true);
        SettingsUtil.setUseGoogleMap(app, false);
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        shadowOf(list).clickMenuItem(R.id.action_settings);
        assertNotNull(Screens.started(list, SettingsActivity.class));
        FriendsTest.drawer(list, R.id.nav_settings);
        // Both the toolbar menu item and the drawer item are exercised, and the screen is then
        // built from the intent that Screens.started returns for SettingsActivity.
        SettingsActivity settings = Screens.open(SettingsActivity.class, Screens.started(list, SettingsActivity.class));

        CompoundButton refusing = (CompoundButton) settings.findViewById(R.id.refusing);
        CompoundButton compass = (CompoundButton) settings.findViewById(R.id.default_compass);
        CompoundButton googleMap = (CompoundButton) settings.findViewById(R.id.use_google_map);
        Spinner lifetime = (Spinner) settings.findViewById(R.id.limit);
        assertTrue(refusing.isChecked());
        // The compass option is never set in this test, so its checked state comes from the
        // default.
        assertTrue(compass.isChecked());
        assertFalse(googleMap.isChecked());
        assertEquals(9, lifetime.getSelectedItemPosition());

        refusing.performClick();
        compass.performClick();
        googleMap.performClick();
        // Selecting a spinner entry stores the lifetime at once, with no save step: position 4
        // gives one hour (3,600,000 ms), and position 8 below gives 24 hours (86,400,000 ms).
        lifetime.setSelection(4);
        assertFalse(SettingsUtil.isRefusing(app));
        assertFalse(SettingsUtil.isDefaultCompass(app));
        assertTrue(SettingsUtil.isUseGoogleMap(app));
        assertEquals(60 * 60 * 1000, SettingsUtil.getLifetimeOfTheMarker(app));
        lifetime.setSelection(8);
        assertEquals(24 * 60 * 60 * 1000, SettingsUtil.getLifetimeOfTheMarker(app));

        FriendsTest.navigation((Toolbar) settings.findViewById(R.id.toolbar)).performClick();
        assertTrue(settings.isFinishing());
        // The screen is reopened without an intent, so it can only get position 8 from the stored
        // lifetime.
        SettingsActivity again = Screens.open(SettingsActivity.class, null);
        assertEquals(8, ((Spinner) again.findViewById(R.id.limit)).getSelectedItemPosition());
    }

    @Test
    public void infoShowsItsTextAndTheBackArrowClosesIt() throws Exception {
        FriendsActivity list = Screens.open(FriendsActivity.class, null);
        FriendsTest.drawer(list, R.id.nav_info);
        InfoActivity info = Screens.open(InfoActivity.class, Screens.started(list, InfoActivity.class));
        // The info text is searched for anywhere under the decor view, by the value of its string
        // resource.
        assertNotNull(Screens.find(info.getWindow().getDecorView(), app.getString(R.string.info_text)));
        FriendsTest.navigation((Toolbar) info.findViewById(R.id.toolbar)).performClick();
        assertTrue(info.isFinishing());
    }
}
