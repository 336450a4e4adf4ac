package com.dradevo.find;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MySharedPrefrencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = Host.server();
        context = RuntimeEnvironment.getApplication();
        MySharedPrefrencesUtil.saveBoolean(context, "permission_is_tip", true);
    }

    private VipActivity openVip(String mobile) {
        Host.login(mobile);
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MySharedPrefrencesUtil.getStringByKey(context, "common_info").isEmpty();
            }
        }, 5000);
        final VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = vip.findViewById(R.id.shops_recycler_view);
                return list.getAdapter().getItemCount() == 3;
            }
        }, 5000);
        return vip;
    }

    @Test
    public void explore2() throws Exception {
        Host.login("13500000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MySharedPrefrencesUtil.getStringByKey(context, "common_info").isEmpty();
            }
        }, 5000);
        main.findViewById(R.id.mine_tab).performClick();
        Host.settle(300);
        main.findViewById(R.id.vip_card_view).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next + " flag=" + MySharedPrefrencesUtil.getStringByKey(context, "trialFlag"));
        org.robolectric.android.controller.ActivityController<VipActivity> c = Robolectric.buildActivity(VipActivity.class, next).setup();
        final VipActivity vip = c.get();
        Host.settle(500);
        System.out.println(Host.dump(Host.root(vip)));
        // alipay default
        com.alipay.sdk.app.PayTask.setNextResultStatus("9000");
        vip.findViewById(R.id.shop_buy_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pay_view).performClick();
        Host.settle(1500);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " order " + server.lastOrderId() + " fin " + server.count("/pay/finish"));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println(Host.dump(d.getWindow().getDecorView()) + d.isShowing());
        // wechat
        ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        vip.findViewById(R.id.shop_buy_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_pay_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pay_view).performClick();
        Host.settle(1500);
        for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs()) {
            if (li.tag.contains("Wechat") || li.tag.contains("MicroMsg")) System.out.println("LOG " + li.tag + " " + li.msg);
        }
        System.out.println("started " + org.robolectric.Shadows.shadowOf(vip).getNextStartedActivity());
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = -2;
        android.os.Bundle b = new android.os.Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = "com.dradevo.find.wxapi.WXPayEntryActivity";
        args.bundle = b;
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        System.out.println("sent " + com.tencent.mm.opensdk.channel.MMessageActV2.send(context, args));
        android.content.Intent wx = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("WX " + wx + " " + wx.getExtras());
        c.pause();
        Robolectric.buildActivity(com.dradevo.find.wxapi.WXPayEntryActivity.class, wx).setup();
        System.out.println("code " + MySharedPrefrencesUtil.getStringByKey(context, "wechat_pay_code"));
        c.resume();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explore() {
        VipActivity vip = openVip("13500000001");
        System.out.println(Host.dump(Host.root(vip)));
        vip.findViewById(R.id.shop_buy_btn).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        System.out.println(Host.dump(pay.getWindow().getDecorView()));
    }
}
