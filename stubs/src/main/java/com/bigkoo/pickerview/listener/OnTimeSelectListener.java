// Stand-in for the bigkoo Android-PickerView library (not served by Maven Central): time picked callback.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
