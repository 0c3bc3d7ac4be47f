// Stand-in for the bigkoo Android-PickerView library (not served by Maven Central): a dialog over
// android.widget.DatePicker / TimePicker (spinner mode) that reports the chosen time.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.labels = labels;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
        final TimePicker timePicker = new TimePicker(context, null, 0, 0);
        timePicker.setIs24HourView(true);
        hide(datePicker, "year", type[0]);
        hide(datePicker, "month", type[1]);
        hide(datePicker, "day", type[2]);
        hide(timePicker, "hour", type[3]);
        hide(timePicker, "minute", type[4]);
        if (type[0] || type[1] || type[2]) layout.addView(datePicker);
        if (type[3] || type[4]) layout.addView(timePicker);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title(datePicker, timePicker))
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    listener.onTimeSelect(c.getTime(), layout);
                })
                .create();
        Calendar now = Calendar.getInstance();
        timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(now.get(Calendar.MINUTE));
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                (v, y, m, d) -> dialog.setTitle(title(datePicker, timePicker)));
        dialog.setTitle(title(datePicker, timePicker));
        timePicker.setOnTimeChangedListener((v, h, m) -> dialog.setTitle(title(datePicker, timePicker)));
        dialog.show();
    }

    private static void hide(View picker, String name, boolean shown) {
        View v = picker.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
        if (v != null && !shown) v.setVisibility(View.GONE);
    }

    /** The shown fields, each followed by its label. */
    private String title(DatePicker date, TimePicker time) {
        int[] values = {date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), time.getHour(), time.getMinute(), 0};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (type[i]) sb.append(i == 3 && sb.length() > 0 ? " " : "").append(values[i]).append(labels[i]);
        }
        return sb.toString();
    }
}
