/*
 * Shows the user's own position and friends' positions on a Tencent map, above a horizontal strip
 * of friend cards, and gates the location-history, add-friend and VIP screens behind login and
 * membership checks. Each resume reloads the friend list from the server. It also sets the own
 * position, either from a cached fix under four minutes old or from a single fresh location
 * request. Both the friend and location paths set shared state (friendList,
 * newLatitude/newLongitude) and then call drawMarkers, which redraws the whole map, so whichever
 * result arrives last decides what is shown. friendList is shared with the adapter and is kept
 * ending in an empty placeholder Friend that the marker code drops. The fragment forwards its
 * lifecycle to the MapView and prompts the user to open system location settings when location
 * services are off.
 */
package com.dradevo.find.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.MainApplication;
import com.dradevo.find.R;
import com.dradevo.find.activity.AddFriendActivity;
import com.dradevo.find.activity.LocationRecordActivity;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.activity.VipActivity;
import com.dradevo.find.adapter.SmallFriendItemAdapter;
import com.dradevo.find.bean.CommonInfo;
import com.dradevo.find.bean.Friend;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.KKDateUtil;
import com.dradevo.find.utils.MyJsonUtil;
import com.dradevo.find.utils.MyLocationUtil;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own listener for single location fixes. Every handler reads login, membership and
 * config state through MainActivity.instance, so that activity must exist before any of them runs.
 */
public class LocationFragment extends BaseFragment implements TencentLocationListener {

    private static final String TAG = "LocationFragment";
    private View fragmentView;
    private RecyclerView recyclerView;

    private LinearLayout myLocationCardView;
    private RelativeLayout addFriendBtnView;

    private TextView userNameView;
    private TextView lastTimeView;
    private TextView addressView;
    private TextView addBtnText;

    private ImageView locationCenterView;

    private TencentMap mTencentMap;

    private SmallFriendItemAdapter adapter;
    /**
     * The adapter is given this exact list object, so every refresh mutates it in place and then
     * notifies the adapter. Assigning a new list would leave the adapter showing the old one.
     */
    private List<Friend> friendList = new ArrayList<>();

    /**
     * Stay null until a location is received or taken from the cache; until then drawMarkers
     * draws nothing.
     */
    private Double newLatitude;
    private Double newLongitude;

    /**
     * Assigned in initView during onCreateView. The lifecycle overrides below forward to it, so
     * they rely on the view having been created first.
     */
    private MapView mapView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView looks up children of this root, so it has to run after the base class returns
        // the view.
        fragmentView =  super.onCreateView(inflater, container, savedInstanceState);
        initView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order on resume: resume the map, refresh the friends and own position, update the
        // add-button label from config, and only then show the location-services prompt if
        // services are off.
        mapView.onResume();

        getData();
        setBtnInfo();

