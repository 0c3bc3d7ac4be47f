// Stand-in for the bigkoo Android-PickerView library (not served by Maven Central): a dialog over
// android.widget.DatePicker (spinner mode) and two NumberPicker wheels for the hour and minute, that reports the chosen time.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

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
        // the hour and minute wheels (a TimePicker in 24-hour mode has no AM/PM input and fails when turned)
        final LinearLayout timePicker = new LinearLayout(context);
        timePicker.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        final NumberPicker hour = wheel(timePicker, 23, type[3]);
        final NumberPicker minute = wheel(timePicker, 59, type[4]);
        hide(datePicker, "year", type[0]);
        hide(datePicker, "month", type[1]);
        hide(datePicker, "day", type[2]);
        if (type[0] || type[1] || type[2]) layout.addView(datePicker);
        if (type[3] || type[4]) layout.addView(timePicker);
        // Shows a system AlertDialog with Cancel and OK buttons, titled with the chosen values;
        // the library instead slides its own wheel panel up from the bottom by default.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title(datePicker, hour, minute))
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    // Seconds are always 0, and no seconds wheel is made even when type[5] is set,
                    // while the library shows a seconds wheel then.
                    c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            hour.getValue(), minute.getValue(), 0);
                    listener.onTimeSelect(c.getTime(), layout);
                })
                .create();
        Calendar now = Calendar.getInstance();
        hour.setValue(now.get(Calendar.HOUR_OF_DAY));
        minute.setValue(now.get(Calendar.MINUTE));
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                (v, y, m, d) -> dialog.setTitle(title(datePicker, hour, minute)));
        dialog.setTitle(title(datePicker, hour, minute));
        NumberPicker.OnValueChangeListener changed = (v, from, to) -> dialog.setTitle(title(datePicker, hour, minute));
        hour.setOnValueChangedListener(changed);
        minute.setOnValueChangedListener(changed);
        dialog.show();
    }

    /** A wheel from 0 to max, added to the row where it is shown. */
    private static NumberPicker wheel(LinearLayout row, int max, boolean shown) {
        NumberPicker wheel = new NumberPicker(row.getContext());
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        if (shown) row.addView(wheel);
        return wheel;
    }

    private static void hide(View picker, String name, boolean shown) {
        View v = picker.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
        if (v != null && !shown) v.setVisibility(View.GONE);
    }

    /** The shown fields, each followed by its label. */
    private String title(DatePicker date, NumberPicker hour, NumberPicker minute) {
        int[] values = {date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), hour.getValue(), minute.getValue(), 0};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (type[i]) sb.append(i == 3 && sb.length() > 0 ? " " : "").append(values[i]).append(labels[i]);
        }
        return sb.toString();
    }
}
