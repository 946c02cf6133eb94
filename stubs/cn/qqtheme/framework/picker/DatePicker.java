package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for AndroidPicker's DatePicker (not served): a bottom dialog with cancel and confirm
 * and a column each for year, month and day within the range. Each column shows the picked value
 * between its neighbours; tapping a neighbour picks it.
 */
public class DatePicker {

    private final Activity activity;
    private final Dialog dialog;
    private boolean useWeight;
    private boolean resetWhileWheel = true;
    private int submitTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private int textColorFocus = Color.BLACK;
    private int textColorNormal = Color.GRAY;
    private int topPadding;
    private int[] start = {1900, 1, 1};
    private int[] end = {2100, 12, 31};
    private final int[] selected = new int[3];
    private final TextView[][] cells = new TextView[3][3];
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        Calendar now = Calendar.getInstance();
        selected[0] = now.get(Calendar.YEAR);
        selected[1] = now.get(Calendar.MONTH) + 1;
        selected[2] = now.get(Calendar.DAY_OF_MONTH);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setTextColor(int textColorFocus, int textColorNormal) {
        this.textColorFocus = textColorFocus;
        this.textColorNormal = textColorNormal;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        selected[0] = year;
        selected[1] = month;
        selected[2] = day;
    }

    /**
     * Whether a new year or month sends the columns after it back to their first value.
     */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout top = new LinearLayout(activity);
        top.setPadding(topPadding, topPadding, topPadding, topPadding);
        TextView cancel = button("取消", cancelTextColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView submit = button("确定", submitTextColor);
        submit.setGravity(Gravity.END);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDatePicked(String.valueOf(selected[0]), pad(selected[1]), pad(selected[2]));
                }
            }
        });
        top.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(top);
        LinearLayout columns = new LinearLayout(activity);
        columns.setGravity(Gravity.CENTER_HORIZONTAL);
        // Each column is only three cells, the picked value between the values before and after
        // it, and a tap on a neighbour steps the value by one; AndroidPicker's own DatePicker
        // instead shows a scrolling wheel for each column.
        for (int c = 0; c < 3; c++) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            for (int r = 0; r < 3; r++) {
                final int field = c;
                final int step = r - 1;
                cells[c][r] = button("", r == 1 ? textColorFocus : textColorNormal);
                cells[c][r].setGravity(Gravity.CENTER);
                cells[c][r].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        move(field, step);
                    }
                });
                column.addView(cells[c][r]);
            }
            columns.addView(column, useWeight ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(columns);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refresh();
        dialog.show();
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    private void move(int field, int step) {
        if (step == 0 || !inRange(field, selected[field] + step)) {
            return;
        }
        selected[field] += step;
        for (int f = field + 1; resetWhileWheel && f < 3; f++) {
            selected[f] = min(f);
        }
        refresh();
    }

    /**
     * Brings each value into its range, first to last, and shows the columns.
     */
    private void refresh() {
        for (int f = 0; f < 3; f++) {
            selected[f] = Math.max(min(f), Math.min(max(f), selected[f]));
            for (int r = 0; r < 3; r++) {
                int value = selected[f] + r - 1;
                cells[f][r].setText(inRange(f, value) ? (f == 0 ? String.valueOf(value) : pad(value)) : "");
            }
        }
    }

    private boolean inRange(int field, int value) {
        return value >= min(field) && value <= max(field);
    }

    private boolean atStart(int field) {
        return field == 0 || atStart(field - 1) && selected[field - 1] == start[field - 1];
    }

    private boolean atEnd(int field) {
        return field == 0 || atEnd(field - 1) && selected[field - 1] == end[field - 1];
    }

    private int min(int field) {
        return atStart(field) ? start[field] : 1;
    }

    private int max(int field) {
        Calendar month = Calendar.getInstance();
        month.set(selected[0], selected[1] - 1, 1);
        int max = field == 0 ? end[0] : field == 1 ? 12 : month.getActualMaximum(Calendar.DAY_OF_MONTH);
        return atEnd(field) ? Math.min(max, end[field]) : max;
    }

    private static String pad(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    public interface OnYearMonthDayPickListener {

        void onDatePicked(String year, String month, String day);
    }
}
