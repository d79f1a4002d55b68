/*
 * Receives the hour and minute from the 24-hour TimePickerDialog, shows them as HH:mm in the time
 * label and stores them on the activity for sendAlert.
 */
package com.galroren.rebu;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final RouboInformarActivity activity;

    TimeSetListener(RouboInformarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hr, int min) {
        Calendar c = Calendar.getInstance();
        // The date fields are zeroed because only hour and minute are formatted; a pick of 14 and
        // 5 shows as 14:05.
        c.set(0, 0, 0, hr, min, 0);
        RouboInformarActivity.getTimeText(activity).setText(RouboInformarActivity.getTimeFormat(activity).format(c.getTime()));

        activity.hour = hr;
        activity.minute = min;
    }
}
