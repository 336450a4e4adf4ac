/*
 * Robolectric tests of the mine tab and of the screens it links to. openMine fills the page field
 * with the MineFragment's view and clears queued start intents. That is why clickAndNext returns
 * only intents produced by the test's own clicks. Sessions are created with Host.login before
 * openMine, so the header is built in the logged-in state. Server request counts taken before an
 * action show whether a click reached the server, and confirm presses the positive button of the
 * latest AlertDialog.
 */
package com.dradevo.find;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradevo.find.activity.AgentWebviewActivity;
import com.dradevo.find.activity.ContactActivity;
import com.dradevo.find.activity.ImagePreviewActivity;
import com.dradevo.find.activity.LoginActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.MessageActivity;
import com.dradevo.find.activity.PermissionSettingActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.activity.WebviewActivity;
import com.dradevo.find.fragment.MineFragment;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private StubServer server;
    private Application app;
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MySharedPrefrencesUtil.saveBoolean(app, "permission_is_tip", true);
    }

    /** Starts the app, waits for the config and opens the mine tab. */
    private void openMine() {
        activity = Host.startMain();
        activity.findViewById(R.id.mine_tab).performClick();
        // Lets the tab's fragment work run so getFragments includes the MineFragment.
        Host.settle(100);
        // If no MineFragment is found, page keeps its earlier value (null on first use) and later
        // lookups fail.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                page = fragment.getView();
            }
        }
        // Anything started while the main screen was opening is dropped here.
        shadowOf(app).clearNextStartedActivities();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private Intent clickAndNext(int id) {
        page.findViewById(id).performClick();
        // Read from the application's queue, which openMine cleared, so it returns null if the
        // click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private void confirm() {
        // The latest dialog must be a platform AlertDialog or this cast throws.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives work posted by the button a short time to run before the caller asserts.
        Host.settle(50);
    }

    private void waitFor(final int id, final String text) {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A prefix match, so a label followed by a changing value such as an expiry time
                // still matches.
                return text(id).startsWith(text);
            }
        }, 5000);
    }

    @Test
    public void loggedOutHeaderAvatarOpensLoginAndGatedActionsAsk() {
        openMine();
        assertEquals("点击头像登录", text(R.id.user_name_view));
        assertEquals(View.GONE, page.findViewById(R.id.logout_view).getVisibility());
        assertEquals("解锁", text(R.id.vip_btn_desc_view));
        // One-tap login is not supported here, so the avatar falls back to the SMS login screen.
        assertEquals(LoginActivity.class.getName(), clickAndNext(R.id.avatar_view).getComponent().getClassName());

        // Logged out, deleting the account only shows the login toast and opens no confirmation.
        page.findViewById(R.id.user_cancel_view).performClick();
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        // The trial entry both opens the login screen and shows the same toast.
        assertEquals(LoginActivity.class.getName(), clickAndNext(R.id.vip_trial_view).getComponent().getClassName());
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsSessionAndStopsLocation() {
        Host.login("13700000011");
        openMine();
        assertEquals("13700000011", text(R.id.user_name_view));
        // Started by hand so that removal of its listeners by logout can be seen.
        MainApplication.getInstance().startLocation();
        page.findViewById(R.id.logout_view).performClick();
        confirm();

        assertEquals("", MySharedPrefrencesUtil.getStringByKey(app, "login_token"));
        assertEquals("", MySharedPrefrencesUtil.getStringByKey(app, "user_info"));
        assertEquals("点击头像登录", text(R.id.user_name_view));
        assertEquals(View.GONE, page.findViewById(R.id.logout_view).getVisibility());
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deletionNeedsTwoConfirmations() {
        Host.login("13700000012");
        openMine();
        // Snapshot of close requests; the first confirmation must not add to it and the second
        // must add exactly one.
        final int closes = server.count("/security/close");
        page.findViewById(R.id.user_cancel_view).performClick();
        confirm();
        // Waits long enough that a request sent by the first confirmation would have been counted.
        Host.settle(300);
        assertEquals(closes, server.count("/security/close"));
        confirm();
        waitFor(R.id.user_name_view, "点击头像登录");
        assertEquals(closes + 1, server.count("/security/close"));
        assertEquals("", MySharedPrefrencesUtil.getStringByKey(app, "login_token"));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipTrialOnceThenTip() throws Exception {
        Host.login("13700000013");
        openMine();
        // The trial endpoint must be hit once in total, though the entry is tapped twice.
        final int trials = server.count("/track/trial");
        assertEquals(View.VISIBLE, page.findViewById(R.id.vip_trial_view).getVisibility());
        page.findViewById(R.id.vip_trial_view).performClick();
        waitFor(R.id.vip_desc_view, "VIP到期时间：");
        // A dialog is showing once the trial has started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The trial start is stored under a key built from the mobile number.
        assertFalse(MySharedPrefrencesUtil.getStringByKey(app, "13700000013_trial_start_time").isEmpty());
        assertEquals("欢迎您", text(R.id.vip_btn_desc_view));

        // The second tap shows a tip dialog instead of calling the server again.
        page.findViewById(R.id.vip_trial_view).performClick();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_view);
        assertEquals("您已经体验过会员试用功能了哦", tip.getText().toString());
        assertEquals(trials + 1, server.count("/track/trial"));

        // A deleted account's number keeps its used trial: the new account has tried it.
        page.findViewById(R.id.user_cancel_view).performClick();
        // Deletion takes the same two confirmations as in the test above.
        confirm();
        confirm();
        waitFor(R.id.user_name_view, "点击头像登录");
        // Logging in the same number again creates the new account the comment above refers to.
        String token = Host.login("13700000013").get("token").getAsString();
        openMine();
        page.findViewById(R.id.vip_trial_view).performClick();
        tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_view);
        assertEquals("您已经体验过会员试用功能，开通VIP立即解锁所有功能", tip.getText().toString());
        // A direct call confirms the server refuses the trial for this number as well.
        assertEquals("您已试用过", Host.call("/track/trial", token, "").get("message").getAsString());
    }

    @Test
    public void linksOpenTheirScreensAndShareDoesNotCrash() {
        Host.login("13700000014");
        openMine();
        // Each of these four items opens a WebviewActivity whose url extra starts with the same
        // site prefix.
        for (int id : new int[]{R.id.normal_question_view, R.id.permission_item_view, R.id.protocol_item_view, R.id.privacy_item_view}) {
            Intent intent = clickAndNext(id);
            assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getStringExtra("url").startsWith("http://www.company.example/"));
        }
        assertEquals(PermissionSettingActivity.class.getName(), clickAndNext(R.id.permission_setting_view).getComponent().getClassName());
        assertEquals(ContactActivity.class.getName(), clickAndNext(R.id.kefu_item_view).getComponent().getClassName());
        assertEquals(VipActivity.class.getName(), clickAndNext(R.id.vip_card_view).getComponent().getClassName());
        // No result is checked; the click only has to complete without throwing.
        page.findViewById(R.id.share_item_view).performClick();
    }

    @Test
    public void webPagesLoadUrlAndOtherScreensOpen() {
        // Both types are built with the same url extra, and each WebView's last loaded url must
        // equal it.
        for (Class<? extends WebviewActivity> type : new Class[]{WebviewActivity.class, AgentWebviewActivity.class}) {
            Intent intent = new Intent(app, type).putExtra("url", "http://www.company.example/find/build/qa.html");
            WebView webView = Robolectric.buildActivity(type, intent).setup().get().findViewById(R.id.web_view);
            assertEquals("http://www.company.example/find/build/qa.html", shadowOf(webView).getLastLoadedUrl());
        }
        PermissionSettingActivity settings = Robolectric.buildActivity(PermissionSettingActivity.class).setup().get();
        LinearLayout rows = settings.findViewById(R.id.permission_list_view);
        assertEquals(5, rows.getChildCount());
        // Each row holds its status label as the second child; the first row's label must read the
        // enabled text.
        assertEquals("已开启", ((TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getText().toString());

        // The file is never created, so the preview screen must still build its image view for a
        // missing path.
        Intent preview = new Intent(app, ImagePreviewActivity.class).putExtra("path", new File(app.getCacheDir(), "a.png").getPath());
        assertNotNull(Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get().findViewById(R.id.preview_image_view));
        // Opened with no extras, the message screen must not finish itself.
        assertFalse(Robolectric.buildActivity(MessageActivity.class).setup().get().isFinishing());
    }
}
