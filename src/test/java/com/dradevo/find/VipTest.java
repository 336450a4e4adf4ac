/*
 * Robolectric tests of VipActivity, opened from the VIP card on the Mine tab, against the shared
 * StubServer. They cover the three plans, Alipay cancel, confirmed and unconfirmed payment, WeChat
 * result codes, the leave dialog, the protocol links and the one-time trial. Each test logs in
 * with its own mobile number because the server keeps per-user state such as membership, orders
 * and trials across tests. PayTask.setNextResultStatus sets what Alipay reports, payReturns
 * delivers a WeChat result, and server.markPaid marks an order as paid so that the app's
 * /pay/finish check can confirm membership.
 */
package com.dradevo.find;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.activity.WebviewActivity;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private StubServer server;
    private Context context;
    /**
     * Set by openVip. Later tests click on the main screen through it, for the share item and to
     * reopen the VIP card.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = Host.server();
        context = RuntimeEnvironment.getApplication();
        // Set before any start so that MainActivity shows no permission tip, which would otherwise
        // be the newest dialog.
        MySharedPrefrencesUtil.saveBoolean(context, "permission_is_tip", true);
    }

    @After
    public void tearDown() {
        // wechatCallbackCodes switches paySwitch to "01", and the server config outlives the test.
        // Resetting it to "11" gives the next test both pay options again.
        server.setConfig("paySwitch", "11");
    }

    /** Logs in, starts the app and opens the VIP page from the Mine tab's VIP card. */
    private ActivityController<VipActivity> openVip(String mobile) {
        Host.login(mobile);
        main = Host.startMain();
        main.findViewById(R.id.mine_tab).performClick();
        // This lets the tab switch render, so that vip_card_view can be found and clicked.
        Host.settle(100);
        main.findViewById(R.id.vip_card_view).performClick();
        // The page is built from the intent the card click started, so it gets the card's extras.
        // The trial test relies on this: a page built without them hides the trial link.
        ActivityController<VipActivity> controller =
                Robolectric.buildActivity(VipActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final RecyclerView list = controller.get().findViewById(R.id.shops_recycler_view);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows means the plan list has arrived from the server and been bound.
                return list.getAdapter().getItemCount() == 3;
            }
        }, 5000);
        return controller;
    }

    private String price(VipActivity vip) {
        // The lookup starts at the buy button's wrapper, so it reads the price shown on the button
        // and not the first view in the page with that id.
        return ((TextView) vip.findViewById(R.id.shop_buy_btn_wrap).findViewById(R.id.shop_price_view)).getText().toString();
    }

    private Dialog pay(VipActivity vip) {
        vip.findViewById(R.id.shop_buy_btn).performClick();
        // The pay dialog is taken as the newest dialog, so no other dialog may open between the
        // click and this call.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits, without running the page, until the server has made the order the pay button asked for. */
    private String awaitOrder(int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (server.count("/pay/priceIdPay") == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return server.lastOrderId();
    }

    private void awaitToast(final String text) {
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
    }

    private void awaitMember(final VipActivity vip) {
        // Membership is judged only after this toast, and the page must also be finishing.
        awaitToast("您已经成为会员");
        assertTrue(vip.isFinishing());
        assertTrue(vip.isMember());
    }

    @Test
    public void plansListedWithHotSelectedAndTapSelects() {
        VipActivity vip = openVip("13500000001").get();
        RecyclerView list = vip.findViewById(R.id.shops_recycler_view);
        // 58.00 is the hot plan in row 1, which is selected when the page opens.
        assertEquals("58.00元", price(vip));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.recommend_icon).getVisibility());

        list.getChildAt(0).performClick();
        // Tapping row 0 moves the selection, and both the button and the pay dialog then show its
        // price.
        assertEquals("18.00元", price(vip));
        Dialog dialog = pay(vip);
        assertEquals("18.00元", ((TextView) dialog.findViewById(R.id.dialog_price_view)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ali_pay_hook).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wechat_pay_item).getVisibility());
    }

    @Test
    public void alipayCancelledKeepsNonMember() {
        VipActivity vip = openVip("13500000002").get();
        int finishes = server.count("/pay/finish");
        pay(vip).findViewById(R.id.go_pay_view).performClick();
        awaitToast("支付取消");
        // Alipay is sent as payType "1", and the default hot plan as priceId "2".
        assertEquals("1", server.lastParams("/pay/priceIdPay").get("payType"));
        assertEquals("2", server.lastParams("/pay/priceIdPay").get("priceId"));
        // A cancelled payment must not trigger the /pay/finish check.
        assertEquals(finishes, server.count("/pay/finish"));
        assertFalse(vip.isMember());
    }

    @Test
    public void alipayPaidAndConfirmedMakesMember() throws Exception {
        VipActivity vip = openVip("13500000003").get();
        PayTask.setNextResultStatus("9000");
        int orders = server.count("/pay/priceIdPay");
        pay(vip).findViewById(R.id.go_pay_view).performClick();
        // The order is marked paid before the looper runs again, so the app's first /pay/finish
        // check already finds it paid.
        server.markPaid(awaitOrder(orders));
        awaitMember(vip);
    }

    @Test
    public void alipayPaidButUnconfirmedOffersRetry() {
        VipActivity vip = openVip("13500000004").get();
        PayTask.setNextResultStatus("9000");
        int finishes = server.count("/pay/finish");
        pay(vip).findViewById(R.id.go_pay_view).performClick();
        // The order stays unpaid here, so the first /pay/finish check is expected to bring up a
        // confirm dialog.
        AlertDialog confirm = awaitConfirm(finishes + 1);
        // "已经支付" asks the server again; the order is still unpaid, so the question comes back.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog again = awaitConfirm(finishes + 2);
        assertFalse(confirm.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // settle(0) skips the timed loop and idles the looper once, which is enough to run the
        // negative button's dismissal.
        Host.settle(0);
        assertFalse(again.isShowing());
        assertFalse(vip.isFinishing());
        assertFalse(vip.isMember());
    }

    private AlertDialog awaitConfirm(final int finishes) {
        // The dialog showing now is remembered so that it cannot satisfy the wait a second time.
        // Only a newer AlertDialog, with the /pay/finish count exactly at finishes, ends the wait.
        final Dialog before = ShadowDialog.getLatestDialog();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return server.count("/pay/finish") == finishes && latest != before && latest instanceof AlertDialog;
            }
        }, 5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wechatCallbackCodes() throws Exception {
        server.setConfig("paySwitch", "01");
        ActivityController<VipActivity> controller = openVip("13500000005");
        VipActivity vip = controller.get();
        main.findViewById(R.id.share_item_view).performClick();

        Dialog dialog = pay(vip);
        assertEquals(View.GONE, dialog.findViewById(R.id.ali_pay_item).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wechat_pay_hook).getVisibility());
        int orders = server.count("/pay/priceIdPay");
        dialog.findViewById(R.id.go_pay_view).performClick();
        String order = awaitOrder(orders);
        // This gives the app time to receive the order and make its WeChat pay call before the log
        // lines are read.
        Host.settle(300);
        assertEquals("2", server.lastParams("/pay/priceIdPay").get("payType"));
        assertTrue(logged("shareToFriend: false") && logged("pay: false"));

        payReturns(controller, -2);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // Any code other than 0 and -2 is expected to show the failure text with the code
        // appended, as -1 shows here.
        payReturns(controller, -1);
        assertEquals("支付失败 code: -1", ShadowToast.getTextOfLatestToast());
        // The order is paid only before code 0 is delivered, so that only the success result can
        // be confirmed by the server.
        server.markPaid(order);
        payReturns(controller, 0);
        awaitMember(vip);
    }

    @Test
    public void leaveDialogOnlyCancelLeavesAndProtocolsOpen() {
        VipActivity vip = openVip("13500000006").get();
        vip.onBackPressed();
        // The back press is expected to open a leave dialog. Its close view dismisses it without
        // leaving the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close_view).performClick();
        vip.findViewById(R.id.back_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(vip.isFinishing());

        String[] pages = {"app-vipProtocol", "app-userProtocol", "app-privacyProtocol-xiaomi"};
        int[] links = {R.id.vip_protocol_view, R.id.user_protocol_view, R.id.privacy_protocol_view};
        for (int i = 0; i < links.length; i++) {
            vip.findViewById(links[i]).performClick();
            Intent web = shadowOf(vip).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
            // Each link opens WebviewActivity with a URL built from one base path plus the page
            // name and ".html".
            assertEquals("http://www.vendor.example/protocol/" + pages[i] + ".html", web.getStringExtra("url"));
            // Building each web page checks that it starts with the URL it was given.
            Robolectric.buildActivity(WebviewActivity.class, web).setup();
        }

        vip.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn_view).performClick();
        assertTrue(vip.isFinishing());
    }

    @Test
    public void trialLinkShowsOnceFromMineCardAndGrantsTrialOnce() {
        final VipActivity vip = openVip("13500000007").get();
        // An empty trialFlag means this user's trial has not been recorded on the device.
        assertEquals("", MySharedPrefrencesUtil.getStringByKey(context, "trialFlag"));
        vip.findViewById(R.id.vip_trial_view).performClick();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both clauses are needed: the server must report the trial, and a dialog with an
                // ok button must be up before it can be clicked.
                return vip.getUserInfo().isTried() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view) != null;
            }
        }, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        assertTrue(vip.isFinishing());
        assertTrue(vip.isMember());

        // Opened from elsewhere (no flag) the link is hidden; from the card again it shows but is refused.
        VipActivity other = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.vip_trial_view).getVisibility());
        int trials = server.count("/track/trial");
        main.findViewById(R.id.vip_card_view).performClick();
        VipActivity again = Robolectric.buildActivity(VipActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.vip_trial_view).performClick();
        assertEquals("您已经体验过会员试用了哦", ShadowToast.getTextOfLatestToast());
        // The refusal is expected on the device side: no new /track/trial call reaches the server.
        assertEquals(trials, server.count("/track/trial"));
    }

    private boolean logged(String message) {
        // The check needs an exact match on the message text under the MyWechatUtil tag. Any
        // earlier line logged in this test also counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyWechatUtil")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** WeChat returns a pay result: its message channel starts the pay entry screen over the VIP page. */
    private void payReturns(ActivityController<VipActivity> vip, int errCode) {
        // The PayResp is packed into a bundle with the WeChat message token. MMessageActV2.send
        // then starts WXPayEntryActivity, as WeChat would when handing back a result.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        assertTrue(MMessageActV2.send(context, args));
        // Robolectric only records started activities, so the intent is taken from the application
        // and the entry screen is built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The VIP page is paused while the entry screen is in front. It is resumed only after
        // wechat_pay_code has been stored, and the toast checks that follow expect the page to
        // react to that code.
        vip.pause();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
        assertEquals("" + errCode, MySharedPrefrencesUtil.getStringByKey(context, "wechat_pay_code"));
        vip.resume();
    }
}
