/*
 * Shows a form for logging an expense and, once it is complete, adds it as a JSON object to
 * financial.json in the app's files directory. The form takes an amount, a date and a time picked
 * through dialogs, and either a driver category from a spinner or a free-text name. The date and
 * time listeners write the year-to-second fields, which saveEntry later turns into a Unix
 * timestamp. The complete button's touch listener drives the flow. It asks getFormState whether
 * the form is ready (3) or which hint to toast, parses the amount, calls saveEntry, and then runs
 * a chain of nested animations that ends by popping this fragment off the back stack. The pressed
 * and entrySaved flags carry state between touch events, so a press must begin on the button and
 * only one save goes through.
 */
package app.log;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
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

import bb.OtherExpenseType;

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

public class AddExpenseFragment extends Fragment {

    /**
     * Chosen date and time in Calendar's conventions: month is zero-based and hour runs 0–23.
     * onCreateView fills them from the current instant, the picker listeners change them, and
     * saveEntry reads them. second is only ever set at creation, because the time picker has no
     * seconds.
     */
    int year = 0, month = 0, dayOfMonth = 0, hour = 0, minute = 0, second = 0;

    private View rootView;
    private TextView dateView;
    private TextView timeView;
    TextView currencyView;
    private EditText amountInput;
    private CardView infoCard;
    private ImageView infoButton;
    private CheckBox driverCheck;
    private Spinner typeSpinner;
    private LinearLayout driverTypeLayout;
    private LinearLayout otherTypeLayout;
    private EditText otherNameInput;
    private Toolbar toolbar;
    private Button completeButton;
    ShineButton shineButton;
    /**
     * Set true on ACTION_DOWN and false on cancel, outside or hover-exit. ACTION_UP therefore
     * saves only when the gesture began on the button and was not cancelled.
     */
    Boolean pressed = false;
    /**
     * Becomes true once a save has got past the amount parsing. Every later ACTION_UP then breaks
     * out at once, so repeated taps cannot add the entry a second time.
     */
    private boolean entrySaved = false;

