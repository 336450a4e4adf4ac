// Stand-in for the CalendarView library's month calendar: a grid of the shown month (solar day with
// its lunar day below), today in red, the selected day highlighted. Tapping a day selects it and
// reports it; setting the select listener reports the current selection (today at first).
// showYearSelectLayout shows a list of years; picking one reports it and shows that year's month.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int YEAR_RANGE = 50;

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private final TextView title;
    private final LinearLayout grid;
    private final ListView yearList;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearChangeListener;

    public interface OnCalendarSelectListener {
        /**
         * Never called here, since this view has no date range; the library calls it when a day
         * outside its set range is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        selected = day(curYear, curMonth, curDay);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(8), 0, dp(8));
        addView(title);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        yearList = new ListView(context);
        yearList.setVisibility(GONE);
        addView(yearList, new LayoutParams(LayoutParams.MATCH_PARENT, dp(300)));
        showMonth(curYear, curMonth);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener != null) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void showYearSelectLayout(int year) {
        final List<String> years = new ArrayList<>();
        for (int y = year - YEAR_RANGE; y <= year + YEAR_RANGE; y++) {
            years.add(y + "年");
        }
        final int first = year - YEAR_RANGE;
        yearList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, years));
        yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearList.setVisibility(GONE);
                showMonth(first + position, shownMonth);
                if (yearChangeListener != null) {
                    yearChangeListener.onYearChange(first + position);
                }
            }
        });
        yearList.setSelection(YEAR_RANGE);
        title.setVisibility(GONE);
        grid.setVisibility(GONE);
        yearList.setVisibility(VISIBLE);
    }

    /**
     * Only showYearSelectLayout moves to another month: there is no swiping between months, unlike
     * the library's month pager.
     */
    private void showMonth(int year, int month) {
        shownYear = year;
        shownMonth = month;
        title.setText(year + "年" + month + "月");
        title.setVisibility(VISIBLE);
        grid.setVisibility(VISIBLE);
        grid.removeAllViews();
        LinearLayout row = newRow();
        for (String w : WEEK) {
            row.addView(cell(w), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int blanks = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < blanks + days; i++) {
            if (i % 7 == 0) {
                row = newRow();
            }
            // Cells before the 1st and after the last day stay blank, where the library by default
            // fills them with the neighbouring months' days.
            TextView cell = cell("");
            if (i >= blanks) {
                bindDay(cell, day(year, month, i - blanks + 1));
            }
            row.addView(cell, new LayoutParams(0, dp(40), 1));
        }
        for (int i = (blanks + days) % 7; i > 0 && i < 7; i++) {
            row.addView(cell(""), new LayoutParams(0, dp(40), 1));
        }
    }

    private void bindDay(TextView cell, final Calendar calendar) {
        cell.setText(calendar.getDay() + "\n" + calendar.getLunar());
        boolean isToday = calendar.getYear() == curYear && calendar.getMonth() == curMonth && calendar.getDay() == curDay;
        if (isToday) {
            cell.setTextColor(Color.RED);
            cell.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (calendar.getYear() == selected.getYear() && calendar.getMonth() == selected.getMonth()
                && calendar.getDay() == selected.getDay()) {
            cell.setBackgroundColor(0xFFDDE8FF);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = calendar;
                showMonth(shownYear, shownMonth);
                if (selectListener != null) {
                    selectListener.onCalendarSelect(calendar, true);
                }
            }
        });
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setBaselineAligned(false);
        grid.addView(row);
        return row;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(12);
        cell.setText(text);
        return cell;
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
