/*
 * Edits one fuel-expense entry of the financial log. It prefills a form from a JSON entry passed
 * in the arguments and lets the user change date, time, fuel type and amount, or switch to a
 * deduction mode whose total can be computed from distance, efficiency and unit price. When the
 * complete button is released, getFilledState gates the save, the amount is parsed with several
 * separator fallbacks, and saveEntry replaces the entry with the same RandomTag in the stored JSON
 * array and writes it to financial.json. Static MoneyActivity fields are then set, and a chain of
 * button animations ends by popping the fragment off the back stack. The year-to-second fields,
 * randomTag and savedTotal carry state from loading through the pickers to saving.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class EditCombusFragment extends Fragment {

    private View rootView;
    private TextView dateLabel;
    private TextView timeLabel;
    private TextView locationLabel;
    private EditText literEdit;
    private EditText valueEdit;
    private Spinner combusTypeSpinner;
    private ImageView showInfoButton;
    private CardView infoCard;
    private CheckBox deduzirCheck;
    private EditText totalLessEdit;
    private EditText otherNameEdit;
    private CardView particularCard;
    private ImageView fuelIcon;
    /**
     * Hidden until the completion sequence, where it slides in, plays its shine effect and slides
     * away before the fragment closes.
     */
    ShineButton shineButton;
    private Button completeButton;
    private EditText kmDriven;
    private EditText efficiency;
    private EditText literPrice;
    private Calendar calendar;
    /**
     * Date and time chosen for the entry. They are seeded from the current moment, overwritten
     * from the loaded entry's UnixTime, changed by the pickers, and combined by saveEntry into the
     * stored timestamp. month is zero-based, as Calendar uses it.
     */
    int year;
    int month;
    int dayOfMonth;
    int hourOfDay;
    int minute;
    int second;
    private LinearLayout combusTypeLayout;
    private LinearLayout locationLayout;
    private LinearLayout valueLayout;
    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Negative of the loaded entry's value when that entry was not a deduction, otherwise 0. The
     * save path adds the new value to it to get the change in amount handed to
     * MoneyActivity.currentAmount.
     */
    double savedTotal = 0;
    /**
     * List position read from the PosInList argument and passed on as
     * MoneyActivity.pendingRemoveIndex after saving.
     */
    int posInList = 0;
    private Boolean defaultFalse = false;
    /**
     * Set on ACTION_DOWN over the complete button and cleared when the touch is cancelled, goes
     * outside, hover exits or a drag exits. ACTION_UP only saves while it is still true.
     */
    Boolean pressed = defaultFalse;
    TextView currencyLabel;
    boolean loaded = false;
    private Toolbar toolbar;

    /**
     * RandomTag of the loaded entry. saveEntry removes the stored entry carrying the same tag
     * before appending the edited one, and writes the tag back unchanged. webTag is read and
     * written back the same way.
     */
    String randomTag = "";
    String webTag = "";

    /**
     * Coordinates copied from the loaded entry. optDouble gives NaN when a key is absent, and
     * saveEntry skips NaN values, so an entry without coordinates is saved without them. With no
     * arguments at all they stay 0 and are written as 0.
     */
    double driverLat = 0;
    double driverLon = 0;

    Rect visibleRect = new Rect();
    int[] locationOnScreen = new int[2];

    /**
     * JSON text of the last object built by saveEntry. It is handed to
     * MoneyActivity.pendingEntryKey, so it must be read only after saveEntry has run.
     */
    String entryJson = "";
    /**
     * Becomes true once the date picker returns a day different from the one held in year, month
     * and dayOfMonth. It makes the save also set MoneyActivity.isRefreshing. Time changes alone
     * never set it, and nothing resets it.
     */
    boolean dateChanged = false;
    private double lastLiters = 0, lastValue = 0;
    private String lastLiterText = "", lastValueText = "";

    /**
     * Formats with '.' as the decimal separator regardless of the device locale, so recalcTotal's
     * output can be parsed again by Float.parseFloat in the save path. With the pattern "#.#",
     * grouping never applies and at most one decimal is kept. For example, 55.0 gives "55" and
     * 12.25 gives "12.2" under DecimalFormat's default half-even rounding.
     */
    private String formatNumber(Number number, String format) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(' ');
        DecimalFormat mFormat = new DecimalFormat(format, otherSymbols);
        return mFormat.format(number);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflates the form, wires every view and listener, and only then prefills from the
        // arguments at the end. The listeners must exist first, because setChecked and
        // setSelection during the prefill trigger them.
        rootView = inflater.inflate(R.layout.fragment_edit_combus, container, false);

        dateLabel = rootView.findViewById(R.id.lblDate2);
        timeLabel = rootView.findViewById(R.id.lblTime2);
        literEdit = rootView.findViewById(R.id.etLiter2);
        valueEdit = rootView.findViewById(R.id.etValue2);
        infoCard = rootView.findViewById(R.id.cardInfo);
        deduzirCheck = rootView.findViewById(R.id.cbDeduzir2);
        combusTypeSpinner = rootView.findViewById(R.id.spCombusType2);
        showInfoButton = rootView.findViewById(R.id.btShowInfo2);
        combusTypeLayout = rootView.findViewById(R.id.layCombusType2);
        locationLayout = rootView.findViewById(R.id.layLocation2);
        // The location row is hidden here and in every branch below; nothing in this fragment
        // makes it visible.
        locationLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
        valueLayout = rootView.findViewById(R.id.layValue2);
        particularCard = rootView.findViewById(R.id.layParticular1);
        otherNameEdit = rootView.findViewById(R.id.etOtherName);
        completeButton = rootView.findViewById(R.id.fabComplete);
        locationLabel = rootView.findViewById(R.id.tvLocation2);
        // Removing the key listener stops keyboard input into the location field. saveEntry still
        // copies its text into OtherName when it is not empty.
        locationLabel.setKeyListener(null);
        shineButton = rootView.findViewById(R.id.shine_button);
        shineButton.init(getActivity());
        fuelIcon = rootView.findViewById(R.id.ivFuel2);
        currencyLabel = rootView.findViewById(R.id.tvCurrency);

        // Shows the currency text held in MasterApplication.statusC next to the value field.
        currencyLabel.setText(MasterApplication.statusC);

        // Snapshot of now. It seeds the date and time fields, the labels and the pickers' initial
        // values, and is moved to the loaded entry's time further down, so the pickers then open
        // on the entry's date and time.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        // Long localized date for the date label and 24-hour HH:mm for the time label.
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // The labels show now until the arguments are processed at the end of this method, which
        // rewrites them from the entry.
        updateDateTimeLabels();

        toolbar = rootView.findViewById(R.id.toolbar2);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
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
                // The picker opens on the date held by calendar, which is the entry's date once
                // the arguments were loaded, not the date last picked.
                DatePickerDialog myDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int startYear, int startMonthOfYear, int startDayOfMonth) {

                        Calendar calendarNewStart = Calendar.getInstance();
                        calendarNewStart.set(startYear, startMonthOfYear, startDayOfMonth);
                        dateLabel.setText(dateFormat.format(calendarNewStart.getTime()));
                        // Compared before the fields are overwritten. Reselecting the same day
                        // leaves dateChanged false, while moving from the 3rd to the 4th sets it.
                        if (startYear != year || startMonthOfYear != month || startDayOfMonth != dayOfMonth) {
                            dateChanged = true;
                        }


                        year = startYear;
                        month = startMonthOfYear;
                        dayOfMonth = startDayOfMonth;
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                myDatePickerDialog.show();
            }
        });

        timeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                TimePickerDialog myTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int startHour, int startMinute) {
                        Calendar calendarNewStart = Calendar.getInstance();
                        // Only hour and minute of this calendar matter, since only HH:mm is
                        // formatted. The picked values go to hourOfDay and minute, while second
                        // keeps the value taken at creation or from the entry.
                        calendarNewStart.set(0, 0, 0, startHour, startMinute, 0);
                        timeLabel.setText(timeFormat.format(calendarNewStart.getTime()));
                        hourOfDay = startHour;
                        minute = startMinute;
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                myTimePickerDialog.show();
            }
        });

        locationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Creates the shared preferences held on MasterApplication if they were not created yet.
        if (MasterApplication.prefs == null)
            MasterApplication.prefs = getActivity().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);

        // Starts on the fuel type stored under LastCombusTypeAdded, or 0 if none. A loaded entry's
        // Type1 overrides this further down.
        combusTypeSpinner.setSelection(MasterApplication.prefs.getInt("com.galroren.rebu.LastCombusTypeAdded", 0));

        // Chooses icon and hint from the selected item's text. "GNV" and "Elétrico" get their own
        // icon and unit hint, "Outro" keeps the fuel icon with a per-unit hint, and any other text
        // falls to the per-liter hint. The listener below repeats the same switch, so the initial
        // state matches what a later selection shows.
        String selection = combusTypeSpinner.getSelectedItem().toString();

        if (getContext() != null) {
            switch (selection) {
                case "Outro":
                    fuelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_fuel));
                    literEdit.setHint(getActivity().getString(R.string.price_unit));
                    break;
                case "GNV":
                    fuelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_gnvcylinder));
                    literEdit.setHint(getActivity().getString(R.string.price_m3));
                    break;
                case "Elétrico":
                    fuelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_electric));
                    literEdit.setHint(getActivity().getString(R.string.price_kwh));
                    break;
                default:
                    fuelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_fuel));
                    literEdit.setHint(getActivity().getString(R.string.price_liter));
                    break;
            }
        }

        // Runs for selections made by the user and by setSelection, so the loaded entry's fuel
        // type also updates icon and hint.
        combusTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selection = combusTypeSpinner.getSelectedItem().toString();

                if (getContext() != null) {
                    switch (selection) {
                        case "Outro":
                            fuelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_fuel));
                            literEdit.setHint(getActivity().getString(R.string.price_unit));
                            break;
                        case "GNV":
                            fuelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_gnvcylinder));
                            literEdit.setHint(getActivity().getString(R.string.price_m3));
                            break;
                        case "Elétrico":
                            fuelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_electric));
                            literEdit.setHint(getActivity().getString(R.string.price_kwh));
                            break;
                        default:
                            fuelIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_fuel));
                            literEdit.setHint(getActivity().getString(R.string.price_liter));
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the per-liter hint and leaves the icon as it was.
                literEdit.setHint(getActivity().getString(R.string.price_liter));
            }
        });

        showInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The card starts at 10% scale and grows to full size with a slight overshoot over
                // 320 ms.
                infoCard.setScaleX(0.1f);
                infoCard.setScaleY(0.1f);
                infoCard.setVisibility(View.VISIBLE);
                infoCard.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(320)
                        .setInterpolator(new OvershootInterpolator(1f))
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The OK handler is bound only when the open animation finishes,
                                // and rebound on every open. Closing shrinks the card back to 10%
                                // and hides it only after that shrink ends, so it stays visible
                                // during the animation.
                                Button okButton = rootView.findViewById(R.id.btOk);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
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
                                                }).start();
                                    }
                                });
                            }
                        }).start();
            }
        });

        // Switches between the plain fuel-expense form and the deduction form. Checking copies a
        // non-empty value into totalLessEdit, and unchecking copies a non-empty total back, so a
        // typed number survives the toggle. totalLessEdit is assigned further down, but before
        // anything can check the box.
        deduzirCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!valueEdit.getText().toString().equals(""))
                        totalLessEdit.setText(valueEdit.getText().toString());
                    combusTypeLayout.setVisibility(View.GONE);
                    valueLayout.setVisibility(View.GONE);
                    locationLayout.setVisibility(View.GONE);
                    particularCard.setVisibility(View.VISIBLE);
                    hideKeyboard();
                } else {
                    if (!totalLessEdit.getText().toString().equals(""))
                        valueEdit.setText(totalLessEdit.getText().toString());
                    combusTypeLayout.setVisibility(View.VISIBLE);
                    valueLayout.setVisibility(View.VISIBLE);
                    particularCard.setVisibility(View.GONE);
                }
            }
        });

        // Deduction inputs. Distance, efficiency and unit price feed recalcTotal, which writes the
        // result into totalLessEdit.
        kmDriven = rootView.findViewById(R.id.etKmRodados2);
        efficiency = rootView.findViewById(R.id.etEfficiency2);
        literPrice = rootView.findViewById(R.id.etLiterPrice2);
        totalLessEdit = rootView.findViewById(R.id.etTotalLess2);

        // Each of the three watchers recomputes after any edit. recalcTotal does nothing until all
        // three fields are non-empty and parseable. totalLessEdit has no watcher here, so
        // rewriting it does not loop back.
        kmDriven.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalcTotal();
            }
        });

        efficiency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalcTotal();
            }
        });

        literPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                recalcTotal();
            }
        });

        // A drag leaving the button clears pressed and restores its scale, like a cancelled touch.
        // The listener returns false for every drag event.
        completeButton.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    pressed = false;
                    completeButton.animate()
                            .setDuration(300)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setInterpolator(new BounceInterpolator())
                            .start();
                }
                return false;
            }
        });

        // Handles the whole press on the complete button. DOWN shrinks it to 75%; CANCEL, OUTSIDE
        // and HOVER_EXIT restore it and clear pressed; UP saves when the form is complete.
        // Returning true claims the gesture, so UP is delivered here.
        completeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        completeButton.animate()
                                .setDuration(100)
                                .scaleX(0.75f)
                                .scaleY(0.75f)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        completeButton.animate()
                                .setDuration(300)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setInterpolator(new BounceInterpolator())
                                .start();
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        pressed = false;
                        completeButton.animate()
                                .setDuration(300)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setInterpolator(new BounceInterpolator())
                                .start();
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        pressed = false;
                        completeButton.animate()
                                .setDuration(300)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setInterpolator(new BounceInterpolator())
                                .start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Saves only with a positive amount. State 2 or 3 means the value, or in
                        // deduction mode the total, parsed above zero; a filled unit price alone
                        // (state 1) is not enough.
                        if (pressed && (getFilledState() == 3 || getFilledState() == 2)) {

                            float saveValue = 0;
                            boolean isDeduzir = deduzirCheck.isChecked();

                            // Try several decimal separator variants before reporting a format error
                            if (!isDeduzir) {
                                // The first variant that parses wins. For example, "12,5" fails as
                                // written, is unchanged by the ".." replacement, and parses as
                                // 12.5 once "," becomes ".". When every variant fails, a toast is
                                // shown and returning true ends this touch before anything is
                                // saved.
                                try {
                                    saveValue = Float.parseFloat(valueEdit.getText().toString());
                                } catch (NumberFormatException e) {

                                    try {
                                        saveValue = Float.valueOf(valueEdit.getText().toString());
                                    } catch (NumberFormatException ee) {
                                        ee.printStackTrace();
                                        try {
                                            saveValue = Float.valueOf(valueEdit.getText().toString().replace("..", "."));
                                        } catch (NumberFormatException eee) {
                                            eee.printStackTrace();

                                            try {
                                                saveValue = Float.valueOf(valueEdit.getText().toString().replace(",", "."));
                                            } catch (NumberFormatException eeee) {
                                                try {
                                                    saveValue = Float.valueOf(valueEdit.getText().toString().replace(".", ","));
                                                } catch (NumberFormatException eeeee) {
                                                    try {
                                                        saveValue = Float.valueOf(valueEdit.getText().toString().replace(",,", ","));
                                                    } catch (NumberFormatException eeeeee) {

                                                        try {
                                                            saveValue = Float.parseFloat(valueEdit.getText().toString().replace(".", ","));
                                                        } catch (NumberFormatException eeeeeee) {

                                                            try {
                                                                saveValue = Float.parseFloat(valueEdit.getText().toString().replace(",", "."));

                                                            } catch (NumberFormatException eeeeeeee) {
                                                                Toast.makeText(getContext(), "Erro de formato do numero.", Toast.LENGTH_LONG).show();
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Deduction mode takes the amount from totalLessEdit, which
                                // recalcTotal may have filled using '.', through the same chain of
                                // variants.
                                try {
                                    saveValue = Float.parseFloat(totalLessEdit.getText().toString());
                                } catch (NumberFormatException e) {

                                    try {
                                        saveValue = Float.valueOf(totalLessEdit.getText().toString());
                                    } catch (NumberFormatException ee) {
                                        ee.printStackTrace();
                                        try {
                                            saveValue = Float.valueOf(totalLessEdit.getText().toString().replace("..", "."));
                                        } catch (NumberFormatException eee) {
                                            eee.printStackTrace();

                                            try {
                                                saveValue = Float.valueOf(totalLessEdit.getText().toString().replace(",", "."));
                                            } catch (NumberFormatException eeee) {
                                                try {
                                                    saveValue = Float.valueOf(totalLessEdit.getText().toString().replace(".", ","));
                                                } catch (NumberFormatException eeeee) {
                                                    try {
                                                        saveValue = Float.valueOf(totalLessEdit.getText().toString().replace(",,", ","));
                                                    } catch (NumberFormatException eeeeee) {

                                                        try {
                                                            saveValue = Float.parseFloat(totalLessEdit.getText().toString().replace(".", ","));
                                                        } catch (NumberFormatException eeeeeee) {

                                                            try {
                                                                saveValue = Float.parseFloat(totalLessEdit.getText().toString().replace(",", "."));

                                                            } catch (NumberFormatException eeeeeeee) {
                                                                Toast.makeText(getContext(), "Erro de formato do numero.", Toast.LENGTH_LONG).show();
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // saveEntry runs first because it sets entryJson, which is handed to
                            // MoneyActivity just below.
                            saveEntry(saveValue, deduzirCheck.isChecked());

                            // Static hand-off to MoneyActivity: isLoading always, isRefreshing
                            // only when the date moved, plus the list position from the arguments
                            // and the JSON written by saveEntry.
                            MoneyActivity.isLoading = true;
                            if (dateChanged) {
                                MoneyActivity.isRefreshing = true;
                            }
                            MoneyActivity.pendingRemoveIndex = posInList;
                            MoneyActivity.pendingEntryKey = entryJson;

                            // currentAmount receives the change caused by this edit. savedTotal
                            // holds minus the old plain value, so savedTotal - (0 - saveValue) is
                            // new minus old: an entry of 50 edited to 60 gives -50 + 60 = 10. A
                            // deduction save gives savedTotal, which is minus the old value, or 0
                            // when the old entry was itself a deduction. With savedTotal 0, a
                            // plain save gives the full new value.
                            if (savedTotal == 0) {
                                if (!isDeduzir) {
                                    MoneyActivity.currentAmount = saveValue;
                                } else {
                                    MoneyActivity.currentAmount = 0;
                                }
                            } else {
                                if (!isDeduzir) {
                                    MoneyActivity.currentAmount = savedTotal - (0 - saveValue);
                                } else {
                                    MoneyActivity.currentAmount = savedTotal;
                                }
                            }

                            // Closes the keyboard through valueEdit's window before the button
                            // animation starts.
                            AppHelper.getInstance().hideKeyboard(getContext(), valueEdit);

                            // Brings the button back from its 75% pressed scale after a 100 ms
                            // delay, then runs the completion sequence in the end action.
                            completeButton.animate()
                                    .setStartDelay(100)
                                    .setDuration(50)
                                    .scaleY(1f)
                                    .scaleX(1f)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The button text shows the saved amount with a minus
                                            // for an expense and a plus for a deduction.
                                            if (!deduzirCheck.isChecked()) {
                                                completeButton.setText("- " + valueEdit.getText());
                                            } else {
                                                completeButton.setText("+ " + totalLessEdit.getText());
                                            }


                                            // tvWidth2 serves as a ruler: its measured width
                                            // divided by its character count gives an average
                                            // character width in pixels.
                                            TextView tempText = rootView.findViewById(R.id.tvWidth2);
                                            int textLen = tempText.getText().toString().length();
                                            float letterSize = tempText.getMeasuredWidth() / textLen;

                                            // origWidth is the button's current layout width. The
                                            // target allows about one character width per typed
                                            // character, plus 3, or 4 when the text holds a '.'.
                                            // With letterSize 20, "45.5" gives round(20 * (4 + 4 *
                                            // 1.08)) = 166 and "45" gives round(20 * (3 + 2 *
                                            // 1.1)) = 104.
                                            final Integer origWidth = completeButton.getLayoutParams().width;
                                            final Integer desiredWidth;

                                            if (!deduzirCheck.isChecked()) {
                                                if (valueEdit.getText().toString().contains(".")) {
                                                    desiredWidth = Integer.valueOf(Math.round(letterSize * (4 + (valueEdit.getText().toString().length() * 1.08f))));
                                                } else {
                                                    desiredWidth = Integer.valueOf(Math.round(letterSize * (3 + (valueEdit.getText().toString().length() * 1.1f))));
                                                }
                                            } else {
                                                if (totalLessEdit.getText().toString().contains(".")) {
                                                    desiredWidth = Integer.valueOf(Math.round(letterSize * (4 + (totalLessEdit.getText().toString().length() * 1.08f))));
                                                } else {
                                                    desiredWidth = Integer.valueOf(Math.round(letterSize * (3 + (totalLessEdit.getText().toString().length() * 1.1f))));
                                                }
                                            }

                                            // Sets the layout width on every frame and requests a
                                            // new layout. The width moves from origWidth down by
                                            // the gap to desiredWidth, so with origWidth 600 and
                                            // desiredWidth 400 it ends at 400 after the 200 ms set
                                            // below. willChangeBounds tells the framework that
                                            // layout bounds change.
                                            Animation resizeAnim = new Animation() {
                                                @Override
                                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                                    final int newWidth = Math.round(origWidth - interpolatedTime * Math.abs(desiredWidth - origWidth));
                                                    completeButton.getLayoutParams().width = newWidth;
                                                    completeButton.requestLayout();
                                                }

                                                @Override
                                                public boolean willChangeBounds() {
                                                    return true;
                                                }
                                            };

                                            // When the resize ends, the button slides down and
                                            // out. As that slide starts, the shine button is made
                                            // visible and slides up into view.
                                            resizeAnim.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    Animation myFabSrcOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down_interpolator);
                                                    myFabSrcOut.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {
                                                            Animation myFabSrcIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_tchest);
                                                            myFabSrcIn.setAnimationListener(new Animation.AnimationListener() {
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
                                                            shineButton.startAnimation(myFabSrcIn);
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {


                                                            // After the slide-out, the complete button is
                                                            // hidden, the shine effect plays, and 350 ms later
                                                            // the shine button slides away. The fragment is
                                                            // popped and the analytics event logged only when
                                                            // that last slide ends. If the fragment has no
                                                            // context by then, only the event is logged.
                                                            completeButton.setVisibility(View.INVISIBLE);
                                                            shineButton.showAnim();
                                                            shineButton.postOnAnimationDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (getContext() != null) {
                                                                        final Animation myFabSrcOut2 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_tchest);
                                                                        myFabSrcOut2.setAnimationListener(new Animation.AnimationListener() {
                                                                            @Override
                                                                            public void onAnimationStart(Animation animation) {

                                                                            }

                                                                            @Override
                                                                            public void onAnimationEnd(Animation animation) {

                                                                                shineButton.setVisibility(View.INVISIBLE);
                                                                                getActivity().getSupportFragmentManager().popBackStackImmediate();

                                                                                AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", getContext());

                                                                            }

                                                                            @Override
                                                                            public void onAnimationRepeat(Animation animation) {

                                                                            }
                                                                        });

                                                                        shineButton.startAnimation(myFabSrcOut2);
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
                                                    completeButton.startAnimation(myFabSrcOut);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });
                                            resizeAnim.setDuration(200);
                                            completeButton.startAnimation(resizeAnim);

                                        }
                                    }).start();

                        } else {
                            // For an incomplete form, a price-only state asks for the fuel cost
                            // and an empty state asks for the required data; both move focus to
                            // the value field. In either case the button then bounces back to full
                            // size.
                            if (getFilledState() == 1) {
                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getActivity().getString(R.string.Input_fuel_cost)), Toast.LENGTH_SHORT).show();
                                valueEdit.requestFocus();
                            } else if (getFilledState() == 0) {
                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, EditCombusFragment.this.getString(R.string.complete_necessary_data)), Toast.LENGTH_SHORT).show();
                                valueEdit.requestFocus();
                            }
                            completeButton.animate()
                                    .setDuration(300)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setInterpolator(new BounceInterpolator())
                                    .start();
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        // Prefills from the PosInList and JSONObj arguments. A JSONException, from unparsable text
        // or from a missing DeduzirComb, Value or RandomTag, stops the prefill at that point and
        // is only logged, so the fields set so far keep their values.
        JSONObject entryJsonObj = null;
        Bundle bundle = getArguments();

        if (bundle != null) {
            this.posInList = bundle.getInt("PosInList");

            try {
                entryJsonObj = new JSONObject(bundle.getString("JSONObj", ""));

                DebugLog.log("entryJsonObjCOMBUS", entryJsonObj.toString());
                // getBoolean and getDouble throw when their key is absent, so an entry lacking
                // DeduzirComb or Value stops the prefill here.
                boolean isDeduzir = entryJsonObj.getBoolean("DeduzirComb");
                double entryValue = entryJsonObj.getDouble("Value");

                // Only a plain expense records its value in savedTotal, as a negative number; the
                // save path's amount computation depends on this sign.
                if (!isDeduzir) {
                    this.savedTotal = 0 - entryValue;
                }

                // The box is set before any amount text is filled, so its listener's copy step
                // finds both amount fields empty. setChecked(false) on the unchecked box triggers
                // nothing.
                deduzirCheck.setChecked(isDeduzir);
                if (isDeduzir) {
                    // String.valueOf on a double always includes a '.', so 50 becomes "50.0",
                    // which the save-path parsers read on the first try.
                    totalLessEdit.setText(String.valueOf(entryValue));
                } else {
                    valueEdit.setText(String.valueOf(entryValue));
                }

                // optInt gives 0 when Type1 is absent. saveEntry writes no Type1 for deductions,
                // so a reloaded deduction puts the spinner on its first item.
                int combtypeSelection = entryJsonObj.optInt("Type1");

                if (combtypeSelection >= 0)
                    combusTypeSpinner.setSelection(combtypeSelection);

                // UnixTime is in seconds, and optLong gives 0 when it is absent. calendar is moved
                // to this time so the labels, the picker start values and the year-to-second
                // fields below all follow the entry.
                long unixTime = entryJsonObj.optLong("UnixTime");
                calendar.setTimeInMillis(unixTime * 1000);

                dateLabel.setText(dateFormat.format(calendar.getTime()));
                timeLabel.setText(timeFormat.format(calendar.getTime()));

                // getString throws if RandomTag is missing, which ends the prefill before the date
                // fields below are copied, even though the labels above already show the entry's
                // time.
                this.randomTag = entryJsonObj.getString("RandomTag");
                this.webTag = entryJsonObj.optString("WebTag");
                this.driverLat = entryJsonObj.optDouble("DriverLat");
                this.driverLon = entryJsonObj.optDouble("DriverLon");

                this.year = calendar.get(Calendar.YEAR);
                this.month = calendar.get(Calendar.MONTH);
                this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                this.hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                this.minute = calendar.get(Calendar.MINUTE);
                this.second = calendar.get(Calendar.SECOND);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            DebugLog.log("bundlebundle", "entryJsonObj = " + entryJsonObj);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closes any open keyboard as the fragment is destroyed; onPause below does the same when
        // the fragment leaves the foreground.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    /**
     * Deduction total = distance / efficiency * unit price, with ',' read as '.'. Nothing happens
     * while any of the three fields is empty, and a field that will not parse leaves totalLessEdit
     * untouched. For example, 120 km at 12 km per unit and 5.5 per unit gives 10 * 5.5 = 55,
     * written as "55".
     */
    public void recalcTotal() {
        if (!kmDriven.getText().toString().equals("") && !efficiency.getText().toString().equals("") && !literPrice.getText().toString().equals("")) {
            float rods, effic, price;
            try {
                rods = Float.valueOf(kmDriven.getText().toString().replace(",", "."));
                effic = Float.valueOf(efficiency.getText().toString().replace(",", "."));
                price = Float.valueOf(literPrice.getText().toString().replace(",", "."));
            } catch (NumberFormatException e) {
                return;
            }

            Float total = ((rods / effic) * price);

            totalLessEdit.setText(formatNumber(total, "#.#"));
        }
    }

    // 3: value and liter price filled, 2: value only, 1: liter price only, 0: nothing
    public int getFilledState() {
        // In plain mode, the unit-price field counts when it parses above zero with ',' read as
        // '.', and the value field counts when it parses above zero. In deduction mode only
        // totalLessEdit is checked and the price flag is always false, so the result is 2 or 0.
        Boolean total;
        Boolean liter;

        if (!deduzirCheck.isChecked()) {
            float liters = 0;
            float saveValue = 0;
            String litersStr = "0";
            String saveValueStr = "0";

            if (!this.literEdit.getText().toString().equals("")) {
                litersStr = this.literEdit.getText().toString();
            }

            // An empty field already became "0" above, which is skipped here and leaves liters at
            // 0.
            if (!litersStr.equals("") && !litersStr.equals("0")) {
                try {
                    liters = Float.valueOf(litersStr.replace(",", "."));
                } catch (NumberFormatException e) {
                    liters = 0;
                }
            }

            if (liters > 0) {
                liter = true;
            } else {
                liter = false;
            }

            if (!this.valueEdit.getText().toString().equals("")) {
                // Spaces are stripped, so a value typed with space grouping, like "1 250", parses
                // as 1250.
                saveValueStr = this.valueEdit.getText().toString().replace(" ", "");
            }

            // The value goes through a fallback chain, and text that none of the attempts accepts
            // counts as 0, meaning not filled. A lone "." or "," is skipped outright. For example,
            // "12,5" becomes 12.5 at the third attempt.
            if (!saveValueStr.equals("") && !saveValueStr.equals(".") && !saveValueStr.equals(",")) {
                try {
                    saveValue = Float.valueOf(saveValueStr);
                } catch (Exception e) {
                    try {
                        saveValue = Float.parseFloat(saveValueStr);
                    } catch (NumberFormatException ee) {
                        try {
                            saveValue = Float.parseFloat(saveValueStr.replace(",", "."));
                        } catch (NumberFormatException eee) {
                            try {
                                saveValue = Float.parseFloat(saveValueStr.replace("..", "."));
                            } catch (NumberFormatException eeee) {
                                try {
                                    saveValue = Float.parseFloat(saveValueStr.replace("...", "."));
                                } catch (NumberFormatException eeeee) {
                                    try {
                                        saveValue = Float.parseFloat(saveValueStr.replace(",,", ","));
                                    } catch (NumberFormatException eeeeee) {
                                        saveValue = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A value of exactly "0", or one that parses to zero or less, does not count as
            // filled.
            if (!saveValueStr.equals("") && !saveValueStr.equals("0")) {
                if (saveValue > 0) {
                    total = true;
                } else {
                    total = false;
                }
            } else {
                total = false;
            }
        } else {
            float saveTotal = 0;
            String saveTotalStr = "0";

            if (!this.totalLessEdit.getText().toString().equals("")) {
                saveTotalStr = this.totalLessEdit.getText().toString();
            }

            // After direct parsing and both separator swaps fail, the default locale's
            // NumberFormat gets a last try. It reads a leading number and ignores what follows. If
            // it also fails, saveTotal stays 0 and the total counts as not filled.
            try {
                saveTotal = Float.valueOf(saveTotalStr);
            } catch (Exception e) {
                try {
                    saveTotal = Float.parseFloat(saveTotalStr);
                } catch (NumberFormatException ee) {
                    try {
                        saveTotal = Float.parseFloat(saveTotalStr.replace(",", "."));
                    } catch (NumberFormatException eee) {
                        try {
                            saveTotal = Float.parseFloat(saveTotalStr.replace(".", ","));
                        } catch (NumberFormatException eeee) {
                            Locale.setDefault(Locale.getDefault());
                            NumberFormat format = NumberFormat.getInstance();
                            try {
                                saveTotal = format.parse(saveTotalStr).floatValue();
                            } catch (ParseException eeeee) {
                                eeeee.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (!saveTotalStr.equals("") && !saveTotalStr.equals("0")) {
                if (saveTotal > 0) {
                    total = true;
                } else {
                    total = false;
                }
            } else {
                total = false;
            }
            liter = false;
        }

        // Combines the two flags into the codes listed above the method; 1 + 2 gives 3.
        if (total && liter) {
            return (1 + 2);
        } else if (total) {
            return 2;
        } else if (liter) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Loads the stored JSON array and builds a fresh object for this entry. It drops the stored
     * entry whose RandomTag equals randomTag, appends the new object at the end, and writes the
     * whole array to financial.json in the app's files directory. The edited entry therefore moves
     * to the end of the array wherever it was before.
     */
    public void saveEntry(final Float totalValue, final boolean deduzir) {
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        String jsonStr = AppHelper.getInstance().readSettingsFile(getContext()).toString();

        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts at now, so the current milliseconds remain after set, but
        // dividing by 1000 drops them. The stored UnixTime is whole seconds built from the chosen
        // date and time.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        Long unixTime = Long.valueOf(calendar.getTimeInMillis() / 1000);
        int type;
        String otherName;

        Float totalValue2;

        // A plain expense stores the spinner position as Type1 and a non-empty location text as
        // OtherName. A deduction uses type -1 and an empty name, which keeps both keys out of the
        // object.
        if (!deduzir) {
            type = combusTypeSpinner.getSelectedItemPosition();

            if (!locationLabel.getText().toString().equals("")) {
                otherName = locationLabel.getText().toString();
            } else {
                otherName = "";
            }
            totalValue2 = totalValue;
        } else {
            type = -1;
            otherName = "";
            // In deduction mode the stored value is the total already parsed from totalLessEdit
            // on completion.
            totalValue2 = totalValue;
        }

        try {

            // Coordinates that are NaN, because they were absent in the loaded entry, are left out
            // rather than written.
            if (!Double.isNaN(driverLat)) jsonObject.put("DriverLat", driverLat);
            if (!Double.isNaN(driverLon)) jsonObject.put("DriverLon", driverLon);

            jsonObject.put("RandomTag", randomTag);
            jsonObject.put("WebTag", webTag);

            jsonObject.put("UnixTime", unixTime);
            // Every object saved here carries EntryType 1, and DeduzirComb records which of the
            // two modes produced Value.
            jsonObject.put("EntryType", 1);
            jsonObject.put("DeduzirComb", deduzir);

            if (type >= 0)
                jsonObject.put("Type1", type);
            if (!otherName.equals(""))
                jsonObject.put("OtherName", otherName);

            jsonObject.put("Value", totalValue2);

            // getString throws if a stored entry scanned before the match lacks RandomTag. The
            // catch below then skips the append, entryJson keeps its previous value, and the file
            // is rewritten with the array as loaded.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                String entryTag = entry.getString("RandomTag");
                if (entryTag.equals(randomTag)) {
                    // Removing and then breaking keeps the loop index valid; only the first entry
                    // with the tag is removed.
                    jsonArray.remove(i);
                    break;
                }
            }

            jsonArray.put(jsonObject);
            entryJson = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Overwrites the file as a whole. A write failure is only logged, and the caller continues
        // with its MoneyActivity hand-off and animations.
        File profileFile = new File(getContext().getFilesDir() + File.separator + "financial.json");
        FileWriter profileWriter = null;
        try {
            profileWriter = new FileWriter(profileFile.getAbsoluteFile());
            BufferedWriter buffWriter = new BufferedWriter(profileWriter);
            buffWriter.write(jsonArray.toString());
            buffWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the input method manager to hide the soft keyboard using the window tokens of the value
     * and liter fields.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(valueEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(literEdit.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {

        super.onActivityResult(requestCode, resultCode, data);

        // Lets the base class see the result first, then routes it through handleActivityResult.
        handleActivityResult(requestCode, resultCode, data);
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Writes calendar's current moment into both labels using the shared date and time formats.
     */
    private void updateDateTimeLabels() {
        dateLabel.setText(dateFormat.format(calendar.getTime()));
        timeLabel.setText(timeFormat.format(calendar.getTime()));
    }

}
