/*
 * Checks the first start without consent. FriendsActivity finishes at once, asks for no permission
 * and starts the demo, whose pager has four pages. Clicking agree on the last page stores consent,
 * finishes the demo and starts FriendsActivity. That list then stays open and does not send the
 * user back to the demo.
 */
package com.cyvovan.locator;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvovan.locator.ui.demo.DemoPageActivity;
import com.cyvovan.locator.ui.friends.FriendsActivity;
import com.cyvovan.locator.utils.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutConsentTheDemoAndLicenceShowAndAgreeingOpensTheFriends() {
        FriendsActivity start = Screens.open(FriendsActivity.class, null);
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getLastRequestedPermission());
        DemoPageActivity demo = Screens.open(DemoPageActivity.class, Screens.started(start, DemoPageActivity.class));
        ViewPager pager = (ViewPager) demo.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The pager jumps to the last page, index 3, without smooth scrolling, and idle runs
        // pending work before the agree button is looked up.
        pager.setCurrentItem(3, false);
        Screens.idle();
        View agree = demo.findViewById(R.id.agree);
        assertFalse(SettingsUtil.isAgree(demo));
        agree.performClick();

        assertTrue(SettingsUtil.isAgree(demo));
        assertTrue(demo.isFinishing());
        FriendsActivity list = Screens.open(FriendsActivity.class, Screens.started(demo, FriendsActivity.class));
        assertFalse(list.isFinishing());
        assertNull(Screens.started(list, DemoPageActivity.class));
    }
}
