/*
 * Shows the user's friend list with their last known locations, and gates each friend action
 * behind login and membership checks. The RecyclerView adapter shares the friendList instance, so
 * every rebuild or edit mutates that list in place and then calls notifyDataSetChanged. getData
 * fetches friends from the server and refreshes the user's own row, either from a recent cached
 * fix or from a single location request that answers in onLocationChanged. Manage, delete, remark
 * and hide dialogs change a friend on the server first, and update the local row only in each
 * call's onSuccess.
 */
package com.dradevo.find.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dradevo.find.MainApplication;
import com.dradevo.find.R;
import com.dradevo.find.activity.AddFriendActivity;
import com.dradevo.find.activity.LocationRecordActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.adapter.FriendItemAdapter;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.Friend;
import com.dradevo.find.bean.UserBaseInfo;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.KKDateUtil;
import com.dradevo.find.utils.MyDateFormatUtil;
import com.dradevo.find.utils.MyJsonUtil;
import com.dradevo.find.utils.MyLocationUtil;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MySystemInfoUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.dradevo.find.view.LoadingDialog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself with the location manager as the listener for single location requests, so
 * location results for the own row arrive in onLocationChanged below.
 */
public class FriendListFragment extends BaseFragment implements View.OnClickListener, TencentLocationListener {
    private static final String TAG = "FriendListFragment";
    private static final int REQUEST_CODE_CHOOSE_VIDEO_ROTATE = 11;
    private static final int REQUEST_CODE_CHOOSE_VIDEO_RESOLUTION = 22;

    private View fragmentView;
    private FriendItemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter. After every rebuild it holds an optional trial row,
     * then mySelf, then the kept server friends, then one blank Friend as the last element.
     */
    private List<Friend> friendList = new ArrayList<>();
    private MainApplication application;
    private RefreshLayout refreshLayout;
    private Dialog manageDialog;
    private Dialog deleteDialog;
    private Dialog goVipTipDialog;
    private Dialog remarkDialog;
    /**
     * Both rows are built once in initData and reused across rebuilds, so location data written
     * into mySelf survives a friend-list reload.
     */
    private Friend trialFriend;
    private Friend mySelf;
    private ImageView addFriendView;
    /**
     * Created lazily on the first location request that cannot be served from the cached fix.
     */
    TencentLocationManager mLocationManager;

