/*
 * Does for the form revealed by AlertCheckTask what ChangeBrandSelectListener does after
 * AlertChangeTask. A brand pick stores the plain name in activity.brand, sets brandTouched, moves
 * the cursor to the end of the model field and toggles the soft keyboard.
 */
package com.galroren.rebu;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import app.log.CarBrand;

class CheckBrandSelectListener implements AdapterView.OnItemSelectedListener {
    final AlertCheckTask task;

    CheckBrandSelectListener(AlertCheckTask task) {
        this.task = task;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        task.activity.brandTouched = true;
        // The cast relies on the spinner using the CarBrand adapter built in onCreate.
        CarBrand cc = (CarBrand) adapterView.getItemAtPosition(i);
        task.activity.brand = cc.getName().toString();

        task.activity.modelEdit.requestFocus();
        task.activity.modelEdit.setSelection(task.activity.modelEdit.length());
        InputMethodManager imm = (InputMethodManager) task.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
