/*
 * Base for the app's screens: it wraps each subclass layout in a shared header, sets up the status
 * bar, and offers helpers that read the cached user and server config from shared preferences.
 * onCreate calls setStatusBar before the subclass calls setContentView. setContentView must run
 * before any header getter or setTitle, because it fills those fields. The helpers re-read and
 * re-parse the stored JSON on every call, so their results follow the latest saved values.
 */
package com.dradevo.find.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;
import com.dradevo.find.R;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.UserInfo;
import com.dradevo.find.utils.KKDateUtil;
import com.dradevo.find.utils.MyJsonUtil;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MyStatusBarUtil;

import java.util.Date;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BaseActivity";
    private RelativeLayout header;
    private ImageView backBtn;
    private TextView titleView;
    private TextView rightView;
    private FrameLayout container;

    public RelativeLayout getHeader() {
        return header;
    }

    public ImageView getBackBtn() {
        return backBtn;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the subclass's own onCreate body and its setContentView, so an override of
        // setStatusBar can't rely on the header views yet.
        setStatusBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base layout becomes the real content view and the subclass layout is inflated into
        // its container; the header, back button and title are looked up in the base layout.
        super.setContentView(getLayoutInflater().inflate(R.layout.activity_base, null));
        header = findViewById(R.id.base_header);
        backBtn = findViewById(R.id.base_header_back);
        titleView = findViewById(R.id.base_header_title);
        rightView = findViewById(R.id.right_text);
        container = findViewById(R.id.activity_container);

        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        container.addView(contentView);

        backBtn.setOnClickListener(this);

        // 整个头部加上状态栏高度，同时增加padding
        ViewGroup.LayoutParams headerParams = header.getLayoutParams();
        // The status-bar height is added to both the header's height and its top padding, so the
        // header grows by that strip while its children keep their original space below it.
        headerParams.height += MyStatusBarUtil.getStatusBarHeight(this);
        header.setLayoutParams(headerParams);
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + MyStatusBarUtil.getStatusBarHeight(this),
                header.getPaddingRight(), header.getPaddingBottom());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.base_header_back){
            finish();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


    public void setStatusBar() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);//状态栏亮色模式
    }

    public UserInfo getUserInfo(){
        String userInfoString = MySharedPrefrencesUtil.getStringByKey(this, "user_info");
        Log.d(TAG, "getUserInfo: " + userInfoString);
        // An empty stored string means no user is cached, and isLogin and isMember treat the
        // resulting null as not logged in and not a member.
        if(userInfoString.isEmpty()){
            return null;
        }
        return MyJsonUtil.stringToObject(userInfoString, UserInfo.class);
    }

    public CommonInfo getCommonInfo(){
        String commonInfoString = MySharedPrefrencesUtil.getStringByKey(this, "common_info");
        if(commonInfoString.isEmpty()){
            return null;
        }
        return MyJsonUtil.stringToObject(commonInfoString, CommonInfo.class);
    }

    public boolean isLogin(UserInfo userInfo){
        // Counts as logged in only when a user is cached and its id is non-empty.
        return userInfo != null? !TextUtils.isEmpty(userInfo.getId()): false;
    }
    public boolean isLogin(){
        return isLogin(getUserInfo());
    }
    public boolean isMember(UserInfo userInfo){
        boolean result = false;
        if(userInfo == null){
            return false;
        }
        // A trial user counts as a member whatever the expiry says.
        if(userInfo.isTrial()){
            return true;
        }
        // 当用户的时间日期不为空，那么进行判断
        try{
            if(!TextUtils.isEmpty(userInfo.getExpiredTime())){
                // Example: an expiry in the future gives true from the local clock alone; a past
                // expiry, or a parse error caught below, falls back to the server's isMember flag.
                Date expiredTime = KKDateUtil.parse(userInfo.getExpiredTime());
                // 如果当前时间在过期时间之前，那么用户一定是会员
                if((new Date()).before(expiredTime)){
                    result = true;
                }else{
                    // 但是如果已经过期的时点，那么以服务器端的会员判断为准（有可能有本地时间误差）
                    result = userInfo.isMember();
                }
            }else{
                // 过期时间为空的情况下，以会员标志为准
                result = userInfo.isMember();
            }
        }catch (Exception e){
            e.printStackTrace();
            result = userInfo.isMember();
        }
        return result;
    }

    /**
     * isMember(UserInfo) applied to the stored user.
     */
    public boolean isMember(){
        return isMember(getUserInfo());
    }


    public boolean isFake(){
        boolean result = false;
        CommonInfo commonInfo = getCommonInfo();
        // Fake mode means funcMode 1; with no cached config it is off.
        if(commonInfo != null && commonInfo.getFuncMode() == 1){
            result = true;
        }
        return result;
    }

    /**
     * paySwitch is read one character at a time: position 0 for Alipay, position 1 for WeChat.
     * With "10" Alipay is allowed and WeChat is not. An empty switch allows Alipay, and no cached
     * config allows neither.
     */
    public boolean canAliPay() {
        boolean allowed = false;
        CommonInfo commonInfo = getCommonInfo();
        if (commonInfo != null) {
            String paySwitch = commonInfo.getPaySwitch();
            if(!TextUtils.isEmpty(paySwitch)){
                allowed = "1".equals(paySwitch.charAt(0) + "");
            }else{
                allowed = true;
            }
        }
        return allowed;
    }

    public boolean canWechatPay() {
        boolean allowed = false;
        CommonInfo commonInfo = getCommonInfo();
        if (commonInfo != null) {
            String paySwitch = commonInfo.getPaySwitch();
            if(!TextUtils.isEmpty(paySwitch)){
                // Unlike the Alipay check, an empty switch leaves WeChat pay off.
                allowed = "1".equals(paySwitch.charAt(1) + "");
            }
        }
        return allowed;
    }
}