        openGps();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    public void initView() {
        myLocationCardView = fragmentView.findViewById(R.id.my_location_card_view);
        addFriendBtnView = fragmentView.findViewById(R.id.add_friend_btn_view);

        userNameView = fragmentView.findViewById(R.id.user_name_view);
        lastTimeView = fragmentView.findViewById(R.id.last_time_view);
        addressView = fragmentView.findViewById(R.id.address_view);
        addBtnText = fragmentView.findViewById(R.id.add_btn_text);

        recyclerView = fragmentView.findViewById(R.id.small_friend_recycler_view);
        locationCenterView = fragmentView.findViewById(R.id.location_center_view);

        // The starting list holds only the placeholder that every later rebuild also ends with.
        // setCameraToFitAll drops the last element on that assumption.
        friendList.add(new Friend());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SmallFriendItemAdapter(getContext(), friendList);

        addFriendBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加好友
                boolean isLogin = MainActivity.instance.isLogin();
                // A logged-out user gets verification started and a toast, and no screen opens.
                if (!isLogin) {
                    MyMobVerify.preVerify(getContext());
                    MyToastUtil.showToast(getContext(), "您还未登录，请先登录");
                    return;
                }
                CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
                // The VIP gate applies only when config exists and payPrioritySwitch is exactly
                // "1". With null config or a switch of "0", a non-member goes straight to
                // AddFriendActivity.
                if (!MainActivity.instance.isMember() && commonInfo!=null && "1".equals(commonInfo.getPayPrioritySwitch())) {
                    MyToastUtil.showToast(getContext(), "您还不是会员，开通VIP解锁所有功能");
                    startActivity(new Intent(getContext(), VipActivity.class));
                    return;
                }
                startActivity(new Intent(getContext(), AddFriendActivity.class));
            }
        });
        adapter.setFriendItemListener(new SmallFriendItemAdapter.FriendItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 查看此人的定位信息
                goLocationRecord(position);
            }

            @Override
            public void onManagerClick(View view, int position) {

            }

            @Override
            public void onAddFriend(View view, int position) {

                // Same conditional VIP gate as the add button, but without a login check first.
                CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
                if (!MainActivity.instance.isMember() && commonInfo!=null && "1".equals(commonInfo.getPayPrioritySwitch())) {
                    MyToastUtil.showToast(getContext(), "您还不是会员，开通VIP解锁所有功能");
                    startActivity(new Intent(getContext(), VipActivity.class));
                    return;
                }
                startActivity(new Intent(getContext(), AddFriendActivity.class));
            }
        });
        recyclerView.setAdapter(adapter);

        myLocationCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = MainActivity.instance.isLogin();
                boolean isMember = MainActivity.instance.isMember();

                if (!isLogin) {
                    MyMobVerify.preVerify(getContext());
                    MyToastUtil.showToast(getContext(), "您还未登录，请先登录");
                    return;
                }
                // Unlike the add-friend gate, viewing one's own history requires membership
                // unconditionally, whatever the config switch says.
                if (!isMember) {
                    startActivity(new Intent(getContext(), VipActivity.class));
                    MyToastUtil.showToast(getContext(), "您还不是会员，开通VIP解锁所有功能");
                    return;
                }
                Intent intent = new Intent(getContext(), LocationRecordActivity.class);
                intent.putExtra("id", MainActivity.instance.getUserInfo().getId());
                // Uses the same fixed self label that setCameraToFitAll gives the self marker.
                intent.putExtra("name", "我自己");
                startActivity(intent);
            }
        });
        locationCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recenter button re-checks location services, then reruns getData. That
                // reuses a fresh-enough cached fix or requests a new one.
                openGps();
                getData();
            }
        });

        mapView = fragmentView.findViewById(R.id.map_view);
        mTencentMap = mapView.getMap();
        // Marker info windows are built by CustomInfoWindowAdapter from each marker's title.
        mTencentMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
    }

    /**
     * Takes the add-button label from config homeButtonTv. Null config, an empty value or the
     * literal "none" fall back to the default label; any other text is shown as given.
     */
    public void setBtnInfo() {
        CommonInfo commonInfo = MainActivity.instance.getCommonInfo();
        if (commonInfo != null && !TextUtils.isEmpty(commonInfo.getHomeButtonTv())) {
            if ("none".equals(commonInfo.getHomeButtonTv())) {
                addBtnText.setText("添加我关心的人");
            } else {
                addBtnText.setText(commonInfo.getHomeButtonTv());
            }
        } else {
            addBtnText.setText("添加我关心的人");
        }
    }

    public void goLocationRecord(int position) {
        // position comes from the adapter, and get throws if it is outside the list. The last
        // index is the empty placeholder.
        Friend friend = friendList.get(position);

        boolean isLogin = MainActivity.instance.isLogin();
        boolean isMember = MainActivity.instance.isMember();

        if (!isLogin) {
            MyMobVerify.preVerify(getContext());
            MyToastUtil.showToast(getContext(), "您还未登录，请先登录");
            return;
        }
        if (!isMember) {
            startActivity(new Intent(getContext(), VipActivity.class));
            MyToastUtil.showToast(getContext(), "您还不是会员，开通VIP解锁所有功能");
            return;
        }
        // The blocked check comes after the membership gate, so a non-member is sent to the VIP
        // screen even for a friend who has blocked them.
        if (friend.getBeHidden() == 1) {
            // 已被屏蔽，无法访问
            MyToastUtil.showToast(getContext(), "您已被对方屏蔽");
            return;
        }

        Intent intent = new Intent(getContext(), LocationRecordActivity.class);
        // The id is sent as a String extra. The display name prefers the remark and falls back to
        // the username.
        intent.putExtra("id", ""+friend.getFriendId());
        intent.putExtra("name", TextUtils.isEmpty(friend.getRemark()) ? friend.getUsername() : friend.getRemark());
        startActivity(intent);
    }

    public void getData() {
        // When MainActivity disallows location, nothing is refreshed, not even the friend list.
        if (!MainActivity.instance.canGetLocation) {
            return;
        }
        // 获取好友列表，查看好友位置
        getFriendListFromServer();

        // The own position is set here only once the "permission_is_tip" preference is true.
        // Otherwise just the friend list refreshes, and newLatitude/newLongitude keep their
        // earlier values.
        boolean isTip = MySharedPrefrencesUtil.getBooleanByKey(getContext(), "permission_is_tip");
        if (!isTip) {
            return;
        }
        TencentLocation lastLocation = MainApplication.getInstance().lastLocation;
        // The cached fix is reused only if it exists, resolves to a non-empty address and is under
        // 4*60*1000 = 240000 ms old. Example: a fix 180000 ms old is reused, while one 300000 ms
        // old falls through to a fresh request. Note this path shows seconds in the time, unlike
        // onLocationChanged.
        if (lastLocation != null && !TextUtils.isEmpty(MyLocationUtil.getAddress(lastLocation))
                && (new Date().getTime() - lastLocation.getTime()) < 4*60*1000) {
            lastTimeView.setText(KKDateUtil.format(new Date(lastLocation.getTime()), "yyyy-MM-dd HH:mm:ss"));
            addressView.setText(MyLocationUtil.getAddress(lastLocation));
            newLatitude = lastLocation.getLatitude();
            newLongitude = lastLocation.getLongitude();
            drawMarkers();
            return;
        }

        // The manager is created lazily on first need and then kept in the field.
        if (mLocationManager == null) {
            mLocationManager = TencentLocationManager.getInstance(getContext());
        }
        // Requests one fix with this fragment as listener, delivered on the main looper to
        // onLocationChanged.
        mLocationManager.requestSingleFreshLocation(null, this, Looper.getMainLooper());
    }

    public void drawMarkers() {
        // Clearing first makes each redraw start from an empty map. If the own position is still
        // unknown, setCameraToFitAll returns at once and the map stays empty.
        mTencentMap.clearAllOverlays();
        setCameraToFitAll();

    }
    public void getFriendListFromServer() {
        // Logged out: only the placeholder is kept and the add button replaces the list. Only self
        // is drawn, once a position is known.
        if (!MainActivity.instance.isLogin()) {
            friendList.clear();
            friendList.add(new Friend());
            addFriendBtnView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            drawMarkers();

            return;
        }
        // onError, onHttpError and onFinish do nothing, so after a failed request the previous
        // list, cards and markers stay as they were.
        HttpApi.getFriendList(false, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    addFriendBtnView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Parsed into a separate list and copied into friendList after clear, so the
                    // adapter's list object never changes.
                    List<Friend> friends = MyJsonUtil.stringToList(data, Friend.class);
                    friendList.clear();
                    for (Friend friend : friends) {
                        String name = TextUtils.isEmpty(friend.getRemark()) ? friend.getUsername() : friend.getRemark();
                        String lastTime = friend.getLastTime();
                        // A friend is dropped only when it has neither a display name (remark or
                        // username) nor a last time. Example: a username with no last time is
                        // still kept.
                        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(lastTime)) {
                            continue;
                        }
                        friendList.add(friend);
                    }

                    if (friendList.size() > 0) {
                        addFriendBtnView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        addFriendBtnView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    // The placeholder is appended only after the visibility choice above, so an
                    // empty real list still shows the add button. Every path that rebuilds
                    // friendList must end with this placeholder, because setCameraToFitAll strips
                    // the last element.
                    friendList.add(new Friend());
                    Log.d(TAG, "onSuccess: " + friendList.size());
                    // Notified after the placeholder is appended, so the adapter sees the final
                    // list.
                    adapter.notifyDataSetChanged();
                    drawMarkers();
                } else {
                    // An empty response is treated like the logged-out case: placeholder only, and
                    // the add button is shown.
                    friendList.clear();
                    friendList.add(new Friend());
                    addFriendBtnView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    drawMarkers();
                }
            }

            @Override
            public void onError(String errMsg) {
            }

            @Override
            public void onHttpError(String httpErrorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
    public void setCameraToFitAll() {
        if (newLatitude == null || newLongitude == null) {
            return;
        }
        // Index 0 is always self. The plotting loop relies on that to bypass the membership and
        // hidden checks.
        List<Friend> markerFriends = new ArrayList<>();

        Friend mySelf = new Friend();
        mySelf.setRemark("我自己");
        mySelf.setLastLatitude(""+newLatitude);
        mySelf.setLastLongitude(""+newLongitude);
        markerFriends.add(mySelf);

        // Parsed back from the strings just built. This point is also the centre used for the
        // bounds camera update below.
        LatLng myLocation = new LatLng(Double.valueOf(mySelf.getLastLatitude()), Double.valueOf(mySelf.getLastLongitude()));

        if (friendList.size() >= 2) {
            // subList excludes the last element, the placeholder. Example: [A, B, placeholder] has
            // size 3, so subList(0, 2) adds A and B. A list holding only the placeholder adds
            // nothing.
            markerFriends.addAll(friendList.subList(0, friendList.size() - 1));
        }

        // Lets each marker's showInfoWindow keep its label open alongside the others instead of
        // replacing them.
        mTencentMap.enableMultipleInfowindow(true);
        // With no friends at all, the self-only view is used directly without plotting.
        if (markerFriends.size() == 1) {
            setCameraToFit(mySelf);
            return;
        }
        Log.d(TAG, "setCameraToFitAll: "+markerFriends.size());
        List<LatLng> latLngList = new ArrayList<>();
        for (int i=0;i<markerFriends.size();i++) {
            Friend friend = markerFriends.get(i);
            // 自己的位置总是显示；好友仅在会员且未被屏蔽时显示
            if (!((1 != friend.getBeHidden() && MainActivity.instance.isMember()) || 0 == i)) {
                continue;
            }
            // Friends without stored coordinates are skipped. Non-empty text that is not a number
            // makes Double.valueOf throw NumberFormatException.
            if (TextUtils.isEmpty(friend.getLastLatitude()) || TextUtils.isEmpty(friend.getLastLongitude())) {
                continue;
            }
            LatLng latLng = new LatLng(Double.valueOf(friend.getLastLatitude()), Double.valueOf(friend.getLastLongitude()));
            latLngList.add(latLng);
            Log.d(TAG, "setCameraToFitAll: i="+i);
            Marker marker = mTencentMap.addMarker(new MarkerOptions(latLng)
                    .flat(false)    //设置Marker是否使用平贴地图样式
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.nomal_marker))
                    .anchor(0.5F, 1.0F)
                    .title(TextUtils.isEmpty(friend.getRemark()) ? friend.getUsername() : friend.getRemark()));
            // Opened at once so every name label shows without a tap.
            marker.showInfoWindow();
        }
        // markerFriends[0] is built from "" + a double, so it is never empty and self always
        // lands in latLngList. Size 1 therefore means no friend was plotted. setCameraToFit then
        // clears the markers drawn above and shows self alone at zoom 16.
        if (latLngList.size() == 1) {
            setCameraToFit(mySelf);
            return;
        }
        // Builds bounds over every plotted point and moves the camera to show them all, with the
        // view centred on self.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder = builder.include(latLngList);
        LatLngBounds bounds = builder.build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsWithMapCenter(bounds, myLocation, 500);
        mTencentMap.moveCamera(cameraUpdate);

    }
    /**
     * Shows one marker at a fixed zoom of 16 with tilt and bearing 0. Unlike setCameraToFitAll, it
     * does not open the marker's info window.
     */
    public void setCameraToFit(Friend friend) {
        // Also removes any markers drawn by setCameraToFitAll before this single marker is added.
        mTencentMap.clearAllOverlays();

        // Needs both coordinates as non-null numeric strings. Both callers pass mySelf, whose
        // values come from doubles.
        LatLng latLng = new LatLng(Double.valueOf(friend.getLastLatitude()), Double.valueOf(friend.getLastLongitude()));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16.0f, 0, 0));
        mTencentMap.moveCamera(cameraUpdate);

        mTencentMap.addMarker(new MarkerOptions(latLng)
                .flat(false)    //设置Marker是否使用平贴地图样式
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.nomal_marker))
                .anchor(0.5F, 1.0F)
                .title(TextUtils.isEmpty(friend.getRemark()) ? friend.getUsername() : friend.getRemark()));

    }

    public void refreshData() {

    }

    /**
     * Inflates a fresh window view for each marker and fills the name from the marker title.
     * getInfoContents returns null, so only getInfoWindow supplies content.
     */
    class CustomInfoWindowAdapter implements TencentMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            View view = View.inflate(getContext(), R.layout.layout_info_window, null);
            TextView userNameView = view.findViewById(R.id.user_name_view);
            userNameView.setText(marker.getTitle());
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Created lazily by getData and reused for later single requests.
     */
    TencentLocationManager mLocationManager;

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            // The fix is stored on the application before the detach check, so a later getData can
            // reuse it as the cache even if no view got updated.
            MainApplication.getInstance().lastLocation = tencentLocation;
            // A fix that returns after this screen was left has no views to update.
            if (getActivity() == null) {
                return;
            }
            // Shows the time only to the minute, while the cached path in getData shows seconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Log.d(TAG, "onLocationChanged: 经度="+tencentLocation.getLatitude()+", 纬度="+tencentLocation.getLongitude());
            // Posts the view and marker updates to the UI thread. On the main looper requested in
            // getData, this runs immediately.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastTimeView.setText(dateFormat.format(tencentLocation.getTime()));
                    addressView.setText(MyLocationUtil.getAddress(tencentLocation));
                    newLatitude = tencentLocation.getLatitude();
                    newLongitude = tencentLocation.getLongitude();
                    drawMarkers();
                }
            });
        } else {
            // On failure the fix is only logged. The card, cache and markers keep their previous
            // values.
            Log.d(TAG, "onLocationChanged: 失败-"+reason);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_location;
    }

    /**
     * Request code that ties the settings screen started by openGps to the check in
     * onActivityResult.
     */
    private static final int GPS_OPEN_CODE = 2222;
    private Dialog mDialog;
    private boolean isOpenGps = false;

    public boolean isGpsOpen() {
        return isLocationEnabled();
    }
    /**
     * On KitKat and later, reads LOCATION_MODE: any mode other than off counts as enabled, and a
     * missing setting counts as disabled. Older versions treat any non-empty allowed-providers
     * string as enabled.
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    public void openGps() {
        // A new dialog is built each time this runs with services off, so every resume and every
        // recenter tap prompts again until location is turned on.
        if (!isGpsOpen()) {
            mDialog = new AlertDialog.Builder(getContext())
                    .setTitle("重要提醒")
                    .setMessage("为了获得准确的位置信息，请开启定位服务，获得最佳体验")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Started from the fragment so the result comes back to this
                            // fragment's onActivityResult with GPS_OPEN_CODE.
                            startActivityForResult(intent, GPS_OPEN_CODE);
                            mDialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mDialog.dismiss();
                        }
                    })
                    .create();
            mDialog.show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only reports whether services are now on. The fix itself comes from getData when the
        // fragment resumes.
        if (requestCode == GPS_OPEN_CODE) {
            if (isGpsOpen()) {
                MyToastUtil.showToast(getContext(), "定位开启成功");
            } else {
                MyToastUtil.showToast(getContext(), "您尚未开启定位服务，地图功能将不可用");
            }
        }
    }
}
