/*
 * Shows a month calendar with a date header and, below it, the reminders that MyCalendarRemindUtil
 * reads from the device calendar. When there are no reminders or the user is not logged in, a tip
 * image and text take the place of the list. Listing runs from onResume and adding runs from the
 * add button, and each first checks calendar read and write permission through EasyPermissions; a
 * later grant reruns the same method. Adding, editing and deleting go through dialogs that write
 * via MyCalendarRemindUtil and then reload the list from the calendar. The edit dialog keeps its
 * start time and mode in fields that its listeners read and overwrite.
 */
package com.dradevo.find.fragment;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.dradevo.find.R;
import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.adapter.AlarmItemAdapter;
import com.dradevo.find.bean.Remind;
import com.dradevo.find.network.HttpApi;
import com.dradevo.find.network.HttpRequest;
import com.dradevo.find.utils.MyCalendarRemindUtil;
import com.dradevo.find.utils.MyDateFormatUtil;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MyToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The fragment is its own calendar-select, year-change and permission callback target, so the
 * listeners set in initView and the forwarded permission results arrive here.
 */
public class CalendarFragment extends BaseFragment implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = "CalendarFragment";

    private static final int CALENDAR_PERMISSION_CODE = 111;
    private static final int CALENDAR_PERMISSION_ADD_CODE = 222;

    private View fragmentView;

    TextView mTextMonthDay;

    TextView mTextYear;

    TextView mTextLunar;

    TextView mTextCurrentDay;

    CalendarView mCalendarView;

    RelativeLayout mRelativeTool;

    /**
     * Year of the last selected day, starting at the current year; the header click opens the year
     * selector at this year.
     */
    private int mYear;

    CalendarLayout mCalendarLayout;

    RecyclerView mRecyclerView;

    private AlarmItemAdapter alarmItemAdapter;
    /**
     * The same list instance is handed to the adapter, so getRemindList clears and refills it in
     * place rather than replacing it.
     */
    private List<Remind> remindList = new ArrayList<>();
    private ImageView noAlarmTipImage;
    private TextView noAlarmTipText;

    /**
     * Only the latest dialog of each kind is kept, and the click handlers dismiss through these
     * fields.
     */
    private Dialog deleteDialog;
    private Dialog settingDialog;
    private String title;
    /**
     * Repeat mode of the reminder being edited: 0 means no repeat and 1 means daily; the dialog
     * labels any nonzero value as daily.
     */
    private int mode;
    /**
     * Start time in epoch milliseconds; the time picker writes its choice here and the OK button
     * saves it.
     */
    private long startTimeMs;
    private TimePickerView startPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches the adapter to the
        // RecyclerView that initView looks up.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        initView();
        initData();
        return fragmentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list matches the device calendar whenever this page
        // comes back into view.
        updateData();
    }

    /**
     * HomeFragment also calls this from its own onResume, possibly before this view exists;
     * mCalendarLayout is set only in initView, so such an early call returns without asking for
     * permission.
     */
    public void updateData() {
        if(mCalendarLayout==null){
            return;
        }
        requirePermission();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    public void initView() {
        mTextMonthDay = fragmentView.findViewById(R.id.tv_month_day);
        mTextYear = fragmentView.findViewById(R.id.tv_year);
        mTextLunar = fragmentView.findViewById(R.id.tv_lunar);
        mRelativeTool = fragmentView.findViewById(R.id.rl_tool);
        mCalendarView = fragmentView.findViewById(R.id.calendarView);
        noAlarmTipImage = fragmentView.findViewById(R.id.no_alarm_tip_image);
        noAlarmTipText = fragmentView.findViewById(R.id.no_alarm_tip_text);

        mRecyclerView = fragmentView.findViewById(R.id.recyclerView);

        // A click on a collapsed calendar only expands it. A click while it is expanded opens the
        // year selector at mYear and reduces the header to the year alone.
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.expand();
                    return;
                }
                mCalendarView.showYearSelectLayout(mYear);
                mTextLunar.setVisibility(View.GONE);
                mTextYear.setVisibility(View.GONE);
                mTextMonthDay.setText(String.valueOf(mYear));
            }
        });
        // Adding needs a login. Logged-in users go on to the permission check and the add dialog;
        // others get the MyMobVerify login flow and a toast telling them to log in first.
        fragmentView.findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.instance.isLogin()){
                    requireAddPermission();
                }else{
                    MyMobVerify.preVerify(getContext());
                    MyToastUtil.showToast(getContext(), "您还未登录，请先登录");
                }
            }
        });
        // Assigned after the header listener above, which reads it only when clicked.
        mCalendarLayout = fragmentView.findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        // The header starts on today, for example 3月15日 with the label 今日 (today), until a day is
        // selected.
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        mYear = mCalendarView.getCurYear();

        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月" + mCalendarView.getCurDay() + "日");
        mTextLunar.setText("今日");
    }

    public void initData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        alarmItemAdapter = new AlarmItemAdapter(remindList, getContext());
        alarmItemAdapter.setListItemListener(new AlarmItemAdapter.ListItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row tap opens the setting dialog filled from that reminder, so saving updates
                // it instead of adding a new one.
                openRemindSettingDialog(remindList.get(position));
            }

            @Override
            public void onDeleteClick(View view, int position) {

                // Captured here so the confirm handler deletes the same reminder that the prompt
                // names.
                Remind remind = remindList.get(position);

                deleteDialog = new Dialog(getContext(), R.style.my_normal_dialog);
                deleteDialog.setContentView(R.layout.layout_delete_dialog);

                Window window = deleteDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(wlp);

                // Touches outside the prompt do not dismiss it.
                deleteDialog.setCanceledOnTouchOutside(false);

                TextView dialogTitle = deleteDialog.findViewById(R.id.dialog_title_view);
                TextView dialogContent = deleteDialog.findViewById(R.id.dialog_content_view);

                dialogTitle.setText("删除日程提醒");
                dialogContent.setText("确定要删除【"+remind.getTitle()+"】提醒吗？");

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
                        // Deletes by event id from the device calendar, then reloads the whole
                        // list from the calendar instead of removing the row locally.
                        MyCalendarRemindUtil.deleteEvent(getContext(), remind.getEventId());
                        MyToastUtil.showToast(getContext(), "日程提醒删除成功");
                        getRemindList();
                        deleteDialog.dismiss();
                    }
                });

                deleteDialog.show();
            }
        });
        mRecyclerView.setAdapter(alarmItemAdapter);
    }

    /**
     * Builds a marked day for the calendar view: the date, one scheme colour and text, then an
     * empty scheme followed by two green entries labelled 假 and 节 added to its scheme list.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");
        return calendar;
    }

    public void getUserInfoFromService() {

        // Fetches only for logged-in users. On success the raw response is stored under user_info,
        // and every other callback does nothing.
        if(MainActivity.instance.isLogin()){
            HttpApi.getUserInfo(new HttpRequest.HttpCallback() {
                @Override
                public void onHttpError(String message) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(String result) {
                    MySharedPrefrencesUtil.saveString(getContext(), "user_info", result);
                }
            });
        }
    }

    /**
     * Reads reminders straight from the device calendar on each call; a logged-out user and an
     * empty result both show the tip image and text instead of the list.
     */
    public void getRemindList() {

        if(MainActivity.instance.isLogin()){
            List<Remind> list = MyCalendarRemindUtil.getEventList(getContext());
            if(list.size()>0){
                mRecyclerView.setVisibility(View.VISIBLE);
                noAlarmTipImage.setVisibility(View.GONE);
                noAlarmTipText.setVisibility(View.GONE);
                // The adapter's own list is refilled and then notified, so the adapter shows the
                // new rows without being rebuilt.
                remindList.clear();
                remindList.addAll(list);
                alarmItemAdapter.notifyDataSetChanged();
            }else{
                mRecyclerView.setVisibility(View.GONE);
                noAlarmTipImage.setVisibility(View.VISIBLE);
                noAlarmTipText.setVisibility(View.VISIBLE);
            }
        }else{
            mRecyclerView.setVisibility(View.GONE);
            noAlarmTipImage.setVisibility(View.VISIBLE);
            noAlarmTipText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    /**
     * Selecting a day restores the year and lunar labels hidden by the year selector, and keeps
     * mYear in step so the next year-selector click opens at this day's year.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        mTextLunar.setVisibility(View.VISIBLE);
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextLunar.setText(calendar.getLunar());
        mYear = calendar.getYear();
    }

    /**
     * While the user browses years, the header shows only the year number.
     */
    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * A denial leaves the list and the dialogs as they are.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Asks for read and write calendar access together. If both are held it loads the list;
     * otherwise it shows the rationale and the system request, and a later grant calls this method
     * again under code 111.
     */
    @AfterPermissionGranted(CALENDAR_PERMISSION_CODE)
    private void requirePermission() {
        String[] perms = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            getRemindList();

        } else {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, CALENDAR_PERMISSION_CODE, perms)
                            .setRationale("为了获取以及修改日历信息，我们需要开启日历权限")
                            .setPositiveButtonText("确认")
                            .setNegativeButtonText("取消")
                            .build());
        }
    }

    /**
     * Uses the same permission pair, but a grant leads to an empty add dialog; the login check
     * happens in the click handler before this call.
     */
    @AfterPermissionGranted(CALENDAR_PERMISSION_ADD_CODE)
    private void requireAddPermission() {
        String[] perms = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            openRemindSettingDialog(null);

        } else {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, CALENDAR_PERMISSION_ADD_CODE, perms)
                            .setRationale("为了获取以及修改日历信息，我们需要开启日历权限")
                            .setPositiveButtonText("确认")
                            .setNegativeButtonText("取消")
                            .build());
        }
    }

    /**
     * Builds a fresh dialog on each call. A null remind means adding, with an empty title, the
     * current time and no repeat; otherwise the fields start from the reminder and OK updates it
     * by its event id.
     */
    public void openRemindSettingDialog(Remind remind) {
        settingDialog = new Dialog(getContext(), R.style.my_normal_dialog);
        settingDialog.setContentView(R.layout.layout_alarm_setting_dialog);

        Window window = settingDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        settingDialog.setCanceledOnTouchOutside(false);

        if(remind!=null){
            title = remind.getTitle();
            startTimeMs = remind.getStartTime();
            mode = remind.getMode();
        }else{
            title = "";
            startTimeMs = new Date().getTime();
            mode = 0;
        }

        EditText remind_title_view = settingDialog.findViewById(R.id.remind_title_view);
        TextView remind_start_time = settingDialog.findViewById(R.id.remind_start_time);
        LinearLayout remind_mode_wrap = settingDialog.findViewById(R.id.remind_mode_wrap);
        TextView remind_mode_view = settingDialog.findViewById(R.id.remind_mode_view);

        remind_title_view.setText(title);
        remind_start_time.setText(MyDateFormatUtil.getDateTime(startTimeMs, "yyyy-MM-dd HH:mm"));
        remind_mode_view.setText(mode==0?"不重复":"每天");

        settingDialog.findViewById(R.id.dialog_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
            }
        });
        settingDialog.findViewById(R.id.dialog_cancel_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
            }
        });
        settingDialog.findViewById(R.id.remind_start_time_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the start time already chosen, so a second edit starts from
                // the first pick rather than from now.
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTimeInMillis(startTimeMs);
                startPicker = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Keeps the picked time in the shared field and refreshes the label;
                        // nothing is saved until OK is pressed.
                        startTimeMs = date.getTime();
                        remind_start_time.setText(MyDateFormatUtil.getDateTime(startTimeMs, "yyyy-MM-dd HH:mm"));
                    }
                }).setType(new boolean[]{true, true, true, true, true, true}).setOutSideCancelable(false)
                        .setDate(calendar)
                        .build();
                // the setting dialog is hidden while the picker is open and shown again when it closes
                startPicker.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(Object o) {
                        settingDialog.show();
                    }
                });
                startPicker.show();
                settingDialog.hide();
            }
        });

        remind_mode_wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing daily or single sets mode to 1 or 0 and shows the matching label; any
                // other menu id changes nothing but still counts as handled.
                PopupMenu popupMenu = new PopupMenu(getContext(), remind_mode_wrap);
                popupMenu.inflate(R.menu.menu_remind_mode_options);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.remind_daily) {
                            mode = 1;
                            remind_mode_view.setText("每天");
                        } else if (itemId == R.id.remind_single) {
                            mode = 0;
                            remind_mode_view.setText("不重复");
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        settingDialog.findViewById(R.id.dialog_ok_btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title stops the save with a toast asking for a name, and the dialog
                // stays open.
                if(TextUtils.isEmpty(remind_title_view.getText().toString())){
                    MyToastUtil.showToast(getContext(), "请输入提醒名称，不多于10字");
                    return;
                }

                // A reminder passed in is edited by its event id; otherwise a new event is added.
                // Both use the current text field, startTimeMs and mode.
                if(remind!=null){
                    MyCalendarRemindUtil.updateEvent(getContext(), remind.getEventId(), remind_title_view.getText().toString(), startTimeMs, mode);
                }else{
                    MyCalendarRemindUtil.addEvent(getContext(), remind_title_view.getText().toString(), startTimeMs, mode);
                }
                // The list is reloaded before the dialog closes, and the same success toast
                // appears for edits and for new reminders.
                getRemindList();
                settingDialog.dismiss();
                MyToastUtil.showToast(getContext(), "日程提醒添加成功，系统将会在指定时间点通知您");
            }
        });

        settingDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result to EasyPermissions triggers the grant and denial callbacks and the
        // @AfterPermissionGranted reruns.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, CalendarFragment.this);
    }
}
