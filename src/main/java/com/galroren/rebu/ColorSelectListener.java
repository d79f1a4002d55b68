/*
 * Copies the name of the color picked on the color spinner into activity.color as plain text,
 * which onSubmitClick checks and sendAlert posts as cor.
 */
package com.galroren.rebu;

import android.view.View;
import android.widget.AdapterView;

import common.ColorItem;

class ColorSelectListener implements AdapterView.OnItemSelectedListener {
    final RouboInformarActivity activity;

    ColorSelectListener(RouboInformarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        ColorItem cc = (ColorItem) adapterView.getItemAtPosition(i);

        activity.color = cc.getName().toString();
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
