/*
 * Shows a form for editing one maintenance-expense entry received as JSON in the fragment
 * arguments, and writes the edited entry back into the financial.json array in app storage.
 * onCreateView wires the views, the date and time pickers and the button listeners, then fills the
 * form from the "JSONObj" argument. The loaded entry and the pickers feed the year to second
 * fields, which saveEntry turns into a Unix time. Pressing the complete button runs validateInput,
 * and only a result of 3 leads to saveEntry, the hand-off of the amount change and list position
 * to static fields of MoneyActivity, and an animation chain that ends by popping this fragment off
 * the back stack.
 */
package app.log;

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

import app.data2.AppHelper;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is held in plain fields that the anonymous listeners read and write, so the pickers, the
 * argument loading and saveEntry all meet in the same year to second, randomTag and coordinate
 * fields.
 */
public class EditEntryFragment extends Fragment {

    /**
     * Views not kept in fields, such as the OK button, the width-measuring text and
     * layDriverAppType, are looked up through this root when needed.
     */
    private View rootView;

    private Toolbar toolbar;
    private TextView dateLabel, timeLabel;
    /**
     * The last spinner position means a custom type and shows the name input.
     */
    private Spinner manutTypeSpinner;
    private LinearLayout driverTypeLayout, otherTypeLayout;
    private EditText otherNameInput, valueInput, odometerInput;
    private CardView infoCard;
    /**
     * Holds the loaded entry's time, or the time the form opened; the pickers never change it, so
     * they always open at this value.
     */
    private Calendar calendar;
    private DateFormat dateFormat;
    /**
     * 24-hour hours and minutes in the device locale.
     */
    private SimpleDateFormat timeFormat;
    private ImageView infoButton;
    private Button completeButton;
    /**
     * Stays hidden until the save animation slides it up in place of the complete button.
     */
    ShineButton shineButton;
    TextView currencyLabel;

    /**
     * Index read from "PosInList" and handed to MoneyActivity.pendingRemoveIndex after saving.
     */
    int positionInList = 0;
    /**
     * randomTag is the key saveEntry uses to find and replace the stored entry; webTag is read and
     * written back unchanged.
     */
    String randomTag = "", webTag = "";
    /**
     * optDouble yields NaN for a missing coordinate, and saveEntry leaves NaN out; without
     * arguments both stay 0 and are written as 0.
     */
    double driverLat = 0, driverLon = 0;
    /**
     * JSON text of the entry last built by saveEntry, passed on as MoneyActivity.pendingEntryKey.
     */
    String entryJson = "";
    /**
     * Minus the loaded Value, e.g. a loaded 50 gives -50, used to work out the amount change.
     */
    double negatedValue = 0;


    /**
     * Date and time parts saveEntry builds the timestamp from; month is 0-based as in Calendar.
     * odometer keeps the loaded reading, 0 when absent.
     */
    int year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0, odometer = 0;
    /**
     * Set on touch down and cleared when the pointer leaves or a drag exits; a touch up saves only
     * while it is still true.
     */
    Boolean pressed = false;
    /**
     * dateChanged turns on once a picked date differs from the held one and then stays on; it
     * makes MoneyActivity.isRefreshing true on save.
     */
    boolean flag = false, dateChanged = false;

