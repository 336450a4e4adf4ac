/*
 * Builds one row per permission in code, each with a label and a state text, and opens the app's
 * system settings page on demand. The state texts are kept in stateViews in the same order as
 * PERMISSIONS. onResume fills them from checkSelfPermission, so returning from the settings page
 * shows the new state.
 */
package com.dradevo.find.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradevo.find.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the permissions the app asks for with their current state, and opens the app's system
 * settings page where they can be changed.
 */
public class PermissionSettingActivity extends BaseActivity {
    private static final String TAG = "PermissionSettingActivity";

    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALENDAR
    };
    /**
     * Parallel to PERMISSIONS: index i labels PERMISSIONS[i], so both arrays must keep the same
     * order and length.
     */
    private static final String[] LABELS = {"位置信息", "电话状态", "存储", "通讯录", "日历"};

    /**
     * Index i holds the state text for PERMISSIONS[i]. It is filled in onCreate, before onResume
     * first reads it.
     */
    private List<TextView> stateViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_setting);
        getHeader().setVisibility(View.VISIBLE);
        setTitle("权限设置");

        LinearLayout listView = findViewById(R.id.permission_list_view);
        // 16 dp converted to pixels; for example, 32 px on a screen with density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PERMISSIONS.length; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setPadding(padding, padding, padding, padding);

            TextView labelView = new TextView(this);
            labelView.setText(LABELS[i]);
            // Width 0 with weight 1 makes the label take all remaining space, which pushes the
            // state text to the row's end.
            row.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            TextView stateView = new TextView(this);
            row.addView(stateView);
            stateViews.add(stateView);

            listView.addView(row);
        }

        findViewById(R.id.open_setting_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's details page in the system settings, where its permissions can
                // be changed.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so changes made in the system settings show on return.
        for (int i = 0; i < PERMISSIONS.length; i++) {
            // Only the grant state is checked, so every non-granted permission shows the same
            // not-enabled text.
            boolean granted = ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED;
            stateViews.get(i).setText(granted ? "已开启" : "未开启");
        }
    }
}
