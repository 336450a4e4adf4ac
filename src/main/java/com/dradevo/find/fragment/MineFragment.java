/*
 * Drives the "mine" tab. It shows the current user's name, VIP status and login state, and turns
 * taps on its rows into login, logout, account deletion, VIP purchase, a VIP trial request,
 * sharing, and links to web pages or other screens. All user and config data comes from
 * MainActivity.instance, which every handler dereferences directly. onResume refreshes the header
 * through initUserInfo and re-evaluates the trial row through controlVipTrial each time the page
 * returns. The success path of each of the three server requests (trial, deletion, user info
 * reload) leads back to initUserInfo, so the header follows the newest state. One LoadingDialog,
 * built in initView, is shown before the trial and deletion requests and hidden in onFinish.
 */
package com.dradevo.find.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.dradevo.find.MainApplication;
import com.dradevo.find.R;
import com.dradevo.find.activity.ContactActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.PermissionSettingActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.activity.WebviewActivity;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.UserBaseInfo;
import com.dradevo.find.bean.UserInfo;
import com.dradevo.find.bean.UserVipInfo;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MySystemInfoUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.dradevo.find.utils.MyWechatUtil;
import com.dradevo.find.view.LoadingDialog;

import java.util.Date;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MineFragment";

    private static final int REQUEST_CODE_CHOOSE_VIDEO_ROTATE = 11;

    private static final int REQUEST_CODE_CHOOSE_VIDEO_RESOLUTION = 22;

    /**
     * Root view handed back by the base class; initView searches it for every child, so it must be
     * assigned before initView runs.
     */
    private View fragmentView;

    private ImageView avatar_view;
    private TextView user_name_view;
    private TextView vip_name_view, vip_desc_view, vip_btn_desc_view;
    private LinearLayout vip_card_view;
    private LinearLayout share_item_view, kefu_item_view, protocol_item_view, privacy_item_view, permission_item_view;
    private TextView version_text_view;
    private LinearLayout vip_trial_view, user_cancel_view;
    private LinearLayout normal_question_view,permission_setting_view;
    private ImageView logout_view;

    /**
     * Snapshot of the user taken by the last initUserInfo call. The avatar and VIP card listeners
     * read this field rather than asking MainActivity again, so between resumes it can lag behind.
     */
    private UserInfo userInfo;
    private UserBaseInfo userBaseInfo;
    private UserVipInfo userVipInfo;
    /**
     * Each holds the most recent popup of its kind, because every trial tap builds a fresh Dialog
     * instead of reusing one.
     */
    private Dialog trialDialog, noTrialDialog;

    private LoadingDialog loadingDialog;
    /**
     * dialog is reused by both the logout prompt and the first account deletion prompt.
     * deleteAgainDialog is the second deletion prompt.
     */
    private AlertDialog dialog,deleteAgainDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the root view, and initView needs it stored first because it looks
        // up each child in it.
        this.fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return this.fragmentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are only logged; no result is acted on here.
        Log.d(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode);


    }

    public void initView() {
        // Created once per view and shared by the requests this fragment sends.
        loadingDialog = new LoadingDialog(getContext(), "请求中...");
        this.avatar_view = this.fragmentView.findViewById(R.id.avatar_view);
        this.logout_view = this.fragmentView.findViewById(R.id.logout_view);
        this.vip_card_view = this.fragmentView.findViewById(R.id.vip_card_view);
        this.user_name_view = this.fragmentView.findViewById(R.id.user_name_view);
        this.vip_name_view = this.fragmentView.findViewById(R.id.vip_name_view);
        this.vip_desc_view = this.fragmentView.findViewById(R.id.vip_desc_view);
        this.vip_btn_desc_view = this.fragmentView.findViewById(R.id.vip_btn_desc_view);
        this.version_text_view = this.fragmentView.findViewById(R.id.version_text_view);
        this.user_cancel_view = this.fragmentView.findViewById(R.id.user_cancel_view);
        this.vip_trial_view = this.fragmentView.findViewById(R.id.vip_trial_view);
        this.share_item_view = this.fragmentView.findViewById(R.id.share_item_view);
        this.kefu_item_view = this.fragmentView.findViewById(R.id.kefu_item_view);
        this.protocol_item_view = this.fragmentView.findViewById(R.id.protocol_item_view);
        this.privacy_item_view = this.fragmentView.findViewById(R.id.privacy_item_view);
        this.permission_item_view = this.fragmentView.findViewById(R.id.permission_item_view);
        this.normal_question_view = this.fragmentView.findViewById(R.id.normal_question_view);

        this.permission_setting_view = this.fragmentView.findViewById(R.id.permission_setting_view);

        // The version label is filled once here, not on resume, since it cannot change while the
        // app runs.
        this.version_text_view.setText(MySystemInfoUtil.getVersionName(getContext()));

        // These rows all route to the fragment's own onClick switch. The avatar, logout and VIP
        // card get their own listeners below, and the trial row gets its listener in
        // controlVipTrial.
        this.share_item_view.setOnClickListener(this);
        this.kefu_item_view.setOnClickListener(this);
        this.protocol_item_view.setOnClickListener(this);
        this.privacy_item_view.setOnClickListener(this);
        this.permission_item_view.setOnClickListener(this);
        this.user_cancel_view.setOnClickListener(this);
        this.normal_question_view.setOnClickListener(this);
        this.permission_setting_view.setOnClickListener(this);

        this.avatar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未登录状态跳转登录
                boolean isLogin = MainActivity.instance.isLogin(userInfo);
                if (!isLogin) {
                    MyMobVerify.preVerify(getContext());
                }

            }
        });

        this.logout_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The built dialog is kept in the field so the dismiss listener below can clear
                // it.
                dialog = new AlertDialog.Builder(getContext())
                        .setTitle("登出提示")
                        .setMessage("是否退出登录？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Emptying the stored token and user info is what logs out.
                                // initUserInfo then redraws the header from MainActivity's user
                                // info, and location updates are stopped.
                                MySharedPrefrencesUtil.saveString(getContext(), "login_token", "");
                                MySharedPrefrencesUtil.saveString(getContext(), "user_info", "");

                                initUserInfo();

                                MyToastUtil.showToast(getContext(), "退出成功");
                                MainApplication.getInstance().stopLocation();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();
                // getButton needs the dialog shown first, because AlertDialog creates its buttons
                // during show, so the cancel button is recoloured afterward.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.cardNormalText));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only clears the field; the dialog object is already dismissed at this
                        // point.
                        MineFragment.this.dialog = null;
                    }
                });
            }
        });

        this.vip_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未登录状态跳转登录
                boolean isLogin = MainActivity.instance.isLogin(userInfo);
                if (!isLogin) {
                    MyMobVerify.preVerify(getContext());
                    return;
                }

                boolean isFake = MainActivity.instance.isFake();
                if (isFake) {
                    return;
                }

                //已经是永久会员
                boolean isLifetimeMember = userInfo.isMember();
                if (isLifetimeMember) {
                    MyToastUtil.showToast(getContext(), "您已经是永久会员");
                    return;
                }

                // Writes trialFlag "1" before opening VipActivity. This fragment only writes the
                // flag and never reads it.
                MySharedPrefrencesUtil.saveString(getContext(), "trialFlag", "1");
                Intent intent = new Intent(getContext(), VipActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        // Both steps repeat on every resume, so returning from login, purchase or settings shows
        // fresh state.
        super.onResume();

        //初始化用户信息
        initUserInfo();

        //控制vip体验
        controlVipTrial();

    }

    /**
     * Re-reads the user from MainActivity and rewrites the name, VIP title, description, button
     * text and logout icon visibility. It is called from onResume, logout, deletion and the user
     * info reload.
     */
    public void initUserInfo() {
        userInfo = MainActivity.instance.getUserInfo();

        String displayUserName = "点击头像登录";
        // A user with an empty id counts as absent and keeps the login hint.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getId())) {
            displayUserName = userInfo.getUsername();
        }

        this.user_name_view.setText(displayUserName);

        // These defaults stay for a member whose record matches none of the three cases below.
        String vipText = "尊贵VIP";
        String vipDesc = "解锁享受所有功能";
        String vipDescBtnText = "欢迎您";
        // isFake overrides membership and shows free-user text whatever the user record holds.
        boolean isFake = MainActivity.instance.isFake();
        if (isFake) {
            vipText = "免费用户";
            vipDesc = "所有功能免费开放使用";
            vipDescBtnText = "欢迎您";
        } else {
            boolean isMember = MainActivity.instance.isMember(userInfo);
            // Among members the description is chosen by priority: lifetime member first, then an
            // expiry time, then trial. A non-member keeps the default description, but the button
            // text changes to "解锁".
            if (isMember) {
                if (userInfo.isMember()) {
                    vipDesc = "VIP用户：永久会员";
                } else if (!TextUtils.isEmpty(userInfo.getExpiredTime())) {
                    // Only the text before the first space is shown, so an expiry of "A B"
                    // displays "A"; a value without a space is shown whole.
                    vipDesc = "VIP到期时间：" + userInfo.getExpiredTime().split(" ")[0];
                } else if (userInfo.isTrial()) {
                    vipDesc = "VIP用户：会员试用";
                }
            } else {
                vipDescBtnText = "解锁";
            }
        }

        // The logout icon is visible exactly when isLogin accepts the current user.
        if (MainActivity.instance.isLogin(userInfo)) {
            this.logout_view.setVisibility(View.VISIBLE);
        } else {
            this.logout_view.setVisibility(View.GONE);
        }


        this.vip_desc_view.setText(vipDesc);
        this.vip_btn_desc_view.setText(vipDescBtnText);
        this.vip_name_view.setText(vipText);

    }

    public void controlVipTrial() {
        // Runs on each resume, so the row's visibility follows the latest common info and the
        // click listener is set again every time.
        CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
        // The row is shown only when common info exists and its switch is exactly "1". Null info
        // or any other value hides the row and skips the listener.
        if (commonInfo == null || !"1".equals(commonInfo.getMePageTrialSwitch())) {
            vip_trial_view.setVisibility(View.GONE);
            return;
        }
        vip_trial_view.setVisibility(View.VISIBLE);

        //代码控制vip试用条件
        vip_trial_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未登录状态跳转登录
                boolean isLogin = MainActivity.instance.isLogin();
                if (!isLogin) {
                    MyToastUtil.showToast(getContext(), "您还未登录，请先登录");
                    MyMobVerify.preVerify(getContext());
                    return;
                }
                UserInfo userInfo = MainActivity.instance.getUserInfo();
                // There are four outcomes. Tried and member, tried and not member, and not tried
                // but member each show a tip. Only a non-member who has not tried sends the trial
                // request.
                if (userInfo != null && userInfo.isTried()) {
                    //已经申请过VIP试用
                    if (MainActivity.instance.isMember()) {
                        noTrialTip("您已经体验过会员试用功能了哦");
                    } else {
                        noTrialTip("您已经体验过会员试用功能，开通VIP立即解锁所有功能");
                    }
                } else {
                    //未申请过VIP试用
                    if (MainActivity.instance.isMember()) {
                        noTrialTip("您当前已经是会员状态，所有功能开放使用，无需免费试用哦");
                    } else {
                        // The spinner stays up until the trial request's onFinish.
                        loadingDialog.show();
                        HttpApi.vipTrial(new HttpRequest.HttpCallback() {
                            @Override
                            public void onSuccess(String response) {
                                //重新拉服务获取用户信息
                                getUserInfoFromService();

                                //设置体验时间
                                setTrialStartTime();

                                //提示开放试用
                                trialDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                                // The success popup keeps the layout's own title and text;
                                // noTrialTip reuses the same layout but overwrites both.
                                trialDialog.setContentView(R.layout.layout_trial_dialog);

                                Window dialogWindow = trialDialog.getWindow();
                                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                lp.gravity = Gravity.CENTER;
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                dialogWindow.setAttributes(lp);

                                // Touches outside the popup do not close it, leaving the close and
                                // OK views as the on-screen ways out.
                                trialDialog.setCanceledOnTouchOutside(false);

                                trialDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        trialDialog.dismiss();
                                    }
                                });
                                trialDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        trialDialog.dismiss();
                                    }
                                });

                                trialDialog.show();
                            }

                            @Override
                            public void onError(String message) {

                            }

                            @Override
                            public void onHttpError(String error) {

                            }

                            @Override
                            public void onFinish() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Shows the trial layout as a centered, full-width popup with the title replaced by a fixed
     * notice and the given tip as content. A new Dialog is built on every call and stored in
     * noTrialDialog so its two buttons can close it.
     */
    public void noTrialTip(String tip) {
        noTrialDialog = new Dialog(getContext(), R.style.my_normal_dialog);
        noTrialDialog.setContentView(R.layout.layout_trial_dialog);

        Window dialogWindow = noTrialDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        noTrialDialog.setCanceledOnTouchOutside(false);

        TextView dialog_title_view = noTrialDialog.findViewById(R.id.dialog_title_view);
        TextView dialog_content_view = noTrialDialog.findViewById(R.id.dialog_content_view);
        dialog_title_view.setText("温馨提示");
        dialog_content_view.setText(tip);

        noTrialDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTrialDialog.dismiss();
            }
        });
        noTrialDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noTrialDialog.dismiss();
            }
        });

        noTrialDialog.show();

    }

    /**
     * Stores the current time under a key built from the username, as decimal text of milliseconds
     * since the epoch. For example, username "u1" gives the key "u1_trial_start_time". Any
     * exception, such as a missing user, is only printed, so the trial success flow continues.
     */
    public void setTrialStartTime() {
        try {
            //获取当前时间设置会员试用开始时间
            UserInfo userInfo = MainActivity.instance.getUserInfo();

            String key = userInfo.getUsername() + "_trial_start_time";
            String startTime = new Date().getTime() + "";
            MySharedPrefrencesUtil.saveString(getActivity(), key, startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the rows registered in initView by view id; an id without a case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_question_view:
                // Each web row opens WebviewActivity with the page address in the "url" extra.
                Intent intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("url", "http://www.company.example/find/build/qa.html");
                startActivity(intent);
                break;
            case R.id.permission_item_view:
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("url", "http://www.company.example/find/build/setting.html");
                startActivity(intent);
                break;
            case R.id.permission_setting_view:
                startActivity(new Intent(getContext(), PermissionSettingActivity.class));
                break;
            case R.id.protocol_item_view:
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("url", "http://www.company.example/protocol/app-find-userProtocol.html");
                startActivity(intent);
                break;
            case R.id.privacy_item_view:
                intent = new Intent(getContext(), WebviewActivity.class);
                intent.putExtra("url", "http://www.company.example/protocol/app-find-privacyProtocol-xiaomi.html");

                startActivity(intent);
                break;
            case R.id.kefu_item_view:
                intent = new Intent(getContext(), ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.share_item_view:
                //注册微信
                MyWechatUtil.registerApp("YOUR_WECHAT_APP_ID");

                //分享内容
                MyWechatUtil.shareToFriend();

                break;
            case R.id.user_cancel_view:
                deleteUser();
                break;
        }
    }

    /**
     * Deletion needs two confirmations. The first dialog's confirm button closes it and opens a
     * second, and only the second's confirm button calls the server. A logged-out user gets a
     * toast instead.
     */
    public void deleteUser() {
        boolean isLogin = MainActivity.instance.isLogin();
        if (!isLogin) {
            MyToastUtil.showToast(getContext(), "您还未登录，请先登录");
            return;
        }

        dialog = new AlertDialog.Builder(getContext())
                .setTitle("注销提示")
                .setMessage("注销账户会删除用户所有的信息，包括会员信息，确认是否注销？(若您是想退出登录，滑动页面到底部有退出按钮可以操作哦)")
                .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the first prompt before the second one is built, so the two never
                        // show together.
                        MineFragment.this.dialog.dismiss();
                        //提示再次确认账户注销
                        deleteAgainDialog = new AlertDialog.Builder(getContext())
                                .setTitle("注销再次提示")
                                .setMessage("注销账户会删除所有的信息，您是否真的确认注销？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadingDialog.show();
                                        HttpApi.deleteUser(new HttpRequest.HttpCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                // On success the same local cleanup as logout runs:
                                                // the token and user info are cleared, the header is
                                                // redrawn and location is stopped. The second prompt
                                                // is then closed.
                                                MySharedPrefrencesUtil.saveString(getContext(), "login_token", "");
                                                MySharedPrefrencesUtil.saveString(getContext(), "user_info", "");

                                                initUserInfo();

                                                MyToastUtil.showToast(getContext(), "注销成功");
                                                MainApplication.getInstance().stopLocation();
                                                deleteAgainDialog.dismiss();
                                            }

                                            @Override
                                            public void onError(String error) {

                                            }

                                            @Override
                                            public void onHttpError(String error) {

                                            }

                                            @Override
                                            public void onFinish() {
                                                loadingDialog.dismiss();
                                            }
                                        });

                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        deleteAgainDialog.dismiss();
                                    }
                                }).create();
                        deleteAgainDialog.show();
                        // Same order as logout: the cancel button is recoloured only after show
                        // has created it.
                        deleteAgainDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.cardNormalText));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.cardNormalText));
    }

    /**
     * Fetches the user from the server, saves the raw response as "user_info", then redraws the
     * header. It is called after a successful trial request, so this request's onFinish hides the
     * shared spinner as well.
     */
    public void getUserInfoFromService() {
        HttpApi.getUserInfo(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                //用户信息保存下来
                MySharedPrefrencesUtil.saveString(getContext(), "user_info", response);

                //刷新UI
                initUserInfo();
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onHttpError(String error) {

            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Puts the text on the system clipboard as a plain-text clip labelled "Label", replacing the
     * current primary clip.
     */
    public void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", content);  //创建ClipData对象
        clipboard.setPrimaryClip(clipData);
    }

    /**
     * Asks StatusBarUtil to put the host activity's status bar in dark mode.
     */
    @Override
    public void setStatusBar() {
        StatusBarUtil.setDarkMode(getActivity());
    }
}
