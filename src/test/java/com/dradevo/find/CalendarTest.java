/*
 * Robolectric tests of the calendar mode of MainActivity and of MyCalendarRemindUtil, which stores
 * reminders as events in the calendar provider. setUp sets funcMode to 1 on the shared stub
 * server, registers the stub providers and grants calendar permissions; tearDown switches the mode
 * back. Screen tests build MainActivity through start(), which waits for the calendar view. They
 * then drive the header, the year list, the reminder dialog, the date and time pickers and the
 * popup mode menu. Helpers search view trees and windows depth-first and wait for the reminder
 * list to reach a given size, since parts of the screen appear asynchronously.
 */
package com.dradevo.find;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevo.find.activity.MainActivity;
import com.dradevo.find.bean.Remind;
import com.dradevo.find.host.Host;
import com.dradevo.find.host.StubServer;
import com.dradevo.find.utils.MyCalendarRemindUtil;
import com.dradevo.find.utils.MyDateFormatUtil;
import com.dradevo.find.utils.MySharedPrefrencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Host.server();
        // funcMode 1 puts MainActivity into the calendar mode these tests cover; tearDown restores
        // 0 so other test classes see the normal screen.
        server.setConfig("funcMode", 1);
        // Stub providers stand in for the calendar provider, so events written by
        // MyCalendarRemindUtil can be read back here.
        Host.registerProviders();
        app = RuntimeEnvironment.getApplication();
        // Both calendar permissions are granted so the screen can read and write reminders without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MySharedPrefrencesUtil.saveBoolean(app, "permission_is_tip", true);
    }

    @After
    public void tearDown() {
        server.setConfig("funcMode", 0);
    }

    @Test
    public void fakeModeHidesTabsAndShowsToday() {
        Host.login("13600000001");
        MainActivity activity = start();
        // In this mode the message and location tabs are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.message_tab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.location_tab).getVisibility());
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: month index 2 with day 5 gives "3月5日".
        assertEquals((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日",
                text(activity.findViewById(R.id.tv_month_day)));
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(activity.findViewById(R.id.tv_year)));
        // With today selected, the lunar line shows "今日" instead of a lunar date.
        assertEquals("今日", text(activity.findViewById(R.id.tv_lunar)));
        // A freshly logged-in user has no reminders, so the empty tip shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_alarm_tip_text).getVisibility());
    }

    @Test
    public void yearBrowsingAndDayTapFollowInHeader() {
        MainActivity activity = start();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Tapping the month-day header switches to year browsing: the header shows the bare year
        // and the year line is hidden.
        activity.findViewById(R.id.tv_month_day).performClick();
        assertEquals(String.valueOf(year), text(activity.findViewById(R.id.tv_month_day)));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_year).getVisibility());

        // Each item of the year list is a year followed by "年"; the loop scans to the item for
        // next year and clicks it.
        ListView years = (ListView) find(activity.findViewById(R.id.calendarView), ListView.class, null);
        int position = 0;
        while (!(year + 1 + "年").equals(years.getAdapter().getItem(position))) {
            position++;
        }
        years.performItemClick(null, position, position);
        assertEquals(String.valueOf(year + 1), text(activity.findViewById(R.id.tv_month_day)));

        // A day cell holds the day number, a newline and the lunar text, so the first cell whose
        // text starts with "15" and a newline is the 15th of the shown month.
        TextView day = (TextView) findStarting(activity.findViewById(R.id.calendarView), "15\n");
        day.performClick();
        assertEquals(String.valueOf(year + 1), text(activity.findViewById(R.id.tv_year)));
        assertTrue(text(activity.findViewById(R.id.tv_month_day)).endsWith("月15日"));
        // substring(3) drops the three characters of "15" and the newline, leaving the lunar label
        // that the header must show.
        assertEquals(text(day).substring(3), text(activity.findViewById(R.id.tv_lunar)));
    }

    @Test
    public void addNeedsTitleThenListsReminder() {
        Host.login("13600000002");
        MainActivity activity = start();
        activity.findViewById(R.id.fl_current).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty title shows a toast, keeps the dialog open and writes no event.
        dialog.findViewById(R.id.dialog_ok_btn_view).performClick();
        assertEquals("请输入提醒名称，不多于10字", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(MyCalendarRemindUtil.getEventList(app).isEmpty());

        ((EditText) dialog.findViewById(R.id.remind_title_view)).setText("吃药");
        dialog.findViewById(R.id.dialog_ok_btn_view).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("日程提醒添加成功，系统将会在指定时间点通知您", ShadowToast.getTextOfLatestToast());
        assertEquals("吃药", rowTitle(activity, 0, 1));
        // A new reminder defaults to mode 0, a one-time alert.
        assertEquals(0, MyCalendarRemindUtil.getEventList(app).get(0).getMode());
    }

    @Test
    public void editChangesTitleTimeAndMode() {
        Host.login("13600000003");
        // The event is written straight to the calendar before the screen starts, so the screen
        // must load it from the provider.
        MyCalendarRemindUtil.addEvent(app, "开会", System.currentTimeMillis(), 0);
        MainActivity activity = start();
        rows(activity, 1).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.remind_title_view);
        assertEquals("开会", title.getText().toString());
        title.setText("周会");

        // The date and time picker replaces the edit dialog while it is open, and the edit dialog
        // comes back after 确定 is pressed.
        dialog.findViewById(R.id.remind_start_time_wrap).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        View root = picker.getWindow().getDecorView();
        ((DatePicker) find(root, DatePicker.class, null)).updateDate(2030, 0, 2);
        TimePicker time = (TimePicker) find(root, TimePicker.class, null);
        time.setHour(8);
        time.setMinute(30);
        find(root, Button.class, "确定").performClick();
        // settle lets posted work run, so the edit dialog is shown again before it is checked.
        Host.settle(100);
        assertTrue(dialog.isShowing());
        assertEquals("2030-01-02 08:30", text(dialog.findViewById(R.id.remind_start_time)));

        // The mode menu is a popup in its own window, which pickMenuItem searches.
        dialog.findViewById(R.id.remind_mode_wrap).performClick();
        Host.settle(100);
        pickMenuItem("每天");
        assertEquals("每天", text(dialog.findViewById(R.id.remind_mode_view)));
        dialog.findViewById(R.id.dialog_ok_btn_view).performClick();

        assertEquals("周会", rowTitle(activity, 0, 1));
        Remind remind = MyCalendarRemindUtil.getEventList(app).get(0);
        assertEquals("2030-01-02 08:30", MyDateFormatUtil.getDateTime(remind.getStartTime(), "yyyy-MM-dd HH:mm"));
        // 每天 is stored as mode 1.
        assertEquals(1, remind.getMode());
    }

    @Test
    public void deleteConfirmsAndListFollows() {
        Host.login("13600000004");
        long now = System.currentTimeMillis();
        MyCalendarRemindUtil.addEvent(app, "早起", now, 1);
        // The list is ordered by start time, so 早起 at now is row 0 and 跑步, an hour later, is row
        // 1.
        MyCalendarRemindUtil.addEvent(app, "跑步", now + 3600000, 0);
        MainActivity activity = start();
        rows(activity, 2).getChildAt(0).findViewById(R.id.remind_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation quotes the reminder's title in brackets.
        assertEquals("确定要删除【早起】提醒吗？", text(dialog.findViewById(R.id.dialog_content_view)));
        dialog.findViewById(R.id.dialog_ok_btn_view).performClick();
        assertEquals("日程提醒删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("跑步", rowTitle(activity, 0, 1));

        rows(activity, 1).getChildAt(0).findViewById(R.id.remind_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_view).performClick();
        assertTrue(MyCalendarRemindUtil.getEventList(app).isEmpty());
        // Deleting the last reminder hides the list and shows the empty tip.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_alarm_tip_text).getVisibility());
    }

    @Test
    public void loggedOutSeesEmptyTipAndCannotAdd() {
        // A reminder exists in the calendar, yet a logged-out user sees only the empty tip.
        MyCalendarRemindUtil.addEvent(app, "吃药", System.currentTimeMillis(), 0);
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_alarm_tip_text).getVisibility());
        activity.findViewById(R.id.fl_current).performClick();
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        // Whatever dialog was shown last is not the reminder editor.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.remind_title_view));
    }

    @Test
    public void remindUtilKeepsEventsWithAlertsInOwnCalendar() {
        ContentResolver resolver = app.getContentResolver();
        // An event in another account's calendar must not be listed: only two of the three events
        // come back.
        ContentValues other = new ContentValues();
        other.put(CalendarContract.Calendars.ACCOUNT_NAME, "someone@example.com");
        long otherId = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, other));
        other.clear();
        other.put(Events.CALENDAR_ID, otherId);
        other.put(Events.TITLE, "别人的");
        resolver.insert(Events.CONTENT_URI, other);

        // A fixed start time in epoch milliseconds keeps the order checks independent of the
        // clock.
        long t = 1900000000000L;
        assertTrue(MyCalendarRemindUtil.addEvent(app, "每日", t + 1000, 1));
        assertTrue(MyCalendarRemindUtil.addEvent(app, "一次", t, 0));
        List<Remind> list = MyCalendarRemindUtil.getEventList(app);
        assertEquals(2, list.size());
        // Ordering is by start time, not by insertion: 一次 at t comes before 每日 at t + 1000 even
        // though it was added later.
        assertEquals("一次", list.get(0).getTitle());
        assertEquals(0, list.get(0).getMode());
        assertEquals(1, list.get(1).getMode());
        long daily = list.get(1).getEventId();
        // Mode 1 is stored as a daily recurrence rule, and DTSTART is the exact start in
        // milliseconds.
        assertEquals("FREQ=DAILY", value(Events.CONTENT_URI, Events.RRULE, "_id", daily));
        assertEquals(String.valueOf(t + 1000), value(Events.CONTENT_URI, Events.DTSTART, "_id", daily));
        // the alert fires at the start itself
        assertEquals("0", value(Reminders.CONTENT_URI, Reminders.MINUTES, Reminders.EVENT_ID, daily));
        assertEquals(String.valueOf(Reminders.METHOD_ALERT), value(Reminders.CONTENT_URI, Reminders.METHOD, Reminders.EVENT_ID, daily));

        // Switching to mode 0 clears the rule, and the earlier start t - 1000 moves the event to
        // the front.
        assertTrue(MyCalendarRemindUtil.updateEvent(app, daily, "改为一次", t - 1000, 0));
        assertNull(value(Events.CONTENT_URI, Events.RRULE, "_id", daily));
        Remind updated = MyCalendarRemindUtil.getEventList(app).get(0);
        assertEquals("改为一次", updated.getTitle());
        assertEquals(t - 1000, updated.getStartTime());
        assertEquals(0, updated.getMode());

        // Deleting by event id leaves only the other reminder.
        assertTrue(MyCalendarRemindUtil.deleteEvent(app, daily));
        assertEquals(1, MyCalendarRemindUtil.getEventList(app).size());
    }

    private MainActivity start() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The calendar view appears asynchronously, so start polls for up to 5 seconds before
        // returning.
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.calendarView) != null;
            }
        }, 5000);
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The reminder list once it holds count rows (the small default screen may show fewer). */
    private static RecyclerView rows(MainActivity activity, final int count) {
        // Waits until the list is shown, the adapter holds exactly count items and at least one
        // row is laid out, so that getChildAt(0) returns a row.
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        Host.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == count
                        && list.getChildCount() > 0;
            }
        }, 3000);
        return list;
    }

    private static String rowTitle(MainActivity activity, int row, int count) {
        // The wait for exactly count items comes before the name of the child at row is read.
        return text(rows(activity, count).getChildAt(row).findViewById(R.id.remind_name));
    }

    private static View findStarting(View view, String prefix) {
        // Depth-first search in child order: the first TextView whose text starts with prefix
        // wins, and null means none matched.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findStarting(((ViewGroup) view).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type, String text) {
        // text is compared only when it is given, and then type must be a kind of TextView because
        // the view is cast to TextView; pass null for other types.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks an item of the open popup menu (its list lives in its own window). */
    private static void pickMenuItem(String title) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Each root window is searched for a list that holds an item with exactly this title;
        // windows without a list are skipped.
        for (String name : windows.getViewRootNames()) {
            ListView list = (ListView) find(windows.getRootView(name), ListView.class, null);
            View item = list == null ? null : find(list, TextView.class, title);
            if (item != null) {
                // Climbs from the matched text to the row that is a direct child of the list,
                // which performItemClick takes as the clicked view.
                while (item.getParent() != list) {
                    item = (View) item.getParent();
                }
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached only when no window holds such an item, which fails the test.
        throw new AssertionError("no menu item " + title);
    }

    private String value(Uri uri, String column, String key, long id) {
        // Returns the column of the first row matching key = id; an SQL NULL comes back as null,
        // which is how the cleared rule is checked.
        Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, key + "=?",
                new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }
}
