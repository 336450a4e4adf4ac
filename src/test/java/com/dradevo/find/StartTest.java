/*
 * Robolectric tests of MainActivity's first start, run against the StubServer that Host.server()
 * starts once and shares with every test. The tests cover the five tabs, the permission tip dialog
 * and what accepting or declining it does, and a screen that is destroyed before its config
 * request is answered. The server keeps its request counts from one test to the next, so each test
 * reads a count first and then waits for it to grow by exactly one. Host.waitUntil runs the main
 * looper between checks, so queued callbacks from the request threads run while the test waits.
 */
package com.dradevo.find;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Called before every test, not once, because Host.server() also points HttpRequest at the
        // application Robolectric made for this test.
        server = Host.server();
    }

    @Test
    public void firstStartShowsTabsAndTipAcceptingRequestsPermissions() {
        // A baseline is needed because earlier tests in the same sandbox have already called
        // openLog.
        final int logs = server.count("/system/openLog");
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String before = minutes.format(new Date());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.home_tab, R.id.message_tab, R.id.location_tab, R.id.sos_tab, R.id.mine_tab}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // On a first start the newest dialog is expected to be the permission tip.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.dialog_ok_btn_view).performClick();

        // This flag is what VipTest sets in advance so that its starts skip the tip.
        assertTrue(MySharedPrefrencesUtil.getBooleanByKey(activity, "permission_is_tip"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The && stops at the first false clause, so the view lookup runs only once the
                // log call and the stored config are both there.
                return server.count("/system/openLog") == logs + 1
                        && !MySharedPrefrencesUtil.getStringByKey(activity, "common_info").isEmpty()
                        && activity.findViewById(R.id.last_time_view) != null;
            }
        }, 5000);
        // The own row starts with the current time on the 24-hour clock.
        String shown = ((TextView) activity.findViewById(R.id.last_time_view)).getText().toString();
        // The shown text is passed as the failure message, so a mismatch prints what the row
        // showed.
        assertTrue(shown, shown.equals(before) || shown.equals(minutes.format(new Date())));
    }

    @Test
    public void decliningTwiceActivatesOnceWithoutRequest() {
        final int activations = server.count("/system/activate");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog tip = ShadowDialog.getLatestDialog();
        // The first cancel goes to the tip. The second goes to whatever dialog is newest after it,
        // which the test expects to be a second question that also has to be declined.
        tip.findViewById(R.id.dialog_cancel_btn_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn_view).performClick();

        assertFalse(tip.isShowing());
        // Null means no permission request was made at all, not merely a different one.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count("/system/activate") == activations + 1;
            }
        }, 5000);

        // A second start asks again (the tip was declined), but activation stays at one per install.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn_view).performClick();
        // This is a fixed wait, because waitUntil cannot show that a count stays the same. A
        // second activate call arriving after 500 ms would not be caught.
        Host.settle(500);
        assertEquals(activations + 1, server.count("/system/activate"));
    }

    @Test
    public void leavingBeforeConfigArrivesKeepsConfigWithoutCrash() {
        final MainActivity activity;
        // The server answers nothing while the test holds it, so the screen is gone first.
        synchronized (server) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            controller.pause().stop().destroy();
        }
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stored by the same callback that then rebuilds (or skips) the pager.
                return !MySharedPrefrencesUtil.getStringByKey(activity, "common_info").isEmpty();
            }
        }, 5000);
    }
}
