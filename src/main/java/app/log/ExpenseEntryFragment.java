/*
 * Collects one expense entry and appends it as a JSON object to a stored array. Date and time come
 * from picker dialogs, the type from a spinner whose last item reveals a name field, and the value
 * and optional odometer from text fields. The picker callbacks write the year, month, day, hour
 * and minute fields, and saveEntry later combines them into a Unix time. A release on the complete
 * button asks getFormState whether the form is complete. A result of 3 calls saveEntry and starts
 * a chain of animations that ends by popping the fragment off the back stack; any other result
 * shows a prompt.
 */
package app.log;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import bb.ExpenseType;

import com.sackcentury.shinebuttonlib.ShineButton;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.MoneyActivity;
import com.galroren.rebu.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views looked up in onCreateView, which must run before any listener, saveEntry,
 * getFormState or hideKeyboard touches them, plus the date and time parts that saveEntry turns
 * into a timestamp.
 */
public class ExpenseEntryFragment extends Fragment {

    private View rootView;
    private Toolbar toolbar;
    TextView currencyLabel;
    private ImageView infoButton;
    private CardView infoCard;
    private LinearLayout otherTypeLayout;
    private LinearLayout driverTypeLayout;
    private Calendar calendar;
    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private TextView dateLabel;
    private TextView timeLabel;
    private Spinner typeSpinner;
    private EditText valueInput;
    private EditText odometerInput;
    private EditText otherNameInput;
    private Button completeButton;
    ShineButton shineButton;

    /**
     * The date and time parts start at the moment onCreateView runs. The date picker overwrites
     * year, month and day, and the time picker overwrites hour and minute. Nothing reassigns
     * second, so it keeps the creation-time value. month is zero-based, as Calendar.MONTH is.
     */
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int minute = 0;
    int second = 0;

    /**
     * True only between an ACTION_DOWN on the complete button and a cancel, outside, hover-exit or
     * drag-exit event. ACTION_UP saves only while it is true.
     */
    Boolean touching = false;
    boolean dirty = false;

