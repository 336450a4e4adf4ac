/*
 * Runs the phone-number login screen: the user requests an SMS code, enters it, accepts the
 * agreements and signs in. A click on the send button validates the number and calls
 * HttpApi.getSmsCode; on success a handler message starts a 60-second countdown that locks the
 * send button. A click on the login button re-validates the number, checks that a code is entered
 * and the check box is ticked, then calls HttpApi.mobileLogin. A successful login stores the token
 * and the raw response in shared preferences, tells MainApplication to start location and closes
 * the screen. One LoadingDialog covers both requests.
 */
package com.dradevo.find.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.dradevo.find.MainApplication;
import com.dradevo.find.R;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyDateFormatUtil;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MySystemInfoUtil;
import com.dradevo.find.utils.MyTimeCountDownUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.dradevo.find.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = "LoginActivity";
    private ImageView backView;
    private TextView getSmsCodeView;
    private View phoneLoginView;
    private TextView goProtocolView;
    private TextView goPrivacyView;
    private EditText phoneInput;
    private EditText smsCodeInput;
    private CheckBox checkBoxView;
    /**
     * Stays null until the first successful SMS send; each message 123 replaces it with a new
     * countdown, which is why onDestroy checks for null.
     */
    private MyTimeCountDownUtil myTimeCountDownUtil;

    private LoadingDialog loadingDialog;

    /**
     * Both fields are re-read from the inputs on every click, so they hold the values of the
     * latest attempt.
     */
    private String phone;
    private String smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // One dialog is reused for sending and for logging in; its message is set again before
        // each show.
        loadingDialog = new LoadingDialog(this, null);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. The check
     * box gets no listener; its state is only read when a login starts.
     */
    public void initView(){
        backView = findViewById(R.id.back_view);
        getSmsCodeView = findViewById(R.id.get_sms_code_view);
        phoneLoginView = findViewById(R.id.phone_login_view);
        goProtocolView = findViewById(R.id.go_protocol_view);
        goPrivacyView = findViewById(R.id.go_privacy_view);
        phoneInput = findViewById(R.id.phone_input);
        smsCodeInput = findViewById(R.id.sms_code_input);
        checkBoxView = findViewById(R.id.check_box_view);

        backView.setOnClickListener(this);
        getSmsCodeView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);
        goProtocolView.setOnClickListener(this);
        goPrivacyView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running resend countdown would otherwise keep updating this closed screen.
        if (myTimeCountDownUtil != null) {
            myTimeCountDownUtil.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; any id not listed here does nothing.
        switch (view.getId()){
            case R.id.back_view:
                finish();
                break;
            case R.id.get_sms_code_view:
                getSmsCode();
                break;
            case R.id.phone_login_view:
                mobileLogin();
                break;
            case R.id.go_protocol_view:
                // Both agreement links open WebviewActivity and pass the page address under the
                // "url" extra key.
                Intent goProtocolIntent = new Intent(this, WebviewActivity.class);
                goProtocolIntent.putExtra("url", "http://www.vendor.example/protocol/find-userProtocol.html");
                startActivity(goProtocolIntent);
                break;
            case R.id.go_privacy_view:
                Intent goPrivacyIntent = new Intent(this, WebviewActivity.class);
                goPrivacyIntent.putExtra("url", "http://www.vendor.example/protocol/find-privacyProtocol-xiaomi.html");
                startActivity(goPrivacyIntent);
                break;
        }
    }

    public void getSmsCode(){
        // trim removes only leading and trailing spaces, so "138 0000 0000" stays 13 characters
        // long and is rejected by the length-11 check.
        phone = phoneInput.getText().toString().trim() ;
        if(!TextUtils.isEmpty(phone) && phone.length() == 11){
            loadingDialog.setMessage("发送中...");
            loadingDialog.show();
            // The dialog is closed only in onFinish, so it closes whether the request succeeds or
            // fails. Errors are only logged, and the user gets no toast for them.
            HttpApi.getSmsCode(phone, new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    // The countdown is started through the handler, so it runs on the looper of
                    // the thread that created this activity.
                    handler.sendEmptyMessage(123);
                    MyToastUtil.showToast(LoginActivity.this, "验证码发送成功");
                }

                @Override
                public void onError(String result) {
                    Log.d(TAG, "onError: " + result);
                }

                @Override
                public void onHttpError(String result) {
                    Log.d(TAG, "onHttpError: " + result);
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        }else{
            MyToastUtil.showToast(this, "请输入正确的手机号");
        }
    }

    // Message 123 starts the 60 s countdown before another SMS code can be requested
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
                // 60000 ms in steps of 1000 ms gives about 60 ticks. Each tick keeps the button
                // unclickable and shows the remaining seconds, as formatted by
                // MyDateFormatUtil.getSec, followed by "s".
                myTimeCountDownUtil = new MyTimeCountDownUtil(LoginActivity.this, 60000, 1000);
                myTimeCountDownUtil.start();
                myTimeCountDownUtil.setOnTimeListener(new MyTimeCountDownUtil.TimeListener() {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        getSmsCodeView.setClickable(false);
                        getSmsCodeView.setText(MyDateFormatUtil.getSec(millisUntilFinished) + "s");
                        getSmsCodeView.setSelected(true);
                        getSmsCodeView.setTextColor(getResources().getColor(R.color.homeCardTitle));
                    }

                    @Override
                    public void onFinish() {
                        // Makes the button clickable again so another code can be requested.
                        getSmsCodeView.setClickable(true);
                        getSmsCodeView.setText("获取验证码");
                        getSmsCodeView.setSelected(false);
                        getSmsCodeView.setTextColor(getResources().getColor(R.color.linkText));
                    }
                });
            }
        }
    };

    public void mobileLogin( ){
        phone = phoneInput.getText().toString().trim();
        smsCode = smsCodeInput.getText().toString().trim();
        // The checks run in order: phone number, non-empty code, ticked agreement. The first one
        // that fails shows a toast and returns before any network call is made.
        if(!TextUtils.isEmpty(phone) && phone.length() == 11){
            if(TextUtils.isEmpty(smsCode)){
                MyToastUtil.showToast(this, "请输入正确的验证码");
                return;
            }
            if(!checkBoxView.isChecked()){
                MyToastUtil.showToast(this, "请阅读协议并同意");
                return;
            }
            loadingDialog.setMessage("登录中...");
            loadingDialog.show();
            Log.d(TAG, "mobileLogin: phone="+phone);
            // Unlike getSmsCode, this callback closes the dialog in onSuccess, onError and
            // onHttpError, and leaves onFinish empty. Errors close the dialog without a message
            // and keep the screen open.
            HttpApi.mobileLogin(phone, smsCode, new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    // If "token" or "id" is missing or the result is not JSON, getString throws;
                    // nothing after that line runs, the dialog closes with a failure message and
                    // the screen stays open.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The token and the full response are saved before startLocation runs and
                        // before finish closes the screen.
                        MySharedPrefrencesUtil.saveString(LoginActivity.this, "login_token", jsonObject.getString("token"));
                        MySharedPrefrencesUtil.saveString(LoginActivity.this, "user_info", result);
                        loadingDialog.dismiss();
                        MyToastUtil.showToast(LoginActivity.this, "登录成功");
                        // Resets the application's last-time value to 0 through MainApplication on
                        // each successful login.
                        MainApplication.getInstance().setLastTime(0d);

                        final String userId = jsonObject.getString("id");
                        MainApplication.getInstance().startLocation();
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        MyToastUtil.showToast(LoginActivity.this, "登录失败");
                    }
                }

                @Override
                public void onError(String result) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onHttpError(String result) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinish() {

                }
            });
        }else{
            MyToastUtil.showToast(this, "请输入正确的手机号码");
        }
    }

    /**
     * Signs in using the device's Android ID and requires the agreement check box, like the phone
     * login. It reads the token from the "loginToken" field instead of "token", but stores it
     * under the same "login_token" preference key. It shows no dialog, and any failure, including
     * a JSON error, is only logged.
     */
    public void visitorLogin(){
        if(!checkBoxView.isChecked()){
            MyToastUtil.showToast(LoginActivity.this, "请阅读协议并同意");
            return;
        }
        HttpApi.visitorLogin(MySystemInfoUtil.getAndroidId(this), new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    MySharedPrefrencesUtil.saveString(LoginActivity.this, "login_token", jsonObject.getString("loginToken"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                Log.d(TAG, "onError: " + result);
            }

            @Override
            public void onHttpError(String result) {
                Log.d(TAG, "onHttpError: " + result);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        StatusBarUtil.setDarkMode(this);
    }
}