    private Calendar calendar;
    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Shows the shared calendar instant in both labels: the date in the locale's long style and
     * the time as 24-hour HH:mm. calendar, dateFormat and timeFormat must already be set, which
     * onCreateView does just before the first call.
     */
    private void updateDateTimeViews() {
        dateView.setText(dateFormat.format(calendar.getTime()));
        timeView.setText(timeFormat.format(calendar.getTime()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_outros,container,false);


        // The root keeps no view layer of its own; the button animations below ask for a layer per
        // animation through withLayer.
        rootView.setLayerType(View.LAYER_TYPE_NONE,null);

        dateView = rootView.findViewById(R.id.lblDate4);
        timeView = rootView.findViewById(R.id.lblTime4);
        amountInput = rootView.findViewById(R.id.etValue4);
        infoCard = rootView.findViewById(R.id.cardInfo4);
        infoButton = rootView.findViewById(R.id.btShowInfo4);
        driverCheck = rootView.findViewById(R.id.cbAsDriver4);
        typeSpinner = rootView.findViewById(R.id.spDriverDespesaType4);
        driverTypeLayout = rootView.findViewById(R.id.layDriverDespesaType4);
        otherTypeLayout = rootView.findViewById(R.id.layOtherDespesaType4);
        otherNameInput = rootView.findViewById(R.id.etOtherName4);
        completeButton = rootView.findViewById(R.id.fabComplete4);
        shineButton = rootView.findViewById(R.id.shine_button4);
        // The shine button is initialised with the hosting activity here, well before showAnim
        // plays at the end of the save sequence.
        shineButton.init(getActivity());
        currencyView = rootView.findViewById(R.id.tvCurrency);
        // The currency label shows MasterApplication.statusC next to the amount field.
        currencyView.setText(MasterApplication.statusC);
        // Only the "pt" language code installs an adapter, holding the Portuguese category list.
        // For "br" or any other code no adapter is set here, and the spinner keeps whatever
        // entries the layout gives it.
        switch(MasterApplication.languageCode){
            case "pt":
                String [] spinerItems = getResources().getStringArray(R.array.add_despesa_type2_PT);
                ArrayAdapter<String> ExpenseArrayAdapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, spinerItems);
                ExpenseArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                typeSpinner.setAdapter(ExpenseArrayAdapter);
                break;
            case "br":
                break;
        }
        // Both the picker defaults and the saved fields start at the current instant. An entry
        // saved without opening either dialog is therefore stamped with the moment the form was
        // opened.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        // The date uses the default locale's long style; the time uses a fixed 24-hour pattern
        // with no seconds.
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        updateDateTimeViews();

        toolbar = rootView.findViewById(R.id.toolbar4);

        // The host must be an AppCompatActivity, or this cast throws. The toolbar becomes its
        // action bar, and the navigation icon pops this fragment straight off the back stack.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

       dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View db) {
                // The keyboard is closed first so it does not stay over the dialog.
                hideKeyboard();
                // The dialog opens at the date held in the calendar field. The listener never
                // updates that field, so the dialog starts from the form's opening date even after
                // an earlier pick.
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month,
                                                    int dayOfMonth) {
                                // A fresh Calendar is used only to format the label. The
                                // fragment's own fields receive the picked year, zero-based month
                                // and day, for saveEntry.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(year, month, dayOfMonth);
                                dateView.setText(dateFormat.format(calendar.getTime()));
                                AddExpenseFragment.this.year = year;
                                AddExpenseFragment.this.month = month;
                                AddExpenseFragment.this.dayOfMonth = dayOfMonth;
                                AddExpenseFragment.this.year = year;
                                AddExpenseFragment.this.month = month;
                                AddExpenseFragment.this.dayOfMonth = dayOfMonth;
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tb) {
                hideKeyboard();
                // The dialog opens in 24-hour mode at the hour and minute the calendar field held
                // when the form was created.
                TimePickerDialog dialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                Calendar calendar = Calendar.getInstance();
                                // Only the hour and minute matter here, because the HH:mm format
                                // ignores the date parts set alongside them.
                                calendar.set(0, 0, 0, hourOfDay, minute, 0);
                                timeView.setText(timeFormat.format(calendar.getTime()));
                                // Only hour and minute change; the picked date and the
                                // creation-time second stay as they were.
                                hour = hourOfDay;
                                AddExpenseFragment.this.minute = minute;
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
            }
        });

        driverCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking shows the category block and hides the name block; unchecking does the
                // reverse. getFormState reads the name block's visibility to decide whether a name
                // is required.
                if(isChecked){
                    driverTypeLayout.setVisibility(View.VISIBLE);
                    otherTypeLayout.setVisibility(View.GONE);
                }else{
                    otherTypeLayout.setVisibility(View.VISIBLE);
                    driverTypeLayout.setVisibility(View.GONE);
                }
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The info card pops open from 10% scale to full size over 320 ms, overshooting
                // slightly before it settles.
                infoCard.setScaleX(0.1f);
                infoCard.setScaleY(0.1f);
                infoCard.setVisibility(View.VISIBLE);
                infoCard.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(320)
                        .setInterpolator(new OvershootInterpolator(2f))
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The OK button's listener is attached only after the open
                                // animation ends, so a tap during the first opening does nothing.
                                // Each later opening assigns the same listener again.
                                Button okButton = rootView.findViewById(R.id.btOk4);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closing shrinks the card back to 10% with an anticipate
                                        // curve over 230 ms. It is then set to GONE so it takes no
                                        // space in the layout.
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

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // typeIndex is one-based, so it equals getCount only for the last item. With 5
                // items, positions 0–3 show the category block and position 4 opens the name
                // field.
                Integer typeIndex = typeSpinner.getSelectedItemPosition() + 1;
                if(typeIndex != typeSpinner.getCount()){
                    driverTypeLayout.setVisibility(View.VISIBLE);
                    otherTypeLayout.setVisibility(View.GONE);
                }else{
                    otherTypeLayout.setVisibility(View.VISIBLE);
                    otherNameInput.requestFocus();
                    // The soft keyboard is forced open for the name field; hideKeyboard closes it
                    // again on pause, on destroy and before the dialogs.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The touch handler acts as a press-and-release button. DOWN shrinks it to 75%, UP either
        // saves or bounces back with a hint, and cancel-type events bounce it back.
        completeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_UP:
                        // After a successful save, any further release is ignored.
                        if(entrySaved){
                            break;
                        }
                        // A save needs a press that started on the button (pressed) and a complete
                        // form (state 3). Otherwise the else branch explains what is missing.
                        if(pressed && getFormState() == 3){
                            try {
                                // Parsing falls back in this order: the raw text, ".." collapsed
                                // to ".", commas turned into dots, dots turned into commas, and
                                // ",," collapsed to ",". The first Float.valueOf that succeeds
                                // calls saveEntry once. For "12,5" the first two attempts throw,
                                // and the comma-to-dot attempt saves 12.5.
                                saveEntry(Float.valueOf(amountInput.getText().toString()),
                                        driverCheck.isChecked());
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                                try {
                                    saveEntry(Float.valueOf(amountInput.getText().toString().
                                                    replace("..", ".")), driverCheck.isChecked());
                                }catch (NumberFormatException e1){
                                    e1.printStackTrace();
                                    try {
                                        saveEntry(Float.valueOf(amountInput.getText().
                                                toString().replace(",", ".")),
                                                driverCheck.isChecked());
                                    }catch (NumberFormatException e2){
                                        try {
                                            saveEntry(Float.valueOf(amountInput.getText().
                                                    toString().replace(".", ",")),
                                                    driverCheck.isChecked());
                                        }catch (NumberFormatException e3){
                                            try {
                                                saveEntry(Float.valueOf(amountInput.getText().
                                                                toString().replace(",,", ",")),
                                                        driverCheck.isChecked());
                                            }catch (NumberFormatException e4){
                                                // If every attempt throws, the button is restored
                                                // and break leaves the switch. The lines below are
                                                // skipped, so entrySaved stays false and the user
                                                // can correct the amount and tap again.
                                                Toast.makeText(getContext(),
                                                        "Erro de formato do numero.",
                                                        Toast.LENGTH_LONG).show();
                                                completeButton.animate().scaleX(1f).scaleY(1f).start();
                                                break;

                                            }
                                        }
                                    }
                                }
                            }
                            // Static flag raised after a save.
                            entrySaved = true;
                            // MoneyActivity.isEditing is flagged and the keyboard closed before
                            // the exit animation starts.
                            MoneyActivity.isEditing = true;
                            AppHelper.getInstance().hideKeyboard(getContext(), amountInput);
                            // After a 100 ms delay the button returns to full scale. Its end
                            // action relabels the button as "- " plus the typed amount and starts
                            // the width animation.
                            completeButton.animate()
                                    .setStartDelay(100)
                                    .setDuration(50)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .withLayer()
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            completeButton.setText("- " + amountInput.getText());
                                            TextView testView = rootView.
                                                    findViewById(R.id.tvWidth4);
                                            // An average character width comes from the measured
                                            // width of the tvWidth4 sample text divided by its
                                            // character count. A 200-pixel sample of 10 characters
                                            // gives 20.
                                            float charWidth = testView.getMeasuredWidth()/
                                                    testView.getText().toString().length();
                                            final Integer oldWidth =
                                                    completeButton.getLayoutParams().width;
                                            // The target width scales with the amount's length,
                                            // with a slightly smaller factor when it has a dot. At
                                            // 20 per character, "12.5" gives round(20 × (4 × 1.08
                                            // + 4)) = 166, and "125" gives round(20 × (3 × 1.1 +
                                            // 3)) = 126.
                                            final Integer newWidth =
                                                    amountInput.getText().toString().contains(".") ?
                                                    Math.round(charWidth *
                                                    (amountInput.getText().toString().
                                                            length() * 1.08f + 4f))
                                                    : Math.round(charWidth *
                                                    (amountInput.getText().toString().
                                                            length() * 1.1f + 3f));
                                            // A custom Animation is needed because the width lives
                                            // in the layout params. Each frame writes it and
                                            // requests a layout, and willChangeBounds returning
                                            // true tells the framework that the bounds move.
                                            Animation anim = new Animation() {
                                                @Override
                                                protected void applyTransformation(float
                                                        interpolatedTime, Transformation t) {
                                                    // shrinks the button by the width difference
                                                    int diff = Math.abs(newWidth - oldWidth);
                                                    // With oldWidth 300 and newWidth 166, diff is 134.
                                                    // The width is 233 at interpolatedTime 0.5 and 166
                                                    // at 1.
                                                    int finalWidth = Math.round(oldWidth - interpolatedTime * diff);
                                                    completeButton.getLayoutParams().width =
                                                            finalWidth;
                                                    completeButton.requestLayout();
                                                }

                                                @Override
                                                public boolean willChangeBounds() {
                                                    return true;
                                                }
                                            };
                                            anim.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // When the width settles, the button slides out
                                                    // downward. The start of that slide launches the
                                                    // shine button's slide-up, so both move together.
                                                    Animation btexit = AnimationUtils.
                                                            loadAnimation(getContext(),
                                                                    R.anim.slide_out_down_interpolator);
                                                    btexit.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {
                                                            Animation shineEnter = AnimationUtils.
                                                                    loadAnimation(getContext(),
                                                                            R.anim.slide_up_tchest);
                                                            shineEnter.setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation animation) {
                                                                    // The shine button becomes visible only as its
                                                                    // slide-up begins, so it is not shown before the
                                                                    // animation.
                                                                    shineButton.setVisibility(View.VISIBLE);
                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation animation) {

                                                                }
                                                            });
                                                            shineButton.startAnimation(shineEnter);
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            // When the slide-out ends, the button is hidden but
                                                            // keeps its space (INVISIBLE) and the shine effect
                                                            // plays. 350 ms later the shine button slides back.
                                                            completeButton.setVisibility(View.INVISIBLE);
                                                            shineButton.showAnim();
                                                            shineButton.postOnAnimationDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // If the fragment has detached during the delay,
                                                                    // getContext() is null. The return animation and the
                                                                    // back-stack pop are then skipped, and only the
                                                                    // analytics event is logged.
                                                                    if(getContext() != null) {
                                                                        Animation botReturn = AnimationUtils.
                                                                                loadAnimation(getContext(),
                                                                                        R.anim.slide_in_up_tchest);
                                                                        botReturn.setAnimationListener(new Animation.AnimationListener() {
                                                                            @Override
                                                                            public void onAnimationStart(Animation animation) {

                                                                            }

                                                                            @Override
                                                                            public void onAnimationEnd(Animation animation) {
                                                                                shineButton.setVisibility(View.INVISIBLE);
                                                                                // Once the shine button hides, the fragment pops
                                                                                // itself and then logs the financial_new_entry_add
                                                                                // event.
                                                                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                                                                                AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", getContext());
                                                                            }

                                                                            @Override
                                                                            public void onAnimationRepeat(Animation animation) {

                                                                            }
                                                                        });
                                                                        shineButton.startAnimation(botReturn);
                                                                    }else{
                                                                        AppHelper.getInstance().logAnalyticsEvent("financial_new_entry_add", getContext());
                                                                    }
                                                                }
                                                            }, 350);
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }
                                                    });
                                                    completeButton.startAnimation(btexit);

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });
                                            // The width shrink runs for 200 ms and starts the
                                            // slide-out chain from its end listener.
                                            anim.setDuration(200);
                                            completeButton.startAnimation(anim);
                                        }
                                    })
                                    .start();
                        }else{
                            // State 1 means a name but no amount, so the toast asks for the value.
                            // State 2 means an amount but no name, and state 0 means neither.
                            // State 3 without pressed shows no toast and only bounces.
                            if(getFormState() == 1){
                                Toast.makeText(getContext(), MainActivity.styleText(
                                        MainActivity.textStyle, getString(R.string.input_expense_value)),
                                        Toast.LENGTH_SHORT).show();
                                amountInput.requestFocus();
                            }else if(getFormState() == 2) {
                                Toast.makeText(getContext(), MainActivity.styleText(
                                        MainActivity.textStyle, getString(R.string.input_expense_name)),
                                        Toast.LENGTH_SHORT).show();
                                otherNameInput.requestFocus();
                            }else if(getFormState() == 0) {
                                Toast.makeText(getContext(), MainActivity.styleText(
                                                MainActivity.textStyle, getString(R.string.complete_necessary_data)),
                                        Toast.LENGTH_SHORT).show();
                                otherNameInput.requestFocus();
                            }
                            // Without a save, the button bounces back from its pressed 75% scale
                            // to full size.
                            completeButton.animate()
                                    .setDuration(300)
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setInterpolator(new BounceInterpolator())
                                    .withLayer()
                                    .start();
                        }

                        break;
                    // A cancelled or abandoned gesture clears pressed, so the following ACTION_UP
                    // cannot save, and the button bounces back.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        pressed = false;
                        completeButton.animate()
                                .setDuration(300)
                                .scaleX(1f)
                                .scaleY(1f)
                                .setInterpolator(new BounceInterpolator())
                                .withLayer()
                                .start();
                        break;
                    // A touch starting on the button marks it pressed and shrinks it to 75% over
                    // 100 ms as visual feedback.
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        completeButton.animate()
                                .setDuration(100)
                                .scaleX(0.75f)
                                .scaleY(0.75f)
                                .setInterpolator(new DecelerateInterpolator())
                                .withLayer()
                                .start();
                        break;
                }
                // Returning true consumes every event, so the button's own click handling never
                // runs and this listener alone drives it.
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The soft keyboard closes whenever the fragment leaves the foreground, including the one
        // forced open for the name field.
        hideKeyboard();
        super.onPause();
    }

    /**
     * Adds one expense object to the JSON array read through AppHelper.readSettingsFile, then
     * writes the whole array to financial.json. amount must already be parsed. driverEntry selects
     * between storing a category or a free-text name.
     */
    public void saveEntry(Float amount, Boolean driverEntry){
        JSONArray financialEntries = null;
        // If the text read is not a JSON array, the method returns before building or writing
        // anything.
        try {
            String financeString = AppHelper.getInstance().readSettingsFile(getContext()).toString();
            financialEntries = new JSONArray(financeString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        JSONObject newEntry = null;
        try {
            newEntry = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // RandomTag is an 8-character string from AddEarningFragment.randomString. WebTag is that
        // same string prefixed with the device id and a dot.
        String uid2 = AddEarningFragment.randomString(8);
        String uid1 = MasterApplication.deviceId + "." + uid2;
        Calendar calendar = Calendar.getInstance();
        // The date and time chosen in the form are combined here. Dividing getTimeInMillis() by
        // 1000 truncates to whole seconds for UnixTime.
        calendar.set(year, month, dayOfMonth, hour, minute, second);
        Long tsLong = calendar.getTimeInMillis()/1000;
        // -1 means no category. Type1 is written only when it is 0 or more, so non-driver entries
        // never carry it.
        Integer type1 = -1;
        String otherName = "";
        // Non-driver entries always take the typed name; driver entries take it only when the
        // selected position is OtherExpenseType.OUTRO's.
        if(!driverEntry){
            otherName = otherNameInput.getText().toString();
        }else{
            // The spinner position itself is stored as the category id and compared with
            // OtherExpenseType.OUTRO's id.
            type1 = typeSpinner.getSelectedItemPosition();
            if(type1 == OtherExpenseType.OUTRO.getId()) {
                otherName = otherNameInput.getText().toString();
            }
        }
        // Fields are written under fixed keys. DriverLat and DriverLon receive
        // MasterApplication.maxSpeed and totalDistance exactly as they are, and EntryType is
        // always 3 from this form.
        try {
            newEntry.put("DriverLat", MasterApplication.maxSpeed);
            newEntry.put("DriverLon", MasterApplication.totalDistance);
            newEntry.put("RandomTag", uid2);
            newEntry.put("WebTag", uid1);
            newEntry.put("UnixTime", tsLong);
            newEntry.put("EntryType", 3);
            newEntry.put("DriverEntry", driverEntry);
            if(type1 >= 0){
                newEntry.put("Type1", type1);
            }
            // OtherName is written only when non-empty, so the key is missing rather than empty.
            if(!(otherName.equals(""))){
                newEntry.put("OtherName", otherName);
            }

            newEntry.put("Value", amount);
            // A JSONException while filling the object leaves it out of the array, but the array
            // is still written back below unchanged.
            financialEntries.put(newEntry);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // FileWriter without append mode replaces financial.json with the full serialised array,
        // old entries included.
        File financeFile = new File(getContext().getFilesDir() + File.separator +
                "financial.json");
        try {
            FileWriter fileWriter = new FileWriter(financeFile.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(financialEntries.toString());
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The shared-preferences flag is set to true once a save is attempted, whatever the file
        // write's outcome.
        MasterApplication.prefs.edit().putBoolean(
                "com.sampleapp.finance.HasSentFirstEntryWithEmail",true).apply();
    }

    /**
     * Returns 3 when the form can be saved, 2 when only the amount is present, 1 when only the
     * name is present, and 0 when neither is. A driver entry with the first category selected
     * yields 3 with an amount and 2 without.
     */
    public int getFormState(){
        String nameString = otherNameInput.getText().toString();
        // A name counts as present without any typing when the driver box is checked and the name
        // block is hidden. Otherwise the name field must be non-empty.
        Boolean hasName = otherTypeLayout.getVisibility() != View.VISIBLE && driverCheck.isChecked() ?
                true
                : (nameString.equals("") ? false : true);
        // Spaces are stripped first. Empty text, or a lone "." or ",", counts as no amount without
        // any parsing.
        String amountString = amountInput.getText().toString().replace(" ", "");
        Boolean hasAmount = !(amountString.equals("") ||
                amountString.equals(".") || amountString.equals(","));
        Float amountFloat = 0f;
        if(hasAmount){
            // Parsing falls back through plain parsing, comma-to-dot, dot-to-comma and finally the
            // default locale's NumberFormat. If every attempt fails, amountFloat stays 0 and
            // hasAmount below becomes false.
            try {
                amountFloat = Float.valueOf(amountString);
            } catch (Exception e) {
                try {
                    amountFloat = Float.parseFloat(amountString);
                } catch (NumberFormatException e1) {
                    try {
                        amountFloat = Float.parseFloat(amountString.replace(",","."));
                    } catch (NumberFormatException e2) {
                        try {
                            amountFloat = Float.parseFloat(amountString.replace(".",","));
                        } catch (NumberFormatException e3) {
                            Locale.setDefault(Locale.getDefault());
                            // NumberFormat.parse reads a number from the start of the text and
                            // ignores trailing characters. It throws only when no number begins
                            // the string.
                            NumberFormat format = NumberFormat.getInstance();
                            try {
                                amountFloat = format.parse(amountString).floatValue();
                            } catch (ParseException e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Zero or negative amounts count as missing, so "0" or "-3" cannot be saved.
            hasAmount = amountFloat > 0f ? true : false;
        }
        Boolean driverCheckIsChecked = driverCheck.isChecked();
        // Position 0 counts as no category chosen.
        Boolean hasCategory = !(typeSpinner.getSelectedItemPosition() == 0);
        // A driver entry with no category chosen skips the name check and depends only on the
        // amount.
        if(driverCheckIsChecked && !hasCategory) {
            return hasAmount ? 3 : 2;
        }
        // In every other case both parts are needed for 3. For example, amount "7" with an empty
        // required name gives 2, and a name with no amount gives 1.
        return hasAmount && hasName ? 3 :
                hasAmount ? 2 : hasName ? 1 : 0;
    }

    /**
     * Hides the soft keyboard for both input fields' windows. It uses getActivity(), so it assumes
     * the fragment is still attached.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(otherNameInput.getWindowToken(),0);
    }
}
