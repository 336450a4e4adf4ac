/*
 * Wraps the WeChat OpenSDK to send an invite web link to a chat and to forward a prepared payment
 * request. The IWXAPI is held in a static field shared by all callers.
 */
package com.dradevo.find.utils;

import android.util.Log;

import com.dradevo.find.MainApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sharing and payment through the OpenSDK. registerApp must come first; the other methods
 * use the api it keeps. Each method returns whether the request was handed to WeChat.
 */
public class MyWechatUtil {
    private static final String TAG = "MyWechatUtil";

    private static final String INVITE_URL = "http://www.company.example/find/build/invite.html";

    /**
     * Null until registerApp runs; each registerApp call replaces it, so the latest app id wins.
     */
    private static IWXAPI api;

    public static boolean registerApp(String appId) {
        // The application instance is the context, so the api holds on to no activity.
        api = WXAPIFactory.createWXAPI(MainApplication.getInstance(), appId, true);
        boolean registered = api.registerApp(appId);
        Log.d(TAG, "registerApp: " + registered);
        return registered;
    }

    /** Sends the invite link to a WeChat chat. */
    public static boolean shareToFriend() {
        WXWebpageObject webpage = new WXWebpageObject(INVITE_URL);
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = "好友邀请";
        message.description = "我在用定位找人，快来添加我为好友，互相查看位置吧";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds after "webpage" gives each request its own transaction
        // id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession targets a single chat rather than moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.sendReq(req);
        Log.d(TAG, "shareToFriend: " + sent);
        return sent;
    }

    /**
     * The PayReq is sent exactly as the caller filled it; no field is added or checked here.
     */
    public static boolean pay(PayReq req) {
        boolean sent = api.sendReq(req);
        Log.d(TAG, "pay: " + sent);
        return sent;
    }
}
