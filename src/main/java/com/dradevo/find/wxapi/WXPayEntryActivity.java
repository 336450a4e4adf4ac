/*
 * Receives WeChat's payment callback intent and routes it through the OpenSDK to onResp. The
 * outcome is recorded in shared preferences for another screen to pick up. The activity lives for
 * a single callback and ends in onResp.
 */
package com.dradevo.find.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen when a payment returns. It has no UI: it stores the pay result code
 * under "wechat_pay_code", which VipActivity reads in onResume, and finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is the one VipActivity saved from the WeChat order.
        api = WXAPIFactory.createWXAPI(this, MySharedPrefrencesUtil.getStringByKey(this, "wechat_app_id"));
        // handleIntent parses the WeChat extras and calls onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest callback when the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat carry nothing for this screen and are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: type=" + resp.getType() + " errCode=" + resp.errCode);
        // "0" is success, "-2" cancelled, anything else a failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            MySharedPrefrencesUtil.saveString(this, "wechat_pay_code", String.valueOf(resp.errCode));
        }
        // Finishing on every response leaves no empty screen on top of the app.
        finish();
    }
}
