/*
 * Lets the user edit one saved earnings entry, passed in as a JSON string in the fragment
 * arguments, and writes the edited version back to financial.json in the app's files directory.
 * onCreateView finds the views, registers all listeners and then fills the form from the
 * arguments, so the fields year through second, driverValue, randomTag and the location hold the
 * loaded entry's data. A touch on the complete button calls getEntryStatus to check the form, then
 * saveEntry to rebuild and store the entry, then hands the result to MoneyActivity through its
 * static fields. Finally it runs a chain of animations that ends by popping this fragment off the
 * back stack.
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
 * Form fragment for one earnings entry. The date and time pickers write into the date fields, the
 * touch handler on the complete button reads them back, and saveEntry turns them into the stored
 * timestamp.
 */
public class EarningsEditFragment extends Fragment {

    /**
     * Inflated layout, kept so that later callbacks such as the animation end actions can look up
     * views like btOk and tvWidth.
     */
    private View rootView;
    private Button completeButton;
    private CheckBox driverCheckBox;
    /**
     * ganhoTypeSpinner chooses the kind of driver earning, where position 0 means earnings through
     * an app. appTypeSpinner then chooses which app, and is stored as Type2 only in that case.
     */
    private Spinner ganhoTypeSpinner,appTypeSpinner;

    private TextView dateLabel,timeLabel,currencyLabel;
    private Calendar calendar;
    /**
     * Long, locale-dependent date format used for the date label. The time label uses the 24-hour
     * HH:mm pattern below.
     */
    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    private EditText valueInput;
    private EditText otherNameInput;

    private CardView infoCard;
    private ImageView infoButton;

    /**
     * Three sections whose visibility the checkbox and type spinner listeners switch: driver type,
     * driver app, and the free-text name for other earnings.
     */
    private LinearLayout driverTypeLayout,driverAppLayout,otherTypeLayout;
    private ShineButton shineButton;
    /**
     * Value of the loaded entry when it was a driver entry, otherwise 0. The complete handler
     * subtracts it to pass only the change in driver earnings to MoneyActivity.
     */
    double driverValue = 0;
    /**
     * Position of the entry in the caller's list, read from the PosInList argument and handed back
     * as MoneyActivity.pendingRemoveIndex.
     */
    int itemPosition = 0;
    /**
     * Tag that identifies the entry. saveEntry removes the stored object with the same RandomTag
     * before adding the edited one, so keeping it unchanged makes the save replace the entry
     * rather than add another.
     */
    String randomTag = "";
    String webTag = "";
    /**
     * Stay NaN when the loaded entry has no location, because optDouble returns NaN for missing
     * keys. saveEntry then leaves DriverLat and DriverLon out.
     */
    double driverLat = 0;
    double driverLon = 0;

    /**
     * JSON text of the last entry built by saveEntry. It is cleared when building fails, and the
     * complete handler treats an empty value as a failed save.
     */
    String entryJson = "";

    private Toolbar toolbar;

    /**
     * Date and time parts of the entry, first taken from the current time and then from the loaded
     * entry's UnixTime. The pickers update them, and saveEntry combines them into the stored
     * seconds. second is never changed by a picker.
     */
    int year = 0;
    int month = 0;
    int day= 0;
    int hour = 0;
    int minute = 0;
    int second= 0;

