/*
 * Lets a logged-in member send a friend request by phone number, typed by hand or picked from the
 * device contacts, or share an invite to WeChat friends. initView wires the controls once, and
 * onResume then reapplies server-driven text from the cached CommonInfo, so it can replace the
 * input title that initView set. Adding a friend goes through a confirmation dialog and then two
 * chained HttpApi calls: searchUser turns the number into an id, then addFriend sends the request.
 * Contact import shows a one-time explanation dialog, requests READ_CONTACTS through
 * EasyPermissions, opens a contact picker, and ends in onActivityResult, which checks the number
 * before filling the input.
 */
package com.dradevo.find.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaeger.library.StatusBarUtil;
import com.dradevo.find.R;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.UserInfo;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.dradevo.find.utils.MyWechatUtil;
import com.dradevo.find.view.LoadingDialog;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 添加好友
 */

public class AddFriendActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "AddFriendActivity";
    /**
     * Request code for READ_CONTACTS; requirePermission is annotated with it, so EasyPermissions
     * runs that method again once the permission is granted.
     */
    private static final int CODE_REQUEST_READ_CONTACTS = 1111;
    /**
     * Request code for the contact picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int CODE_REQUEST_GET_CONTACT = 2222;

    private ImageView backView;
    private LinearLayout wechatShareItem;
    private TextView phoneInputTitle;
    private EditText phoneInput;
    private TextView importContactBtn;
    private LinearLayout  contactItemView;
    private TextView contactItemPhone;
    private TextView contactItemAdd;
    private TextView addFriendTip;
    /**
     * Built anew by each beforeRequestAddFriend call; the addFriend success callback dismisses
     * whichever instance is current.
     */
    private Dialog addFriendDialog;

    private Dialog getPermissionDialog;

    private LoadingDialog loadingDialog;

    private TextView findListTitle;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and after onCreate on first launch, so config cached while another
        // screen was open shows up here; controlAddFriendTitle may override the title initView
        // just set.
        controlAddFriendTip();
        controlAddFriendTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        initView();
    }

    /**
     * Tracks the input through the TextWatcher and the contact import; requestAddFriend reads the
     * EditText directly instead of this field.
     */
    private String mobile;
    public void initView(){
        loadingDialog = new LoadingDialog(this, "请求中...");
        phoneInputTitle = findViewById(R.id.phone_input_title);
        phoneInput = findViewById(R.id.phone_input_view);
        findListTitle = findViewById(R.id.find_list_title);
        contactItemAdd = findViewById(R.id.contact_item_add);
        importContactBtn = findViewById(R.id.export_contact);
        backView = findViewById(R.id.back_view);

        wechatShareItem = findViewById(R.id.wechat_share_item);

        addFriendTip = findViewById(R.id.add_friend_tip);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wechatShareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked before membership: a guest gets the login flow, a logged-in
                // non-member is sent to VipActivity, and only a member reaches the WeChat share.
                if(!isLogin()){
                    MyMobVerify.preVerify(AddFriendActivity.this);
                    MyToastUtil.showToast(AddFriendActivity.this, "您还未登录，请先登录");
                }else{
                    if(isMember()){
                        MyWechatUtil.registerApp("YOUR_WECHAT_APP_ID");
                        MyWechatUtil.shareToFriend();
                    }else{
                        startActivity(new Intent(AddFriendActivity.this, VipActivity.class));
                        MyToastUtil.showToast(AddFriendActivity.this, "您还不是会员，购买VIP解锁所有功能");
                    }
                }
            }
        });

        CommonInfo commonInfo = getCommonInfo();
        // The invite row is hidden only when CommonInfo exists and its switch is exactly "1";
        // missing config or any other value keeps it visible.
        if(commonInfo == null || !"1".equals(commonInfo.getWxInviteOffSwitch())){
            wechatShareItem.setVisibility(View.VISIBLE);
        }else{
            wechatShareItem.setVisibility(View.GONE);
        }

        // 如果是假模式，那么添加好友的逻辑需要稍微改动一下
        if(isFake()){
            // With funcMode 1 the screen asks for an account instead of a phone number and hides
            // contact import; the else branch applies the phone-number texts.
            phoneInputTitle.setText("添加好友(发送授权申请)");
            phoneInput.setHint("请输入对方的账号");
            importContactBtn.setVisibility(View.GONE);
            findListTitle.setText("查找列表(添加好友并申请对方授权)");
            contactItemAdd.setText("申请好友");
        }else{
            phoneInputTitle.setText("手机号(发送查看申请)");
            phoneInput.setHint("请输入对方的手机账号");
            importContactBtn.setVisibility(View.VISIBLE);
            findListTitle.setText("查找列表");
            contactItemAdd.setText("添加定位");
        }


        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the field in step with every edit, including the setText done by a contact
                // import.
                mobile = s.toString();
            }
        });

        importContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第一次点击打开权限，走一段提示弹框的逻辑
                if(!MySharedPrefrencesUtil.getBooleanByKey(
                        AddFriendActivity.this, "contacts_permission_is_tip")){
                    // The flag is saved before the dialog appears, so even closing it with Cancel
                    // sends every later tap straight to requirePermission.
                    MySharedPrefrencesUtil.saveBoolean(AddFriendActivity.this,
                            "contacts_permission_is_tip", true);
                    getPermissionTip();
                }else{
                    // 第二次点击走正常的权限逻辑
                    requirePermission();
                }
            }
        });

        contactItemAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login-then-membership gate as the share row.
                if(!isLogin()){
                    MyMobVerify.preVerify(AddFriendActivity.this);
                    MyToastUtil.showToast(AddFriendActivity.this, "您还未登录，请先登录");
                }else{
                    if(isMember()){
                        String input = phoneInput.getText().toString();
                        // Pattern.matches requires the whole string to match: exactly 11 digits
                        // starting with 1, so "12345678901" passes while "+8612345678901" or a
                        // 10-digit number fails.
                        String regEx="^1\\d{10}";
                        if(Pattern.matches(regEx, input)){
                            // 如果是自己本身，那么直接提示不用添加自己
                            UserInfo userInfo = getUserInfo();
                            // isLogin has just found a stored user with an id, so getUserInfo
                            // returns a record here; comparing with its username stops a request
                            // to oneself before any network call.
                            if(input.equals(userInfo.getUsername())){
                                MyToastUtil.showToast(AddFriendActivity.this, "您不可以添加自己为好友哦");
                            }else{
                                // 展示弹窗告知用户加好友的动作，只有点击确认的时候才会添加
                                beforeRequestAddFriend();
                            }
                        }else{
                            MyToastUtil.showToast(AddFriendActivity.this, "请输入正确的手机号码");
                        }
                    }else{
                        startActivity(new Intent(AddFriendActivity.this, VipActivity.class));
                        MyToastUtil.showToast(AddFriendActivity.this, "您还不是会员，购买VIP解锁所有功能");
                    }
                }
            }
        });
    }

    /**
     * Picks one of three states from homeNoticeTv: missing config or empty text shows the default
     * notice, the literal "none" hides the tip, and any other text is shown as given. The three
     * conditions don't overlap, so at most one branch applies on each call.
     */
    public void controlAddFriendTip(){
        CommonInfo commonInfo = getCommonInfo();
        // 设置添加好友的提示
        if(commonInfo == null || TextUtils.isEmpty(commonInfo.getHomeNoticeTv())){
            addFriendTip.setText("注:双方同意并添加好友后，才能共享位置");
            addFriendTip.setVisibility(View.VISIBLE);
        }
        if(commonInfo != null && !TextUtils.isEmpty(commonInfo.getHomeNoticeTv())
                && !"none".equals(commonInfo.getHomeNoticeTv())){
            addFriendTip.setText(commonInfo.getHomeNoticeTv());
            addFriendTip.setVisibility(View.VISIBLE);
        }
        if(commonInfo != null && "none".equals(commonInfo.getHomeNoticeTv())){
            addFriendTip.setVisibility(View.GONE);
        }
    }

    // 弹框提示需要获取权限操作
    public void getPermissionTip(){
        // A new dialog on each call; touches outside it don't close it, so the user leaves through
        // its buttons.
        getPermissionDialog = new Dialog(AddFriendActivity.this, R.style.my_normal_dialog);
        getPermissionDialog.setContentView(R.layout.layout_get_contact_permission_tip_dialog);

        final Window window = getPermissionDialog.getWindow();
        // Centered and stretched to full width; the changed attributes take effect only after
        // being written back with setAttributes.
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);

        getPermissionDialog.setCanceledOnTouchOutside(false);

        // 取消按钮
        getPermissionDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissionDialog.dismiss();
            }
        });

        // 确认通讯录导入操作逻辑
        getPermissionDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, then the OK path continues into the same permission request
                // that later taps reach directly.
                getPermissionDialog.dismiss();
                requirePermission();
            }
        });

        getPermissionDialog.show();
    }

    /**
     * Acts only outside fake mode: a missing or empty addFriendTitleTv restores the default
     * phone-number title, "none" switches to the same title text fake mode uses, and any other
     * value is shown as given. In fake mode the title from initView stays.
     */
    public void controlAddFriendTitle(){
        if(!isFake()){
            // 通过这里的判断，我们会动态显示 input的提示文字
            CommonInfo commonInfo = getCommonInfo();

            String addFriendTitleTv = commonInfo != null ? commonInfo.getAddFriendTitleTv() : null;
            if (commonInfo == null || TextUtils.isEmpty(addFriendTitleTv)) {
                phoneInputTitle.setText("手机号(发送查看申请)");
            }
            if (commonInfo != null && !TextUtils.isEmpty(addFriendTitleTv)
                    && !"none".equals(addFriendTitleTv)) {
                phoneInputTitle.setText(addFriendTitleTv);
            }
            if (commonInfo != null && "none".equals(addFriendTitleTv)) {
                phoneInputTitle.setText("添加好友(发送授权申请)");
            }
        }
    }

    /**
     * Close and cancel only dismiss the dialog, while OK starts requestAddFriend and leaves the
     * dialog open until the request succeeds.
     */
    public void beforeRequestAddFriend(){
        // 点击搜索弹出授权弹窗
        addFriendDialog = new Dialog(AddFriendActivity.this, R.style.my_normal_dialog);
        addFriendDialog.setContentView(R.layout.layout_add_friend_dialog);

        final Window window = addFriendDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);

        addFriendDialog.setCanceledOnTouchOutside(false);

        // 关闭按钮
        addFriendDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendDialog.dismiss();
            }
        });

        // 取消按钮
        addFriendDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendDialog.dismiss();
            }
        });

        // 确认按钮
        addFriendDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddFriend();
            }
        });

        addFriendDialog.show();
    }

    public void requestAddFriend(){
        // On the success path the inner onFinish closes this loading dialog; when the lookup
        // fails, searchUser's onError or onHttpError closes it.
        loadingDialog.show();
        // 首先请求用户id信息
        String mobile = phoneInput.getText().toString();
        HttpApi.searchUser(mobile, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // id stays 0 when the response body is empty or has no readable "id"; addFriend is
                // still called with that id and the number.
                long id = 0;
                if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            id = json.getLong("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                // Nested inside the search success so the id is known first; the confirmation
                // dialog closes only on success and stays open after an error, so the user can tap
                // OK again.
                HttpApi.addFriend(id, mobile, new HttpRequest.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        MyToastUtil.showToast(AddFriendActivity.this, "好友申请信息发送成功");
                        addFriendDialog.dismiss();
                    }

                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onHttpError(String message) {

                    }
                });
            }

            @Override
            public void onError(String message) {
                loadingDialog.dismiss();
            }

            // Does nothing here: on success the loading dialog has to stay up until the nested
            // addFriend call finishes.
            @Override
            public void onFinish() {
            }

            @Override
            public void onHttpError(String message) {
                loadingDialog.dismiss();
            }

        });
    }

    /**
     * If READ_CONTACTS is already held, the picker opens at once. Otherwise EasyPermissions shows
     * the rationale and asks. After a grant it calls this method again through the annotation,
     * which then takes the first branch.
     */
    @AfterPermissionGranted(CODE_REQUEST_READ_CONTACTS)
    public void requirePermission(){
        String[] perms = {Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(this, perms)) {
            openContacts();
        } else {
            EasyPermissions.requestPermissions(this, "通讯录导入功能会获取联系人信息，用于选择通讯录好友的快捷操作。是否开启权限？", CODE_REQUEST_READ_CONTACTS, perms);
        }
    }

    public void openContacts(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Picking from phone-number rows makes the returned URI point to one phone entry, which
        // onActivityResult queries for its number.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, CODE_REQUEST_GET_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker usually returns no intent, and this check skips that case.
        if (requestCode == CODE_REQUEST_GET_CONTACT && intent != null) {
                Uri uri = intent.getData();
                ContentResolver resolver = getContentResolver();
                Cursor cursor = null;
                if (uri != null)
                     cursor = resolver.query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                // A missing URI and a failed query both end here with the manual-entry toast.
                if (cursor == null) {
                    MyToastUtil.showToast(AddFriendActivity.this, "导入失败，请手动输入手机号");
                    return;
                }
                //遍历cursor
                String phoneNumber = null;
                // If the query returns several rows, the number from the last one is kept.
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phoneNumber = cursor.getString(numberIndex);

                }
                cursor.close();
                if(phoneNumber != null){
                    // Strips dashes and spaces: "123-4567 8901" becomes "123 4567 8901" and then
                    // "12345678901", which passes the check below.
                    phoneNumber = phoneNumber.replaceAll("-", " ").replaceAll(" ", "");
                }
                if(phoneNumber == null){
                    // 提示失败
                    MyToastUtil.showToast(AddFriendActivity.this, "导入失败，请手动输入手机号");
                    return;
                }
                // 判断正则
                String regEx="^1\\d{10}";

                if(Pattern.matches(regEx, phoneNumber)){
                    // Also set directly, although the TextWatcher updates the field again when
                    // setText changes the input.
                    mobile = phoneNumber;
                    phoneInput.setText(phoneNumber);
                }else{
                    MyToastUtil.showToast(AddFriendActivity.this, "手机号码格式不正确");
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions needs this forwarding to deliver its grant and deny callbacks and to run
        // requirePermission again.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only logs; after a grant the picker opens through the annotated requirePermission, not
        // from here.
        if (requestCode == CODE_REQUEST_READ_CONTACTS) {
            Log.d(TAG, "onPermissionsGranted: fuck");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Called from BaseActivity.onCreate; keeps the base translucent setup, then applies
        // StatusBarUtil's dark mode in place of the base light mode.
        StatusBarUtil.setDarkMode(this);
    }

}
