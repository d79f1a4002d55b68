/*
 * Records one earning through a form: date and time come from picker dialogs, an amount is typed,
 * and the entry is either marked as a driver entry with gain and app types or given a free name.
 * onCreateView binds the views, seeds the picked date and time fields with the current moment, and
 * wires listeners that switch which input rows are visible. When the save button is released,
 * SaveTouchListener asks checkInputState for a code and calls saveEntry, which appends a JSON
 * object to the entry array and rewrites financial.json. A chain of animation listeners then runs
 * and ends by popping the fragment off the back stack, while MasterApplication.prefs remembers the
 * last app type so the next visit preselects it.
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
import android.widget.ArrayAdapter;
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
 * A simple {@link Fragment} subclass for adding a new earning entry.
 */
public class AddEarningFragment extends Fragment {
    /**
     * Inflated layout root. The listeners and animation helpers look views up through it after
     * onCreateView returns, so it must be set before any of them runs.
     */
    private View rootView;

    private Toolbar toolbar;
    private TextView dateLabel;
    private TextView timeLabel;
    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Set once in onCreateView to the creation moment. Both dialogs open at its date and time, but
     * the values the user picks go only into the picked fields and are never written back here.
     */
    private Calendar calendar;

    private EditText valueInput;
    private TextView currencyLabel;
    private LinearLayout driverGainLayout;

    private CardView infoCard;
    private ImageView infoButton;

    private CheckBox driverCheckBox;
    private Spinner gainTypeSpinner;
    private Spinner appTypeSpinner;

    private LinearLayout appTypeLayout;
    private LinearLayout otherGainLayout;
    private EditText otherNameInput;

    private Button saveButton;
    private ShineButton shineButton;

    /**
     * Timestamp parts for the entry, seeded from calendar in onCreateView and overwritten by the
     * dialogs; saveEntry builds the Unix time from them. The month is zero-based as Calendar uses
     * it. pickedSecond keeps the creation second because the time dialog only sets hour and
     * minute.
     */
    int pickedYear = 0;
    int pickedMonth = 0;
    int pickedDay = 0;
    int pickedHour = 0;
    int pickedMinute= 0;
    int pickedSecond = 0;

    public AddEarningFragment() {
        // Required empty public constructor
    }

    /**
     * pressed turns true on ACTION_DOWN and false when the touch leaves or is cancelled; a save
     * happens on ACTION_UP only while it is true. entrySaved turns true after a save whose value
     * parsed, and from then on ACTION_UP does nothing, so the touch path writes at most one entry
     * per fragment instance.
     */
    private Boolean pressed = false;
    private boolean entrySaved = false;

