/*
 * Runs the app's five-tab main screen and the permission flow that starts it. A ViewPager holds
 * five fragments, and both tab clicks and swipes go through pageSelect, which moves the pager and
 * repaints the tab icons and text colours. Until the user confirms the tip dialog, every launch
 * shows it first; confirming saves that flag, starts location and calls requirePermission, while
 * declining twice skips the request. requirePermission either finds the permissions already held
 * or asks for them through EasyPermissions, and the held, denied and declined paths all end in
 * beforeAppActivate. beforeAppActivate sets canGetLocation, refreshes the home friend list and
 * sends an activation request at most once, guarded by a shared-preferences string.
 */
package com.dradevo.find.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradevo.find.MainApplication;
import com.dradevo.find.R;
import com.dradevo.find.adapter.ViewPagerAdapter;
import com.dradevo.find.fragment.EmptyLocationFragment;
import com.dradevo.find.fragment.HomeFragment;
import com.dradevo.find.fragment.MessageFragment;
import com.dradevo.find.fragment.MineFragment;
import com.dradevo.find.fragment.SosFragment;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MyToastUtil;
import com.tencent.map.geolocation.TencentLocationUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "MainActivity";

    /**
     * Static reference that onCreate sets to the latest created instance, so other code can reach
     * this activity without a Context; nothing in this class clears it.
     */
    public static MainActivity instance = null;

    /**
     * Only initialised to an empty string in this class; getOaid returns whatever it holds.
     */
    public String oaid = "";
    public String getOaid() {
        return oaid;
    }

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * Fragments in tab order: 0 home, 1 message, 2 empty location placeholder, 3 SOS, 4 mine. The
     * indices used by pageSelect and onClick depend on this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private LinearLayout tabHome, tabMessage, tabLocation, tabSos, tabMine;
    private ImageView tabHomeImg, tabMessageImg, tabLocationImg, tabSosImg, tabMineImg;
    /**
     * The location tab has no text view, so pageSelect and resetTab change only its icon.
     */
    private TextView tabHomeText, tabMessageText, tabSosText, tabMineText;

    /**
     * Starts at 0, the pager's first page. pageSelect returns early when asked for this value, so
     * selecting the current page again does nothing.
     */
    private int currentPosition = 0;
    private HomeFragment homeFragment;

    private boolean isOpenLog = false;

    private Dialog getPermissionDialog,cancelPermissionDialog;

    private String[] perms;

    /**
     * Set true only by beforeAppActivate, which also runs after a denial or after the tip is
     * declined. It marks that the permission flow has finished, not that location was allowed.
     */
    public boolean canGetLocation = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        initView();
        initData();
        // The flag is saved only when the user confirms the tip dialog, so a user who declined
        // sees the tip again on the next launch.
        boolean isTip = MySharedPrefrencesUtil.getBooleanByKey(this, "permission_is_tip");
        if (!isTip) {
            getPermissionTip();
        } else {
            requirePermission();
        }
    }

    public void initView() {
        viewPager = findViewById(R.id.main_view_pager);
        tabHome = findViewById(R.id.home_tab);
        tabMessage = findViewById(R.id.message_tab);
        tabLocation = findViewById(R.id.location_tab);
        tabSos = findViewById(R.id.sos_tab);
        tabMine = findViewById(R.id.mine_tab);

        tabHomeImg = findViewById(R.id.home_tab_image);
        tabMessageImg = findViewById(R.id.message_tab_image);
        tabLocationImg = findViewById(R.id.location_tab_image);
        tabSosImg = findViewById(R.id.sos_tab_image);
        tabMineImg = findViewById(R.id.mine_tab_image);

        tabHomeText = findViewById(R.id.home_tab_text);
        tabMessageText = findViewById(R.id.message_tab_text);
        tabSosText = findViewById(R.id.sos_tab_text);
        tabMineText = findViewById(R.id.mine_tab_text);

        tabHome.setOnClickListener(this);
        tabMessage.setOnClickListener(this);
        tabLocation.setOnClickListener(this);
        tabSos.setOnClickListener(this);
        tabMine.setOnClickListener(this);

        homeFragment = new HomeFragment();
        MessageFragment messageFragment = new MessageFragment();
        EmptyLocationFragment emptyLocationFragment = new EmptyLocationFragment();
        SosFragment sosFragment = new SosFragment();
        MineFragment mineFragment = new MineFragment();

        fragments.add(homeFragment);
        fragments.add(messageFragment);
        fragments.add(emptyLocationFragment);
        fragments.add(sosFragment);
        fragments.add(mineFragment);
        //BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT  只有当前显示的Fragment会进入RESUMED状态
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of size - 1 (4) keeps the other four pages alive off-screen, so switching tabs
        // does not tear down their views. Only the visible page is resumed.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through the same method as tab clicks. When a click caused the change,
                // currentPosition already equals position, so this call returns at once.
                pageSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Example: on tab 0, pageSelect(3) stores 3, jumps the pager without animation, resets every
     * tab to normal, then makes the SOS icon and text active. Calling pageSelect(3) again does
     * nothing.
     */
    public void pageSelect(int position) {
        if (position != currentPosition) {
            if (viewPager != null) {
                // This is stored before setCurrentItem because that call fires onPageSelected.
                // That re-enters this method, which must see the new value to stop.
                currentPosition = position;
                viewPager.setCurrentItem(position, false);
                resetTab();
                switch (position) {
                    case 0:
                        tabHomeImg.setImageResource(R.drawable.home_icon_active);
                        tabHomeText.setTextColor(getResources().getColor(R.color.tabColorActive));
                        break;
                    case 1:
                        tabMessageImg.setImageResource(R.drawable.message_icon_active);
                        tabMessageText.setTextColor(getResources().getColor(R.color.tabColorActive));
                        break;
                    case 2:
                        tabLocationImg.setImageResource(R.drawable.location_icon_active2);
                        break;
                    case 3:
                        tabSosImg.setImageResource(R.drawable.sos_icon_active);
                        tabSosText.setTextColor(getResources().getColor(R.color.tabColorActive));
                        break;
                    case 4:
                        tabMineImg.setImageResource(R.drawable.my_icon_active);
                        tabMineText.setTextColor(getResources().getColor(R.color.tabColorActive));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void initData() {
        openLog();
    }

    /**
     * Builds a centred, full-width tip dialog; touching outside it does not close it.
     */
    public void getPermissionTip() {
        getPermissionDialog = new Dialog(this,R.style.my_normal_dialog);
        getPermissionDialog.setContentView(R.layout.layout_get_permission_tip_dialog);
        Window dialogWindow = getPermissionDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width =  WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        getPermissionDialog.setCanceledOnTouchOutside(false);

        // Cancel leaves this dialog open and stacks a second confirmation dialog on top of it.
        getPermissionDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPermissionTip();
            }
        });
        getPermissionDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermissionDialog.dismiss();
                // Saving the flag stops the tip from showing on later launches. startLocation is
                // called before requirePermission, whether or not the permissions are held yet.
                MySharedPrefrencesUtil.saveBoolean(MainActivity.this,"permission_is_tip",true);
                MainApplication.getInstance().startLocation();
                requirePermission();
            }
        });
        getPermissionDialog.show();
    }
    /**
     * Second-chance dialog over the tip. Its ok button closes only itself, returning to the tip;
     * its cancel button closes both dialogs.
     */
    public void cancelPermissionTip(){
        cancelPermissionDialog = new Dialog(this,R.style.my_normal_dialog);
        cancelPermissionDialog.setContentView(R.layout.layout_cancel_permission_tip_dialog);
        Window dialogWindow = cancelPermissionDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width =  WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
        cancelPermissionDialog.setCanceledOnTouchOutside(false);
        cancelPermissionDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPermissionDialog.dismiss();
                getPermissionDialog.dismiss();
                // The launch goes on without any permission request and without saving the tip
                // flag.
                beforeAppActivate();
            }
        });
        cancelPermissionDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPermissionDialog.dismiss();
            }
        });
        cancelPermissionDialog.show();
    }
    /**
     * Puts every tab back to its normal look before pageSelect highlights one. The location tab's
     * normal image is location_icon_active; location_icon_active2 marks it as selected.
     */
    public void resetTab() {
        tabHomeImg.setImageResource(R.drawable.home_icon);
        tabMessageImg.setImageResource(R.drawable.message_icon);
        tabLocationImg.setImageResource(R.drawable.location_icon_active);
        tabSosImg.setImageResource(R.drawable.sos_icon);
        tabMineImg.setImageResource(R.drawable.my_icon);

        tabHomeText.setTextColor(getResources().getColor(R.color.tabColorNormal));
        tabMessageText.setTextColor(getResources().getColor(R.color.tabColorNormal));
        tabSosText.setTextColor(getResources().getColor(R.color.tabColorNormal));
        tabMineText.setTextColor(getResources().getColor(R.color.tabColorNormal));

    }
    // 激活
    public void beforeAppActivate(){
        // Reached when the permissions are held or granted, when they are denied, and when the tip
        // is declined. The refresh and the activation run on each of these paths.
        canGetLocation = true;
        // homeFragment is created in initView, so this depends on onCreate having run initView
        // first.
        homeFragment.updateFriendListData();
        activateApp();
    }
    public void activateApp() {
        // The "yes" marker is written before the request goes out, so the request is sent at most
        // once per stored preferences, whatever its result. The callbacks do nothing with the
        // response.
        String isActivate = MySharedPrefrencesUtil.getStringByKey(this, "isAppActivate");
        if ("yes".equals(isActivate)) {
            return;
        }
        MySharedPrefrencesUtil.saveString(this, "isAppActivate", "yes");
        HttpApi.appActivate(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String res) {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpError(String error) {

            }


        });
    }

    /**
     * initData calls this once per onCreate. Every callback is empty, so neither success nor
     * failure changes any state here.
     */
    public void openLog() {
        HttpApi.openLog(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String res) {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpError(String error) {

            }

        });
    }
    /**
     * Caches a non-empty response body under "common_info". Empty responses and errors leave any
     * earlier cached value in place.
     */
    public void getCommonInfoFromServer() {
        HttpApi.getCommonInfo(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String res) {
                if (!TextUtils.isEmpty(res)) {
                    MySharedPrefrencesUtil.saveString(MainActivity.this, "common_info", res);
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onHttpError(String error) {

            }

        });
    }


    @Override
    public void onClick(View view) {
        // The location tab opens LocationActivity instead of paging to index 2, so pager page 2 is
        // reached only by swiping.
        switch (view.getId()) {
            case R.id.home_tab:
                pageSelect(0);
                break;
            case R.id.message_tab:
                pageSelect(1);
                // The message page is selected even when the user is logged out; the login
                // pre-verification and toast follow while that page stays shown.
                if (!isLogin()) {
                    MyMobVerify.preVerify(MainActivity.this);
                    MyToastUtil.showToast(MainActivity.this, "您还未登录，请先登录");
                }
                break;
            case R.id.location_tab:
                startActivity(new Intent(this, LocationActivity.class));
                break;
            case R.id.sos_tab:
                pageSelect(3);
                break;
            case R.id.mine_tab:
                pageSelect(4);
                break;
            default:
                break;
        }
    }

    private static final int MAP_LOCATION_PERMISSION_CODE = 1111;

    @AfterPermissionGranted(MAP_LOCATION_PERMISSION_CODE)
    private void requirePermission() {
        // Asks for coarse and fine location, phone state and external storage write. The chosen
        // array is kept in the perms field.
        String[] permsBefore29 = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
        String[] permsFrom29 = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms= permsFrom29;
        } else {
            perms= permsBefore29;
        }
        // 定位权限申请
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 已有权限
            Log.d(TAG, "requirePermission: " + TencentLocationUtils.isSupportGps(this));
            // Also reached when the annotation calls this method again after a full grant, so
            // activation follows the grant.
            beforeAppActivate();
        } else {
            // 没有定位权限，请求权限
            EasyPermissions.requestPermissions(
                    new PermissionRequest
                            .Builder(this, MAP_LOCATION_PERMISSION_CODE, perms)
                            .setRationale("为了获得更好的用户体验，我们将获取定位、存储以及设备权限")
                            .setPositiveButtonText("确认")
                            .setNegativeButtonText("取消")
                            .build());
        }
    }

    private static final int CODE_REQUEST_WRITE_EXTERNAL = 1;

    /**
     * Below Android 6 (M) this uses PermissionChecker, otherwise ContextCompat. If
     * external-storage write is not granted, it asks for it directly with code 1, and
     * onRequestPermissionsResult passes that result on to EasyPermissions as well.
     */
    protected void checkPermission() {
        int permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) : ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CODE_REQUEST_WRITE_EXTERNAL
            );
        }
    }

    /**
     * Passing the result to EasyPermissions is what fires onPermissionsGranted/onPermissionsDenied
     * and the annotated call back into requirePermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because a full grant is handled by the annotated requirePermission running again.
     * Any permission still refused reaches onPermissionsDenied.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Activation runs even on denial, so the app carries on without the permissions. If any
        // permission was denied with "don't ask again", a dialog offers to open the app's system
        // settings.
        beforeAppActivate();
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限提示")
                    .setRationale("为了获得更好的用户体验，请打开定位、存储以及设备权限")
                    .build()
                    .show();
        }
    }

    private static final int GPS_OPEN_CODE = 2222;
    private Dialog mDialog;
    /**
     * Checks only the GPS provider, so location that is on through the network provider alone
     * still counts as not open here.
     */
    public boolean isGpsOpen() {
        LocationManager locationManager
                = (LocationManager) getSystemService(LOCATION_SERVICE);
        // 是否开启了GPS卫星定位
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    /**
     * 开启GPS
     */
    public void openGps() {
        // The prompt appears only when the location SDK reports GPS support and the GPS provider
        // is off. Confirming opens the system location settings with code 2222.
        if (TencentLocationUtils.isSupportGps(this)) {
            if (!isGpsOpen()) {
                mDialog = new AlertDialog.Builder(this)
                        .setTitle("重要提醒")
                        .setMessage("为了获得准确的位置信息，请开启定位服务，获得最佳体验")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // onActivityResult only calls super, so coming back from settings
                                // does not check GPS again.
                                startActivityForResult(myIntent, GPS_OPEN_CODE);
                                mDialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mDialog.dismiss();
                            }
                        }).create();
                mDialog.show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back opens the launcher's home screen instead of finishing, so the app goes to the
        // background and this activity stays alive.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }
}