    /**
     * Formats the calendar captured in onCreateView, so it shows the creation time. The picker
     * callbacks set the labels themselves rather than calling this.
     */
    private void updateLabels() {

        dateLabel.setText(dateFormat.format(calendar.getTime()));
        timeLabel.setText(timeFormat.format(calendar.getTime()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_add_manut, container, false);

        DebugLog.log("AEEEEEEEEE", "onCreate");

        dateLabel = rootView.findViewById(R.id.lblDate3);
        timeLabel = rootView.findViewById(R.id.lblTime3);
        valueInput = rootView.findViewById(R.id.etValue3);
        odometerInput = rootView.findViewById(R.id.etOdometro3);
        infoCard = rootView.findViewById(R.id.cardInfo3);
        infoButton = rootView.findViewById(R.id.btShowInfo3);
        typeSpinner = rootView.findViewById(R.id.spManutType3);
        driverTypeLayout = rootView.findViewById(R.id.layDriverGanhoType3);
        otherTypeLayout = rootView.findViewById(R.id.layOtherType3);
        otherNameInput = rootView.findViewById(R.id.etOtherName3);
        completeButton = rootView.findViewById(R.id.fabComplete3);
        shineButton = rootView.findViewById(R.id.shine_button3);
        shineButton.init(getActivity());

        currencyLabel = rootView.findViewById(R.id.tvCurrency);
        // Shows the currency text held in MasterApplication.statusC next to the value field.
        currencyLabel.setText(MasterApplication.statusC);

        // This calendar is captured once and is never updated by the pickers, so both dialogs open
        // at this moment each time, not at the last picked value.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        // Dates use the locale's LONG style. Times use a fixed 24-hour HH:mm pattern in the
        // default locale.
        dateFormat =  DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        updateLabels();

        // Set a Toolbar to replace the default toolbar.
        toolbar = rootView.findViewById(R.id.toolbar3);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this fragment by popping the back stack at once, the same way a completed
                // save does.
                getActivity().getSupportFragmentManager().popBackStackImmediate();


            }
        });

        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {

                        // Builds a separate Calendar only to format the label. The callback
                        // parameters shadow the fields, so ExpenseEntryFragment.this is needed to
                        // store the picked date for saveEntry.
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, day);
                        getDateLabel().setText(getDateFormat().format(c.getTime()));
                        ExpenseEntryFragment.this.year = year;
                        ExpenseEntryFragment.this.month = month;
                        ExpenseEntryFragment.this.day = day;
                    }
                };

                // Show date picker
                DatePickerDialog pick = new DatePickerDialog(getContext(), date, getCalendar().get(Calendar.YEAR),
                        getCalendar().get(Calendar.MONTH), getCalendar().get(Calendar.DAY_OF_MONTH));

                pick.show();
            }
        });

        timeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {

                        Calendar c = Calendar.getInstance();
                        // The date part of this calendar is irrelevant, because only HH:mm is
                        // formatted. The fields get only hour and minute, and second stays
                        // unchanged.
                        c.set(0, 0, 0, hour, minute, 0);
                        getTimeLabel().setText(getTimeFormat().format(c.getTime()));
                        ExpenseEntryFragment.this.hour =  hour;
                        ExpenseEntryFragment.this.minute = minute;
                    }
                };

                // Show time picker
                TimePickerDialog pick = new TimePickerDialog(getContext(), time, getCalendar().get(Calendar.HOUR_OF_DAY),
                        getCalendar().get(Calendar.MINUTE), true);

                pick.show();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                // The card grows from 10% to full size in 320 ms with an overshoot, which gives it
                // a brief bounce past full size.
                getInfoCard().setScaleX(0.1f);
                getInfoCard().setScaleY(0.1f);
                getInfoCard().setVisibility(View.VISIBLE);
                getInfoCard().animate()
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(320)
                        .setInterpolator(new OvershootInterpolator(2))
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {

                                // Allows to dismiss the dialog when the OK button is clicked.
                                Button dismiss = (Button) getRootView().findViewById(R.id.btOk3);
                                dismiss.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getInfoCard().setVisibility(View.VISIBLE);
                                        getInfoCard().animate()
                                                .scaleX(0.1f)
                                                .scaleY(0.1f)
                                                .setDuration(230)
                                                .setInterpolator(new AnticipateInterpolator())
                                                .withEndAction(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // GONE, not INVISIBLE, so the hidden card frees its
                                                        // layout space.
                                                        getInfoCard().setVisibility(View.GONE);
                                                    }
                                                })
                                                .start();
                                    }//OnClick
                                });

                            }//Run
                        })
                        .start();


            }//OnClick
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last item is "other" and asks for a name.
                Integer value = getTypeSpinner().getSelectedItemPosition()+1;
                if (value != getTypeSpinner().getCount()) {
                    getOtherTypeLayout().setVisibility(View.GONE);
                } else {
                    getOtherTypeLayout().setVisibility(View.VISIBLE);
                    getOtherNameInput().requestFocus();
                    // Forces the soft keyboard open so the name can be typed at once after the
                    // name field takes focus.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }



            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // Hides the layout found by this id under the root view when the spinner loses its
                // selection.
                LinearLayout driverCompra =  (LinearLayout) getRootView().findViewById(R.id.layDriverAppType);
                driverCompra.setVisibility(View.GONE);

            }
        });


        // Reacts only to a drag leaving the button, restoring its size and clearing touching.
        // Returning false means the button accepts no drag.
        completeButton.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    case DragEvent.ACTION_DRAG_EXITED: {

                        touching = false;
                        getCompleteButton().animate().setDuration(300).scaleX(1.f).scaleY(1.f).setInterpolator(new BounceInterpolator()).start();

                        break;
                    }
                }
                return false;
            }
        });

        // Presses shrink the button to 75% in 100 ms. Cancel, outside and hover-exit events bounce
        // it back to full size in 300 ms and clear touching, so a later ACTION_UP does nothing.
        completeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        touching = true;
                        getCompleteButton().animate().setDuration(100).scaleX(0.75f).scaleY(0.75f).setInterpolator(new DecelerateInterpolator()).start();
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        touching = false;
                        getCompleteButton().animate().setDuration(300).scaleX(1.f).scaleY(1.f).setInterpolator(new BounceInterpolator()).start();

                        break;
                    }

                    case MotionEvent.ACTION_OUTSIDE: {

                        touching = false;
                        getCompleteButton().animate().setDuration(300).scaleX(1.f).scaleY(1.f).setInterpolator(new BounceInterpolator()).start();

                        break;
                    }

                    case MotionEvent.ACTION_HOVER_EXIT: {

                        touching = false;
                        getCompleteButton().animate().setDuration(300).scaleX(1.f).scaleY(1.f).setInterpolator(new BounceInterpolator()).start();

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Saves only if the press began on this button and getFormState reports
                        // both the value and any needed name as filled.
                        if (touching && getFormState() == 3) {

                            // Saves the current entry

                            // Tries several decimal separator variants before giving up.
                            Float value;
                            // Retries parsing with progressively altered text and stops at the
                            // first success. For example, "12,50" fails the first three attempts,
                            // then the comma-to-dot replacement gives 12.5, and saveEntry receives
                            // it. If every variant fails, the toast shows and nothing is written,
                            // yet the steps after this block still run.
                            try {
                                value = (Float.valueOf(getValueInput().getText().toString()));
                                saveEntry(value,false);
                            } catch (NumberFormatException e){
                                try {
                                    value = (Float.parseFloat(getValueInput().getText().toString()));
                                    saveEntry(value,false);
                                } catch (NumberFormatException ee){
                                    try {
                                        value = (Float.valueOf(getValueInput().getText().toString().replace("..",".")));
                                        saveEntry(value,false);
                                    } catch (NumberFormatException eee){
                                        try {
                                            value = (Float.valueOf(getValueInput().getText().toString().replace(",",".")));
                                            saveEntry(value,false);
                                        } catch (NumberFormatException eeee){
                                            try {
                                                value = (Float.valueOf(getValueInput().getText().toString().replace(",",".").replace(" ","")));
                                                saveEntry(value,false);
                                            } catch (NumberFormatException eeeee){
                                                try {
                                                    value = (Float.valueOf(getValueInput().getText().toString().replace(",,",",")));
                                                    saveEntry(value,false);
                                                } catch (NumberFormatException eeeeee){
                                                    Toast.makeText(getContext(), "Erro de formato do numero.", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Sets the shared static editing flag on MoneyActivity on every
                            // completed release, including one where parsing failed.
                            MoneyActivity.isEditing = true;

                            // Hides the keyboard.
                            AppHelper.getInstance().hideKeyboard(getContext(), getValueInput());


                            // Animate the fab to show the achievement
                            getCompleteButton().animate()
                                    .setStartDelay(100)
                                    .setDuration(50)
                                    .scaleY(1.f)
                                    .scaleX(1.f)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            getCompleteButton().setText("- " + getValueInput().getText());

                                            TextView textWidthHelper = (TextView) getRootView().findViewById(R.id.tvWidth3);
                                            // Estimates one character's width from the helper
                                            // text's measured width divided by its length. For
                                            // example, 230 px over 10 characters gives 23. Both
                                            // operands are ints, so the division truncates before
                                            // the float cast. The helper text must be non-empty,
                                            // or the division throws.
                                            final Float letterWidth = (float) (textWidthHelper.getMeasuredWidth() / textWidthHelper.getText().toString().length());

                                            final Integer initialWidth = getCompleteButton().getLayoutParams().width;

                                            final Integer targetWidth;
                                            if (getValueInput().getText().toString().contains(".")) {
                                                // Text with a dot gets 1.08 widths per character
                                                // plus 4. For example, with a letter width of 20 and
                                                // "12.5" (4 characters), 20 × 8.32 gives 166.
                                                targetWidth = Math.round(letterWidth * (1.08f * (getValueInput().getText().toString().length()) + 4));
                                            } else {
                                                // Text without a dot gets 1.10 widths per character
                                                // plus 3. For example, with a letter width of 20 and
                                                // "125", 20 × 6.3 gives 126.
                                                targetWidth = Math.round(letterWidth * (1.10f * (getValueInput().getText().toString().length()) + 3));
                                            }

                                            Animation enlarge = new Animation() {

                                                // Tells the animation framework that this animation
                                                // changes the view's bounds.
                                                public boolean willChangeBounds () {

                                                    return true;
                                                }

                                                @Override
                                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                    // Change button size to fully display the achievement.
                                                    final Integer newW = Math.round(initialWidth-(interpolatedTime*Math.abs(targetWidth - initialWidth)));
                                                    getCompleteButton().getLayoutParams().width = newW;
                                                    getCompleteButton().requestLayout();

                                                }
                                            };

                                            enlarge.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {

                                                    // Load the "goes down" animation to hide the button
                                                    Animation hideButton = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down_interpolator);
                                                    hideButton.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                            // Load the "comes up" animation to show the Shinebutton
                                                            Animation showShine = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_tchest);
                                                            showShine.setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation animation) {

                                                                    // The shine button becomes visible only when its
                                                                    // slide-up begins.
                                                                    shineButton.setVisibility(View.VISIBLE);

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation animation) {

                                                                }
                                                            });

                                                            shineButton.startAnimation(showShine);
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {

                                                            // INVISIBLE keeps the button's space, so the layout
                                                            // does not shift while the shine button plays.
                                                            getCompleteButton().setVisibility(View.INVISIBLE);

                                                            // Begin the shine animation with a slight delay
                                                            shineButton.showAnim();
                                                            // Waits 350 ms after the shine effect starts before
                                                            // sliding the shine button away.
                                                            shineButton.postOnAnimationDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    // The fragment may have been detached during the
                                                                    // animations. Without a context, the hide animation
                                                                    // and the back-stack pop are skipped, and only the
                                                                    // analytics event is logged.
                                                                    if (getContext() != null) {


                                                                        Animation hideShine = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_tchest);
                                                                        hideShine.setAnimationListener(new Animation.AnimationListener() {
                                                                            @Override
                                                                            public void onAnimationStart(Animation animation) {

                                                                            }

                                                                            @Override
                                                                            public void onAnimationEnd(Animation animation) {

                                                                                shineButton.setVisibility(View.INVISIBLE);

                                                                                // Closes the fragment.
                                                                                getActivity().getSupportFragmentManager().popBackStackImmediate();

                                                                                AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", getContext());
                                                                            }

                                                                            @Override
                                                                            public void onAnimationRepeat(Animation animation) {

                                                                            }
                                                                        });

                                                                        shineButton.startAnimation(hideShine);
                                                                    } else {
                                                                        AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", getContext());

                                                                    }
                                                                }
                                                            }, 350);
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }
                                                    });

                                                    getCompleteButton().startAnimation(hideButton);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });

                                            enlarge.setDuration(200);

                                            getCompleteButton().startAnimation(enlarge);

                                        }
                                    })
                                    .start();

                        } else {

                            // State 1 means the value is missing or unparsable, state 2 means the
                            // name is missing, and state 0 means both are missing. Each state
                            // shows its own prompt and moves focus to the field concerned.
                            if (getFormState() == 1) {

                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.input_service_cost)), Toast.LENGTH_SHORT).show();
                                getValueInput().requestFocus();
                            } else if (getFormState() == 2) {

                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.input_service_name)), Toast.LENGTH_SHORT).show();
                                getOtherNameInput().requestFocus();

                            } else if (getFormState() == 0) {

                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.complete_necessary_data)), Toast.LENGTH_SHORT).show();
                                getOtherNameInput().requestFocus();

                            }

                            // Every release that does not save bounces the button back to full
                            // size.
                            getCompleteButton().animate().setDuration(300).scaleX(1.f).scaleY(1.f).setInterpolator(new BounceInterpolator()).start();
                        }


                        break;
                    }


                }

                // Returning true consumes every touch event, so the button's ordinary click
                // handling never runs and this listener alone drives it.
                return true;

            }
        });

        return  rootView;
    }


    @Override
    public void onDestroy() {
        // Hides the keyboard before teardown. hideKeyboard needs the activity to be attached at
        // this point.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    /**
     * Parses the text from AppHelper.readSettingsFile as a JSON array, appends one new object, and
     * rewrites financial.json in the app's files directory with the whole array. The read text
     * must parse as a JSON array for the append and write to proceed.
     */
    public void saveEntry(Float value, Boolean safeEntry) {
        JSONArray manutJsonArr = null;
        JSONObject manutJsonOb = null;

        // Get the old entry array

        try {
            String fileContent = AppHelper.getInstance().readSettingsFile(this.getContext()).toString();
            manutJsonArr = new JSONArray(fileContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Start new entry object
        try {
            manutJsonOb = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Makes an 8-character random tag and prefixes it with the device id and a dot to form the
        // web tag.
        String randomTag = AddEarningFragment.randomString(8);
        String webHookTag = MasterApplication.deviceId + "." + randomTag;

        Calendar c = Calendar.getInstance();
        // Combines the picked date and time with the creation-time second. The milliseconds stay
        // at the current value, and the integer division drops them, so 1234567 ms becomes 1234 s.
        c.set(year, month, day, hour, minute, second);
        Long UNIXTime = c.getTimeInMillis()/1000;
        DebugLog.log("UNIXTime:", UNIXTime.toString());


        // The spinner position is stored as Type1. It is -1 when nothing is selected, which the
        // type >= 0 check keeps out of the entry.
        int type = typeSpinner.getSelectedItemPosition();
        String otherName = "";
        // A name is read only when the position equals ExpenseType.OUTRO's id; for any other type,
        // OtherName is left out.
        if (type == ExpenseType.OUTRO.getId()) {
            otherName = otherNameInput.getText().toString();
        }

        // The odometer field is parsed after replacing commas with dots, so "1234,5" gives 1234.5.
        // Empty or unparsable text leaves 0, and a value of 0 or less is not stored.
        Float odometer = 0.0f;
        // An empty or unparsable odometer field means 0, and only a positive reading is stored.
        if (!odometerInput.getText().toString().equals("")) {
            try {
                odometer = Float.valueOf(odometerInput.getText().toString().replace(",", "."));
            } catch (NumberFormatException e) {
                odometer = 0.0f;
            }
        }


        // Put it all together
        try {

            // Geolocation stuff
            manutJsonOb.put("DriverLat", MasterApplication.maxSpeed);
            manutJsonOb.put("DriverLon", MasterApplication.totalDistance);

            // Webhook and random identifiers
            manutJsonOb.put("RandomTag", randomTag);
            manutJsonOb.put("WebTag", webHookTag);

            // The entry time in seconds.
            manutJsonOb.put("UnixTime", UNIXTime);

            // Entry type
            manutJsonOb.put("EntryType", 2);

            // The selected type
            if (type >= 0) {
                manutJsonOb.put("Type1", type);
            }

            // Odometer measure
            if (odometer > 0.0f) {
                manutJsonOb.put("Odometer", odometer);
            }

            // In case the type was other.
            if (!otherName.equals("")) {
                manutJsonOb.put("OtherName", otherName);
            }

            manutJsonOb.put("Value", value);

            // The object is appended after every key is set. A JSONException on any put skips the
            // append but still rewrites the file below.
            manutJsonArr.put(manutJsonOb);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }

        File txtFile = new File(this.getContext().getFilesDir()+ File.separator + "financial.json");

        try {
            // FileWriter replaces the file's contents, so the whole array, old entries included,
            // is written each time.
            FileWriter fileWriter = new FileWriter(txtFile.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(manutJsonArr.toString());
            bufferedWriter.close();
        } catch (
                IOException e) {
            e.printStackTrace();
        }

        // Sets the stored preference flag to true after each save, even if the write above failed.
        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.HasSentFirstEntryWithEmail", true).apply();

    }

    /**
     * Returns 3 when the value and any needed name are filled, 2 when only the value is, 1 when
     * only the name is or the value cannot be parsed, and 0 otherwise. A name counts as needed
     * only while the name layout is visible.
     */
    public int getFormState() {

        String otherName = otherNameInput.getText().toString();
        Boolean nameFilled;

        if (otherTypeLayout.getVisibility() == View.VISIBLE) {
            if (!otherName.equals("") && otherNameInput.getVisibility() == View.VISIBLE) {
                nameFilled = true;
            } else {
                nameFilled = false;
            }
        } else {
            nameFilled = true;
        }


        // Removes spaces from the typed value.
        String valueString = valueInput.getText().toString().replace(" ", "");
        Float value;
        Boolean valueFilled;

        // Tries both decimal separators
        if (!valueString.equals("") && !valueString.equals(".") && !valueString.equals(",")) {
            try {
                value = Float.valueOf(valueString);
            } catch (Exception e){
                try {
                    value = Float.parseFloat(valueString);
                } catch (NumberFormatException ee) {
                    try {
                        value = Float.parseFloat(valueString.replace(",", "."));
                    } catch (NumberFormatException eee) {
                        try {
                            value = Float.parseFloat(valueString.replace(".", ","));
                        } catch (NumberFormatException eeee) {
                            // When every parse attempt fails, this returns 1 at once whatever the
                            // name state is, so the caller prompts for the cost.
                            return 1;
                        }

                    }
                }
            }

            // Only a positive value counts as filled, so "0" or "-5" leaves the value unfilled.
            if (!valueString.equals("") && value > 0.0f) {
                valueFilled = true;
            } else {
                valueFilled = false;
            }
        } else {
            valueFilled = false;
        }

        if (valueFilled && nameFilled) {
            return 3;
        }

        if (valueFilled) {
            return 2;
        }

        if (nameFilled) {
            return 1;
        }
        return 0;
    }

    public void hideKeyboard() {


        // Requires an attached activity, since its input method service is looked up here.
        Activity activity = getActivity();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window of each input, covering whichever field had focus.
        inputManager.hideSoftInputFromWindow(valueInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(otherNameInput.getWindowToken(), 0);



    }


    //Getters
    private View getRootView() {
        return rootView;
    }

    private LinearLayout getOtherTypeLayout() {
        return otherTypeLayout;
    }

    private SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    private Button getCompleteButton() {
        return completeButton;
    }

    private TextView getTimeLabel() {
        return timeLabel;
    }

    private TextView getDateLabel() {
        return dateLabel;
    }

    private EditText getValueInput() {
        return valueInput;
    }

    private EditText getOtherNameInput() {
        return otherNameInput;
    }

    private CardView getInfoCard() {
        return infoCard;
    }

    private DateFormat getDateFormat() {
        return dateFormat;
    }

    private Calendar getCalendar() {
        // Returns the calendar captured in onCreateView, which the picker dialogs use for their
        // initial values.
        return calendar;
    }

    private Spinner getTypeSpinner() {
        return typeSpinner;
    }
}