    /**
     * Builds len characters, each drawn on its own from the 36 upper-case letters and digits.
     * Math.random() lies in [0,1), so the index runs from 0 to 35. With len 8, as saveEntry uses
     * it, there are 36^8 possible tags, and len 0 returns an empty string. Nothing compares a tag
     * with earlier ones, so repeats are possible.
     */
    public static String randomString(int len) {
        char[] ALPHA_NUMERIC_STRING= {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        StringBuilder builder1 = new StringBuilder();
        while (len-- != 0) {
            int character = (int)(Math.random()*ALPHA_NUMERIC_STRING.length);
            builder1.append(ALPHA_NUMERIC_STRING[character]);
        }
        return builder1.toString();
    }

    /**
     * Shows calendar's date in the locale's long style and its time as HH:mm. It must run after
     * dateFormat, timeFormat and calendar are set.
     */
    private void updateDateTimeLabels(){
        dateLabel.setText(dateFormat.format(calendar.getTime()));
        timeLabel.setText(timeFormat.format(calendar.getTime()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_ganhos, container, false);

        dateLabel = rootView.findViewById(R.id.lblDate);
        timeLabel = rootView.findViewById(R.id.lblTime);
        valueInput = rootView.findViewById(R.id.etValue);
        infoCard = rootView.findViewById(R.id.cardInfo);
        infoButton = rootView.findViewById(R.id.btShowInfo1);
        driverCheckBox = rootView.findViewById(R.id.cbAsDriver);
        gainTypeSpinner = rootView.findViewById(R.id.spDriverGanhoType);
        appTypeSpinner = rootView.findViewById(R.id.spDriverAppType);


        // Only the value "pt" replaces the app type spinner's entries, using
        // R.array.add_app_type_PT. Any other value leaves the spinner as it was inflated.
        switch (MasterApplication.statusA){
            case "pt":
                String[] arraySpinner = getResources().getStringArray(R.array.add_app_type_PT);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_item, arraySpinner);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                appTypeSpinner.setAdapter(adapter);
                break;
        }

        // The shared static preferences can still be null here, so they are opened on first use.
        // saveEntry and the save path repeat the same check.
        if(MasterApplication.prefs == null){ MasterApplication.prefs = getActivity().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE); }

        // Preselects the app type stored by the last save whose gain type id was 0. If the flag is
        // set but no position was stored, position 0 is used.
        if(MasterApplication.prefs.getBoolean("com.galroren.rebu.IfAppLastAppTypeAdded", false)){
            DebugLog.log("MEMORIZEE", "prefsIsAppLastAppTypeAdded: com.galroren.rebu.IfAppLastAppTypeAdded");
            appTypeSpinner.setSelection(MasterApplication.prefs.getInt("com.galroren.rebu.LastAppTypeAdded", 0));
        }

        driverGainLayout = rootView.findViewById(R.id.layDriverGanhoType);
        appTypeLayout = rootView.findViewById(R.id.layDriverAppType);
        otherGainLayout = rootView.findViewById(R.id.layOtherGanhoType);
        otherNameInput = rootView.findViewById(R.id.etOtherName);
        saveButton = rootView.findViewById(R.id.fabComplete);
        currencyLabel = rootView.findViewById(R.id.tvCurrency);
        currencyLabel.setText(MasterApplication.statusC);
        shineButton = rootView.findViewById(R.id.shine_button);

        shineButton.init(getActivity());

        //Pick a new calendar instance (now)
        calendar = Calendar.getInstance();

        pickedYear = calendar.get(Calendar.YEAR);
        pickedMonth = calendar.get(Calendar.MONTH);
        pickedDay = calendar.get(Calendar.DAY_OF_MONTH);

        pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
        pickedMinute = calendar.get(Calendar.MINUTE);
        pickedSecond = calendar.get(Calendar.SECOND);

        // The date text follows the device locale's long style. The time is always two-digit
        // 24-hour, so 9:05 in the evening shows as 21:05.
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        updateDateTimeLabels();

        toolbar = rootView.findViewById(R.id.toolbar1);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // The navigation icon leaves the form without saving by popping the back stack
        // immediately.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                // A fresh Calendar for today takes the chosen year, month and day only so the
                // label can be formatted. The chosen numbers themselves are kept in the picked
                // fields for saveEntry.
                DatePickerDialog dateDialogPicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar calendarDialog = Calendar.getInstance();
                        calendarDialog.set(year, month, dayOfMonth);
                        dateLabel.setText(dateFormat.format(calendarDialog.getTime()));

                        pickedYear = year;
                        pickedMonth = month;
                        pickedDay = dayOfMonth;
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                dateDialogPicker.show();
            }
        });

        timeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                TimePickerDialog timeDialogPicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar calendarDialog = Calendar.getInstance();
                        // Year, month and day of 0 only give timeFormat a Date to render, and only
                        // hour and minute are read back from it. The final true in the constructor
                        // asks for the 24-hour dialog, which matches HH:mm.
                        calendarDialog.set(0, 0, 0, hourOfDay, minute, 0);
                        timeLabel.setText(timeFormat.format(calendarDialog.getTime()));

                        pickedHour = hourOfDay;
                        pickedMinute = minute;
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                timeDialogPicker.show();
            }
        });

        infoButton.setOnClickListener(new CardOpenClickListener());
        infoButton.setOnClickListener(new InfoOpenClickListener());

        // Checking the box shows the gain type and app type rows and hides the free-name row;
        // unchecking does the reverse. The app type row is shown here whatever gain type is
        // selected.
        driverCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                if(isChecked){
                    driverGainLayout.setVisibility(View.VISIBLE);
                    appTypeLayout.setVisibility(View.VISIBLE);
                    otherGainLayout.setVisibility(View.GONE);
                }else{
                    otherGainLayout.setVisibility(View.VISIBLE);
                    driverGainLayout.setVisibility(View.GONE);
                    appTypeLayout.setVisibility(View.GONE);
                }
            }
        });

        gainTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Gain type position 0 needs an app type. Any other position asks for a name
                // instead, so the name field takes focus and the keyboard is forced open. A
                // spinner also reports its initial selection, so this runs once when the form is
                // first laid out.
                if(Integer.valueOf(gainTypeSpinner.getSelectedItemPosition()) == 0){
                    appTypeLayout.setVisibility(View.VISIBLE);
                    otherGainLayout.setVisibility(View.GONE);
                }else{
                    appTypeLayout.setVisibility(View.GONE);
                    otherGainLayout.setVisibility(View.VISIBLE);

                    otherNameInput.requestFocus();
                    InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Hides the app type row when the gain type spinner has no selection.
                LinearLayout appTypeLayout = rootView.findViewById(R.id.layDriverAppType);
                appTypeLayout.setVisibility(View.GONE);
            }
        });

        appTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing an app type while the amount is still empty moves focus to the amount
                // field and opens the keyboard. This also happens when the restored selection is
                // reported at startup.
                if(valueInput.getText().toString().equals("")){
                    valueInput.requestFocus();
                    InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restores the unpressed state and full scale when a drag leaves the button; every other
        // drag action is left alone.
        saveButton.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                switch(dragEvent.getAction())
                {
                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        pressed = false;
                        saveButton.animate().setDuration(300).withLayer().scaleX(1.0f).scaleY(1.0f).setInterpolator(new BounceInterpolator()).start();
                }
                return false;
            }
        });

        // SaveTouchListener handles the raw touch stream and consumes it, so this is the only way
        // the button saves.
        saveButton.setOnTouchListener(new SaveTouchListener());

        return rootView;
    }

    /**
     * Appends one entry object to the array read through AppHelper and rewrites financial.json
     * with the whole array. The value is written as given, and driverEntry decides which type
     * fields are filled. If the context is gone, nothing happens. If the text that was read does
     * not parse as a JSON array, entries stays null; entries.put then throws the
     * NullPointerException caught below, and the method returns without touching the file.
     */
    private void saveEntry(Float value, Boolean driverEntry) {
        if(this.getContext() == null){ return; }

        if(MasterApplication.prefs == null){ MasterApplication.prefs = this.getContext().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE); }
        JSONArray entries = null;
        try {
            entries = new JSONArray(AppHelper.getInstance().readSettingsFile(this.getContext()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject newEntry = null;
        try {
            newEntry = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // RandomTag is eight random characters. WebTag puts MasterApplication.deviceId and a dot
        // in front of the same tag.
        String randomTag = randomString(8);
        String webTag = MasterApplication.deviceId + "." + randomTag;

        Calendar localCalendar = Calendar.getInstance();
        // The seconds count from the epoch for the picked wall-clock time in the default time
        // zone. Calendar.set leaves the millisecond field at its current value, and the division
        // by 1000 drops it. Two picks that differ only by one minute give UnixTime values 60
        // apart.
        localCalendar.set(pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute, pickedSecond);

        Long UNIXTime = localCalendar.getTimeInMillis()/1000;

        DebugLog.log("UNIXTime:", UNIXTime.toString());

        // A value of -1 in type1 or type2, and an empty otherName, mean "absent": the put calls
        // below skip them. Example: a driver entry with gain position 0 and app position 2 stores
        // Type1 0 and Type2 2 with no OtherName. Gain position 2 with the name "Tip" stores Type1
        // 2 and OtherName "Tip" with no Type2. A non-driver entry stores only OtherName. A gain
        // position above 3 would store Type1 alone.
        String otherName = "";
        int type1 = -1;
        int type2 = -1;
        if(!driverEntry){
            otherName = otherNameInput.getText().toString();
        }else{
            type1 = gainTypeSpinner.getSelectedItemPosition();
            switch(type1){
                case 0:
                    type2 = appTypeSpinner.getSelectedItemPosition();
                    break;
                case 1:
                    otherName = otherNameInput.getText().toString();
                    type2 = -1;
                    break;
                case 2:
                    otherName = otherNameInput.getText().toString();
                    type2 = -1;
                    break;
                case 3:
                    otherName = otherNameInput.getText().toString();
                    type2 = -1;
                    break;
            }
        }

        try {
            // Java Objects ---> Json array ----> writing to file
            newEntry.put("DriverLat", MasterApplication.maxSpeed);
            newEntry.put("DriverLon", MasterApplication.totalDistance);
            newEntry.put("RandomTag", randomTag);
            newEntry.put("WebTag", webTag);
            newEntry.put("UnixTime", UNIXTime);
            newEntry.put("EntryType", 0);
            newEntry.put("DriverEntry", driverEntry);

            if(type1 >= 0){ newEntry.put("Type1", type1); }
            if(type2 >= 0){ newEntry.put("Type2", type2); }

            if(!otherName.equals("")){ newEntry.put("OtherName", otherName); }
            newEntry.put("Value", value);
            entries.put(newEntry);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        // FileWriter opens the file without append mode, so its content becomes exactly
        // entries.toString(): the entries that were read, plus the new one.
        File file = new File(getContext().getFilesDir(), "financial.json");

        try {
            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());//filewriter is automatically creating the file if it does not exist
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            bufferedWriter.write(entries.toString());
            bufferedWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the form without changing it and returns the code described below. SaveTouchListener
     * saves only on 3, and uses 0, 1 or 2 to choose which prompt to show.
     */
    public int checkInputState(){
        // validName needs a non-empty name, and also needs either the app type spinner to be
        // visible or the driver box to be unchecked.
        Boolean validName = false;
        Boolean validValue = false;

        Boolean isDriver = false;
        Boolean validAppType = false;

        //0 - Not valid
        //1 - Name valid
        //2 - Value valid
        //3 - Name and Value valid

        if(!otherNameInput.getText().toString().equals("") && (appTypeSpinner.getVisibility() == View.VISIBLE || !driverCheckBox.isChecked())){
            validName = true;
        }

        // Spaces are removed before parsing, so "1 200" is read as 1200.
        String valueInputString = valueInput.getText().toString().replace(" ", ""); //for safety

        //Try to filter errors on input
        if(!valueInputString.equals("") && !valueInputString.equals(".") && !valueInputString.equals(",")){
            float editTextFloat;
            try {
                // Float.valueOf accepts a dot decimal such as "12.5". Text it rejects, such as
                // "12,5", moves down the fallbacks, and the locale-aware parser is the first to do
                // real work.
                editTextFloat = Float.valueOf(valueInputString);
            }catch(Exception sampleException){
                try {
                    editTextFloat = Float.parseFloat(valueInputString);
                } catch (NumberFormatException e) {
                    // Fall back to the locale's number format
                    NumberFormat format = NumberFormat.getInstance();
                    try {
                        // NumberFormat.parse reads from the start of the text for as long as the
                        // locale's pattern allows, and ignores trailing characters it cannot use.
                        Number dummy = format.parse(valueInputString);
                        editTextFloat = dummy.floatValue();
                    } catch (ParseException er) {
                        //Try a series of potential inputs
                        try{
                            editTextFloat = Float.parseFloat(valueInputString);
                        } catch (NumberFormatException e2) {
                            try{
                                editTextFloat = Float.parseFloat(valueInputString.replace(",", "."));
                            } catch (NumberFormatException e3) {
                                editTextFloat = Float.parseFloat(valueInputString.replace(".", ","));
                            }
                        }
                    }
                }
            }

            // Only a strictly positive amount counts: "0" and "-3" both parse but leave validValue
            // false.
            if(!valueInputString.equals("") && editTextFloat > 0){
                validValue = true;
            }
        }

        isDriver = driverCheckBox.isChecked();
        validAppType = gainTypeSpinner.getSelectedItemPosition() != 0;

        // With the driver box checked and gain type position 0, no name is asked for, so the
        // result is only 3 (value valid) or 1 (the value is asked for). Every other case combines the checks
        // as listed above.
        if(isDriver && !validAppType){
            if(validValue){
                return 3;
            }else{
                return 1;
            }
        }else{
            // Example: with the box unchecked, the name "Tip" and the value "5" give 3. The same
            // form with an empty name gives 2, and an empty value with a name gives 1.
            if(validValue && validName){
                return 3;
            }else if(validValue){
                return 2;
            }else if(validName){
                return 1;
            }else{
                return 0;
            }
        }
    }

    /**
     * Closes the soft keyboard for the windows of both text inputs. It runs before the dialogs and
     * the info card open, and on pause and destroy.
     */
    public void hideKeyboard(){
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(valueInput.getWindowToken(),0);
        keyboard.hideSoftInputFromWindow(otherNameInput.getWindowToken(),0);
    }

    @Override
    public void onDestroy(){
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        hideKeyboard();
        super.onPause();
    }

    private class CardOpenClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            infoCard.setScaleX(0.1f);
            infoCard.setScaleY(0.1f);
            infoCard.setVisibility(View.VISIBLE);
            infoCard.animate().withLayer().scaleX(1.0f).scaleY(1.0f).setDuration(320).setInterpolator(new OvershootInterpolator(2.0f)).withEndAction(new Runnable() { public void run() {

                bindOkButton();
            }}).start();
        }
        private void bindOkButton(){
            Button okButton = rootView.findViewById(R.id.btOk);
            okButton.setOnClickListener(new CardCloseClickListener());
        }
        class CardCloseClickListener implements View.OnClickListener{
            @Override
            public void onClick(View view) {
                infoCard.setVisibility(View.VISIBLE);
                infoCard.animate().withLayer().scaleX(0.1f).scaleY(0.1f).setDuration(230).setInterpolator(new AnticipateInterpolator()).withEndAction(new Runnable() { public void run() {
                    infoCard.setVisibility(View.GONE);
                }}).start();
            }
        }
    }

    /**
     * Opens the info card by growing it from a tenth of its size with an overshoot over 320 ms.
     * The card's OK button gets its close handler only when the growth ends.
     */
    private class InfoOpenClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            infoCard.setScaleX(0.1f);
            infoCard.setScaleY(0.1f);
            infoCard.setVisibility(View.VISIBLE);

            infoCard.animate().scaleX(1.0f).scaleY(1.0f).setDuration(320).setInterpolator(new OvershootInterpolator(2.0f)).withLayer().withEndAction(new Runnable() { public void run() {
                bindOkButton();
            }}).start();
        }
        private void bindOkButton(){
            Button okButton = rootView.findViewById(R.id.btOk);
            okButton.setOnClickListener(new InfoCloseClickListener());
        }
        /**
         * Shrinks the card back to a tenth of its size with an anticipating motion over 230 ms,
         * then sets it to GONE so it takes no layout space until it is opened again.
         */
        class InfoCloseClickListener implements View.OnClickListener{
            @Override
            public void onClick(View view) {
                infoCard.setVisibility(View.VISIBLE);
                infoCard.animate().scaleX(0.1f).scaleY(0.1f).setDuration(230).setInterpolator(new AnticipateInterpolator()).withLayer().withEndAction(new Runnable() { public void run() {
                    infoCard.setVisibility(View.GONE);
                }}).start();
            }
        }
    }

    /**
     * Drives the save button from raw touch events. A press shrinks it to 75 % in 100 ms. Leaving,
     * cancelling or hover exit bounces it back over 300 ms. Release validates the form, saves and
     * starts the success animation.
     */
    private class SaveTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    saveButton.animate().withLayer().setDuration(100)
                            .scaleX(0.75f)
                            .scaleY(0.75f)
                            .setInterpolator(new DecelerateInterpolator()).start();
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    pressed = false;
                    saveButton.animate().withLayer().setDuration(300)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setInterpolator(new BounceInterpolator()).start();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    saveButton.animate().withLayer().setDuration(300)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setInterpolator(new BounceInterpolator()).start();
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    pressed = false;
                    saveButton.animate().withLayer().setDuration(300)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setInterpolator(new BounceInterpolator()).start();
                    break;
                case MotionEvent.ACTION_UP:
                    // Once an entry has been saved, later releases are ignored, so the same form
                    // is never written twice through this path.
                    if (entrySaved) {
                        break;
                    }
                    if (pressed && checkInputState() == 3){
                        try {
                            // The text is tried as typed, then with ".." collapsed, then with
                            // commas turned to dots, then with dots turned to commas, and finally
                            // with ",," collapsed; the first form Float.valueOf accepts is saved.
                            // Example: "12,5" fails as typed and with ".." collapsed, then saves
                            // 12.5 at the comma-to-dot step. saveEntry catches its own JSON and
                            // I/O exceptions, so a NumberFormatException here comes from parsing.
                            saveEntry(Float.valueOf(valueInput.getText().toString()), driverCheckBox.isChecked());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            try {

                                saveEntry(Float.valueOf(valueInput.getText().toString().replace("..", ".")), driverCheckBox.isChecked());
                            } catch (NumberFormatException e2) {
                                e2.printStackTrace();
                                try{
                                    saveEntry(Float.valueOf(valueInput.getText().toString().replace(",", ".")), driverCheckBox.isChecked());
                                }catch (NumberFormatException e3){
                                    try{
                                        saveEntry(Float.valueOf(valueInput.getText().toString().replace(".", ",")), driverCheckBox.isChecked());
                                    }catch (NumberFormatException e4){
                                        try{
                                            saveEntry(Float.valueOf(valueInput.getText().toString().replace(",,", ",")), driverCheckBox.isChecked());
                                        }catch (NumberFormatException e5){
                                            // If every form fails, the toast is shown, the button
                                            // is restored and the event is consumed. entrySaved
                                            // stays false, so another release can try again.
                                            Toast.makeText(getContext(), "Erro de formato do numero.", Toast.LENGTH_LONG).show();
                                            saveButton.animate().withLayer().setDuration(300)
                                                    .scaleX(1.0f)
                                                    .scaleY(1.0f)
                                                    .setInterpolator(new BounceInterpolator()).start();
                                            return true;
                                        }
                                    }
                                }
                            }
                        }

                        // The steps from here run after a save attempt in this branch whose value
                        // parsed. The format toast returns before reaching them.
                        entrySaved = true;
                        MoneyActivity.isEditing = true;

                        if(MasterApplication.prefs == null){ MasterApplication.prefs = getContext().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE); }
                        // The app type is remembered only when the gain type id is 0, and the flag
                        // is cleared otherwise. onCreateView therefore preselects a stored type
                        // only after such an entry.
                        if(gainTypeSpinner.getSelectedItemId() == 0){
                            MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.IfAppLastAppTypeAdded", true).putInt("com.galroren.rebu.LastAppTypeAdded", appTypeSpinner.getSelectedItemPosition()).apply();
                        }else{
                            MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.IfAppLastAppTypeAdded", false).apply();
                        }

                        AppHelper.getInstance().hideKeyboard(getContext(), valueInput);

                        // After a 100 ms delay the button returns to full scale in 50 ms, and only
                        // then does playSuccessAnimation start, so the width change begins from an
                        // unscaled button.
                        saveButton.animate().withLayer()
                                .setStartDelay(100)
                                .setDuration(50)
                                .scaleY(1.0f)
                                .scaleX(1.0f)
                                .withEndAction(() -> playSuccessAnimation())
                                .start();
                    }else{
                        // Each branch calls checkInputState again, and the form does not change
                        // between the calls, so they agree. Code 3 with pressed false shows no
                        // prompt and only restores the button.
                        if(checkInputState() == 1){
                            Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getActivity().getString(R.string.Input_earn_value)), Toast.LENGTH_SHORT).show();
                            valueInput.requestFocus();
                        }else if(checkInputState() == 2){
                            Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getActivity().getString(R.string.input_earn_name)), Toast.LENGTH_SHORT).show();
                            otherNameInput.requestFocus();
                        }else if(checkInputState() == 0){
                            Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.complete_necessary_data)), Toast.LENGTH_SHORT).show();
                            otherNameInput.requestFocus();
                        }
                        saveButton.animate().withLayer().setDuration(300)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setInterpolator(new BounceInterpolator()).start();
                    }
                default:
                    break;
            }
            // Returning true for every action keeps the whole gesture with this listener, so the
            // button's own click handling never receives it.
            return true;
        }

        // Shrinks the save button to the entered value, then slides it out and plays the shine animation
        private void playSuccessAnimation(){
            // The button text becomes the amount as typed, for example "+ 12.5".
            saveButton.setText("+ "+valueInput.getText());

            TextView dummyTV = ((TextView)rootView.findViewById(R.id.tvWidth));
            // tvWidth's measured width divided by its character count gives a width per character.
            // Both operands are ints, so the quotient is truncated before it becomes a float: 205
            // over 10 characters gives 20.
            float dpPerChar = (dummyTV.getMeasuredWidth()/dummyTV.getText().toString().length());
            Integer initialWidth = saveButton.getLayoutParams().width;
            Integer finalWidth;
            // With 20 per character, "12.5" (4 characters, with a dot) gives round(20 × (4 × 1.08
            // + 4)) = 166, and "125" gives round(20 × (3 × 1.1 + 3)) = 126.
            if (valueInput.getText().toString().contains(".")){
                finalWidth = Math.round(dpPerChar*((valueInput.getText().toString().length()*1.08f)+4f));
            }else{
                finalWidth = Math.round(dpPerChar*((valueInput.getText().toString().length()*1.1f)+3f));
            }
            Animation widthAnimation = new WidthAnimation(initialWidth, finalWidth);
            // SlideOutListener continues the chain when the 200 ms width change ends.
            widthAnimation.setAnimationListener(new SlideOutListener());
            widthAnimation.setDuration(200);
            saveButton.startAnimation(widthAnimation);
        }
    }

    /**
     * Changes the save button's layout width on every frame by writing its layout params and
     * requesting a new layout. willChangeBounds returning true tells the framework that the view's
     * bounds change during the animation.
     */
    private class WidthAnimation extends Animation {
        final Integer startWidth;
        final Integer endWidth;
        WidthAnimation(Integer startWidth, Integer endWidth){
            super();
            this.startWidth = startWidth;
            this.endWidth = endWidth;
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The width drops from startWidth by the absolute gap multiplied by progress. Example:
            // with start 400 and end 166, progress 0.5 gives 400 - 117 = 283, and progress 1.0
            // gives exactly 166.
            int finalWidth = Math.round(startWidth - (interpolatedTime*Math.abs(endWidth-startWidth)));
            saveButton.getLayoutParams().width = finalWidth;
            saveButton.requestLayout();
        }
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * When the width change ends, slides the button out with slide_out_down_interpolator and hands
     * over to SlideUpListener.
     */
    private class SlideOutListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.slide_out_down_interpolator);
            anim.setAnimationListener(new SlideUpListener());
            saveButton.startAnimation(anim);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Brings in the shine button while the save button leaves. When the slide-out starts,
     * slide_up_tchest starts on the shine button. When it ends, the save button is hidden, the
     * shine effect plays and the final slide is scheduled 350 ms later.
     */
    private class SlideUpListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
            Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.slide_up_tchest);
            anim.setAnimationListener(new SlideInStartListener());
            shineButton.startAnimation(anim);
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            saveButton.setVisibility(View.INVISIBLE);
            shineButton.showAnim();

            long delayInMillis = 350;
            shineButton.postOnAnimationDelayed(new SlideInRunnable(), delayInMillis);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Makes the shine button visible only when its entrance animation starts, so it does not
     * appear before then.
     */
    private class SlideInStartListener implements Animation.AnimationListener{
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
    }

    /**
     * Runs after the 350 ms delay. The slide-in animation is loaded only while getContext() is
     * non-null, that is, while the fragment is still attached.
     */
    private class SlideInRunnable implements Runnable{
        @Override
        public void run() {
            if(getContext() != null){
                Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.slide_in_up_tchest);
                anim.setAnimationListener(new SlideInEndListener());
                shineButton.startAnimation(anim);
            }else{
                AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", getContext());
            }
        }
    }

    /**
     * Last step of the chain: hides the shine button, leaves the form by popping the back stack,
     * then logs the "financial_new_entry_add" analytics event.
     */
    private class SlideInEndListener implements Animation.AnimationListener{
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
    }

}
