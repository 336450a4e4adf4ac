/*
 * Shows support contacts (mail, QQ, WeChat) taken from stored common info and lets the user copy
 * each one. It also opens an online chat page in a web view and sends refund requests. onCreate
 * runs initView before initData, because initData attaches listeners to the views that initView
 * looks up. initData starts an asynchronous paid-info request whose result is stored in paidInfo,
 * which canUseOnlineKF and openZCChat later read from click handlers. The chat path goes: login
 * check, then canUseOnlineKF, then an optional waiting countdown, then openZCChat.
 */
package com.dradevo.find.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradevo.find.R;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.PaidInfo;
import com.dradevo.find.bean.UserInfo;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.KKDateUtil;
import com.dradevo.find.utils.MyJsonUtil;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MySystemInfoUtil;
import com.dradevo.find.utils.MyTimeCountDownUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.dradevo.find.view.LoadingDialog;

import java.util.Date;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ContactActivity";

    private LoadingDialog loadingDialog;

    private LinearLayout mail_card_view;
    private LinearLayout qq_card_view;
    private LinearLayout wechat_card_view;
    private LinearLayout online_kefu_card_view;
    private TextView mail_text_view;
    private TextView qq_text_view;
    private TextView wechat_text_view;
    private TextView mail_copy_view;
    private TextView qq_copy_view;
    private TextView wechat_copy_view;
    private TextView refund_view;

    private ImageView back_view;

    /**
     * Each of these dialogs is rebuilt on every click that shows it; the field holds the latest
     * one so that its own button listeners can dismiss it.
     */
    private Dialog noOnlineKefuDialog;
    private Dialog countDownDialog;
    private Dialog refundDialog;
    /**
     * Created anew for each countdown; the close button and onFinish both cancel it.
     */
    private MyTimeCountDownUtil myTimeCountDownUtil;

    private CommonInfo commonInfo;
    /**
     * Set only when getPaidInfo's request succeeds with a non-empty body, so it stays null when
     * logged out or before the response arrives.
     */
    private PaidInfo paidInfo;

    /**
     * Holds the text last submitted from the refund dialog, read when OK is pressed.
     */
    private String reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        initData();
    }

    public void initView(){
        // Shown while the refund request runs and dismissed in that request's onFinish.
        loadingDialog = new LoadingDialog(this, "请求中...");

        back_view = findViewById(R.id.back_view);
        mail_card_view = findViewById(R.id.mail_card_view);
        qq_card_view = findViewById(R.id.qq_card_view);
        wechat_card_view = findViewById(R.id.wechat_card_view);
        online_kefu_card_view = findViewById(R.id.online_kefu_card_view);
        mail_text_view = findViewById(R.id.mail_text_view);
        qq_text_view = findViewById(R.id.qq_text_view);
        wechat_text_view = findViewById(R.id.wechat_text_view);
        mail_copy_view = findViewById(R.id.mail_copy_view);
        qq_copy_view = findViewById(R.id.qq_copy_view);
        wechat_copy_view = findViewById(R.id.wechat_copy_view);
        refund_view = findViewById(R.id.refund_view);
    }

    public void initData(){
        // The request is asynchronous, so paidInfo can still be null right after this call and
        // during early clicks.
        getPaidInfo();
        commonInfo = getCommonInfo();

        // These three share this activity's onClick, which copies the text of the matching view.
        mail_copy_view.setOnClickListener(this);
        qq_copy_view.setOnClickListener(this);
        wechat_copy_view.setOnClickListener(this);

        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without common info, the three text views keep whatever their layout gives them, and the
        // copy buttons copy that.
        if(commonInfo != null){
            mail_text_view.setText(commonInfo.getContactEmail());
            qq_text_view.setText(commonInfo.getContactQQ());
            wechat_text_view.setText(commonInfo.getContactWx());
        }

        refund_view.setText(Html.fromHtml("<u>退款申请></u>"));

        online_kefu_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user only gets a toast, and no dialog is built.
                if(isLogin()){
                    // When chat is refused, a notice dialog is shown whose three buttons all just
                    // dismiss it.
                    if(!canUseOnlineKF()){
                        noOnlineKefuDialog = new Dialog(ContactActivity.this,R.style.my_normal_dialog);
                        noOnlineKefuDialog.setContentView(R.layout.layout_no_kefu_dialog);

                        Window dialogWindow = noOnlineKefuDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.gravity = Gravity.CENTER;
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialogWindow.setAttributes(lp);

                        noOnlineKefuDialog.setCanceledOnTouchOutside(false);

                        noOnlineKefuDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noOnlineKefuDialog.dismiss();
                            }
                        });

                        noOnlineKefuDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noOnlineKefuDialog.dismiss();
                            }
                        });

                        noOnlineKefuDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noOnlineKefuDialog.dismiss();
                            }
                        });

                        noOnlineKefuDialog.show();
                    }else{
                        // Read again at click time instead of using the field set in initData.
                        CommonInfo commonInfo = getCommonInfo();

                        // A nonzero waiting value puts a countdown dialog before the chat; zero or
                        // no common info opens the chat at once.
                        if(commonInfo != null && commonInfo.getOnlineKFWaiting() != 0){

                            countDownDialog = new Dialog(ContactActivity.this,R.style.my_normal_dialog);
                            countDownDialog.setContentView(R.layout.layout_online_kefu_waiting_dialog);

                            Window dialogWindow = countDownDialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            lp.gravity = Gravity.CENTER;
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            dialogWindow.setAttributes(lp);

                            countDownDialog.setCanceledOnTouchOutside(false);
                            // Neither outside taps nor the back key can cancel it, so the timer
                            // only stops through the close button or onFinish.
                            countDownDialog.setCancelable(false);

                            TextView countDownView = countDownDialog.findViewById(R.id.count_down_view);
                            ImageView loadingGif = countDownDialog.findViewById(R.id.loading_gif);

                            Glide.with(ContactActivity.this)
                                    .asGif()
                                    .load(R.drawable.kefu_waiting_loading)
                                    .into(loadingGif);

                            countDownDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myTimeCountDownUtil.cancel();
                                    countDownDialog.dismiss();
                                }
                            });

                            // Picks a random wait between about half and all of the configured
                            // value, in seconds, using integer division for the first half. With
                            // 10: 5 + round(random × 5), where random × 5 lies in [0, 5), gives 5
                            // to 10 seconds. With 7: 3 + round of a value in [0, 3.5) gives 3 to 6
                            // seconds.
                            long waitSeconds = commonInfo.getOnlineKFWaiting() / 2 + Math.round((Math.random() * commonInfo.getOnlineKFWaiting()) / 2);
                            // Total time is in milliseconds, with one tick per second.
                            myTimeCountDownUtil = new MyTimeCountDownUtil(ContactActivity.this,waitSeconds * 1000,1000);

                            myTimeCountDownUtil.start();

                            myTimeCountDownUtil.setOnTimeListener(new MyTimeCountDownUtil.TimeListener() {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if(countDownView != null){
                                        // Shows the whole seconds left, dropping the fraction.
                                        countDownView.setText(millisUntilFinished/1000 + "");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    myTimeCountDownUtil.cancel();
                                    countDownDialog.dismiss();
                                    // When the countdown ends, the chat opens without further
                                    // input.
                                    openZCChat();
                                }
                            });

                            countDownDialog.show();
                        }else{
                            openZCChat();
                        }
                    }
                }else{
                    MyToastUtil.showToast(ContactActivity.this,"您还未登录，请先登录");
                }
            }
        });

        // The refund link is hidden when isFake holds. Otherwise it is hidden only when the off
        // switch is "1", so it shows when common info is missing.
        if(isFake()) {
            refund_view.setVisibility(View.GONE);
        }else{
            CommonInfo commonInfo = getCommonInfo();
            if (commonInfo != null && "1".equals(commonInfo.getRefundApplyOffSwitch())) {
                refund_view.setVisibility(View.GONE);
            } else {
                refund_view.setVisibility(View.VISIBLE);
            }
        }

        refund_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    // The dialog is rebuilt on each click, so text typed earlier is not kept.
                    refundDialog = new Dialog(ContactActivity.this, R.style.my_normal_dialog);
                    refundDialog.setContentView(R.layout.layout_refund_dialog);

                    Window dialogWindow = refundDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.gravity = Gravity.CENTER;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialogWindow.setAttributes(lp);

                    refundDialog.setCanceledOnTouchOutside(false);

                    EditText refundReasonView = refundDialog.findViewById(R.id.refund_reason_view);

                    refundDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refundDialog.dismiss();
                        }
                    });

                    refundDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refundDialog.dismiss();
                        }
                    });

                    refundDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reason is stored in the field before it is checked.
                            reason = refundReasonView.getText().toString();

                            // Only a reason of at least 30 characters is sent. Empty and shorter
                            // text is refused.
                            if (TextUtils.isEmpty(reason) || reason.length() < 30) {
                                MyToastUtil.showToast(ContactActivity.this, "退款理由不得少于30字");
                            } else {
                                loadingDialog.show();
                                // Only onSuccess dismisses the refund dialog and shows a toast;
                                // the two error callbacks do nothing, leaving the dialog open.
                                // onFinish hides the loading dialog.
                                HttpApi.refundApply(reason, new HttpRequest.HttpCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        refundDialog.dismiss();
                                        MyToastUtil.showToast(ContactActivity.this, "退款申请发送成功，我们将第一时间给您处理");
                                    }

                                    @Override
                                    public void onError(String errMsg) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onHttpError(String errMsg) {
                                    }
                                });
                            }
                        }
                    });

                    refundDialog.show();
                } else {
                    MyToastUtil.showToast(ContactActivity.this, "您还未登录，请先登录");
                }
            }
        });

    }

    /**
     * Builds the chat page URL from user, device and order data, then opens it in
     * AgentWebviewActivity under the "url" extra. It is reached only from the chat click path,
     * after isLogin has passed.
     */
    public void openZCChat(){

        UserInfo userInfo = getUserInfo();

        String channel = MySystemInfoUtil.getApplicationMetadata(ContactActivity.this,"UMENG_CHANNEL");
        // Derived from the Android id, so the same device always sends the same partner id.
        String partnerID = MySystemInfoUtil.getAndroidId(ContactActivity.this) + "find";

        // The name joins the username, the channel metadata and a fixed label with dashes; the
        // phone field also carries the username.
        String customerName = userInfo.getUsername() + "-" + channel + "-" + "位寻";
        String customerPhone = userInfo.getUsername();

        String isVip = "";

        if(isMember()){
            isVip = "1";
        }else{
            isVip = "0";
        }

        // The remark lists app name, version, channel and package name, separated by "; ".
        String extraInfo = "别名：绿包—数查; 应用名：" + MySystemInfoUtil.getApplicationName(ContactActivity.this) +
                "; 版本：" + MySystemInfoUtil.getVersionName(ContactActivity.this) +
                "; 渠道：" + MySystemInfoUtil.getApplicationMetadata(ContactActivity.this,"UMENG_CHANNEL") +
                "; 包名：" + getPackageName();

        // Order details are appended only when an order id exists. Pay type 1 is shown as Alipay
        // and any other value as WeChat; 0 days is shown as lifetime membership and any other
        // count as that many days.
        if(paidInfo != null && !TextUtils.isEmpty(paidInfo.getOuterTid())) {

            extraInfo = extraInfo + "; 订单号：" + paidInfo.getOuterTid() +
                    "; 支付类型：" + (1 == paidInfo.getPayType() ? "支付宝" : "微信") +
                    "; 支付金额：" + paidInfo.getPayment() + "元" +
                    "; 支付时间：" + paidInfo.getPayTime() +
                    "; 会员类型：" + (paidInfo.getDays() == 0 ? "终身会员" : paidInfo.getDays() + "天");

        }else{
            // Without an order id, is_vip is sent as "1" whatever isMember returned.
            isVip = "1";
        }

        // appendQueryParameter percent-encodes each value, so the Chinese text, spaces and
        // separators in the remark stay inside their parameter.
        String url = Uri.parse("https://find.sobot.com/chat/h5/v2/index.html").buildUpon()
                .appendQueryParameter("sysnum","YOUR_SOBOT_SYSNUM")
                .appendQueryParameter("channelid","4")
                .appendQueryParameter("partnerid",partnerID)
                .appendQueryParameter("uname",customerName)
                .appendQueryParameter("tel",customerPhone)
                .appendQueryParameter("is_vip",isVip)
                .appendQueryParameter("remark",extraInfo)
                .build()
                .toString();

        Intent intent = new Intent(ContactActivity.this, AgentWebviewActivity.class);
        intent.putExtra("url",url);

        startActivity(intent);
    }

    public void getPaidInfo(){
        // A logged-out user sends no request, so paidInfo stays null.
        if(!isLogin()){
            return;
        }

        HttpApi.getPaidInfo(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // An empty body leaves paidInfo as it was, and the error callbacks change nothing.
                if(!TextUtils.isEmpty(data)){
                    paidInfo = MyJsonUtil.stringToObject(data,PaidInfo.class);
                }
            }

            @Override
            public void onError(String errMsg) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onHttpError(String errMsg) {
            }
        });
    }

    /**
     * Decides whether online chat is offered, and the order of checks matters. The trial check
     * runs first and can refuse even members. Next comes the pay-type switch, which a null
     * paidInfo passes. Last, a non-member passes only with a paid period still running, or when
     * the VIP-only switch is not "1". Without stored common info the switches are unknown, and
     * chat is not offered.
     */
    public boolean canUseOnlineKF(){
        CommonInfo commonInfo = getCommonInfo();
        UserInfo userInfo = getUserInfo();
        if(commonInfo == null){
            return false;
        }

        String onlineKFSwitch = commonInfo.getOnlineKFSwitch();

        String onlyVipKF = commonInfo.getOnlyVipKF();

        if(isMember()){
            try{
                // The trial start is stored as a string under a key built from the username. A
                // missing or non-numeric value throws, the catch swallows it, and the trial check
                // is skipped.
                long trialStartTime = Long.valueOf(MySharedPrefrencesUtil.getStringByKey(this,userInfo.getUsername() + "_trial_start_time"));

                // One day is 86,400,000 ms after the stored start.
                long trialEndTime = trialStartTime + 24*60*60*1000;

                if(new Date().getTime() < trialEndTime){
                    if(userInfo.isTried()){
                        long expiredTime = KKDateUtil.parse(userInfo.getExpiredTime()).getTime();

                        // A member whose expiry falls within one minute of the trial end counts as
                        // being on the trial, so chat is refused until that day is over.
                        if(Math.abs(expiredTime - trialEndTime) < 60*1000){
                            return false;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // "0" turns chat off for every user, members included.
        if("0".equals(onlineKFSwitch)){
            return false;
        }

        //1为仅支付宝用户
        if("1".equals(onlineKFSwitch)){
            if(paidInfo != null && (1 != paidInfo.getPayType())){
                return false;
            }
        }

        //2为仅微信用户
        if("2".equals(onlineKFSwitch)){
            if(paidInfo != null && (2 != paidInfo.getPayType())){
                return false;
            }
        }

        if(!isMember()){
            if(paidInfo != null){
                try{
                    // 0 days means the paid period never ends. Otherwise, for example with 30
                    // days, chat is allowed while now is before pay time plus 30 × 86,400,000 ms;
                    // the final 1000L makes the product a long.
                    if(paidInfo.getDays() == 0 || new Date().getTime() < KKDateUtil.parse(paidInfo.getPayTime()).getTime() + paidInfo.getDays()*24*60*60*1000L){
                        return true;
                    }
                }catch (Exception e){
                    // An unparsable pay time falls through to the VIP-only switch below.
                    e.printStackTrace();
                }
            }

            if("1".equals(onlyVipKF)){      //只允许vip用户使用在线客服
                return false;
            }
        }

        return true;
    }

    public void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip always carries the fixed label "Label", with the content as plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", content));
    }

    @Override
    public void onClick(View view){
        // The base class handles the click first; ids not matched below fall to default and do
        // nothing here.
        super.onClick(view);
        switch (view.getId()){
            case R.id.mail_copy_view:
                // Copies the text currently displayed, not the value in common info.
                copy(mail_text_view.getText().toString());
                MyToastUtil.showToast(ContactActivity.this,"复制成功");
                break;

            case R.id.qq_copy_view:
                copy(qq_text_view.getText().toString());
                MyToastUtil.showToast(ContactActivity.this,"复制成功");
                break;

            case R.id.wechat_copy_view:
                copy(wechat_text_view.getText().toString());
                MyToastUtil.showToast(ContactActivity.this,"复制成功");
                break;

            default:
                break;
        }
    }
}
