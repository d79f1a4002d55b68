/*
 * Receives the date chosen in the activity's DatePickerDialog. It shows the date in the date label
 * using the activity's long date format and stores year, month and day, which sendAlert later
 * combines with the time.
 */
package com.galroren.rebu;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
    final RouboInformarActivity activity;

    DateSetListener(RouboInformarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int ofMonth,
                                  int dayOfMonth) {

        Calendar c = Calendar.getInstance();
        // ofMonth is zero-based, as Calendar expects, so a March pick arrives as 2 and is stored
        // unchanged in activity.month.
        c.set(year, ofMonth, dayOfMonth);
        RouboInformarActivity.getDateText(activity).setText(RouboInformarActivity.getDateFormat(activity).format(
                c.getTime()));

        activity.year = year;
        activity.month = ofMonth;
        activity.day = dayOfMonth;
    }
}
