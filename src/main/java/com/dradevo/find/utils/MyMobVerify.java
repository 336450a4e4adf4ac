/*
 * Runs one-tap phone-number login through the SecVerify SDK, and falls back to the code login in
 * LoginActivity whenever the SDK is unsupported, fails, or the user picks another method. init
 * grants the privacy policy, enables token caching, starts a number prefetch and installs the
 * authorization page style. preVerify then reuses a prefetch less than eight minutes old, or
 * prefetches again behind a loading dialog, before calling verify. verify opens the page and posts
 * the resulting tokens to HttpApi.mobileFastLogin, and a successful reply is stored in shared
 * preferences. The static lastTimeMs and loadingDialog are shared by every caller and callback.
 */
package com.dradevo.find.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import com.mob.MobSDK;
import com.mob.secverify.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;
import com.dradevo.find.MainApplication;
import com.dradevo.find.R;
import com.dradevo.find.activity.LoginActivity;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.view.LoadingDialog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMobVerify {
    private static final String TAG = "MyMobVerify";

    /**
     * Epoch milliseconds of the last successful prefetch, where 0 means there is none to reuse.
     * Only init's callback sets it; completion and failure in verify reset it to 0, so the next
     * preVerify prefetches again.
     */
    private static double lastTimeMs = 0;

    /**
     * Holds only the dialog from the latest showLoadingDialog call, and that is the one
     * closeLoadingDialog dismisses.
     */
    private static LoadingDialog loadingDialog;

    /**
     * The prefetch started here completes asynchronously, so a preVerify that runs before it
     * finishes still sees lastTimeMs at 0 and prefetches on its own. setUIContent runs here, so
     * the page style is set before any later verify.
     */
    public static void init() {
        //授予隐私协议
        MobSDK.submitPolicyGrantResult(true, null);

        //设置debug模式
        SecVerify.setDebugMode(false);

        //设置开启token缓存功能
        SecVerify.setUseCache(true);

        if (SecVerify.isVerifySupport()) {
            SecVerify.preVerify(new OperationCallback<Object>() {
                @Override
                public void onComplete(Object object) {
                    Log.d(TAG, "onComplete: preVerify");
                    // This timestamp drives the eight-minute reuse check in preVerify.
                    lastTimeMs = new Date().getTime();
                }

                @Override
                public void onFailure(VerifyException e) {
                    Log.d(TAG, "onFailure: preVerify");
                }
            });
        }
        bindEvent();
        setUIContent();
    }


    public static void showLoadingDialog(Context context){
        loadingDialog = new LoadingDialog(context, "加载中...");
        loadingDialog.show();
    }

    public static void closeLoadingDialog(){
        // The field is null until the first showLoadingDialog call, so closing before then does
        // nothing.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    private static void openCodeLogin(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void preVerify(Context context){

        //8分钟内已预取号成功则直接拉起授权页面
        if(lastTimeMs != 0){
            double now = new Date().getTime();
            // 1000*60*8 is 480,000 ms. A prefetch 300,000 ms old passes and goes straight to
            // verify with no dialog. One 500,000 ms old falls through to a fresh prefetch.
            if(now - lastTimeMs < 1000*60*8){
                verify(context);
                return;
            }
        }

        showLoadingDialog(context);

        if (SecVerify.isVerifySupport()) {
            SecVerify.preVerify(new OperationCallback<Object>() {
                @Override
                public void onComplete(Object object) {
                    // Success here does not update lastTimeMs, so later reuse still depends only
                    // on the timestamp from init.
                    verify(context);
                    closeLoadingDialog();
                }

                @Override
                public void onFailure(VerifyException e) {
                    Log.d(TAG, "onFailure:"+
                            " code="+e.getCode()+
                            "; message="+e.getMessage()+
                            "; cause="+e.getCause());
                    // On a failed prefetch the dialog is closed first, and then the code login
                    // opens.
                    closeLoadingDialog();
                    openCodeLogin(context);
                }
            });

        }else{
            // When the SDK reports no support on this device, the flow goes straight to code
            // login.
            closeLoadingDialog();
            openCodeLogin(context);
        }

    }
    public static void verify(Context context) {
        //设置不自动关闭授权页面
        SecVerify.autoFinishOAuthPage(false);

        //拉起授权页面
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                //使用其他方式登录
                openCodeLogin(context);
            }


            @Override
            public void onComplete(VerifyResult verifyResult) {
                //获取token成功，调用一键登录接口
                lastTimeMs = 0;
                // This opens a second dialog for the network request and replaces the stored
                // reference.
                showLoadingDialog(context);
                HttpApi.mobileFastLogin(
                        verifyResult.getToken(),
                        verifyResult.getOpToken(),
                        verifyResult.getOperator(),
                        new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject userJson = new JSONObject(result);

                            // If "token" is missing, nothing is saved and the code login opens.
                            // If only "id" is missing, the token and user info are saved,
                            // startLocation is skipped and the code login opens too.
                            MySharedPrefrencesUtil.saveString(context, "login_token", userJson.getString("token"));
                            // The whole response body is stored as user_info, after login_token
                            // has been saved from it.
                            MySharedPrefrencesUtil.saveString(context, "user_info", result);

                            MyToastUtil.showToast(context, "登录成功");

                            MainApplication.getInstance().setLastTime(0);

                            String userId = userJson.getString("id");
                            MainApplication.getInstance().startLocation();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body or a missing key lands here. onFinish still closes
                            // the dialog and the page afterwards.
                            openCodeLogin(context);
                        }
                    }

                    @Override
                    public void onError(String errTxt) {
                        // A server-side error reply falls back to code login.
                        openCodeLogin(context);
                    }

                    @Override
                    public void onHttpError(String errTxt) {
                        // A transport failure falls back the same way.
                        openCodeLogin(context);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after every outcome, so the dialog and authorization page are
                        // closed once, here.
                        closeLoadingDialog();
                        SecVerify.finishOAuthPage();
                    }
                });
            }


            @Override
            public void onFailure(VerifyException e) {
                //失败
                lastTimeMs = 0;
                // Auto-finish was turned off above, so the page has to be closed explicitly on
                // failure.
                SecVerify.finishOAuthPage();
                MyToastUtil.showToast(context, "一键登录失败，请尝试验证码登录");
                openCodeLogin(context);
            }

            // Cancelling leaves lastTimeMs unchanged, so a retry inside the window reopens the
            // page without a new prefetch.
            @Override
            public void onUserCanceled() {
                //用户取消授权
            }
        });
    }

    public static void setUIContent() {
        // Builds the full authorization page style as one UiSettings and hands it to SecVerify.
        // The checkbox default of true means the agreements start out ticked.
        SecVerify.setUiSettings(new UiSettings.Builder()
                //隐私条款未勾选提示样式
                .setAgreementUncheckHintType(0)
                //导航栏“×”图标id
                .setNavCloseImgId(R.drawable.custom_back_icon_black)
                //“×”图标宽度
                .setNavCloseImgWidth(60)
                //“×”图标高度
                .setNavCloseImgHeight(60)
                //“×”图标的ScaleType类型
                .setNavCloseImgScaleType(ImageView.ScaleType.CENTER_INSIDE)
                //是否透明化导航栏
                .setNavTransparent(true)
                //是否隐藏导航栏
                .setNavHidden(false)
                //导航栏“×”图标是否隐藏
                .setNavCloseImgHidden(false)
                //是否隐藏logo
                .setLogoHidden(false)
                //logo宽度
                .setLogoWidth(90)
                //logo高度
                .setLogoHeight(90)
                //logo y偏移
                .setLogoOffsetY(40)
                //手机号码字体颜色（色值id）
                .setNumberColorId(R.color.black)
                //手机号码是否设置为粗体
                .setNumberBold(true)
                //手机号码字体大小
                .setNumberSizeId(28)
                //手机号码y偏移
                .setNumberOffsetY(150)
                //slogan y偏移
                .setSloganOffsetY(186)
                //登录按钮背景图片
                .setLoginBtnImgId(R.drawable.shape_one_key_login_btn)
                //登录按钮文本
                .setLoginBtnTextId("一键登录")
                //登录按钮文本是否设置为粗体
                .setLoginBtnTextBold(true)
                //登录按钮宽度
                .setLoginBtnWidth(280)
                //登录按钮高度
                .setLoginBtnHeight(45)
                //登录按钮y偏移
                .setLoginBtnOffsetY(250)
                //切换账号文本
                .setSwitchAccText("验证码登录")
                //切换账号字体颜色（色值id）
                .setSwitchAccColorId(R.color.themeActiveColor)
                //切换账号字体大小
                .setSwitchAccTextSize(14)
                //切换账号是否设置为粗体
                .setSwitchAccTextBold(true)
                //切换账号是否隐藏
                .setSwitchAccHidden(false)
                //切换账号y偏移
                .setSwitchAccOffsetY(340)
                //是否隐藏复选框
                .setCheckboxHidden(false)
                //复选框状态图片
                .setCheckboxImgId(R.drawable.checkbox_state)
                //复选框x大小
                .setCheckboxScaleX(0.7F)
                //复选框y大小
                .setCheckboxScaleY(0.7F)
                //复选框默认状态
                .setCheckboxDefaultState(true)
                //是否需要隐藏隐私条款
                .setAgreementHidden(false)
                //自定义协议1名称
                .setCusAgreementNameId1("《用户协议》")
                //自定义协议1跳转URL
                .setCusAgreementUrl1("http://www.agreements.example/protocol/user-protocol.html")
                //自定义协议1颜色id
                .setCusAgreementColor1(R.color.themeActiveColor)
                //自定义协议2名称
                .setCusAgreementNameId2("《隐私政策》")
                //自定义协议2跳转URL
                .setCusAgreementUrl2("http://www.agreements.example/protocol/privacy-protocol.html")
                //自定义协议2颜色id
                .setCusAgreementColor2(R.color.themeActiveColor)
                //隐私条款底部y偏移
                .setAgreementOffsetBottomY(20)
                //设置背景为透明主题
                .setImmersiveTheme(true)
                //设置透明主题后，是否将状态栏文字颜色设为黑色
                .setImmersiveStatusTextColorBlack(true)
                //底部弹出动画
                .setBottomTranslateAnim(true)
                //协议未勾选时错误提示hint
                .setAgreementUncheckHintText("请阅读并勾选下方协议")
                //勾选协议前缀展示文本
                .setAgreementTextStart("阅读并同意")
                //中国移动协议展示文本
                .setAgreementCmccText("《移动统一认证服务条款》")
                //中国联通协议展示文本
                .setAgreementCuccText("《联通统一认证服务条款》")
                //中国电信协议展示文本
                .setAgreementCtccText("《电信统一认证服务条款》")
                //运营商协议颜色
                .setAgreementColorId(R.color.themeActiveColor)
                //协议相对于屏幕左边x偏移
                .setAgreementOffsetX(50)
                //协议相对于屏幕右边x偏移
                .setAgreementOffsetRightX(50)
                //协议网页导航栏返回按钮icon资源ID
                .setAgreementPageCloseImg(R.drawable.custom_back_icon_black)
                //协议网页导航栏返回按钮icon宽度
                .setAgreementPageCloseImgWidth(60)
                //协议网页导航栏返回按钮icon高度
                .setAgreementPageCloseImgHeight(60)
                //协议网页导航栏返回按钮icon ScaleType
                .setAgreementPageCloseImgScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .build());
    }


    public static void bindEvent() {

    }
}