    /**
     * Called once at start-up with the current time; the argument loading later sets both labels
     * itself.
     */
    private void updateDateTimeLabels()
    {
        dateLabel.setText(dateFormat.format(calendar.getTime()));
        timeLabel.setText(timeFormat.format(calendar.getTime()));
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        rootView = layoutInflater.inflate(R.layout.fragment_edit_manut, viewGroup, false);
        DebugLog.log("AEEEEEEEEE", "onCreate");

        dateLabel = rootView.findViewById(R.id.lblDate3);
        timeLabel = rootView.findViewById(R.id.lblTime3);
        valueInput = rootView.findViewById(R.id.etValue3);
        odometerInput = rootView.findViewById(R.id.etOdometro3);
        infoCard = rootView.findViewById(R.id.cardInfo3);
        infoButton = rootView.findViewById(R.id.btShowInfo3);

        manutTypeSpinner = rootView.findViewById(R.id.spManutType3);

        driverTypeLayout = rootView.findViewById(R.id.layDriverGanhoType3);
        otherTypeLayout = rootView.findViewById(R.id.layOtherType3);
        otherNameInput = rootView.findViewById(R.id.etOtherName3);
        completeButton = rootView.findViewById(R.id.fabComplete3);

        shineButton = rootView.findViewById(R.id.shine_button3);
        // The shine button is initialised with the host activity before any animation uses it.
        shineButton.init(getActivity());


        currencyLabel = rootView.findViewById(R.id.tvCurrency);
        // Shows MasterApplication.statusC beside the value.
        currencyLabel.setText(MasterApplication.statusC);
        /*
            Initialize date & time
         */
        calendar = Calendar.getInstance();
        // Seeds the fields with the current time, so with no arguments saveEntry stores the moment
        // the form opened.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        // Long date style in the device locale.
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        updateDateTimeLabels();

        /*
        Set Toolbar
         */
        toolbar = rootView.findViewById(R.id.toolbar3);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Back navigation pops the fragment at once, dropping any unsaved input.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The keyboard is hidden first so the dialog is not covered.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year_, int monthOfYear, int dayOfMonth) {
                        // A throwaway Calendar used only to format the label.
                        Calendar c = Calendar.getInstance();
                        c.set(year_, monthOfYear, dayOfMonth);
                        dateLabel.setText(dateFormat.format(c.getTime()));
                        // Compares with the held date, e.g. picking the same day again leaves
                        // dateChanged as it was.
                        if(year_ != year || monthOfYear != month || dayOfMonth != day)
                        {
                            dateChanged = true;
                        }

                        year = year_;
                        month = monthOfYear;
                        day = dayOfMonth;
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        timeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The dialog opens in 24-hour mode; changing only the time never sets dateChanged.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        Calendar c = Calendar.getInstance();
                        // The year, month and day of 0 only fill the call; HH:mm shows just the
                        // hour and minute.
                        c.set(0, 0, 0, hourOfDay, minuteOfHour, 0);
                        timeLabel.setText(timeFormat.format(c.getTime()));
                        hour = hourOfDay;
                        minute = minuteOfHour;
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Starting at 10% scale lets the overshoot grow the card past full size and settle
                // back.
                infoCard.setScaleX(0.1f);
                infoCard.setScaleY(0.1f);
                infoCard.setVisibility(View.VISIBLE);
                infoCard.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(320)
                        .setInterpolator(new OvershootInterpolator(2))
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The OK listener is attached only once the opening animation
                                // ends, and each opening replaces it.
                                Button okButton = rootView.findViewById(R.id.btOk3);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closing shrinks the card back to 10% and only sets it
                                        // GONE when that animation ends.
                                        infoCard.setVisibility(View.VISIBLE);
                                        infoCard.animate()
                                                .scaleX(0.1f)
                                                .scaleY(0.1f)
                                                .setDuration(230)
                                                .setInterpolator(new AnticipateInterpolator())
                                                .withEndAction(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        infoCard.setVisibility(View.GONE);
                                                    }
                                                })
                                                .start();
                                    }
                                });
                            }
                        })
                        .start();
            }
        });

        manutTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches the last item, e.g. with 5 items position 4 gives 4+1 == 5 and shows the
                // name field.
                if(Integer.valueOf(manutTypeSpinner.getSelectedItemPosition())+1 == manutTypeSpinner.getCount()) {
                    otherTypeLayout.setVisibility(View.VISIBLE);
                    otherNameInput.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard up for the name input that just took focus.
                    imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                else
                {
                    otherTypeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Hides layDriverAppType when the spinner loses its selection.
                LinearLayout groupStatus = rootView.findViewById(R.id.layDriverAppType);
                groupStatus.setVisibility(View.GONE);
            }
        });

        completeButton.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(View view, DragEvent event) {
                // A drag leaving the button cancels the press and springs it back; returning false
                // leaves the drag event unconsumed.
                if(event.getAction() == DragEvent.ACTION_DRAG_EXITED)
                {
                    pressed = false;
                    completeButton.animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                }

                return false;
            }
        });
        
        completeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction())
                {
                    // Shrinks the button to 75% while held.
                    case MotionEvent.ACTION_DOWN:{
                        pressed = true;
                        completeButton.animate().setDuration(100).scaleX(0.75f).scaleY(0.75f).setInterpolator(new DecelerateInterpolator()).start();
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        // Saves only when the press was not cancelled and both the value and the
                        // name checks pass.
                        if(pressed && validateInput() == 3)
                        {

                            //Salva nova entrada
                            saveEntry(Float.valueOf(valueInput.getText().toString().replace(" ", "").replace(",", ".")));

                            // Spaces are removed and a comma becomes a dot, e.g. "1 234,5" is read
                            // as 1234.5.
                            float service_value = Float.valueOf(valueInput.getText().toString().replace(" ", "").replace(",", "."));
                            saveEntry(service_value);
                            // These static fields tell MoneyActivity what changed; it reloads, and
                            // refreshes too when the date was changed.
                            MoneyActivity.isLoading = true;
                            if(dateChanged)
                            {
                                MoneyActivity.isRefreshing = true;
                            }
                            MoneyActivity.pendingRemoveIndex = positionInList;
                            MoneyActivity.pendingEntryKey = entryJson;
                            // Gives new value minus old, e.g. old 50 and new 80: -50 - (0 - 80) =
                            // 30.
                            MoneyActivity.currentAmount = negatedValue - (0-service_value);
                            AppHelper.getInstance().hideKeyboard(getContext(), valueInput);
                            // After a 100 ms delay the button springs back to full size, then the
                            // width and slide animations run in turn.
                            completeButton.animate().setStartDelay(100).setDuration(50).scaleY(1.0f).scaleX(1.0f).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    completeButton.setText("- "+valueInput.getText());

                                    final TextView mockNumber = rootView.findViewById(R.id.tvWidth3);
                                    // Both operands are ints, so the division truncates before
                                    // becoming a float, e.g. 70 px over 8 characters gives 8.
                                    final float singleCharWidth = mockNumber.getMeasuredWidth() / mockNumber.getText().toString().length();
                                    final Integer tvWidth = completeButton.getLayoutParams().width;
                                    final Integer mockNmbr;
                                    if(valueInput.getText().toString().contains("."))
                                    {
                                        // Target width in characters, e.g. "12.5" at 8 px:
                                        // 8*(4+4*1.08) = 66.56, rounded to 67; without a dot,
                                        // "125" gives 8*(3+3.3) = 50.4, rounded to 50.
                                        mockNmbr = Math.round(singleCharWidth*(4+(valueInput.getText().toString().length()*1.08f)));
                                    }
                                    else
                                    {
                                        mockNmbr = Math.round(singleCharWidth*(3+(valueInput.getText().toString().length()*1.1f)));
                                    }

                                    Animation animation = new Animation() {
                                        @Override
                                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                                            // Moves the width from tvWidth by |mockNmbr -
                                            // tvWidth|, e.g. 200 to 67 narrows by 133 and ends at
                                            // 67.
                                            int newWidth = Math.round(tvWidth - interpolatedTime * Math.abs(mockNmbr - tvWidth));
                                            completeButton.getLayoutParams().width = newWidth;
                                            completeButton.requestLayout();
                                        }

                                        @Override
                                        public boolean willChangeBounds() {
                                            return true;
                                        }
                                    };

                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {

                                            // Once the button has narrowed, it slides down and
                                            // out.
                                            Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down_interpolator);
                                            animation1.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    // As the button starts sliding out, the shine button
                                                    // slides up and is made visible in its start
                                                    // callback.
                                                    Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_tchest);
                                                    slideUp.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {
                                                            shineButton.setVisibility(View.VISIBLE);
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }
                                                    });
                                                    shineButton.startAnimation(slideUp);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {

                                                    // After the slide-out, the button is hidden and the
                                                    // shine effect plays in its place.
                                                    completeButton.setVisibility(View.INVISIBLE);
                                                    shineButton.showAnim();
                                                    // 350 ms later the shine button slides away and the
                                                    // fragment closes.
                                                    shineButton.postOnAnimationDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // getContext is null once the fragment is detached;
                                                            // then the animation and pop are skipped and only
                                                            // the event is logged.
                                                            if (getContext() != null)
                                                            {
                                                                Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_tchest);
                                                                animation1.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {

                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {
                                                                        shineButton.setVisibility(View.INVISIBLE);
                                                                        // Closes the form before logging the analytics
                                                                        // event.
                                                                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                                                                        AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", getContext());
                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {

                                                                    }
                                                                });
                                                                shineButton.startAnimation(animation1);
                                                            }
                                                            else
                                                            {
                                                                AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", getContext());
                                                            }
                                                        }
                                                    }, 350);

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });


                                            completeButton.startAnimation(animation1);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    // The width change takes 200 ms.
                                    animation.setDuration(200);

                                    completeButton.startAnimation(animation);
                                }
                            }).start();
                        }
                        else
                        {
                            if(validateInput() == 1)
                            {
                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.input_service_cost)), Toast.LENGTH_SHORT).show();
                                valueInput.requestFocus();
                            }
                            else if(validateInput() == 2)
                            {
                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.input_service_name)), Toast.LENGTH_SHORT).show();
                                otherNameInput.requestFocus();
                            }
                            else if(validateInput() == 0)
                            {
                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.complete_necessary_data)), Toast.LENGTH_SHORT).show();
                                otherNameInput.requestFocus();
                            }

                            completeButton.animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_HOVER_EXIT:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:{
                        pressed = false;
                        completeButton.animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                        break;
                    }
                }
                return true;
            }
        });


        /*
        Se receber argumentos, preenche formulario com info para edicao
        */
        Bundle bundle = getArguments();

        // Arguments carry the entry to edit; without them the form keeps the current time and
        // empty inputs.
        if(bundle != null) {
            positionInList = bundle.getInt("PosInList");
            JSONObject entryJsonObj = null;
            try {
                // A missing "JSONObj" becomes an empty string, which throws and leaves the form
                // unfilled.
                entryJsonObj = new JSONObject(bundle.getString("JSONObj", ""));

                // getDouble throws when Value is missing, skipping everything after it and leaving
                // negatedValue at 0.
                double entryValue = entryJsonObj.getDouble("Value");
                negatedValue =  0 - entryValue;
                valueInput.setText(String.valueOf(entryValue));

                // optInt gives 0 when Type1 is absent, selecting the first item; the selection
                // listener then sets the name layout's visibility.
                int type = entryJsonObj.optInt("Type1");
                if (type >= 0)
                    manutTypeSpinner.setSelection(type);

                String otherName = entryJsonObj.optString("OtherName");
                // Only the name input is made visible; its layout follows the spinner choice.
                if(!otherName.equals(""))
                {
                    otherNameInput.setVisibility(View.VISIBLE);
                    otherNameInput.setText(otherName);
                }

                long unixFound = entryJsonObj.optLong("UnixTime");
                // UnixTime is in seconds; a missing value gives 0, the epoch.
                calendar.setTimeInMillis(unixFound * 1000);
                dateLabel.setText(dateFormat.format(calendar.getTime()));
                timeLabel.setText(timeFormat.format(calendar.getTime()));

                // RandomTag is required; if it is missing, the throw skips the odometer,
                // coordinates and time fields.
                randomTag = entryJsonObj.getString("RandomTag");
                webTag = entryJsonObj.optString("WebTag");
                // A missing or non-integer Odometer leaves the field as it was, 0 at first.
                try {
                    odometer = entryJsonObj.getInt("Odometer");
                } catch (JSONException jex) { }

                // Only a positive reading is shown; 0 leaves the input empty.
                if(odometer > 0)
                {
                    odometerInput.setText(String.valueOf(odometer));
                }
                else
                {
                    odometerInput.setText("");
                }

                driverLat = entryJsonObj.optDouble("DriverLat");
                driverLon = entryJsonObj.optDouble("DriverLon");

                // Copies the loaded time into the fields, so saving without using the pickers
                // keeps it, seconds included.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                second = calendar.get(Calendar.SECOND);
                DebugLog.log("PQPSPPDSAD", "e_day: " + day);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            DebugLog.log("bundlebundle", "entryJsonObj = " + entryJsonObj);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard on destroy as well as on pause.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    /**
     * Returns 3 when both the name and the value pass, 2 when only the value passes, 1 when only
     * the name passes or the value cannot be parsed, and 0 when neither passes. It re-reads the
     * inputs on every call.
     */
    public int validateInput()
    {
        Boolean errorInServiceName, errorInValue;

        String serviceName = otherNameInput.getText().toString();
        // The name is checked only while the custom-type layout is shown; otherwise that check
        // passes.
        if(otherTypeLayout.getVisibility() == View.VISIBLE)
        {
            // True here means the name passed: it is non-empty and its input is visible.
            errorInServiceName = (!serviceName.equals("")) && (otherNameInput.getVisibility() == View.VISIBLE);
        }
        else
        {
            errorInServiceName = true;
        }

        // Only spaces are removed; an empty string, "." or "," fails the value check.
        String priceStringForm = valueInput.getText().toString().replace(" ", "");
        if(!priceStringForm.equals("") && !priceStringForm.equals(".") && !priceStringForm.equals(","))
        {
            float price;
            try
            {
                price = Float.valueOf(priceStringForm);
            }
            catch (Exception e)
            {
                try {
                    price = Float.parseFloat(priceStringForm);
                } catch (NumberFormatException ee) {
                    try{
                        // Retries with a comma read as a decimal point, e.g. "12,5" becomes 12.5.
                        price = Float.parseFloat(priceStringForm.replace(",", "."));
                    } catch (NumberFormatException eee) {
                        try{
                            price = Float.parseFloat(priceStringForm.replace(".", ","));
                        } catch (NumberFormatException eeee) {
                            // An unparseable value returns 1 at once, whatever the name check
                            // gave.
                            return 1;
                        }
                    }
                }
            }

            // True means the value passed; "0" or a negative amount fails.
            errorInValue = ((!valueInput.getText().toString().equals("")) && price > 0);
        }
        else
        {
            errorInValue = false;
        }

        // The value check outranks the name check in the codes below 3.
        if(errorInValue && errorInServiceName)
        {
            return 3;
        }
        if(errorInValue)
        {
            return 2;
        }
        if(errorInServiceName)
        {
            return 1;
        }
        return 0;
    }

    /**
     * Loads the stored entry array, builds the entry from the fields and the given value, replaces
     * any stored entry with the same RandomTag, and rewrites the whole file.
     */
    public void saveEntry(Float value)
    {
        //Pega o array de entradas do arquivo e adiciona nova manutencao
        JSONArray financialArray = null;
        try {
            // The text from AppHelper.readSettingsFile is parsed as a JSONArray; a parse failure
            // leaves financialArray null.
            String fJSON = AppHelper.getInstance().readSettingsFile(getContext()).toString();
            financialArray = new JSONArray(fJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
        Formatando JSON com info a salvar
         */
        JSONObject entryJSON = null;
        try {
            entryJSON = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        // Calendar.set leaves the current milliseconds in place, and dividing by 1000 drops them.
        c.set(year, month, day, hour, minute, second);
        Long unix = c.getTimeInMillis() / 1000L;
        DebugLog.log("UNIXTime:", unix.toString());
        int manutType = manutTypeSpinner.getSelectedItemPosition();
        String otherName = "";
        // OtherName is kept only when the spinner position equals the ExpenseType.OUTRO id.
        if (manutType == ExpenseType.OUTRO.getId()) {
            otherName = otherNameInput.getText().toString();
        }
        // An empty odometer input is stored as 0.
        Float odometer = 0f;
        if (!odometerInput.getText().toString().equals("")) {
            odometer = Float.valueOf(odometerInput.getText().toString());
        }

        try {
            // org.json rejects NaN in put, so a missing coordinate is left out.
            if (!Double.isNaN(driverLat)) {
                entryJSON.put("DriverLat", driverLat);
            }
            if (!Double.isNaN(driverLon)) {
                entryJSON.put("DriverLon", driverLon);
            }
            entryJSON.put("RandomTag", randomTag);
            entryJSON.put("WebTag", webTag);
            entryJSON.put("UnixTime", unix);
            // EntryType 2 marks the entry kind in the stored array.
            entryJSON.put("EntryType", 2);

            // getSelectedItemPosition gives -1 when nothing is selected, and Type1 is then left
            // out.
            if (manutType >= 0) {
                entryJSON.put("Type1", manutType);
            }
            // The check allows 0, so an empty odometer is still written as 0.
            if (odometer >= 0) {
                entryJSON.put("Odometer", odometer);
            }
            if (!otherName.equals("")) {
                entryJSON.put("OtherName", otherName);
            }

            entryJSON.put("Value", value);

            // Only the first entry with the same RandomTag is removed; the edited one is then
            // appended at the end, and an unknown tag just appends.
            for(int i = 0; i < financialArray.length(); i++)
            {
                if(financialArray.getJSONObject(i).getString("RandomTag").equals(randomTag))
                {
                    financialArray.remove(i);   //Remove a entrada antiga com a mesma RandomTag
                    break;
                }
            }

            financialArray.put(entryJSON);
            // The saved entry's text is kept for MoneyActivity.pendingEntryKey.
            entryJson = entryJSON.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Salva no arquivo financial.json
        File file;
        // FileWriter truncates the file, so the whole array replaces the previous contents.
        file = new File(getContext().getFilesDir() + File.separator + "financial.json");
        try {
            FileWriter fileWriteStream = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriteStream);
            bufferedWriter.write(financialArray.toString());
            // Closing flushes the buffered text to the file.
            bufferedWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the fragment attached to an activity; it hides the keyboard from both text inputs'
     * windows.
     */
    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(valueInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(otherNameInput.getWindowToken(), 0);
    }
}
