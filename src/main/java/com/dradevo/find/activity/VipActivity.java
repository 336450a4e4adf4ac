/*
 * Shows the membership purchase screen. It loads purchasable items from the server, lets the user
 * pick one and a payment method, places an order, checks with the server that the payment went
 * through, then stores the refreshed user record and closes. getShopList fills shopList,
 * selectShop sets activePosition, and showPayDialog sets payType; beforePay turns these into a
 * server order and keeps its id in outerTid for afterPay. Alipay orders are paid on a worker
 * thread started through the handler, whose result comes back as a message, while onResume reacts
 * to a WeChat result code found in shared preferences. A trial offer, a leave-confirmation dialog
 * and channel-dependent notice text make up the rest of the screen.
 */
package com.dradevo.find.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.jaeger.library.StatusBarUtil;
import com.dradevo.find.R;
import com.dradevo.find.adapter.ShopItemAdapter;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.Shop;
import com.dradevo.find.bean.UserInfo;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.KKDateUtil;
import com.dradevo.find.utils.MyJsonUtil;
import com.dradevo.find.utils.MyPayUtil;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MySystemInfoUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.dradevo.find.utils.MyWechatUtil;
import com.dradevo.find.view.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */

public class VipActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VipActivity";

    private ImageView back_view;//返回按钮
    private TextView vip_buy_count_view;// 会员购买人数
    private TextView vip_protocol_view;//vip 协议
    private TextView oppo_vip_protocol_view;//oppo vip 协议
    private TextView user_protocol_view;//用户协议
    private TextView privacy_protocol_view;//隐私协议
    private TextView shop_price_view;//商品价格
    private TextView shop_buy_btn;//支付按钮
    private TextView oppo_vip_buy_btn_view;//oppo支付按钮
    private CheckBox check_box_view;//复选框
    private CheckBox oppo_check_box_view;//oppo复选框
    private RecyclerView shops_recycler_view;
    private TextView location_tip;//提示
    private TextView oppo_location_tip;//oppo提示
    private TextView vip_trial_view;//试用按钮
    private LinearLayout protocols_view;//协议区域
    private LinearLayout shop_buy_btn_wrap;//购买按钮区
    private LinearLayout oppo_control_wrap;//oppo控制区
    private TextView protocol_left_text;

    private LoadingDialog loadingDialog;

    private Dialog payDialog;
    private Dialog confirmDialog;
    private Dialog trialDialog;
    private Dialog goBackTipDialog;

    /**
     * Holds the items from the last successful shop-list response. The same list object is cleared
     * and refilled rather than reassigned, and it is the list handed to the adapter in initData.
     */
    private List<Shop> shopList = new ArrayList<>();

    /**
     * Index into shopList of the chosen item. It starts at 0 and only selectShop changes it, so
     * every read of it assumes shopList is not empty.
     */
    private int activePosition;//激活的价格档

    private ShopItemAdapter adapter;

    /**
     * Set by the pay-method rows in the payment dialog, then sent to the server by beforePay,
     * which also picks the payment path from it. If neither method is available, no row is clicked
     * and the value from the previous dialog, or the initial "1", stays.
     */
    private String payType = "1";//1 支付宝，2 微信

    /**
     * Both flags are computed once in initData and decide which pay rows the dialog shows and
     * which one is preselected.
     */
    private boolean canAliPay = false;
    private boolean canWechatPay = false;

    /**
     * Raw order string from the server for the Alipay path. It must be set before message 123 is
     * sent, because the worker thread started for that message reads it.
     */
    private String orderInfo;//订单信息
    /**
     * Server order id of the latest order, read by afterPay for the payment check; a newer order
     * overwrites it.
     */
    private String outerTid; //订单号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isShowOPPOStylePage returns false, so with the code as shown the activity_vip layout is
        // the one inflated. Whichever layout is used must contain every id looked up in initView.
        if(isShowOPPOStylePage()){
            // 过审模式
            setContentView(R.layout.activity_vip2);
        }
        else{
            // 正常模式
            setContentView(R.layout.activity_vip);
        }

        // initView has to run first, because initData attaches listeners to the views it looks up.
        initView();
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Read and clear: the stored code is emptied at once, so coming back to this screen later
        // does not handle the same result again.
        String wechatCode = MySharedPrefrencesUtil.getStringByKey(this,"wechat_pay_code");
        if(!TextUtils.isEmpty(wechatCode)){
            MySharedPrefrencesUtil.saveString(this,"wechat_pay_code","");

            // "0" starts the server-side check through afterPay, "-2" is reported as cancelled,
            // and any other non-empty code is shown in a failure toast that includes the code.
            if("0".equals(wechatCode)){
                afterPay();
            }
            else if("-2".equals(wechatCode)) {
                MyToastUtil.showToast(this,"支付取消");
            }
            else{
                MyToastUtil.showToast(this,"支付失败 code: "+wechatCode);
            }
        }

    }

    // 初始化视图

    public void initView(){
        back_view = findViewById(R.id.back_view);
        vip_buy_count_view = findViewById(R.id.vip_buy_count_view);
        vip_protocol_view = findViewById(R.id.vip_protocol_view);
        oppo_vip_protocol_view = findViewById(R.id.oppo_vip_protocol_view);
        user_protocol_view = findViewById(R.id.user_protocol_view);
        privacy_protocol_view = findViewById(R.id.privacy_protocol_view);
        shop_price_view = findViewById(R.id.shop_price_view);
        shop_buy_btn = findViewById(R.id.shop_buy_btn);
        oppo_vip_buy_btn_view = findViewById(R.id.oppo_vip_buy_btn_view);
        check_box_view = findViewById(R.id.check_box_view);
        oppo_check_box_view = findViewById(R.id.oppo_check_box_view);
        shops_recycler_view = findViewById(R.id.shops_recycler_view);
        location_tip = findViewById(R.id.location_tip);
        oppo_location_tip = findViewById(R.id.oppo_location_tip);
        vip_trial_view = findViewById(R.id.vip_trial_view);
        protocols_view = findViewById(R.id.protocols_view);
        shop_buy_btn_wrap = findViewById(R.id.shop_buy_btn_wrap);
        oppo_control_wrap = findViewById(R.id.oppo_control_wrap);
        protocol_left_text = findViewById(R.id.protocol_left_text);


        // commonInfo may be null; every use below checks for null before reading it.
        CommonInfo commonInfo = getCommonInfo();

        // The channel comes from application metadata. Two channel values switch to the
        // alternative control area, which has its own checkbox; any other value, including null,
        // takes the normal branch.
        String channel = MySystemInfoUtil.getApplicationMetadata(this,"UMENG_CHANNEL");

        // oppo 渠道引进来 + vivo
        if("oppo".equals(channel) || "vivo".equals(channel)){

            // 过审模式

            // 不显示额外提示
            location_tip.setVisibility(View.GONE);

            //隐藏控制区
            protocols_view.setVisibility(View.GONE);
            shop_buy_btn_wrap.setVisibility(View.GONE);

            // 显示oppo的控制区
            oppo_control_wrap.setVisibility(View.VISIBLE);


            // Default notice for this branch. A server notice replaces it unless that notice is
            // the marker "none", which hides the label instead.
            oppo_location_tip.setText("温馨提示，根据相关法律隐私协议规定，定位功能需要双方下载并同意授权，请在自己设备上使用，不要在对方不知情下使用。本应用仅限用于家庭/亲友/熟人/朋友间使用。");

            // 修改提示
            if(commonInfo !=null && !TextUtils.isEmpty(commonInfo.getPayNoticeTv()) && !"none".equals(commonInfo.getPayNoticeTv())){
                // A server notice also switches the notice, the left protocol text and the
                // protocol link to the normal card text color.
                oppo_location_tip.setText(commonInfo.getPayNoticeTv());

                protocol_left_text.setTextColor(getResources().getColor(R.color.cardNormalText));
                oppo_location_tip.setTextColor(getResources().getColor(R.color.cardNormalText));
                oppo_vip_protocol_view.setTextColor(getResources().getColor(R.color.cardNormalText));

            }

            // 如果为none 隐藏提示区域

            if(commonInfo !=null && "none".equals(commonInfo.getPayNoticeTv())){
                oppo_location_tip.setVisibility(View.GONE);
            }

            // Members always see the notice, which overrides the "none" hiding just above.
            if(isMember()){
                oppo_location_tip.setVisibility(View.VISIBLE);
            }

        }
        else{

            // 正常模式

            //显示控制区
            protocols_view.setVisibility(View.VISIBLE);
            shop_buy_btn_wrap.setVisibility(View.VISIBLE);

            // 隐藏oppo的控制区
            oppo_control_wrap.setVisibility(View.GONE);

            //定位提示语
            if(commonInfo ==null || TextUtils.isEmpty(commonInfo.getPayNoticeTv())){
                // Default notice when the server gives none. Below, server text replaces it,
                // "none" hides the label, and membership makes it visible again, so the order of
                // these checks decides the result.
                location_tip.setText("注：定位功能需要双方授权同意后才能使用");

                location_tip.setVisibility(View.VISIBLE);
            }

            if(commonInfo !=null && !TextUtils.isEmpty(commonInfo.getPayNoticeTv()) && !"none".equals(commonInfo.getPayNoticeTv())){
                location_tip.setText(commonInfo.getPayNoticeTv());

                location_tip.setVisibility(View.VISIBLE);
            }

            // 如果为none 隐藏提示区域
            if(commonInfo !=null && "none".equals(commonInfo.getPayNoticeTv())){
                location_tip.setVisibility(View.GONE);
            }

            // 如果是会员，同样也要显示

            if(isMember()){

                // With "none", no text is set here, so the label may be empty unless the layout
                // supplies some; a member then gets the default notice rather than a blank visible
                // line.
                if(TextUtils.isEmpty(location_tip.getText().toString())){
                    location_tip.setText("注：定位功能需要双方授权同意后才能使用");
                }
                location_tip.setVisibility(View.VISIBLE);
            }

        }


    }

    // 初始化数据

    public void initData(){
        // 控制试用显示逻辑
        controlVipTrial();

        canAliPay = canAliPay();
        canWechatPay = canWechatPay();

        // Created after controlVipTrial, which is fine because the trial listener only uses it
        // when tapped. It must exist before getShopList runs at the end of this method. The count
        // set on the next line is worked out from the clock: the yyMMdd value times ten plus the
        // HHmmss value. A six-digit date value is below 1000000, so times ten plus a six-digit
        // time still fits in an int.
        loadingDialog = new LoadingDialog(this,null);

        // 根据日期算一个会员数量
        vip_buy_count_view.setText((Integer.parseInt(KKDateUtil.format(new Date(),"yyMMdd")) *10 +Integer.parseInt(KKDateUtil.format(new Date(),"HHmmss")))+"人已开通");


        // 返回按钮
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow does not close the screen directly; only the cancel button of the
                // leave dialog finishes it.
                showGoBackTip();
            }
        });


        // 阅读vip协议
        vip_protocol_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each protocol link opens WebviewActivity and passes the page address as the
                // "url" extra.
                Intent intent = new Intent(VipActivity.this,WebviewActivity.class);
                intent.putExtra("url","http://www.vendor.example/protocol/app-vipProtocol.html");
                startActivity(intent);
            }
        });

        // oppo阅读vip协议
        oppo_vip_protocol_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VipActivity.this,WebviewActivity.class);
                intent.putExtra("url","http://www.vendor.example/protocol/app-vipProtocol.html");
                startActivity(intent);
            }
        });

        // 阅读用户协议
        user_protocol_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VipActivity.this,WebviewActivity.class);
                intent.putExtra("url","http://www.vendor.example/protocol/app-userProtocol.html");
                startActivity(intent);
            }
        });

        // 阅读隐私保护协议
        privacy_protocol_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VipActivity.this,WebviewActivity.class);
                intent.putExtra("url","http://www.vendor.example/protocol/app-privacyProtocol-xiaomi.html");
                startActivity(intent);
            }
        });

        // 点击选择支付方式
        shop_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    // The normal purchase button goes straight to the payment dialog; the checkbox
                    // check below applies only to the alternative button.
                    showPayDialog();

            }
        });

        // oppo选择支付方式
        oppo_vip_buy_btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Buying from the alternative control area requires its agreement checkbox.
                // Otherwise a toast asks for it and no dialog opens.
                if(!oppo_check_box_view.isChecked()){
                    MyToastUtil.showToast(VipActivity.this,"请阅读下方会员协议，同意后勾选左边方框哦");
                    return;
                }

                showPayDialog();

            }
        });


        // 初始化列表显示

        GridLayoutManager manager = new GridLayoutManager(this,3);
        // isShowOPPOStylePage is fixed to false here, so the grid keeps three columns.
        if(isShowOPPOStylePage()){
            manager = new GridLayoutManager(this,1);
        }

        shops_recycler_view.setLayoutManager(manager);
        // The click listener is set before the adapter is attached. Each tap goes through
        // selectShop, which updates activePosition, the adapter's highlight and the price label.
        adapter = new ShopItemAdapter(this,shopList);
        adapter.setShopClickListener(new ShopItemAdapter.ShopClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                selectShop(position);


            }
        });
        shops_recycler_view.setAdapter(adapter);

        // 获取商品列表
        getShopList();

    }

    // 返回提示

    public void showGoBackTip(){
        // A new dialog is built on each call and kept in goBackTipDialog so that the button
        // listeners can dismiss it.
        goBackTipDialog = new Dialog(VipActivity.this,R.style.my_normal_dialog);
        goBackTipDialog.setContentView(R.layout.layout_back_vip_tip_dialog);

        Window backTipWindow = goBackTipDialog.getWindow();
        WindowManager.LayoutParams dialogWindowLp = backTipWindow.getAttributes();
        dialogWindowLp.gravity = Gravity.CENTER;
        dialogWindowLp.width =WindowManager.LayoutParams.MATCH_PARENT;
        backTipWindow.setAttributes(dialogWindowLp);

        // Touching outside does not dismiss it; the user has to choose close, cancel or ok.
        goBackTipDialog.setCanceledOnTouchOutside(false);

        View dialog_close_view = goBackTipDialog.findViewById(R.id.dialog_close_view);
        dialog_close_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackTipDialog.dismiss();
            }
        });

        View dialog_cancel_btn_view = goBackTipDialog.findViewById(R.id.dialog_cancel_btn_view);
        dialog_cancel_btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is the only button here that finishes the activity. Close and ok just
                // dismiss the dialog and leave the user on this screen.
                goBackTipDialog.dismiss();
                finish();

            }
        });

        View dialog_ok_btn_view = goBackTipDialog.findViewById(R.id.dialog_ok_btn_view);
        dialog_ok_btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goBackTipDialog.dismiss();
            }
        });

        goBackTipDialog.show();


    }


    // 控制Vip试用按钮显示

    public void controlVipTrial(){
        // Read and clear: the trial link appears only on the first open after the flag was stored
        // as "1", and only if getVipPageTrialSwitch is also "1".
        String trialFlag = MySharedPrefrencesUtil.getStringByKey(this,"trialFlag");

        // 读取后清除
        MySharedPrefrencesUtil.saveString(this,"trialFlag","");

        CommonInfo commonInfo = getCommonInfo();

        if(commonInfo !=null && "1".equals(trialFlag) && "1".equals(commonInfo.getVipPageTrialSwitch())){
            vip_trial_view.setText(Html.fromHtml("<u>会员试用</u>"));
            vip_trial_view.setVisibility(View.VISIBLE);

            vip_trial_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 展示会员试用

                    // 判断是否已经体验过会员试用了
                    UserInfo userInfo = getUserInfo();
                    // Checks run in order: an earlier trial first, then current membership. Either
                    // one stops before the loading dialog appears or any request is sent.
                    if(userInfo !=null && userInfo.isTried()){
                        MyToastUtil.showToast(VipActivity.this,"您已经体验过会员试用了哦");
                        return;
                    }


                    // 如果已经是会员，提示无需免费试用
                    if(isMember()){
                        MyToastUtil.showToast(VipActivity.this,"您已经是会员，无需免费试用");
                        return;
                    }

                    // 进行一次免费使用请求

                    loadingDialog.show();

                    // On success, the stored user record is refreshed in the background without
                    // waiting, the start time is saved, and a dialog opens whose close and ok
                    // buttons both finish the activity.
                    HttpApi.vipTrial(new HttpRequest.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {

                            // 更新一次user信息

                            refreshStoredUserInfo();

                            // 记录体验的时间

                            setTrialStartTime();


                            trialDialog = new Dialog(VipActivity.this,R.style.my_normal_dialog);
                            trialDialog.setContentView(R.layout.layout_trial_dialog);

                            Window dialogWindow = trialDialog.getWindow();
                            WindowManager.LayoutParams dialogWindowLp = dialogWindow.getAttributes();
                            dialogWindowLp.gravity = Gravity.CENTER;
                            dialogWindowLp.width =WindowManager.LayoutParams.MATCH_PARENT;
                            dialogWindow.setAttributes(dialogWindowLp);

                            trialDialog.setCanceledOnTouchOutside(false);

                            View dialog_close_view = trialDialog.findViewById(R.id.dialog_close_view);
                            dialog_close_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    trialDialog.dismiss();
                                    finish();
                                }
                            });

                            View dialog_ok_btn_view = trialDialog.findViewById(R.id.dialog_ok_btn_view);
                            dialog_ok_btn_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    trialDialog.dismiss();
                                    finish();
                                }
                            });

                            trialDialog.show();

                        }

                        // Errors show nothing to the user here; onFinish only hides the loading
                        // dialog.
                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onHttpError(String errorInfo) {

                        }

                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                        }
                    });


                }
            });

        }
        else {
            vip_trial_view.setVisibility(View.GONE);
        }


    }

    // 记录试用开始时间

    public void setTrialStartTime(){
        try {
            // The key combines the current username with "_trial_start_time", and the value is the
            // current epoch milliseconds as text. If getUserInfo returns null, the resulting
            // NullPointerException is caught and nothing is stored.
            MySharedPrefrencesUtil.saveString(this,getUserInfo().getUsername()+"_trial_start_time",""+(new Date().getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务器获取可购买的商品列表
     */

    public void getShopList(){
        loadingDialog.show();
        HttpApi.getShopList(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String response) {

                // The response is parsed into Shop objects, which replace the contents of the
                // existing shopList.
                List<Shop> shops = MyJsonUtil.stringToList(response,Shop.class);

                shopList.clear();
                shopList.addAll(shops);

                // An empty response selects nothing, so activePosition and the price label keep
                // their previous values.
                if(shopList.size()>0){

                    // 选择一个推荐，没有则是默认第一个

                    for(int i=0;i<shopList.size();i++){
                        // The first item whose hot value is 1 is selected, and return leaves the
                        // callback at once; with no such item, index 0 is chosen. For hot values
                        // 0, 1, 1, index 1 is selected.
                        Shop item = shopList.get(i);

                        if(item.getHot() == 1){
                            selectShop(i);
                            return;
                        }
                    }

                    selectShop(0);


                }


            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onHttpError(String errorInfo) {

            }

            @Override
            public void onFinish() {
                // Hiding the loading dialog lives only in onFinish, not in the success or error
                // handlers.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 点击选择一个Shop
     */

    public void selectShop(int position){

        // position must be a valid index into shopList. activePosition is later read back by
        // showPayDialog, beforePay and the tracking methods.
        Shop shop = shopList.get(position);

        activePosition = position;
        // The adapter is given the new index so it can mark the chosen item.
        adapter.setActivePosition(position);

        // The price label shows getRealPrice followed by the yuan sign; the payment dialog repeats
        // the same text.
        shop_price_view.setText(shop.getRealPrice()+"元");
    }


    /**
     * 选择支付类型 1 支付宝，2微信支付
     */
    public void showPayDialog(){
        // With no items there is nothing to pay for, so no dialog is built.
        if(shopList.size() ==0){
            return;
        }



        final Shop shop = shopList.get(activePosition);

        // Built anew on each call, placed at the bottom of the screen and stretched to full width.
        payDialog = new Dialog(VipActivity.this,R.style.my_normal_dialog);
        payDialog.setContentView(R.layout.layout_pay_dialog);

        Window dialogWindow = payDialog.getWindow();
        WindowManager.LayoutParams dialogWindowLp = dialogWindow.getAttributes();
        dialogWindowLp.gravity = Gravity.BOTTOM;
        dialogWindowLp.width =WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(dialogWindowLp);

        LinearLayout ali_pay_item = payDialog.findViewById(R.id.ali_pay_item);
        LinearLayout wechat_pay_item = payDialog.findViewById(R.id.wechat_pay_item);

        final ImageView ali_pay_hook = payDialog.findViewById(R.id.ali_pay_hook);
        final ImageView wechat_pay_hook = payDialog.findViewById(R.id.wechat_pay_hook);

        // Each row shows its own check mark, hides the other one and sets payType. These listeners
        // must be attached before the performClick calls below so that the preselection takes
        // effect.
        ali_pay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ali_pay_hook.setVisibility(View.VISIBLE);
                wechat_pay_hook.setVisibility(View.GONE);

                payType = "1";
            }
        });

        wechat_pay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ali_pay_hook.setVisibility(View.GONE);
                wechat_pay_hook.setVisibility(View.VISIBLE);

                payType = "2";
            }
        });

        // Preselection: Alipay when available, otherwise WeChat. With neither, no row is clicked
        // and payType keeps its last value.
        if(canAliPay){
            ali_pay_item.setVisibility(View.VISIBLE);

            // 自动选择
            ali_pay_item.performClick();

        }
        else{
            ali_pay_item.setVisibility(View.GONE);

            // 如果没有支付宝，选择微信
            if(canWechatPay){
                wechat_pay_item.performClick();
            }
        }

        // The WeChat row's visibility is set after the preselection, which does not depend on it.
        if(canWechatPay){
            wechat_pay_item.setVisibility(View.VISIBLE);
        }
        else{
            wechat_pay_item.setVisibility(View.GONE);
        }


        // 右上角关闭
        View close_view = payDialog.findViewById(R.id.close_view);
        close_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });


        TextView dialog_price_view = payDialog.findViewById(R.id.dialog_price_view);
        dialog_price_view.setText(shop.getRealPrice()+"元");

        View go_pay_view = payDialog.findViewById(R.id.go_pay_view);
        // The order is placed before the dialog closes. beforePay reads activePosition and payType
        // as they stand at the moment of this tap.
        go_pay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 调用下单和支付

                beforePay();

                // 关闭对话框
                payDialog.dismiss();

            }
        });

        payDialog.show();

    }


    /**
     * 在支付之前，请求一次服务器下单
     */
    public void beforePay(){

        // beforePay checks for an empty list again because it reads shopList at activePosition.
        if(shopList.size()>0){
            final Shop shop = shopList.get(activePosition);



            loadingDialog.show("请求中...");

            // Only "1" and "2" are handled; each sends payType and the item id to the server but
            // handles the response differently.
            if("1".equals(payType)){

                // 支付宝支付
                HttpApi.orderShop(payType,shop.getId(), new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {

                        // The whole response is used twice: MyPayUtil extracts the order id from
                        // it, and it is passed unchanged to PayTask as orderInfo.
                        if(!TextUtils.isEmpty(response)){

                            // 获取订单号

                            outerTid = MyPayUtil.getOutTradeNo(response);

                            // 发起支付宝支付
                            orderInfo = response;

                            // The payment SDK call blocks, so it is not made here. Message 123
                            // makes the handler start a worker thread for it.
                            handler.sendEmptyMessage(123);

                        }
                        else{
                            MyToastUtil.showToast(VipActivity.this,"下单失败");
                        }

                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onHttpError(String errorInfo) {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });

            }

            else if("2".equals(payType)){

                // 微信支付
                HttpApi.orderShop(payType,shop.getId(), new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {


                        if(!TextUtils.isEmpty(response)){



                            try {
                                // Every field is read with getString, which throws JSONException
                                // when a key is missing. That exception is caught below and only
                                // printed, so no payment request is sent and no toast appears.
                                JSONObject wechatOrderJsonObject = new JSONObject(response);

                                // 获取订单号
                                outerTid = wechatOrderJsonObject.getString("outerTid");

                                String appId = wechatOrderJsonObject.getString("appid");
                                if(TextUtils.isEmpty(appId)){
                                    MyToastUtil.showToast(VipActivity.this,"微信支付参数错误");
                                    return;
                                }

                                // The app id is saved in shared preferences and registered before
                                // the PayReq is built. Each request field is copied from the
                                // server key of the same meaning.
                                MySharedPrefrencesUtil.saveString(VipActivity.this,"wechat_app_id",appId);

                                MyWechatUtil.registerApp(appId);

                                // 发起微信支付
                                PayReq req = new PayReq();

                                req.appId			= appId;
                                req.packageValue  	= wechatOrderJsonObject.getString("package");
                                req.sign			= wechatOrderJsonObject.getString("sign");
                                req.prepayId		= wechatOrderJsonObject.getString("prepayid");
                                req.partnerId		= wechatOrderJsonObject.getString("partnerid");
                                req.nonceStr		= wechatOrderJsonObject.getString("noncestr");
                                req.timeStamp		= wechatOrderJsonObject.getString("timestamp");

                                // No result comes back from this call here. onResume is where this
                                // screen reacts to a stored result code.
                                MyWechatUtil.pay(req);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                        else{
                            MyToastUtil.showToast(VipActivity.this,"下单失败");
                        }

                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onHttpError(String errorInfo) {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });

            }


        }
        else{
            MyToastUtil.showToast(this,"暂无可购买的商品");
        }
    }


    /**
     * 支付之后，请求支付情况，确定是否支付成功
     */
    public void afterPay(){
        // The loading dialog stays up through this check because onFinish below is empty. It is
        // hidden either by getUserInfoFromService or by the "未支付" choice in payConfirm.
        loadingDialog.show("确认中...");

        // Uses outerTid from the latest order. On success, tracking runs and the user record is
        // reloaded, which closes the screen; an error or HTTP failure asks the user whether they
        // paid.
        HttpApi.isOrderShopSucc(outerTid, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String response) {

                umengAppTrackBuy();
                trackingIOBuy();


                getUserInfoFromService();

            }

            @Override
            public void onError(String error) {
                payConfirm();

            }

            @Override
            public void onHttpError(String errorInfo) {
                payConfirm();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    // 支付确认
    public void payConfirm(){
        // Choosing "已经支付" calls afterPay again, so the check repeats until the server reports
        // success or the user chooses "未支付", which also hides the loading dialog.
        confirmDialog = new AlertDialog.Builder(this)
                .setTitle("支付确认")
                .setMessage("您是否已经支付了这笔订单？")
                .setPositiveButton("已经支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();

                        afterPay();
                    }
                })
                .setNegativeButton("未支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                        loadingDialog.dismiss();
                    }
                }).create();

        confirmDialog.show();


    }

    public void getUserInfoFromService() {
        HttpApi.getUserInfo(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String response) {

                // The fresh record replaces "user_info" in shared preferences, then a toast is
                // shown and the screen closes. On error nothing is stored and the screen stays
                // open.
                MySharedPrefrencesUtil.saveString(VipActivity.this,"user_info",response);

                MyToastUtil.showToast(VipActivity.this,"您已经成为会员");

                finish();


            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onHttpError(String errorInfo) {

            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Makes the same request as getUserInfoFromService but only stores the response, with no toast
     * and no finish. The trial path uses it so it can go on while the record updates.
     */
    public void refreshStoredUserInfo() {
        HttpApi.getUserInfo(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String response) {

                MySharedPrefrencesUtil.saveString(VipActivity.this,"user_info",response);

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onHttpError(String errorInfo) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();

        // Base status-bar setup runs first, then the bar is switched to dark mode.
        StatusBarUtil.setDarkMode(this);
    }


    /**
     * 主线程，用于接收子线程消息从而更新UI
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The handler is bound to the looper of the thread that constructs the activity, which
            // is the main thread, so handleMessage may touch views. Message 123 starts the Alipay
            // worker, and message 456 carries its result map back.
            switch(msg.what){


                // msg.obj is the Map that payV2 returned in case 123, which matches the unchecked
                // cast below.
                case 456:
                    //支付宝返回此次支付結果
                    MyPayUtil.AliPayResult aliPayRet = new MyPayUtil.AliPayResult((Map<String, String>) msg.obj);

                    String resultStatus = aliPayRet.getResultStatus();//返回状态码

                    // "9000", "8000" and "6004" all lead to the server check in afterPay, so the
                    // server decides the outcome. "6001" is shown as cancelled, and any other
                    // status appears in a failure toast with its code.
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {

                        // 进入支付后阶段

                        afterPay();

                    } else {
                        if (TextUtils.equals(resultStatus, "6004")) {
                            // 进入支付后阶段

                            afterPay();

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            MyToastUtil.showToast(VipActivity.this,"支付取消");
                        } else {
                            // 其他值判断为支付失败
                            MyToastUtil.showToast(VipActivity.this,"支付失败："+resultStatus);
                        }
                    }
                    break;


                case 123://支付宝支付

                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {

                            // Runs on the worker thread with orderInfo. The result map is posted
                            // back as message 456 so that it is handled on the main thread.
                            PayTask alipay = new PayTask(VipActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = 456;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };

                    // 在子线程中调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                    break;
            }
        }
    };


    /**
     * 友盟购买追踪
     */
    public void umengAppTrackBuy(){
        UserInfo userInfo = getUserInfo();
        Shop shop = shopList.get(activePosition);

        if(userInfo != null){
            Map<String, String> params = new HashMap<>();
            params.put("userid", userInfo.getId()+"");
            params.put("orderid", outerTid+"");
            params.put("item", shop.getName()+"");
            params.put("amount", shop.getRealPrice()+"");
        }
    }

    /**
     * trackingIO 购买追踪
     */
    public void trackingIOBuy(){
        UserInfo userInfo = getUserInfo();
        Shop shop = shopList.get(activePosition);

        if(userInfo != null){
            if(!"1".equals(payType)){
            }
        }
    }

    /**
     * 过审模式
     */
    public boolean isShowOPPOStylePage(){
        // Fixed to false, which picks the normal layout in onCreate and the three-column grid in
        // initData.
        return false;
    }

    // 后退
    @Override
    public void onBackPressed() {
        // System back behaves like the back arrow: it shows the leave dialog instead of closing
        // the screen.
        showGoBackTip();
    }

}
