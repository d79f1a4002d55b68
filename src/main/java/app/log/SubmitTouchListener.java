/*
 * Handles every touch on the complete button. Pressing shrinks it to 75% and sets pressed.
 * Releasing saves when getEntryType reports a value (2 or 3): the amount is parsed from valueInput
 * in normal mode or from totalLessInput in deduct mode and passed to saveEntry, and then the
 * ResizeRunnable animation chain starts. Otherwise the user gets a prompt and the button bounces
 * back. Cancel, outside and hover exit clear pressed.
 */
package app.log;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.MoneyActivity;
import com.galroren.rebu.R;

import app.data2.AppHelper;

class SubmitTouchListener implements View.OnTouchListener {
    final AddFuelFragment fragment;

    SubmitTouchListener(AddFuelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AddFuelFragment.getCompleteButton(fragment).animate().setDuration(100).scaleX(.75f).scaleY(.75f).setInterpolator(new DecelerateInterpolator()).start();
                fragment.pressed = true;
                break;

            case MotionEvent.ACTION_UP:
                // A release after pressed was cleared, for example by a drag leaving the button,
                // falls to the else branch even with a value present, and only bounces the button
                // back.
                if ((fragment.pressed) && ((fragment.getEntryType() == 3) || (fragment.getEntryType() == 2))) { // A value was entered
                    if (!AddFuelFragment.getDeductCheckBox(fragment).isChecked()) { // Deduct combustible disabled
                        float type2Id;
                        try {
                            DebugLog.log("DASDASDASDASDASD222", "value: " + AddFuelFragment.getValueInput(fragment).getText().toString());
                            // The fallbacks try collapsing doubled dots, then comma to dot, then
                            // dot to comma, then doubled commas. "5,49" fails the raw parse and
                            // the ".." step, then succeeds as 5.49.
                            type2Id = Float.valueOf(AddFuelFragment.getValueInput(fragment).getText().toString());
                        } catch (NumberFormatException nfe5) {
                            nfe5.printStackTrace();
                            try {
                                type2Id = Float.valueOf(AddFuelFragment.getValueInput(fragment).getText().toString().replace("..", "."));
                            } catch (NumberFormatException nfe1) {
                                nfe1.printStackTrace();
                                try {
                                    type2Id = Float.valueOf(AddFuelFragment.getValueInput(fragment).getText().toString().replace(",", "."));
                                } catch (NumberFormatException nfe2) {
                                    try {
                                        type2Id = Float.valueOf(AddFuelFragment.getValueInput(fragment).getText().toString().replace(".", ","));
                                    } catch (NumberFormatException nfe3) {
                                        try {
                                            type2Id = Float.valueOf(AddFuelFragment.getValueInput(fragment).getText().toString().replace(",,", ","));
                                        } catch (NumberFormatException nfe4) {
                                            // When every form fails, nothing is saved: the press
                                            // is cleared and the button returns to full size.
                                            Toast.makeText(fragment.getContext(), "Erro de formato do numero.", Toast.LENGTH_LONG).show();
                                            fragment.pressed = false;
                                            AddFuelFragment.getCompleteButton(fragment).animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                        // The box is unchecked in this branch, so saveEntry gets false and the
                        // record includes Type1.
                        fragment.saveEntry(type2Id, AddFuelFragment.getDeductCheckBox(fragment).isChecked());
                    } else { // Deduct combustible enabled
                        float totalLessValue;
                        try {
                            DebugLog.log("DASDASDASDASDASD222", "value: " + AddFuelFragment.getTotalLessInput(fragment).getText().toString());
                            // The first parse that succeeds gives the value passed on below.
                            totalLessValue = Float.valueOf(AddFuelFragment.getTotalLessInput(fragment).getText().toString());
                        }  catch (NumberFormatException nfe5) {
                            nfe5.printStackTrace();
                            try {
                                totalLessValue = Float.valueOf(AddFuelFragment.getTotalLessInput(fragment).getText().toString().replace("..", "."));
                            } catch (NumberFormatException nfe1) {
                                nfe1.printStackTrace();
                                try {
                                    totalLessValue = Float.valueOf(AddFuelFragment.getTotalLessInput(fragment).getText().toString().replace(",", "."));
                                } catch (NumberFormatException nfe2) {
                                    try {
                                        totalLessValue = Float.valueOf(AddFuelFragment.getTotalLessInput(fragment).getText().toString().replace(".", ","));
                                    } catch (NumberFormatException nfe3) {
                                        try {
                                            totalLessValue = Float.valueOf(AddFuelFragment.getTotalLessInput(fragment).getText().toString().replace(",,", ","));
                                        } catch (NumberFormatException nfe4) {
                                            Toast.makeText(fragment.getContext(), "Erro de formato do numero.", Toast.LENGTH_LONG).show();
                                            fragment.pressed = false;
                                            AddFuelFragment.getCompleteButton(fragment).animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                        fragment.saveEntry(totalLessValue, AddFuelFragment.getDeductCheckBox(fragment).isChecked());
                    }
                    MoneyActivity.isEditing = true;
                    // The saved spinner position is the one onCreateView restores next time.
                    MasterApplication.prefs.edit().putInt("com.galroren.rebu.LastCombusTypeAdded", AddFuelFragment.getCombusTypeSpinner(fragment).getSelectedItemPosition()).apply();
                    AppHelper.getInstance().hideKeyboard(fragment.getContext(), AddFuelFragment.getValueInput(fragment));
                    // After a 100 ms delay the button scales back over 50 ms, and only then does
                    // ResizeRunnable relabel and shrink it.
                    AddFuelFragment.getCompleteButton(fragment).animate().setStartDelay(100).setDuration(50).scaleY(1).scaleX(1).withEndAction(new ResizeRunnable(this)).start();

                } else { // No value entered
                    // Entry type 1 means only a price was typed, so the user is asked for the
                    // cost. Type 0 means nothing usable was typed. Both cases focus the value
                    // field.
                    if (fragment.getEntryType() == 1) {
                        Toast.makeText(fragment.getContext(), MainActivity.styleText(MainActivity.textStyle, fragment.getActivity().getString(R.string.Input_fuel_cost)), Toast.LENGTH_SHORT).show();
                        AddFuelFragment.getValueInput(fragment).requestFocus();
                    } else if (fragment.getEntryType() == 0) {
                        Toast.makeText(fragment.getContext(), MainActivity.styleText(MainActivity.textStyle, fragment.getString(R.string.complete_necessary_data)), Toast.LENGTH_SHORT).show();
                        AddFuelFragment.getValueInput(fragment).requestFocus();
                    }
                    AddFuelFragment.getCompleteButton(fragment).animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                fragment.pressed = false;
                AddFuelFragment.getCompleteButton(fragment).animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                fragment.pressed = false;
                AddFuelFragment.getCompleteButton(fragment).animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                break;

            default: // Do nothing
                break;
        }
        // Returning true consumes every event, so the button's own click handling never runs.
        return true;
    }
}