    private LoadingDialog loadingDialog;
    /**
     * 个人信息
     */
    private UserBaseInfo userBaseInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData wires listeners onto the views and
        // creates the adapter that initView prepares for it.
        fragmentView = super.onCreateView(inflater,container,savedInstanceState);
        initView();
        initData();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the friends and the own location each time the fragment comes back to the
        // foreground, subject to the guard in updateData.
        updateData();
    }

    public void updateData(){
        // application is set in initView, so this skips any call made before the view was created.
        // canGetLocation is read from the running MainActivity instance.
        if(application!=null&&MainActivity.instance.canGetLocation){
            getData();
        }
    }

    public void initView() {
        // Only looks up views and stores references; no listeners or data are attached here.
        loadingDialog = new LoadingDialog(getContext(),"请求中...");
        application = (MainApplication) getActivity().getApplication();
        refreshLayout = fragmentView.findViewById(R.id.refresh_layout);
        recyclerView = fragmentView.findViewById(R.id.friend_recycler_view);
        addFriendView = fragmentView.findViewById(R.id.add_friend_view);
    }

    public void initData() {
        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.instance.isLogin()){
                    CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
                    boolean member = MainActivity.instance.isMember();
                    // Opens AddFriendActivity for members, or when no common info has loaded, or
                    // when the pay-priority switch is anything but "1". Example: a non-member with
                    // the switch set to "1" gets goVipTip instead.
                    if(member || commonInfo == null || !"1".equals(commonInfo.getPayPrioritySwitch())){
                        startActivity(new Intent(getContext(), AddFriendActivity.class));
                    }else {
                        goVipTip();
                    }
                }else{
                    // A logged-out user is sent to verification and shown a not-logged-in toast;
                    // nothing else opens.
                    MyMobVerify.preVerify(getContext());
                    MyToastUtil.showToast(getContext(),"您还未登录，请先登录");
                }
            }
        });
        // 设置布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The trial row carries only fixed display text. goLocationRecord recognizes it by isTrial
        // and opens a trial-mode record without any friend id.
        trialFriend = new Friend();
        trialFriend.setTrial(true);
        trialFriend.setRemark("100****0000");
        trialFriend.setLastTime("体验会员:可查看对方定位");

        mySelf = new Friend();
        mySelf.setMyself(true);
        mySelf.setRemark("我");
        mySelf.setLastAddress("暂无位置信息");
        // Until a location arrives, the own row shows a no-location text stamped with the current
        // time.
        mySelf.setLastTime(MyDateFormatUtil.getDateTime(new Date().getTime(),"yyyy-MM-dd HH:mm:ss"));
        // The starting list is just mySelf and the trailing blank Friend. The trial row can only
        // appear after getFriendListFromServer rebuilds the list.
        friendList.add(mySelf);
        friendList.add(new Friend());
        // 设置适配器
        adapter = new FriendItemAdapter(getContext(), friendList);
        // Each callback receives the adapter position, which indexes friendList directly.
        adapter.setFriendItemListener(new FriendItemAdapter.FriendItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                goLocationRecord(position);
            }

            @Override
            public void onAddFriendClick(View view, int position) {
                // Applies the same login and pay-priority rule as the add-friend button above.
                if(MainActivity.instance.isLogin()){
                    CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
                    boolean member = MainActivity.instance.isMember();
                    if(member || commonInfo == null || !"1".equals(commonInfo.getPayPrioritySwitch())){
                        startActivity(new Intent(getContext(), AddFriendActivity.class));
                    }else {
                        goVipTip();
                    }
                }else{
                    MyMobVerify.preVerify(getContext());
                    MyToastUtil.showToast(getContext(),"您还未登录，请先登录");
                }
            }

            @Override
            public void onManagerClick(View view, int position) {
                // friend is captured when the dialog opens. Every action below works on that
                // object, not on whatever sits at the same position later.
                if(MainActivity.instance.isLogin()){
                    Friend friend = friendList.get(position);
                    manageDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                    manageDialog.setContentView(R.layout.layout_manage_dialog);
                    Window window = manageDialog.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.BOTTOM;
                    // The dialog spans the full width at the bottom of the screen.
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    window.setAttributes(layoutParams);
                    TextView friendTitleView = manageDialog.findViewById(R.id.friend_title_view);
                    // Shows the remark when one is set, and otherwise falls back to the username.
                    String name = TextUtils.isEmpty(friend.getRemark())?friend.getUsername():friend.getRemark();
                    friendTitleView.setText("好友（"+name+"）");
                    TextView friendSeeControlView = manageDialog.findViewById(R.id.friend_see_control_view);
                    // hidden == 1 means the friend is currently blocked from seeing the user, so
                    // the button offers to allow it. Any other value offers to block.
                    if(1==friend.getHidden()) {
                        friendSeeControlView.setText("给Ta查看");
                    }else{
                        friendSeeControlView.setText("不给Ta看");
                    }
                    manageDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            manageDialog.dismiss();
                        }
                    });
                    manageDialog.findViewById(R.id.location_record_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The record screen gets the same gating as a tap on the row itself.
                            goLocationRecord(position);
                            manageDialog.dismiss();
                        }
                    });
                    manageDialog.findViewById(R.id.delete_friend_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The manage dialog closes before the confirmation opens, so only one
                            // dialog is on screen at a time.
                            manageDialog.dismiss();
                            deleteDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                            deleteDialog.setContentView(R.layout.layout_delete_dialog);
                            Window deleteWindow = deleteDialog.getWindow();
                            WindowManager.LayoutParams deleteLayoutParams = deleteWindow.getAttributes();
                            deleteLayoutParams.gravity = Gravity.CENTER;
                            deleteLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            deleteWindow.setAttributes(deleteLayoutParams);
                            // Touching outside does not dismiss the dialog; it closes only through
                            // the close or cancel views, or after a successful delete.
                            deleteDialog.setCanceledOnTouchOutside(false);
                            deleteDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                }
                            });
                            deleteDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                }
                            });
                            deleteDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The loading dialog is dismissed in onFinish, and onSuccess
                                    // alone dismisses the delete dialog. After an error the
                                    // confirmation stays open.
                                    loadingDialog.show();
                                    HttpApi.deleteFriend(friend.getFriendId(), new HttpRequest.HttpCallback() {
                                        @Override
                                        public void onSuccess(String json) {
                                            // Removes the friend whose manage dialog was opened;
                                            // a list rebuilt meanwhile no longer holds it. The
                                            // local list changes only after the server reports
                                            // success.
                                            friendList.remove(friend);
                                            adapter.notifyDataSetChanged();
                                            deleteDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(String msg) {

                                        }

                                        @Override
                                        public void onHttpError(String msg) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            loadingDialog.dismiss();
                                        }
                                    });
                                }
                            });
                            deleteDialog.show();
                        }
                    });
                    manageDialog.findViewById(R.id.remark_change_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Non-members are sent to the VIP screen, and the manage dialog stays
                            // open because the method returns before dismissing it.
                            if(!MainActivity.instance.isMember()){
                                startActivity(new Intent(getContext(), VipActivity.class));
                                MyToastUtil.showToast(getContext(),"您还不是会员，开通VIP解锁所有功能");
                                return;
                            }
                            manageDialog.dismiss();
                            remarkDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                            remarkDialog.setContentView(R.layout.layout_remark_dialog);
                            Window remarkWindow = remarkDialog.getWindow();
                            WindowManager.LayoutParams remarkLayoutParams = remarkWindow.getAttributes();
                            remarkLayoutParams.gravity = Gravity.CENTER;
                            remarkLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            remarkWindow.setAttributes(remarkLayoutParams);
                            remarkDialog.setCanceledOnTouchOutside(false);
                            EditText remarkInputView = remarkDialog.findViewById(R.id.remard_input_view);
                            // The input starts out filled with the current remark, so confirming
                            // without edits sends the same remark back.
                            remarkInputView.setHint(friend.getRemark());
                            remarkInputView.setText(friend.getRemark());
                            remarkDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    remarkDialog.dismiss();
                                }
                            });
                            remarkDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    remarkDialog.dismiss();
                                }
                            });
                            remarkDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadingDialog.show();
                                    // The text is read here for the request, and read again in
                                    // onSuccess to update the row. The same input therefore feeds
                                    // both the request and the local update.
                                    HttpApi.changeFriendRemark(friend.getFriendId(), remarkInputView.getText().toString(),
                                            new HttpRequest.HttpCallback() {
                                                @Override
                                                public void onSuccess(String json) {
                                                    MyToastUtil.showToast(getContext(), "备注修改成功");
                                                    friend.setRemark(remarkInputView.getText().toString());
                                                    adapter.notifyDataSetChanged();
                                                    remarkDialog.dismiss();
                                                }

                                                @Override
                                                public void onError(String msg) {

                                                }

                                                @Override
                                                public void onHttpError(String msg) {

                                                }

                                                @Override
                                                public void onFinish() {
                                                    loadingDialog.dismiss();
                                                }

                                            });
                                }
                            });
                            remarkDialog.show();
                        }
                    });
                    manageDialog.findViewById(R.id.no_location_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.show();
                            // Sends the opposite of the current flag: 1 becomes 0, and any other
                            // value becomes 1.
                            HttpApi.hideFriend(friend.getFriendId(), friend.getHidden() == 1 ? 0 : 1,
                                    new HttpRequest.HttpCallback() {
                                        @Override
                                        public void onSuccess(String json) {
                                            // The local flag flips only after the server accepts,
                                            // and it flips from its current value. Example: hidden
                                            // 1 shows the disabled toast and stores 0.
                                            if (friend.getHidden() == 1) {
                                                MyToastUtil.showToast(getContext(), "屏蔽好友关闭");
                                                friend.setHidden(0);
                                            } else {
                                                MyToastUtil.showToast(getContext(), "屏蔽好友打开");
                                                friend.setHidden(1);
                                            }
                                            // The manage dialog closes on success only, so after a
                                            // failed request it stays open with its original
                                            // label.
                                            adapter.notifyDataSetChanged();
                                            manageDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(String msg) {

                                        }

                                        @Override
                                        public void onHttpError(String msg) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            loadingDialog.dismiss();
                                        }
                                    });
                        }
                    });
                    manageDialog.show();
                }else{
                    MyToastUtil.showToast(getContext(),"您还未登录，请先登录");
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Pull-down refresh goes through the listener below. The list is not paged, so the footer
        // is marked as having no more data here and again after each successful load.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.d(TAG, "onRefresh: ");
                if(!MainActivity.instance.isLogin()){
                    MyToastUtil.showToast(getContext(),"您还未登录，请先登录");

                }
                // Runs even when logged out. getFriendListFromServer then resets the list to its
                // local rows and ends the refresh as failed.
                getData();
            }
        });
    }

    /**
     * Shows a toast and opens the VIP screen directly for every channel except one. For that one
     * channel it shows a confirmation dialog first, and the VIP screen opens only from the OK
     * view.
     */
    public void goVipTip(){
        // The channel name is read from the application metadata. A missing value fails the
        // equality check and takes the direct path.
        String channelName = MySystemInfoUtil.getApplicationMetadata(getContext(), "UMENG_CHANNEL");
        if(!"oppo".equals(channelName)) {
            MyToastUtil.showToast(getContext(), "您还不是会员，开通VIP解锁所有功能");
            startActivity(new Intent(getContext(), VipActivity.class));
            return;
        }
        goVipTipDialog = new Dialog(getContext(), R.style.my_normal_dialog);
        goVipTipDialog.setContentView(R.layout.layout_go_vip_tip_dialog);
        Window dialogWindow = goVipTipDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        goVipTipDialog.setCanceledOnTouchOutside(false); //禁止点击边缘空白处取消对话框

        TextView dialogContentTxtView = goVipTipDialog.findViewById(R.id.dialog_content_view);
        // Html.fromHtml renders the font tags, so the two feature names appear in the given color
        // inside the message.
        dialogContentTxtView.setText(Html.fromHtml("马上解锁查看亲友的<font color='#4dd799'>实时位置</font>、" +
                "<font color='#4dd799'>历史轨迹</font>等功能吧！"));
        goVipTipDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goVipTipDialog.dismiss();
            }
        });
        goVipTipDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goVipTipDialog.dismiss();
                startActivity(new Intent(getContext(), VipActivity.class));
            }
        });
        goVipTipDialog.show();
    }

    /**
     * The friend request always starts first. The own-location refresh runs only after the
     * permission_is_tip preference has been set to true.
     */
    public void getData(){
        getFriendListFromServer();
        if(!MySharedPrefrencesUtil.getBooleanByKey(getContext(), "permission_is_tip")){
            return;
        }
        TencentLocation location = MainApplication.getInstance().lastLocation;
        if(location!=null&&!TextUtils.isEmpty(MyLocationUtil.getAddress(location))
                &&240000>(new Date().getTime()-location.getTime())){
            mySelf.setLastAddress(MyLocationUtil.getAddress(location));
            // Reusing the cache updates mySelf and redraws the list at once, without contacting
            // the location service.
            mySelf.setLastTime(KKDateUtil.format(new Date(location.getTime()), "yyyy-MM-dd HH:mm:ss"));
            adapter.notifyDataSetChanged();
        }else{
            if(mLocationManager==null){
                mLocationManager = TencentLocationManager.getInstance(getContext());
            }
            // A single fresh location is requested with its callback on the main looper. The
            // result arrives in onLocationChanged, which caches it for the next call.
            mLocationManager.requestSingleFreshLocation(null, this, Looper.getMainLooper());
        }
    }

    /**
     * The checks run in a fixed order: login, then trial row, then membership, then being blocked
     * by the friend, and only then the record screen.
     */
    public void goLocationRecord(int position){
        Friend friend = friendList.get(position);
        boolean isLogin = MainActivity.instance.isLogin();
        boolean isMembership = MainActivity.instance.isMember();
        if(!isLogin){
            MyMobVerify.preVerify(getContext());
            MyToastUtil.showToast(getContext(),"您还未登录，请先登录");
        }else if(friend.isTrial()){
            Intent intent = new Intent(getContext(), LocationRecordActivity.class);
            intent.putExtra("name", friend.getRemark());
            intent.putExtra("isTrial", true);
            startActivity(intent);
        }else if(!isMembership){
            startActivity(new Intent(getContext(), VipActivity.class));
            MyToastUtil.showToast(getContext(),"您还不是会员，开通VIP解锁所有功能");
        }else if(friend.getBeHidden()==1){
            MyToastUtil.showToast(getContext(),"您已被对方屏蔽");
        }else{
            Intent intent = new Intent(getContext(), LocationRecordActivity.class);
            if(friend.isMyself()){
                // The own row has no friend id, so the logged-in user's id is sent instead,
                // together with a fixed display name.
                intent.putExtra("id", MainActivity.instance.getUserInfo().getId());
                intent.putExtra("name", "我自己");
            }else {
                // The friend id is concatenated into a String, so both branches pass the id extra
                // as text.
                intent.putExtra("id", "" + friend.getFriendId());
                // Uses the remark when set, otherwise the username, the same fallback the manage
                // dialog uses.
                intent.putExtra("name", !TextUtils.isEmpty(friend.getRemark()) ? friend.getRemark() : friend.getUsername());
            }
            startActivity(intent);
        }
    }

    /**
     * Each branch rebuilds friendList in the order optional trial row, mySelf, friends, blank
     * Friend. The exception is a failed request, which leaves the list untouched.
     */
    public void getFriendListFromServer() {
        if(MainActivity.instance.isLogin()) {
            HttpApi.getFriendList(false, new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    // A successful response ends the refresh animation as successful before any
                    // parsing, even when the body is empty.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.setNoMoreData(true);
                    if (!TextUtils.isEmpty(json)) {
                        List<Friend> friends = MyJsonUtil.stringToList(json, Friend.class);
                        // The list is cleared only after parsing, so the adapter sees a single
                        // rebuild followed by one notify call.
                        friendList.clear();
                        if(needShowTrial()) {
                            friendList.add(trialFriend);
                        }
                        friendList.add(mySelf);
                        for (Friend friend : friends) {
                            String name = TextUtils.isEmpty(friend.getRemark()) ? friend.getUsername() : friend.getRemark();
                            String lastTime = friend.getLastTime();
                            // A friend is dropped only when both the display name and lastTime are
                            // empty. Example: no remark, no username, but a lastTime set keeps the
                            // entry.
                            if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(lastTime)) {
                                friendList.add(friend);
                            }
                        }
                        friendList.add(new Friend());
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty response still yields the trial, self and blank rows, so the
                        // own row and the trailing entry never disappear.
                        friendList.clear();
                        if(needShowTrial()) {
                            friendList.add(trialFriend);
                        }
                        friendList.add(mySelf);
                        friendList.add(new Friend());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String msg) {
                    // A failed request only ends the refresh as failed; the current rows stay on
                    // screen.
                    refreshLayout.finishRefresh(false);
                }

                @Override
                public void onHttpError(String msg) {
                    refreshLayout.finishRefresh(false);
                }

                @Override
                public void onFinish() {
                }

            });
        }else {
            // Logged out, no request is made, and the list is rebuilt from the local rows alone.
            refreshLayout.finishRefresh(false);
            friendList.clear();
            if (needShowTrial()) {
                friendList.add(trialFriend);
            }
            friendList.add(mySelf);
            friendList.add(new Friend());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when common info has loaded, the user is not a member, and the trial banner switch
     * equals 1. Example: a member with the switch at 1 gets false.
     */
    public boolean needShowTrial(){
        CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
        // Logs null for the switch when common info has not loaded yet.
        Log.d(TAG, "needShowTrial: "+(commonInfo != null ? commonInfo.getTrialBannerSwitch() : null));
        return commonInfo != null && !MainActivity.instance.isMember() && 1==commonInfo.getTrialBannerSwitch();
    }

    /**
     * When logged in, stores the raw user-info JSON response under the user_info preference key.
     * Nothing is stored on failure or when logged out.
     */
    public void getUserInfoFromService() {
        if(MainActivity.instance.isLogin()) {
            HttpApi.getUserInfo( new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    MySharedPrefrencesUtil.saveString(getContext(), "user_info", json);
                }

                @Override
                public void onError(String msg) {
                }

                @Override
                public void onHttpError(String msg) {
                }

                @Override
                public void onFinish() {
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        UserBaseInfo data = userBaseInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode: "+requestCode+", resultCode: "+resultCode);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int errorNo, String reason) {
        // Only ERROR_OK counts as a valid fix. On any other code, the own row and the cached
        // location stay unchanged.
        if(errorNo==TencentLocation.ERROR_OK) {
            // The fix is stored on the application, so getData can reuse it for the next four
            // minutes without a new request.
            MainApplication.getInstance().lastLocation = tencentLocation;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Log.d(TAG, "onLocationChanged: 经度="+tencentLocation.getLatitude()+", 纬度="+tencentLocation.getLongitude()+
                    "，位置：" + tencentLocation.getAddress());
            mySelf.setLastAddress(MyLocationUtil.getAddress(tencentLocation));
            // The fix's own timestamp is formatted, not the time the callback ran.
            mySelf.setLastTime(dateFormat.format(tencentLocation.getTime()));
            // The update goes through runOnUiThread, so the adapter is always notified on the UI
            // thread, whichever thread delivered the callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }else{
            Log.d(TAG, "onLocationChanged: 失败-"+reason);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_list;
    }

    public interface updateListener{
    }

}
