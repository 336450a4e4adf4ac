/*
 * Robolectric tests for the contact screen (ContactActivity). Each test logs in through Host or
 * stays logged out, opens the screen and taps its views. It then checks the clipboard, toasts,
 * dialogs and started activities, and for the refund flow the requests recorded by the StubServer.
 * setUp marks the permission tip as shown, starts the main screen and clears its started
 * activities, so later checks see only what the contact screen starts. The config helper rewrites
 * the stored "common_info" JSON between taps to switch online service on and off. keep and
 * waitReply let a test call HttpApi directly and block until onSuccess fills reply.
 */
package com.dradevo.find;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dradevo.find.activity.AgentWebviewActivity;
import com.dradevo.find.activity.ContactActivity;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * Exactly 30 characters long; the refund test drops the first one to get a 29-character reason
     * that must be refused.
     */
    private static final String REASON_30 = "我购买后发现功能和预期不一致，希望可以退款，谢谢处理，请尽快";

    private StubServer server;
    private Application app;
    private ContactActivity activity;
    /**
     * A one-element array so the anonymous callback from keep() can store the body that the test
     * thread reads; null means no reply has arrived yet.
     */
    private final String[] reply = new String[1];

    @Before
    public void setUp() {
        server = Host.server();
        app = RuntimeEnvironment.getApplication();
        // Saved before Host.startMain so the main screen starts as it would after the permission
        // tip.
        MySharedPrefrencesUtil.saveBoolean(app, "permission_is_tip", true);
        Host.startMain();
        // Clears what the main screen started, so the assertNull before the countdown ends sees
        // only activities started by the contact screen.
        shadowOf(app).clearNextStartedActivities();
    }

    private void open() {
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Lets work the screen starts on creation settle before the first tap.
        Host.settle(300);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Changes one value of the stored config, as a newer config from the server would. */
    private void config(String key, String value) {
        // Needs "common_info" to already hold a JSON object; the test that empties it writes the
        // key directly and never calls config after that.
        JsonObject info = JsonParser.parseString(MySharedPrefrencesUtil.getStringByKey(app, "common_info")).getAsJsonObject();
        info.addProperty(key, value);
        // Writes the whole object back, so other keys keep their values; config("onlyVipKF", "0")
        // changes only that key.
        MySharedPrefrencesUtil.saveString(app, "common_info", info.toString());
    }

    private HttpRequest.HttpCallback keep() {
        // Cleared before each request so waitReply waits for this call's answer and not the
        // previous one.
        reply[0] = null;
        return new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Only success is recorded; on either error reply stays null and waitReply runs to
                // its 5000 ms limit.
                reply[0] = result;
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onHttpError(String errorMessage) {
            }

            @Override
            public void onFinish() {
            }
        };
    }

    private void waitReply() {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        }, 5000);
    }

    @Test
    public void copiesContactsAndAsksLoginForServiceAndRefund() {
        open();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Parallel arrays: tapping buttons[i] must put values[i] on the clipboard and show the
        // copy toast.
        int[] buttons = {R.id.mail_copy_view, R.id.qq_copy_view, R.id.wechat_copy_view};
        String[] values = {"support@locator.example", "10000", "locator_kf"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(values[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        }
        // Logged out, online service and refund both answer with the not-logged-in toast instead
        // of opening anything.
        click(R.id.online_kefu_card_view);
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on the toast left by the previous tap.
        ShadowToast.reset();
        click(R.id.refund_view);
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineServiceGateThenWaitingThenChat() {
        Host.login("13700000021");
        open();
        click(R.id.online_kefu_card_view);
        // With the stored config, a logged-in non-member gets a dialog with a cancel button
        // instead of the chat, and OK closes it.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertNotNull(refused.findViewById(R.id.dialog_cancel_btn_view));
        refused.findViewById(R.id.dialog_ok_btn_view).performClick();
        assertFalse(refused.isShowing());

        // With onlyVipKF set to "0" a non-member gets the countdown dialog, and nothing is started
        // until the looper moves on.
        config("onlyVipKF", "0");
        click(R.id.online_kefu_card_view);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertNotNull(waiting.findViewById(R.id.count_down_view));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Advancing the main looper 7 s ends the countdown; the dialog closes and the chat screen
        // starts with the user's number in its url.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(waiting.isShowing());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(AgentWebviewActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("url").contains("tel=13700000021"));

        // With the switch off, the refusal dialog returns even though onlyVipKF is still "0".
        config("onlineKFSwitch", "0");
        click(R.id.online_kefu_card_view);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn_view));

        // No stored config: no chat is offered, and the tap does not crash.
        MySharedPrefrencesUtil.saveString(app, "common_info", "");
        click(R.id.online_kefu_card_view);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn_view));
    }

    @Test
    public void trialMemberGetsNoOnlineService() {
        Host.login("13700000022");
        // Grants a trial on the server, then fetches the updated user info and stores it along
        // with a trial start time under "<mobile>_trial_start_time". The screen then counts the
        // user as a member, yet the tap still gets the refusal dialog.
        HttpApi.vipTrial(keep());
        waitReply();
        HttpApi.getUserInfo(keep());
        waitReply();
        MySharedPrefrencesUtil.saveString(app, "user_info", reply[0]);
        MySharedPrefrencesUtil.saveString(app, "13700000022_trial_start_time", "" + System.currentTimeMillis());
        config("onlyVipKF", "0");
        open();
        assertTrue(activity.isMember());
        click(R.id.online_kefu_card_view);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn_view));
    }

    @Test
    public void refundNeedsThirtyCharacters() {
        Host.login("13700000023");
        open();
        // A baseline count, because the server is shared and earlier tests may already have sent
        // refund requests.
        final int refunds = server.count("/pay/refundApply");
        click(R.id.refund_view);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.refund_reason_view);

        // With 29 characters, the tap shows the minimum-length toast, sends no request and leaves
        // the dialog open.
        reason.setText(REASON_30.substring(1));
        dialog.findViewById(R.id.dialog_ok_btn_view).performClick();
        assertEquals("退款理由不得少于30字", ShadowToast.getTextOfLatestToast());
        Host.settle(300);
        assertEquals(refunds, server.count("/pay/refundApply"));
        assertTrue(dialog.isShowing());

        reason.setText(REASON_30);
        dialog.findViewById(R.id.dialog_ok_btn_view).performClick();
        // The dialog closing marks the accepted request; after that the server must hold the full
        // reason exactly as typed.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        }, 5000);
        assertEquals(REASON_30, server.lastParams("/pay/refundApply").get("reason"));
        assertEquals("退款申请发送成功，我们将第一时间给您处理", ShadowToast.getTextOfLatestToast());
    }
}