    /**
     * True between ACTION_DOWN on the complete button and its release. Cancel, outside, hover exit
     * and drag exit reset it, so a gesture that leaves the button does not save.
     */
    private Boolean busy=false;
    /**
     * Set only when the date picker selects a date different from the stored one. It tells
     * MoneyActivity to refresh. A change of time alone does not set it.
     */
    boolean changed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_edit_ganhos, container, false);

        dateLabel = rootView.findViewById(R.id.lblDate);
        timeLabel = rootView.findViewById(R.id.lblTime);
        valueInput = rootView.findViewById(R.id.etValue);

        infoCard = rootView.findViewById(R.id.cardInfo);

        infoButton = rootView.findViewById(R.id.btShowInfo1);

        driverCheckBox = rootView.findViewById(R.id.cbAsDriver);
        ganhoTypeSpinner = rootView.findViewById(R.id.spDriverGanhoType);

        appTypeSpinner = rootView.findViewById(R.id.spDriverAppType);


        // For the "pt" language code the app spinner gets its entries from the Portuguese string
        // array. Any other code keeps the entries defined in the layout.
        switch (MasterApplication.languageCode){
            case "pt":
                String[] appTypes = getResources().getStringArray(R.array.add_app_type_PT);

                ArrayAdapter<String> appTypeAdapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, appTypes);

                appTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                appTypeSpinner.setAdapter(appTypeAdapter);
                break;
        }

        // Creates the shared preferences handle if no other screen has done so yet, since it is
        // read right below.
        if (MasterApplication.prefs==null){
            MasterApplication.prefs = getActivity().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }

        // Preselects the app type last used when adding an entry. This runs before the arguments
        // are read, so an edited entry's own Type2 overrides it.
        boolean prefsIsAppLastAppTypeAdded = MasterApplication.prefs.getBoolean("com.galroren.rebu.IfAppLastAppTypeAdded", false);
        if (prefsIsAppLastAppTypeAdded) {
            DebugLog.log("MEMORIZEE","prefsIsAppLastAppTypeAdded: com.galroren.rebu.IfAppLastAppTypeAdded");
            int prefsLastAppTypeAdded = MasterApplication.prefs.getInt("com.galroren.rebu.LastAppTypeAdded", 0);
            appTypeSpinner.setSelection(prefsLastAppTypeAdded);
        }

        driverTypeLayout = rootView.findViewById(R.id.layDriverGanhoType);
        driverAppLayout = rootView.findViewById(R.id.layDriverAppType);
        otherTypeLayout = rootView.findViewById(R.id.layOtherGanhoType);
        otherNameInput = rootView.findViewById(R.id.etOtherName);
        completeButton = rootView.findViewById(R.id.fabComplete);
        currencyLabel = rootView.findViewById(R.id.tvCurrency);

        currencyLabel.setText(MasterApplication.statusC);

        shineButton = rootView.findViewById(R.id.shine_button);
        shineButton.init(getActivity());

        // Starts from the current date and time so the labels show something before the arguments
        // are parsed. For an edited entry the labels and fields are overwritten further down.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
        refreshDateTimeLabels();

        toolbar = rootView.findViewById(R.id.toolbar1);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Back navigation discards the edit by popping this fragment, without saving.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        dateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The picker opens on the date held in calendar, which is the loaded entry's date
                // and is not updated by later picks.
                DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int dd) {
                        Calendar c = Calendar.getInstance();
                        c.set(y,m,dd);
                        dateLabel.setText(dateFormat.format(c.getTime()));

                        // Compares against the previous pick, so choosing a new date and then the
                        // original one again still leaves changed true.
                        if (y!=year||m!=month||dd!=day){
                            changed = true;
                        }

                        year = y;
                        month = m;
                        day = dd;
                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        timeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Opens in 24-hour mode on calendar's hour and minute. Only hour and minute are
                // stored, and second keeps the loaded entry's value.
                TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hh, int mm) {
                        Calendar c = Calendar.getInstance();
                        // The date part is arbitrary here, since the label only formats hours and
                        // minutes.
                        c.set(0,0,0,hh,mm,0);
                        timeLabel.setText(timeFormat.format(c.getTime()));

                        hour = hh;
                        minute = mm;
                    }
                },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        true);
                dialog.show();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                infoCard.setScaleX(.1f);
                infoCard.setScaleY(.1f);
                infoCard.setVisibility(View.VISIBLE);

                infoCard.animate().withLayer()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(320)
                        .setInterpolator(new OvershootInterpolator(2))
                        .withEndAction(new Runnable(){
                            @Override
                            public void run() {
                                Button infoOkBtn = rootView.findViewById(R.id.btOk);
                                infoOkBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        infoCard.setVisibility(View.VISIBLE);

                                        infoCard.animate().withLayer()
                                                .scaleX(.1f)
                                                .scaleY(.1f)
                                                .setDuration(230)
                                                .setInterpolator(new AnticipateInterpolator())
                                                .withEndAction(new Runnable(){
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

        // Pops the info card from 10% to full size with an overshoot. When that ends it sets the
        // OK button to shrink the card back with an anticipate curve and then hide it with GONE.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                infoCard.setScaleX(.1f);
                infoCard.setScaleY(.1f);
                infoCard.setVisibility(View.VISIBLE);

                infoCard.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(320)
                        .setInterpolator(new OvershootInterpolator(2))
                        .withLayer()
                        .withEndAction(new Runnable(){
                            @Override
                            public void run() {
                                Button infoOkBtn = rootView.findViewById(R.id.btOk);
                                infoOkBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        infoCard.setVisibility(View.VISIBLE);

                                        infoCard.animate()
                                                .scaleX(.1f)
                                                .scaleY(.1f)
                                                .setDuration(230)
                                                .setInterpolator(new AnticipateInterpolator())
                                                .withLayer()
                                                .withEndAction(new Runnable(){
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

        // Checked shows the driver type and app sections and hides the free-text name. Unchecked
        // does the reverse. Because it is registered before the arguments are read,
        // setChecked(true) for a driver entry also runs it.
        driverCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    driverTypeLayout.setVisibility(View.VISIBLE);
                    driverAppLayout.setVisibility(View.VISIBLE);

                    otherTypeLayout.setVisibility(View.GONE);
                }else{
                    otherTypeLayout.setVisibility(View.VISIBLE);

                    driverTypeLayout.setVisibility(View.GONE);
                    driverAppLayout.setVisibility(View.GONE);
                }
            }
        });

        ganhoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 (earnings through an app) shows the app chooser. Any other type hides
                // it and asks for a name, forcing the soft keyboard open on the name field.
                if (ganhoTypeSpinner.getSelectedItemPosition() == 0) {
                    driverAppLayout.setVisibility(View.VISIBLE);
                    otherTypeLayout.setVisibility(View.GONE);
                }else{
                    driverAppLayout.setVisibility(View.GONE);
                    otherTypeLayout.setVisibility(View.VISIBLE);

                    otherNameInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,    InputMethodManager.HIDE_IMPLICIT_ONLY);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no type selected, the app section is hidden.
                LinearLayout appTypeLayout = rootView.findViewById(R.id.layDriverAppType);
                appTypeLayout.setVisibility(View.GONE);
            }
        });

        appTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // After an app is chosen with the value still empty, focus moves to the value
                // field and the keyboard is forced open, leading the user to the next input.
                String valueText = valueInput.getText().toString();
                if (valueText.equals("")) {
                    valueInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,    InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        completeButton.setOnDragListener(new View.OnDragListener(){

            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                // A drag leaving the button cancels the pending press and restores the button to
                // full size.
                if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    busy = false;
                    completeButton.animate().setDuration(300).withLayer()
                            .scaleX(1f).scaleY(1f)
                            .setInterpolator(new BounceInterpolator()).start();
                }
                return false;
            }
        });


        completeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Press shrinks the button to 75% and arms busy. Returning true keeps the
                    // following events of this gesture coming to this listener.
                    case MotionEvent.ACTION_DOWN:{
                        busy = true;

                        completeButton.animate().withLayer()
                                .setDuration(100)
                                .scaleX(0.75f)
                                .scaleY(0.75f)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();

                        return true;
                    }
                    case MotionEvent.ACTION_UP:{
                        // Saves only when the press was not cancelled and getEntryStatus reports a
                        // complete form (3).
                        if (busy&&getEntryStatus()==3) {

                            // The value is parsed in steps, each retried with a rewritten string.
                            // For example, "12,50" fails as is, is unchanged by the ".." rewrite,
                            // and then parses as 12.5 once the comma becomes a dot. If every step
                            // fails, a toast is shown and nothing is saved.
                            float numbF = 0;
                            try{
                                numbF = Float.valueOf(valueInput.getText().toString());
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                                try{
                                    numbF = Float.valueOf(valueInput.getText().toString().replace("..","."));
                                }catch (NumberFormatException e2){
                                    e2.printStackTrace();
                                    try{
                                        numbF = Float.valueOf(valueInput.getText().toString().replace(",","."));
                                    }catch (NumberFormatException e3){
                                        try{
                                            numbF = Float.valueOf(valueInput.getText().toString().replace(".",","));
                                        }catch (NumberFormatException e4){
                                            try{
                                                numbF = Float.valueOf(valueInput.getText().toString().replace(",,",","));
                                            }catch (NumberFormatException e5){
                                                Toast.makeText(getContext(),"Erro de formato do numero.",Toast.LENGTH_LONG).show();
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }

                            // The same parse sequence runs again here to pass the value to
                            // saveEntry. The first form that parses is the one saved, and
                            // saveEntry fills entryJson on success.
                            try{
                                saveEntry(Float.valueOf(valueInput.getText().toString()),driverCheckBox.isChecked());
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                                try{
                                    saveEntry(Float.valueOf(valueInput.getText().toString().replace("..",".")),driverCheckBox.isChecked());
                                }catch (NumberFormatException e2){
                                    e2.printStackTrace();
                                    try{
                                        saveEntry(Float.valueOf(valueInput.getText().toString().replace(",",".")),driverCheckBox.isChecked());
                                    }catch (NumberFormatException e3){
                                        try{
                                            saveEntry(Float.valueOf(valueInput.getText().toString().replace(".",",")),driverCheckBox.isChecked());
                                        }catch (NumberFormatException e4){
                                            try{
                                                saveEntry(Float.valueOf(valueInput.getText().toString().replace(",,",",")),driverCheckBox.isChecked());
                                            }catch (NumberFormatException e5){
                                                Toast.makeText(getContext(),"Erro de formato do numero.",Toast.LENGTH_LONG).show();
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }

                            boolean doDriverStatusBeUpdated = driverCheckBox.isChecked();

                            // saveEntry leaves entryJson empty when building the JSON failed, so
                            // the handler shows an error, restores the button and stays on this
                            // screen.
                            if (entryJson.equals("")) {
                                Toast.makeText(getContext(),"Falha ao salvar o registro.",Toast.LENGTH_LONG).show();
                                completeButton.animate().withLayer().setDuration(300)
                                        .scaleX(1f).scaleY(1f)
                                        .setInterpolator(new BounceInterpolator()).start();
                                return true;
                            }

                            // Static fields on MoneyActivity carry the result to that screen.
                            // isRefreshing is set only when the date changed. The index and the
                            // JSON text tell it which list item to replace and with what.
                            MoneyActivity.isLoading = true;
                            if (changed) {
                                MoneyActivity.isRefreshing = true;
                            }

                            MoneyActivity.pendingRemoveIndex = itemPosition;
                            MoneyActivity.pendingEntryKey = entryJson.toString();

                            // currentAmount is the change in driver earnings caused by this edit.
                            // For example, a driver entry of 50 edited to 70 and still marked
                            // driver gives 20. Unchecking it gives -50. A non-driver entry
                            // (driverValue 0) saved as driver with 30 gives 30, and saved as
                            // non-driver gives 0.
                            if (driverValue == 0){
                                if (doDriverStatusBeUpdated){
                                    MoneyActivity.currentAmount = numbF;
                                }else{
                                    MoneyActivity.currentAmount = 0;
                                }
                            }else{
                                if (doDriverStatusBeUpdated){
                                    MoneyActivity.currentAmount = numbF-driverValue;
                                }else{
                                    MoneyActivity.currentAmount = 0 - driverValue;
                                }
                            }

                            AppHelper.getInstance().hideKeyboard(getContext(), valueInput);
                            // After the press scale is undone, the button shows "+ value" and
                            // starts the exit animation.
                            completeButton.animate().withLayer().setStartDelay(100).setDuration(50L).scaleY(1f).scaleX(1f).withEndAction(new Runnable(){

                                @Override
                                public void run() {
                                    completeButton.setText("+ " +valueInput.getText());
                                    // shrink the button to the width of the entered value
                                    TextView measureLellTV = rootView.findViewById(R.id.tvWidth);
                                    // pix is the average width per character of the hidden tvWidth
                                    // text. The division is between ints, so the fraction is
                                    // dropped, for example 205 px over 10 characters gives 20.
                                    int lellh = measureLellTV.getText().toString().length();
                                    float pix = measureLellTV.getMeasuredWidth()/lellh;
                                    final Integer startingWidth = completeButton.getLayoutParams().width;
                                    Integer showRssWidth;
                                    float pon1 = 0.0f;
                                    // Target width in characters is the value length times a
                                    // factor plus padding, with slightly different factors when
                                    // the text has a dot. For example, "12.5" gives 4 × 1.08 + 4 =
                                    // 8.32, which is 166 px at 20 px per character.
                                    if (valueInput.getText().toString().contains("."))    {
                                        float lellas = 1.08f;  float ponkaUm = 4.0f;
                                        pon1 = (valueInput.getText().toString().length() * lellas) + ponkaUm;
                                        showRssWidth = Math.round(pon1  *  pix);
                                    }else{
                                        float lellas = 1.1f;   float ponkaUm = 3.0f;
                                        pon1 = (valueInput.getText().toString().length() * lellas) + ponkaUm;
                                        showRssWidth = Math.round(pon1  *  pix);
                                    }

                                    final Integer endingWidth = showRssWidth;
                                    Animation a = new Animation() {
                                        @Override
                                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                                            // Each frame moves the width down from startingWidth
                                            // by the fraction of the gap reached, so at
                                            // interpolatedTime 1 it equals endingWidth when that
                                            // is the smaller one. willChangeBounds returning true
                                            // tells the animation that the view's bounds change.
                                            int abs = Math.abs(endingWidth-startingWidth);
                                            float effset = (interpolatedTime * abs);

                                            int newWidth = Math.round(startingWidth-effset);
                                            completeButton.getLayoutParams().width = newWidth;
                                            completeButton.requestLayout();
                                        }
                                        @Override
                                        public boolean willChangeBounds() {
                                            return true;
                                        }
                                    };
                                    a.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // When the width animation ends, the button slides
                                            // down. As that starts, the shine button slides up
                                            // into view.
                                            final Animation slideOutBT = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down_interpolator);
                                            slideOutBT.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    final Animation slideInSC = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_tchest);
                                                    slideInSC.setAnimationListener(new Animation.AnimationListener() {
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
                                                    shineButton.startAnimation(slideInSC);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // With the button slid away, it is hidden, the shine
                                                    // effect plays, and 350 ms later the shine button
                                                    // slides away too.
                                                    completeButton.setVisibility(View.INVISIBLE);
                                                    shineButton.showAnim();
                                                    shineButton.postOnAnimationDelayed(new Runnable(){
                                                        @Override
                                                        public void run() {
                                                            // If the fragment has been detached in the meantime,
                                                            // there is no context to load the animation, so only
                                                            // the analytics event is logged and no navigation
                                                            // happens.
                                                            if (getContext()!=null){
                                                                Animation slideInSC = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up_tchest);
                                                                slideInSC.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {

                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {
                                                                        shineButton.setVisibility(View.INVISIBLE);

                                                                        // The last step of the animation chain closes the
                                                                        // editor and logs the entry as added.
                                                                        getActivity().getSupportFragmentManager().popBackStackImmediate();

                                                                        AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add",getContext());
                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {

                                                                    }
                                                                });
                                                                shineButton.startAnimation(slideInSC);
                                                            }else{
                                                                AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add",getContext());
                                                            }
                                                        }
                                                    }, 350);


                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });

                                            completeButton.startAnimation(slideOutBT);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    a.setDuration(200);
                                    completeButton.startAnimation(a);
                                }
                            }).start();

                        }else{
                            // For a form that is not complete, the status code decides which
                            // message is shown and which field gets focus: 1 is a missing value, 2
                            // is a missing name, and 0 is both missing.
                            if (getEntryStatus()==1) {
                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle,getActivity().getString(R.string.Input_earn_value)), Toast.LENGTH_SHORT).show();
                                valueInput.requestFocus();
                            }else if (getEntryStatus()==2) {
                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle,getActivity().getString(R.string.input_earn_name)), Toast.LENGTH_SHORT).show();
                                otherNameInput.requestFocus();
                            }else if (getEntryStatus()==0){
                                Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle,getString(R.string.complete_necessary_data)), Toast.LENGTH_SHORT).show();
                                otherNameInput.requestFocus();
                            }

                            completeButton.animate().withLayer().setDuration(300)
                                    .scaleX(1f).scaleY(1f)
                                    .setInterpolator(new BounceInterpolator()).start();
                        }

                        return true;
                    }
                    // Cancel, outside and hover exit all disarm busy and restore the button, so
                    // releasing later cannot save.
                    case MotionEvent.ACTION_CANCEL:{
                        busy = false;
                        completeButton.animate().withLayer().setDuration(300)
                                .scaleX(1f).scaleY(1f)
                                .setInterpolator(new BounceInterpolator()).start();
                        return true;
                    }
                    case MotionEvent.ACTION_OUTSIDE:{
                        busy = false;
                        completeButton.animate().withLayer().setDuration(300)
                                .scaleX(1f).scaleY(1f)
                                .setInterpolator(new BounceInterpolator()).start();
                        return true;
                    }
                    case MotionEvent.ACTION_HOVER_EXIT:{
                        busy = false;
                        completeButton.animate().withLayer().setDuration(300)
                                .scaleX(1f).scaleY(1f)
                                .setInterpolator(new BounceInterpolator()).start();
                        return true;
                    }
                }

                return true;
            }
        });

        // Fills the form from the arguments. PosInList is the list position and JSONObj is the
        // stored entry. Without arguments the form keeps the current date and time and empty
        // fields.
        Bundle extras = getArguments();
        if (extras != null) {
            itemPosition = extras.getInt("PosInList");
            String entryString = extras.getString("JSONObj","");

            JSONObject entryJsonObj = null;
            try {
                entryJsonObj = new JSONObject(entryString);
                DebugLog.log("entryJsonObjentryJsonObj",entryJsonObj.toString());
                boolean isDriverEntry = entryJsonObj.getBoolean("DriverEntry");

                // Value is needed and getDouble throws if it is missing, which skips the rest of
                // the loading. The field shows it through String.valueOf, so 25 appears as "25.0".
                double earnValue = entryJsonObj.getDouble("Value");
                if(isDriverEntry){
                    driverValue = earnValue;
                }

                driverCheckBox.setChecked(isDriverEntry);
                double dd = earnValue;
                valueInput.setText(String.valueOf(dd));

                if(isDriverEntry){
                    // optInt returns 0 for a missing Type1 or Type2, which selects the app type
                    // and the first app.
                    int type1 = entryJsonObj.optInt("Type1");
                    ganhoTypeSpinner.setSelection(type1);
                    if(type1==0){
                        int type2 = entryJsonObj.optInt("Type2");
                        appTypeSpinner.setSelection(type2);
                    }else{
                        String otherName = entryJsonObj.optString("OtherName");
                        if(!otherName.equals("")){
                            otherNameInput.setVisibility(View.VISIBLE);
                            otherNameInput.setText(otherName);
                        }
                    }
                }else {
                    String otherName = entryJsonObj.optString("OtherName");
                    if(!otherName.equals("")){
                        otherNameInput.setVisibility(View.VISIBLE);
                        otherNameInput.setText(otherName);
                    }
                }

                long unixTime = entryJsonObj.optLong("UnixTime");

                // UnixTime is stored in seconds, and Calendar expects milliseconds.
                calendar.setTimeInMillis(unixTime*1000);

                dateLabel.setText(dateFormat.format(calendar.getTime()));
                timeLabel.setText(timeFormat.format(calendar.getTime()));

                // RandomTag is needed for saveEntry to find the stored entry again. A missing tag
                // throws and leaves randomTag empty.
                randomTag = entryJsonObj.getString("RandomTag");
                webTag = entryJsonObj.optString("WebTag");
                driverLat = entryJsonObj.optDouble("DriverLat");
                driverLon = entryJsonObj.optDouble("DriverLon");

                // Copies the loaded time into the fields that saveEntry uses, so saving without
                // touching the pickers keeps the original timestamp to the second.
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                second = calendar.get(Calendar.SECOND);

                DebugLog.log("PQPSPPDSAD", "e_day: " + day + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DebugLog.log("bundlebundle", "entryJsonObj = " + entryJsonObj);
        }


        return rootView;
    }

    /**
     * Shows calendar's current value on both labels. It is called once, before any arguments are
     * applied.
     */
    private void refreshDateTimeLabels() {
        dateLabel.setText(dateFormat.format(calendar.getTime()));
        timeLabel.setText(timeFormat.format(calendar.getTime()));
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden when leaving the screen, since the spinner listeners may have
        // forced it open.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    /**
     * Returns 3 when the form can be saved, 1 when the value is missing, 2 when the name is
     * missing, and 0 when both are missing. A driver entry whose type is position 0 needs only a
     * value, so it returns 3 or 1. Every other case needs both a positive value and a name.
     */
    public int getEntryStatus() {
        Boolean hasNotNullName=false,hasValue = false,isDriver=false, hasGanhoType =false;

        // A name counts only when it is non-empty and either the entry is not a driver entry or
        // appTypeSpinner is visible.
        hasNotNullName =(!otherNameInput.getText().toString().equals(""))&&(appTypeSpinner.getVisibility()== View.VISIBLE || !driverCheckBox.isChecked());

        // Spaces are removed first. A lone "." or "," is treated as empty, since it would fail to
        // parse as a number.
        String valueText = valueInput.getText().toString().replace(" ","");
        if (!valueText.equals("")&&!valueText.equals(".")&&!valueText.equals(",")){
            float vvv = 0;
            try{
                vvv = Float.valueOf(valueText);
            }catch (Exception e){
                try{
                    vvv = Float.parseFloat(valueText);
                }catch (NumberFormatException e2){
                    // The locale's number format reads the local decimal separator. In a locale
                    // that uses a comma, "12,5" parses as 12.5 where Float.valueOf failed.
                    NumberFormat n =  NumberFormat.getInstance();

                    try{
                        vvv = n.parse(valueText).floatValue();
                    } catch (ParseException e4) {
                        try{
                            vvv = Float.parseFloat(valueText);
                        }catch (NumberFormatException e5){
                            try{
                                vvv = Float.parseFloat(valueText.replace(",","."));//casa decimal alternativo
                            }catch (NumberFormatException e6){
                                try{
                                    vvv = Float.parseFloat(valueText.replace(".",","));//casa decimal alternativa 2
                                }catch (NumberFormatException e7){
                                    // If every parse fails, the value counts as 0 and the user
                                    // gets a toast.
                                    vvv = 0;
                                    Toast.makeText(getContext(),"Falha ao ler o valor. Relate o problema para support@mail.example",Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
            // Only a value above 0 counts, so "0" or "-5" makes the form incomplete.
            if (!valueText.equals("")&&vvv>0){
                hasValue = true;
            }
        }

        isDriver = driverCheckBox.isChecked();
        hasGanhoType = ganhoTypeSpinner.getSelectedItemPosition()!=0;

        if (isDriver&&!hasGanhoType){
            if (hasValue){
                return 3;
            }else{
                return 1;
            }
        }else if (hasValue&&hasNotNullName){
            return 3;
        }else if(hasValue){
          return 2;//Input name (o outro)
        }else if (hasNotNullName){
            return 1;//Input value
        }else{
            return 0;//Insira nome e valor
        }
    }

    /**
     * Builds the entry JSON from the form and the loaded fields, replaces the entry with the same
     * RandomTag in the array read through AppHelper, and writes the whole array to financial.json.
     * On success entryJson holds the new object's text. If building fails, entryJson is cleared
     * and the file is not written.
     */
    public void saveEntry(Float FLvalue, Boolean driverEntry) {
        // -1 marks a type as not used, and the put calls below skip Type1 and Type2 when below 0.
        Integer type1 = -1,type2=-1;
        String otherType = "";
        JSONArray ganhos = null;

        try {
            String financialSTR = AppHelper.getInstance().readSettingsFile(getContext()).toString();
            ganhos = new JSONArray(financialSTR);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONObject obj = null;

        try {
             obj = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();

        // Only year to second are set, and the millisecond part left from getInstance is dropped
        // by the division below.
        c.set(year,month,day,hour,minute,second);

        Long unixSeconds = (c.getTimeInMillis() / 1000L);

        // A non-driver entry stores only the free-text name. For a driver entry, type 0 stores the
        // app position in Type2, and types 1 to 3 store the name.
        if(!driverEntry){
            otherType = otherNameInput.getText().toString();
        }else{
            type1 = ganhoTypeSpinner.getSelectedItemPosition();
            switch (type1){
                case 0:
                    type2 = appTypeSpinner.getSelectedItemPosition();
                    break;
                case 1:
                otherType = otherNameInput.getText().toString();
                    break;
                case 2:
                otherType = otherNameInput.getText().toString();
                    break;
                case 3:
                    otherType = otherNameInput.getText().toString();
                    break;
            }
        }

        try {
            if(!Double.isNaN(driverLat))obj.put("DriverLat", driverLat);
            if(!Double.isNaN(driverLon))obj.put("DriverLon", driverLon);
            obj.put("RandomTag", randomTag);
            obj.put("WebTag", webTag);
            obj.put("UnixTime", unixSeconds);
            obj.put("EntryType", 0);
            obj.put("DriverEntry", driverEntry);
            if(type1>=0)obj.put("Type1", type1);
            if(type2>=0)obj.put("Type2", type2);
            if(!otherType.equals(""))obj.put("OtherName", otherType);
            // The value is stored as parsed, so whatever was typed, such as "12,50", is written as
            // 12.5.
            obj.put("Value", FLvalue);

            // replace the stored entry with the same tag
            for (int indx = 0; indx < ganhos.length(); indx++) {
                JSONObject firstJSONobj= ganhos.getJSONObject(indx);

                if(firstJSONobj.getString("RandomTag").equals(randomTag)){
                    ganhos.remove(indx);
                    break;
                }

            }

            ganhos.put(obj);

            entryJson = obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            entryJson = "";
            return;
        }

        // The whole array overwrites financial.json in the app's private files directory. A write
        // failure is only printed, and entryJson stays set.
        File file = new File(getContext().getFilesDir() + File.separator + "financial.json");
        try {
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(ganhos.toString());
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the soft keyboard for both text fields. It uses the activity, so it depends on the
     * fragment still being attached.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(valueInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(otherNameInput.getWindowToken(), 0);

}
}
