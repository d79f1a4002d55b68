/*
 * Records one fuel expense entered on a form and appends it as a JSON record to financial.json in
 * the app's files directory. onCreateView inflates the form, fills the date and time labels with
 * the moment the view was built, and wires the pickers, the fuel type spinner, an info card and a
 * deduct check box. The check box switches between a plain value field and a calculator of km,
 * efficiency and price, whose watchers fill the total through recalculateTotal. On release
 * SubmitTouchListener checks getEntryType and calls saveEntry, which reads the picked date parts
 * and the gas fields and clears the gas fields afterwards. The static accessors give the listener
 * classes in this package access to private views.
 */
package app.log;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import bb.FuelType;

import com.sackcentury.shinebuttonlib.ShineButton;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddFuelFragment extends Fragment {
    /**
     * Set on touch-down by SubmitTouchListener. It is cleared by cancel, outside, hover exit, a
     * drag leaving the button or a number format error, and a release saves only while it is still
     * true.
     */
    Boolean pressed = false;
    boolean active = false;
    /**
     * Package-visible so the slide listeners can show, animate and hide it during the sequence
     * that runs after a save.
     */
    ShineButton shineButton;

    private View rootView;

    private CheckBox deductCheckBox;
    private TextView dateText;
    private TextView timeText;
    private EditText literInput;

    private Spinner combusTypeSpinner;


    private EditText valueInput;

    private LinearLayout locationLayout;
    private LinearLayout combusTypeLayout;
    private LinearLayout valueLayout;
    private ImageView fuelImage;
    private CardView particularCard;
    private Button completeButton;
    private ImageView infoButton;
    private CardView infoCard;

    private Toolbar toolbar;

    /**
     * Snapshot of the moment the view was created. It feeds the first labels and the starting
     * values of both pickers, and no picker changes it.
     */
    private Calendar calendar;
    /**
     * These date and time parts start at creation time and are overwritten by the pickers;
     * saveEntry builds the timestamp from them. No picker sets second, so it keeps the creation
     * second.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;
    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private TextView locationText;

    TextView currencyText;

    private EditText otherNameInput;
    /**
     * An empty string means no station is set. saveEntry writes "no" in that case and resets both
     * fields to empty after each save.
     */
    private String gasId = "";
    private String gasName = "";

    private EditText kmInput;
    private EditText efficiencyInput;
    private EditText literPriceInput;
    private EditText totalLessInput;

    /**
     * Gates the station fields that saveEntry writes; it is set back to false after every save.
     */
    private Boolean gasSelected = false;

    Rect hitRect = new Rect();
    int[] screenLocation = new int[2];

    public AddFuelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        handleActivityResult(reqCode, resCode, data);
    }

    private void handleActivityResult(int reqCode, int resCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_add_combus, container, false);
        dateText = rootView.findViewById(R.id.lblDate2);
        timeText = rootView.findViewById(R.id.lblTime2);
        literInput = rootView.findViewById(R.id.etLiter2);
        valueInput = rootView.findViewById(R.id.etValue2);
        infoCard = rootView.findViewById(R.id.cardInfo);
        deductCheckBox = rootView.findViewById(R.id.cbDeduzir2);
        combusTypeSpinner = rootView.findViewById(R.id.spCombusType2);
        infoButton = rootView.findViewById(R.id.btShowInfo2);
        combusTypeLayout = rootView.findViewById(R.id.layCombusType2);
        locationLayout = rootView.findViewById(R.id.layLocation2);
        locationLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
        valueLayout = rootView.findViewById(R.id.layValue2);
        particularCard = rootView.findViewById(R.id.layParticular1);
        otherNameInput = rootView.findViewById(R.id.etOtherName);
        completeButton = rootView.findViewById(R.id.fabComplete);

        locationText = rootView.findViewById(R.id.tvLocation2);
        // With no key listener, the location field takes no typed input.
        locationText.setKeyListener(null);
        shineButton = rootView.findViewById(R.id.shine_button);
        shineButton.init(getActivity());
        fuelImage = rootView.findViewById(R.id.ivFuel2);
        currencyText = rootView.findViewById(R.id.tvCurrency);
        currencyText.setText(MasterApplication.statusC);
        // The fields start at the current time, so a form submitted without touching the pickers
        // is stamped with the moment the view was built, not the moment of saving.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        // The date label uses the long style of the device locale, while the time label is always
        // 24-hour "HH:mm".
        dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        refreshDateTimeLabels();

        // Definindo a NavigationBar:

        toolbar = rootView.findViewById(R.id.toolbar2);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The toolbar's navigation button pops this fragment off the back stack without saving
        // anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
        );

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The picker opens on the date held by calendar, which is the creation date even
                // after an earlier pick, because a pick updates only year, month and day.
                new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                                // A fresh Calendar is used only to format the label. The chosen
                                // parts are kept in year, month and day, where month is zero-based
                                // as Calendar expects.
                                Calendar newdate = Calendar.getInstance();
                                newdate.set(selectedYear, selectedMonth, selectedDay);
                                dateText.setText(dateFormat.format(newdate.getTime()));
                                year = selectedYear;
                                month = selectedMonth;
                                day = selectedDay;
                                year = selectedYear;
                                month = selectedMonth;
                                day = selectedDay;

                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Opens in 24-hour mode at calendar's hour and minute, not at an earlier pick.
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        Calendar newtime = Calendar.getInstance();
                        // Only hour and minute matter here, since the label format shows nothing
                        // else.
                        newtime.set(0, 0, 0, selectedHour, selectedMinute, 0);
                        timeText.setText(timeFormat.format(newtime.getTime()));
                        hour = selectedHour;
                        minute = selectedMinute;
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The preferences must exist before the last-used fuel type is read just below.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs =
                    getActivity().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }

        // Restores the spinner position saved by the last successful submit, or 0 when none was
        // stored.
        combusTypeSpinner.setSelection(MasterApplication.prefs.getInt("com.galroren.rebu.LastCombusTypeAdded", 0));

        String catString = combusTypeSpinner.getSelectedItem().toString();

        // The selected label picks the icon and the price hint: "Elétrico" gets price_kwh, "GNV"
        // gets price_m3, "Outro" gets price_unit, and any other label gets price_liter.
        if (getContext() != null) {
            switch (catString) {
                case "Elétrico":
                    fuelImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_electric));
                    literInput.setHint(getActivity().getString(R.string.price_kwh));
                    break;
                case "GNV":
                    fuelImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_gnvcylinder));
                    literInput.setHint(getActivity().getString(R.string.price_m3));
                    break;
                case "Outro":
                    fuelImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_fuel));
                    literInput.setHint(getActivity().getString(R.string.price_unit));
                    break;
                default:
                    fuelImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_fuel));
                    literInput.setHint(getActivity().getString(R.string.price_liter));
                    break;
            }
        }
        combusTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {

                // Same mapping as at creation, run again whenever the user picks another fuel
                // type.
                String catString = combusTypeSpinner.getSelectedItem().toString();

                if (getContext() != null) {
                    switch (catString) {
                        case "Elétrico":
                            fuelImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_electric));
                            literInput.setHint(getActivity().getString(R.string.price_kwh));
                            break;
                        case "GNV":
                            fuelImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_gnvcylinder));
                            literInput.setHint(getActivity().getString(R.string.price_m3));
                            break;
                        case "Outro":
                            fuelImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_fuel));
                            literInput.setHint(getActivity().getString(R.string.price_unit));
                            break;
                        default:
                            fuelImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_fuel));
                            literInput.setHint(getActivity().getString(R.string.price_liter));
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection only the hint falls back to price_liter; the icon keeps its
                // last image.
                literInput.setHint(getActivity().getString(R.string.price_liter));

            }
        });


        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The card grows from a tenth of its size to full size with a slight overshoot
                // over 320 ms.
                infoCard.setScaleX(0.1f);
                infoCard.setScaleY(0.1f);
                infoCard.setVisibility(View.VISIBLE);
                infoCard.animate().scaleX(1f).scaleY(1f).setDuration(320).setInterpolator(new OvershootInterpolator(1)).withEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The OK handler is set only when the open animation ends. Setting
                                // it again on each opening replaces the earlier handler on the
                                // same button.
                                Button okButton = rootView.findViewById(R.id.btOk);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        infoCard.setVisibility(View.VISIBLE);
                                        // Shrinks back over 230 ms and hides the card only after
                                        // that, so the closing animation stays visible.
                                        infoCard.animate()
                                                .scaleX(0.1f)
                                                .scaleY(0.1f)
                                                .setDuration(230)
                                                .setInterpolator(new AnticipateInterpolator())
                                                .withEndAction(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                infoCard.setVisibility(View.GONE);
                                                            }
                                                        }
                                                ).start();
                                    }
                                });
                            }
                        }
                ).start();


            }
        });

        // Checking the box switches to the calculator: a typed value is carried into the total
        // field, and the type, value and location rows are hidden. Unchecking carries a non-empty
        // total back into the value field. totalLessInput is looked up further down, but it is
        // already set by the time a user can toggle the box.
        deductCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    if (!valueInput.getText().toString().equals("")) totalLessInput.setText(valueInput.getText().toString());
                    combusTypeLayout.setVisibility(View.GONE);
                    valueLayout.setVisibility(View.GONE);
                    locationLayout.setVisibility(View.GONE);
                    particularCard.setVisibility(View.VISIBLE);
                    hideKeyboard();
                } else {
                    if (!totalLessInput.getText().toString().equals("")) valueInput.setText(totalLessInput.getText().toString());
                    // Only the type and value rows come back; the location row stays hidden, as it
                    // has been since creation.
                    combusTypeLayout.setVisibility(View.VISIBLE);
                    valueLayout.setVisibility(View.VISIBLE);
                    particularCard.setVisibility(View.GONE);
                }
            }
        });

        kmInput = rootView.findViewById(R.id.etKmRodados2);
        efficiencyInput = rootView.findViewById(R.id.etEfficiency2);
        literPriceInput = rootView.findViewById(R.id.etLiterPrice2);
        totalLessInput = rootView.findViewById(R.id.etTotalLess2);

        // Each of the three calculator fields recalculates the total after every edit.
        // totalLessInput has no watcher, so writing the total does not loop back.
        kmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recalculateTotal();
            }
        });

        efficiencyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recalculateTotal();
            }
        });

        literPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recalculateTotal();
            }
        });

        // When a drag leaves the button, the press is cancelled and the button bounces back to
        // full size. Returning false declines the rest of the drag.
        completeButton.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    pressed = false;
                    completeButton.animate().setDuration(300).scaleX(1).scaleY(1).setInterpolator(new BounceInterpolator()).start();
                }
                return false;
            }
        });

        // All submit handling, including the save and the closing animation chain, runs from this
        // touch listener.
        completeButton.setOnTouchListener(new SubmitTouchListener(this));

        return rootView;
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the fragment leaves the screen, so it is not left open.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

    private void refreshDateTimeLabels() {
        // Both labels show the moment held by calendar, which is the creation time.
        dateText.setText(dateFormat.format(calendar.getTime()));
        timeText.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * Reads the stored array, appends one record and rewrites financial.json in full. inputValue
     * is the amount in both modes; in deduct mode it is the total parsed from totalLessInput.
     */
    public void saveEntry(Float inputValue, Boolean deductComb) {

        // The stored text is parsed as a JSON array, and the new record is appended to it. A parse
        // error is only printed.
        JSONArray jsonFinancialArray = null;
        try {
            jsonFinancialArray = new JSONArray(AppHelper.getInstance().readSettingsFile(getContext()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonChildObj2 = null;

        try { jsonChildObj2 = new JSONObject("{}");
        } catch (JSONException e) { e.printStackTrace(); }


        // RandomTag is 8 characters from AddEarningFragment.randomString, and WebTag puts the
        // device id and a dot before it. For example, the device id "d1" gives "d1." followed by
        // those 8 characters.
        String randomTag = AddEarningFragment.randomString(8);
        String webTag = MasterApplication.deviceId + "." + randomTag;

        Calendar calendar = Calendar.getInstance();

        // Month is zero-based, as the date picker gave it, and seconds come from creation time;
        // the parts are read in the default time zone. Dividing by 1000 truncates to whole Unix
        // seconds, so 1500000000999 ms gives 1500000000.
        calendar.set(year, month, day, hour, minute, second);
        Long tsLong = calendar.getTimeInMillis() / 1000;
        String timestampString = tsLong.toString();
        DebugLog.log("UNIXTime:", timestampString);

        String otherName = "";

        // Every record written by this method carries EntryType 1.
        final int ENTRY_TYPE_COMBUSTIVEL = 1;

        // type1 stays -1 in deduct mode, which keeps Type1 out of the record.
        int type1 = -1;

        Float value;

        if (!deductComb) {
            type1 = combusTypeSpinner.getSelectedItemPosition();
            // The location text becomes OtherName only in normal mode and only when it is
            // non-empty.
            if (!locationText.getText().toString().equals("")) otherName = locationText.getText().toString();
            value = inputValue;
        } else {
            value = inputValue;
        }

        try {
            // The keys DriverLat and DriverLon receive MasterApplication.maxSpeed and
            // totalDistance as they stand at save time.
            jsonChildObj2.put("DriverLat", MasterApplication.maxSpeed);
            jsonChildObj2.put("DriverLon", MasterApplication.totalDistance);
            jsonChildObj2.put("RandomTag", randomTag);
            jsonChildObj2.put("WebTag", webTag);
            jsonChildObj2.put("UnixTime", tsLong);
            jsonChildObj2.put("EntryType", ENTRY_TYPE_COMBUSTIVEL);
            // DeduzirComb records which mode produced Value.
            jsonChildObj2.put("DeduzirComb", deductComb);
            if (type1 >= 0) jsonChildObj2.put("Type1", type1);
            jsonChildObj2.put("Value", value);
            if (!otherName.equals("")) jsonChildObj2.put("OtherName", otherName);
            if (gasSelected) {
                // Coordinates are written only when both are non-zero, because 0 is the unset
                // value that is restored after each save.
                if (gasLat != 0 && gasLon != 0) {
                    jsonChildObj2.put("gasLat", gasLat);
                    jsonChildObj2.put("gasLon", gasLon);
                }
                if (!literInput.getText().toString().equals("")) {
                    // A comma decimal such as "5,49" is read as "5.49". An empty field is stored
                    // as 0.0.
                    jsonChildObj2.put("gasLiterPrice", Float.valueOf(literInput.getText().toString().replace(",", ".")));
                } else jsonChildObj2.put("gasLiterPrice", 0.0);
                // A missing station name or id is stored as the string "no" rather than left out.
                if (!gasName.equals("")) {
                    jsonChildObj2.put("gasName", gasName);
                } else jsonChildObj2.put("gasName", "no");
                if (!gasId.equals("")) {
                    jsonChildObj2.put("gasID", gasId);
                } else jsonChildObj2.put("gasID", "no");
                if (type1 == FuelType.GNV.getId()) {
                    Bundle params = new Bundle();
                    params.putString("gnv_add_location", "" + String.valueOf(MasterApplication.maxSpeed) + "," + String.valueOf(MasterApplication.totalDistance) + "");
                }
            }
            jsonFinancialArray.put(jsonChildObj2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // FileWriter is opened without append, so each save replaces the whole file with the
        // updated array.
        File jsonFile = new File(getContext().getFilesDir() + File.separator + "financial.json");

        FileWriter fw;

        try {
            fw = new FileWriter(jsonFile.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(jsonFinancialArray.toString());
            bw.close();
        } catch (IOException e) {
            // A write failure is only printed; the preference flag and the gas reset below still
            // run.
            e.printStackTrace();
        }

        MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.HasSentFirstEntryWithEmail", true).apply();
        // The station state is cleared so the next entry from the same fragment starts without it.
        gasLat = gasLon = 0;
        gasId = "";
        gasName = "";
        gasSelected = false;
    }

    /**
     * 0 means no station coordinate, as checked in saveEntry.
     */
    private double gasLat = 0;
    private double gasLon = 0;

    /**
     * Fills totalLessInput with the fuel cost for a distance: km divided by efficiency gives the
     * amount used, and that is multiplied by the unit price. For km 120, efficiency 12 and price
     * 5.49 this is 10 × 5.49 = 54.9, shown as "54.9". Nothing happens until all three fields are
     * non-empty.
     */
    public void recalculateTotal() {

        if (!kmInput.getText().toString().equals("") && !efficiencyInput.getText().toString().equals("") && !literPriceInput.getText().toString().equals("")) {
            // km and efficiency take a dot or a comma decimal; only the price gets the fallbacks
            // below. Text that still does not parse leaves the total unchanged.
            float kmValue, efficiencyValue;
            try {
                kmValue = Float.valueOf(kmInput.getText().toString().replace(",", "."));
                efficiencyValue = Float.valueOf(efficiencyInput.getText().toString().replace(",", "."));
            } catch (NumberFormatException e) {
                return;
            }
            // The price chain tries the raw text twice, then comma to dot, then collapsing doubled
            // or tripled dots, then doubled commas, then dot to comma. For example, "5,49"
            // succeeds on the third try as 5.49.
            float literPriceValue = 0;

            try {
                literPriceValue = Float.valueOf(literPriceInput.getText().toString());
            } catch (Exception e) {
                try {
                    literPriceValue = Float.parseFloat(literPriceInput.getText().toString());
                } catch (NumberFormatException nfe) {
                    try {
                        literPriceValue = Float.parseFloat(literPriceInput.getText().toString().replace(",", "."));
                    } catch (NumberFormatException nfe2) {
                        try {
                            literPriceValue = Float.parseFloat(literPriceInput.getText().toString().replace("..", "."));
                        } catch (NumberFormatException nfe3) {
                            try {
                                literPriceValue = Float.parseFloat(literPriceInput.getText().toString().replace("...", "."));
                            } catch (NumberFormatException nfe4) {
                                try {
                                    literPriceValue = Float.parseFloat(literPriceInput.getText().toString().replace(",,", ","));
                                } catch (NumberFormatException nfe5) {
                                    try {
                                        literPriceValue = Float.parseFloat(literPriceInput.getText().toString().replace(".", ","));
                                    } catch (NumberFormatException nfe6) {
                                        return;
                                    }
                                }
                            }
                        }

                    }
                }

            }
            // An efficiency of 0 gives an infinite float, not an exception. "#.#" keeps at most
            // one decimal and drops a zero decimal, so 54.0 shows as "54".
            totalLessInput.setText(formatNumber((kmValue / efficiencyValue) * literPriceValue, "#.#"));
        }
    }

    /**
     * Formats with English symbols and '.' as the decimal separator whatever the device locale, so
     * the total written to totalLessInput parses directly with Float.valueOf on submit. The
     * pattern has no grouping, so the space separator never appears.
     */
    private String formatNumber(Number number, String formatString) {
        DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(Locale.ENGLISH);

        unusualSymbols.setDecimalSeparator('.');
        unusualSymbols.setGroupingSeparator(' ');
        // Here we create a format for the number
        DecimalFormat numberFormatter = new DecimalFormat(formatString, unusualSymbols);
        // Now we have the formatted number
        String formattedNumber = numberFormatter.format(number);
        return formattedNumber;
    }

    // This method returns entryType 1 = fuel, 2 = money value, 3 = both
    public int getEntryType() {
        Boolean hasLiterValue = false;
        float valueValue = 0;
        Boolean hasValue = false;

        if (!deductCheckBox.isChecked()) {

            String literString = "0";
            if (!literInput.getText().toString().equals("")) literString = literInput.getText().toString().replace(",", ".");
            if (!literString.equals("") && !literString.equals("0") && Float.valueOf(literString) > 0) hasLiterValue = true;

            String countString = "0";
            // Spaces are stripped from the value, so "1 200" reads as 1200.
            if (!valueInput.getText().toString().equals("")) countString = valueInput.getText().toString().replace(" ", "");

            // A lone separator is skipped, which leaves the value at 0.
            if ((!countString.equals("")) && (!countString.equals(".")) && (!countString.equals(","))) {
                // Try several decimal separator variants before falling back to the locale parser
                try {
                    valueValue = Float.valueOf(countString);
                } catch (Exception e) {
                    try {
                        valueValue = Float.parseFloat(countString);
                    } catch (NumberFormatException nfe) {
                        try {
                            valueValue = Float.parseFloat(countString.replace(",", "."));
                        } catch (NumberFormatException nfe2) {

                            try {
                                valueValue = Float.parseFloat(countString.replace(".", ","));
                            } catch (NumberFormatException nfe6) {
                                Locale.setDefault(Locale.getDefault());
                                // The locale parser reads from the start of the text and stops at
                                // the first character it cannot use, so "12abc" gives 12.
                                java.text.NumberFormat nf = NumberFormat.getInstance();
                                try {
                                    valueValue = nf.parse(countString).floatValue();
                                } catch (ParseException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }

                    }
                }

            }

            if (!countString.equals("") && !countString.equals("0") && (valueValue > 0)) hasValue = true;

        } else {
            String countString0 = "0";
            // An empty total is read as "0" and so counts as no value.
            if (!totalLessInput.getText().toString().equals("")) countString0 = totalLessInput.getText().toString();

            // Try several decimal separator variants before falling back to the locale parser
            try {
                valueValue = Float.valueOf(countString0);
            } catch (Exception e) {
                try {
                    valueValue = Float.parseFloat(countString0);
                } catch (NumberFormatException nfe) {

                    try {
                        valueValue = Float.parseFloat(countString0.replace(",", "."));
                    } catch (NumberFormatException nfe2) {

                        try {
                            valueValue = Float.parseFloat(countString0.replace(".", ","));
                        } catch (NumberFormatException nfe6) {

                            try {
                                valueValue = Float.parseFloat(countString0.replace("..", "."));
                            } catch (NumberFormatException nfe7) {

                                Locale.setDefault(Locale.getDefault());
                                java.text.NumberFormat nf = NumberFormat.getInstance();
                                try {
                                    valueValue = nf.parse(countString0).floatValue();
                                } catch (ParseException | NumberFormatException e3) {
                                    e3.printStackTrace();
                                    // Total text that cannot be parsed ends the method with 0,
                                    // which makes submit show the missing-data prompt.
                                    return 0;
                                }
                            }
                        }
                    }
                }
            }

            if (!countString0.equals("") && !countString0.equals("0") && (valueValue > 0)) hasValue = true;
            else hasValue = false;
        }

        if (hasValue && hasLiterValue) return 3;
        else if (hasValue) return 2;
        else if (hasLiterValue) return 1;
        else return 0;
    }

    public void hideKeyboard() {
        // Needs an attached activity to get the input method service.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(valueInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(literInput.getWindowToken(), 0);
    }

    /**
     * Package-level accessors let the listener classes in app.log reach private fields. Each
     * returns the field as it is, which is null before onCreateView.
     */
    static Calendar getCalendar(AddFuelFragment fragment) {
        return fragment.calendar;
    }

    static CardView getInfoCard(AddFuelFragment fragment) {
        return fragment.infoCard;
    }

    static CheckBox getDeductCheckBox(AddFuelFragment fragment) {
        return fragment.deductCheckBox;
    }

    static DateFormat getDateFormat(AddFuelFragment fragment) {
        return fragment.dateFormat;
    }

    static EditText getLiterInput(AddFuelFragment fragment) {
        return fragment.literInput;
    }

    static EditText getTotalLessInput(AddFuelFragment fragment) {
        return fragment.totalLessInput;
    }

    static EditText getValueInput(AddFuelFragment fragment) {
        return fragment.valueInput;
    }

    static Button getCompleteButton(AddFuelFragment fragment) {
        return fragment.completeButton;
    }

    static ImageView getFuelImage(AddFuelFragment fragment) {
        return fragment.fuelImage;
    }

    static LinearLayout getCombusTypeLayout(AddFuelFragment fragment) {
        return fragment.combusTypeLayout;
    }

    static LinearLayout getLocationLayout(AddFuelFragment fragment) {
        return fragment.locationLayout;
    }

    static CardView getParticularCard(AddFuelFragment fragment) {
        return fragment.particularCard;
    }

    static LinearLayout getValueLayout(AddFuelFragment fragment) {
        return fragment.valueLayout;
    }

    static TextView getDateText(AddFuelFragment fragment) {
        return fragment.dateText;
    }

    static TextView getTimeText(AddFuelFragment fragment) {
        return fragment.timeText;
    }

    static View getRootView(AddFuelFragment fragment) {
        return fragment.rootView;
    }

    static Spinner getCombusTypeSpinner(AddFuelFragment fragment) {
        return fragment.combusTypeSpinner;
    }

    static SimpleDateFormat getTimeFormat(AddFuelFragment fragment) {
        return fragment.timeFormat;
    }
}
