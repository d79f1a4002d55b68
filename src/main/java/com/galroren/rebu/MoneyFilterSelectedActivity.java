/*
 * Loads the money entries that match a filter passed in the launching Intent and shows them as a
 * list of rows, with profit totals and a pie chart. onCreate reads the filter extras and calls
 * loadEntries, whose AsyncTask hides the summary and zeroes the totals in onPreExecute, then calls
 * loadFilteredEntries from onPostExecute. loadFilteredEntries keeps the entries that pass the time
 * window, the planar distance check, the driver-only rule and the category check in
 * hasMatchingEntry, and hands each one to addEntryView in ascending UnixTime order. addEntryView
 * inflates a row and adds the value to four running totals held in instance fields. Those totals
 * must be zeroed before the first addEntryView call. Once the loop ends they drive either an
 * all-zero summary or updatePieChart, then showResults, and the activity finishes when no entry
 * matched.
 */
package com.galroren.rebu;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import org.eazegraph.lib.models.PieModel;

import app.data2.AppHelper;

import app.log.DebugLog;

import bb.CategoryLookup;
import bb.EntryKind;
import bb.ExpenseType;
import bb.OtherExpenseType;
import bb.FuelType;
import bb.IncomeSource;
import bb.ExpenseSource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eazegraph.lib.charts.PieChart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyFilterSelectedActivity extends AppCompatActivity {

    /**
     * Gross income label; updatePieChart writes the income total here with up to two decimals.
     */
    private TextView tvOverallTotal1;
    private Toolbar toolbar;
    /***********************
     * FOR THE TEXTS
     ***************************************************************************/
    private TextView tvPercentProfit;
    /**
     * Chart cleared and refilled on every summary update: one slice per nonzero category, plus
     * profit when it is positive.
     */
    private PieChart mPieChart;
    private TextView tvLucroValue;
    private TextView tvCombusValue;
    private TextView tvManutValue;
    private TextView tvOutrosValue;
    /**
     * Static, so every instance shares it; onCreate fills it with the default display's metrics.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    public ScrollView scrollView;
    /**
     * Running totals filled by addEntryView: income (minus deducted fuel), fuel, maintenance and
     * other expenses. They start null, so onCreate and loadEntries' onPreExecute must set them to
     * 0.0 before any entry is added, or the additions would unbox null.
     */
    Double totalValueGanho = null;
    Double totalValueCombus = null;
    Double totalValueManutencao = null;
    Double totalValueOutros = null;
    Double totalValueExtra = null;
    ProgressBar pbLoadLastOdom;
    TextView pbLoadEntries;
    /**
     * Holds the entry rows. addEntryView inserts each row at child index 1, and
     * updateLayoutTransition turns its animation on or off by entry count.
     */
    LinearLayout entryListLayout;
    TextView tvOverllProfitt;
    LinearLayout layTopGraphics;
    LinearLayout layAddOdomInfos;
    LinearLayout layTopLeft;
    LinearLayout layTopRight;
    /**
     * Report card; it is not clickable while entries load and becomes clickable again in
     * showResults.
     */
    private CardView btnRelatory;
    /**
     * Hidden while a splash row starts animating and shown again once the animation is started.
     */
    RelativeLayout layoutRoadEnd;

    /**
     * Bound to the toolbar's navigation icon in onCreate; the view argument is not read.
     */
    private void closeActivity(View v) {
        finish();
    }

    /**
     * Reports whether any selected category object matches an entry. TYPE_EXPENSE is the entry
     * type (0 income, 1 fuel, 2 maintenance, 3 others), id the stored Type1 and id2 the stored
     * Type2. Example: with selected [{entry_type:1,type1:2}], the call (1, 2, -1) returns true,
     * (1, 3, -1) returns false and (1, -1, -1) returns true.
     */
    private boolean hasMatchingEntry(int TYPE_EXPENSE, int id, int id2, JSONArray jsonAllSelectedCategories) {

        for (int i = 0; i < jsonAllSelectedCategories.length(); i++) {
            try {
                // A selected object without type1 or entry_type throws here and is skipped by the
                // catch below, so it can never match.
                int jsonType1 = ((JSONObject) jsonAllSelectedCategories.get(i)).getInt("type1");
                int jsonTypeEntry = ((JSONObject) jsonAllSelectedCategories.get(i)).getInt("entry_type");

                // Income whose Type1 is 0 also has to match type2. For example, income (0, 0, 4)
                // matches only an object with entry_type 0, type1 0 and type2 4.
                if (TYPE_EXPENSE == 0 && id == 0) {
                    DebugLog.log("DSFDSFSFSFSF", "wtf");
                    int jsonType2 = ((JSONObject) jsonAllSelectedCategories.get(i)).getInt("type2");
                    if (jsonTypeEntry == TYPE_EXPENSE && jsonType1 == id && jsonType2 == id2)
                        return true;
                } else if (id == -1) {
                    // An entry whose category is unknown or missing (-1) matches any selected
                    // object of the same entry type.
                    DebugLog.log("DSFDSFSFSFSF", "type1 == -1");
                    if (jsonTypeEntry == TYPE_EXPENSE) {
                        DebugLog.log("DSFDSFSFSFSF", "ok1");
                        return true;
                    }
                } else {
                    // Every other case matches on entry type and type1 alone; type2 is ignored.
                    DebugLog.log("DSFDSFSFSFSF", "type1 <> -1");
                    if (jsonTypeEntry == TYPE_EXPENSE && jsonType1 == id) {
                        DebugLog.log("DSFDSFSFSFSF", "ok2");
                        return true;
                    }

                }
            } catch (JSONException e) {
                // A malformed selected object is logged and skipped; the loop goes on with the
                // next one.
                DebugLog.log("DSFDSFSFSFSF", "JSONException");
                e.printStackTrace();
            }
        }

        // Also the result for an empty selection array.
        return false;
    }

    /**
     * Called from loadFilteredEntries with the number of entries that passed the time and distance
     * checks, counted before the driver and category checks. It replaces the transition set in
     * onPostExecute, so 19 entries animate and 20 do not.
     */
    private void updateLayoutTransition(int newEntries) {
        if (newEntries < 20) {
            entryListLayout.setLayoutTransition(new LayoutTransition());
        } else {
            entryListLayout.setLayoutTransition(null); // disable animation for long lists
        }
    }

    /**
     * Undoes what loadEntries' onPreExecute hid or disabled; loadFilteredEntries calls it once,
     * after the summary has been written.
     */
    private void showResults() {
        pbLoadEntries.setVisibility(View.GONE);
        tvPercentProfit.setVisibility(View.VISIBLE);
        mPieChart.setVisibility(View.VISIBLE);
        layTopRight.setVisibility(View.VISIBLE);
        layTopLeft.setVisibility(View.VISIBLE);
        btnRelatory.setClickable(true);
    }

    /**
     * Builds one row and adds its value to the running totals. itemType (0 income, 1 fuel, 2
     * maintenance, 3 others) picks both the layout and the total. The first switch updates totals
     * and the second fills the category texts, then the value and tag are set. UI work goes
     * through runOnUiThread, which runs at once when the caller is already on the UI thread, as
     * loadFilteredEntries is. Boolean parameters that this method unboxes (showNewEntrySplash,
     * deducZindoCombus, and DriverEntry for types 0 and 3) must be non-null.
     */
    public void addEntryView(final Integer itemType, final String randomTag, final Integer UnixTime, final Double value,
                             final Boolean DriverEntry, final Integer Type1, final Integer Type2,
                             final String otherName, final String additionalTitle, final Boolean showNewEntrySplash,
                             final boolean fromManual, final Boolean deducZindoCombus, final Integer Odometer,
                             final boolean onlyDriverEntry) {

        // Only itemType 0 to 3 sets a layout, so another value leaves 0 for the inflater.
        int resource = 0;
        switch (itemType) {
            case 0: // Income logic
                resource = R.layout.add_data_ganho_filter;

                // Income counts when the entry is the driver's or when all entries are shown.
                // loadFilteredEntries has already dropped non-driver income in driver-only mode,
                // so the condition only matters for other callers.
                if (DriverEntry || !onlyDriverEntry) {
                    /* We sum the amount only if this is the driver's entry or if all entries are shown */
                    totalValueGanho = totalValueGanho + value.floatValue();
                }
                break;
            case 1: // Fuel logic
                resource = R.layout.add_data_combus_filter;

                // A fuel entry is subtracted from income, not counted as fuel, when it is a
                // deduction. Any other fuel entry adds to the fuel total.
                if (deducZindoCombus) totalValueGanho = totalValueGanho - value.floatValue();
                else {
                    /* Counted as fuel when it is not deducted */
                    totalValueCombus = totalValueCombus + value.floatValue();
                }
                break;
            case 2: // Maintenance logic
                resource = R.layout.add_data_manut_filter;

                // Maintenance is always summed; there is no driver check for this type.
                totalValueManutencao = totalValueManutencao + value.floatValue();
                break;
            case 3: // Others logic

                resource = R.layout.add_data_outros_filter;

                /* The total only counts entries sent by the driver when only the driver's entries are shown */
                DebugLog.log("DSFDSFSFSFSF", "isDriverEntry = " + DriverEntry + " | onlyDriverEntry = " + onlyDriverEntry);

                // The same driver rule as for income. The log below shows which way each entry
                // went.
                if (DriverEntry || !onlyDriverEntry) {
                    DebugLog.log("DSFDSFSFSFSF", "in");
                    totalValueOutros = totalValueOutros + value.floatValue();
                } else {
                    DebugLog.log("DSFDSFSFSFSF", "out");
                }

                break;

        }

        // Inflated without a parent, so the layout params built next are supplied when the row is
        // added.
        final View view = this.getLayoutInflater().inflate(resource, null);
        final RelativeLayout.LayoutParams paramsSpinner = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Index 1 keeps child 0 first and puts each new row above the rows added before
                // it. Because rows arrive in ascending time, the newest entry ends up nearest the
                // top. The container must already hold at least one child for index 1 to be valid.
                entryListLayout.addView(view, 1, paramsSpinner);
            }
        });

        final TextView tvDate = view.findViewById(R.id.tvDate); //all have the date
        // UnixTime is in seconds and Date wants milliseconds; for example 1000 becomes 1000000.
        java.util.Date time = new java.util.Date((long) (Long.valueOf(UnixTime) * 1000));
        // Day number and abbreviated month name in the default locale, with no year.
        SimpleDateFormat sdfLocal = new SimpleDateFormat("dd/MMM");
        final String datee = sdfLocal.format(time);

        this.runOnUiThread(new Runnable() {
            public void run() {
                tvDate.setText(datee);
            }
        });


        // The tvKmPorDia view is the row's category line for every entry type below.
        final TextView categoryDatails = view.findViewById(R.id.tvKmPorDia);

        switch (itemType) {
            case 0: // Income logic
                // Driver income from the app source also shows which app it came from on the third
                // title line.
                if (DriverEntry) {
                    if (Type1 == IncomeSource.APLICATIVOS.getId()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String categoryName = CategoryLookup.incomeCategory(Type1).getName();
                                String appJustName;

                                // statusA "pt" picks the PT app names and any other value the
                                // default list. Type2 must be a valid index into whichever array
                                // is chosen.
                                switch (MasterApplication.statusA) {
                                    case "br":
                                        appJustName = getResources().getStringArray(R.array.add_app_type)[Type2];
                                        break;
                                    case "pt":
                                        appJustName = getResources().getStringArray(R.array.add_app_type_PT)[Type2];
                                        break;
                                    default:
                                        appJustName = getResources().getStringArray(R.array.add_app_type)[Type2];
                                }

                                // The raw app name is mapped through MainActivity's display-name
                                // table before it is shown.
                                String appName = MainActivity.getAppDisplayName(MainActivity.appDisplayNames, appJustName);
                                categoryDatails.setText(categoryName);
                                TextView tvThirdTitle = view.findViewById(R.id.tvThirdtitle);
                                tvThirdTitle.setText(appName);
                                tvThirdTitle.setTextSize(14);
                            }
                        });

                    } else {

                        this.runOnUiThread(new Runnable() {
                            public void run() {
                                // A non-negative Type1 indexes add_ganho_type2 directly and must be
                                // within that array.
                                String ganhoType2 = Type1 >= 0 ? getResources().getStringArray(R.array.add_ganho_type2)[Type1] : otherName;
                                categoryDatails.setText(ganhoType2);

                                TextView tvThirdTitle = view.findViewById(R.id.tvThirdtitle);
                                tvThirdTitle.setText(otherName);
                            }
                        });
                    }

                } else {
                    // Income that is not the driver's is greyed, labelled as separated revenue and
                    // shows its free-text name. loadFilteredEntries only sends such rows when all
                    // entries are shown.
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            categoryDatails.setText(otherName);
                            /* This is a entry from the passanger so we set as not edditable, and uncolor the background */
                            RelativeLayout entryLayout = view.findViewById(R.id.entryLayout);
                            entryLayout.setBackground(getResources().getDrawable(R.color.littlegray));
                            TextView backgroundFromPass = view.findViewById(R.id.tvRsPorKmBruto);
                            backgroundFromPass.setText(getString(R.string.separated_revenue));
                        }
                    });
                }

                break;
            case 1: // Fuel
                // A non-negative Type1 indexes add_combus_type on the calling thread; an unknown
                // fuel id of -1 shows no category.
                if (!deducZindoCombus) {
                    final String ganhoType2 = Type1 >= 0 ? getResources().getStringArray(R.array.add_combus_type)[Type1] : "";

                    // loadFilteredEntries passes the entry's OtherName here, so a fuel row with a
                    // name shows it on the third title line; null leaves that line untouched.
                    if (additionalTitle != null) {
                        final TextView tvThirdTitle = view.findViewById(R.id.tvThirdtitle);
                        this.runOnUiThread(new Runnable() {
                            public void run() {
                                tvThirdTitle.setText(additionalTitle);
                            }
                        });

                    }
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            categoryDatails.setText(ganhoType2);
                        }
                    });
                } else {
                    // A deducted fuel row keeps the layout's category text, gets the deduction
                    // label and shows its value in neutral gray. It is only reached when all
                    // entries are shown, because loadFilteredEntries skips deductions in
                    // driver-only mode.
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            final TextView dontShowToOthers = view.findViewById(R.id.tvRsPorKmBruto);

                            dontShowToOthers.setText(getString(R.string.deduct_n_particular));
                            final TextView tvValue = view.findViewById(R.id.tvValue);
                            // Deducted entries are shown in a neutral color
                            tvValue.setTextColor(getResources().getColor(R.color.neutral_gray));
                        }
                    });


                }

                break;
            case 2: // Maintenance is here
                // A known maintenance id other than OUTRO shows its catalogue name; OUTRO, a
                // negative id or null shows the free-text otherName.
                if (Type1 != null && Type1 >= 0 && Type1 != ExpenseType.OUTRO.getId()) {
                    String categoryNameO = CategoryLookup.maintenanceCategory(Type1).getName();

                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            categoryDatails.setText(categoryNameO);
                        }
                    });
                } else {
                    this.runOnUiThread(new Runnable() {
                        public void run() {

                            /* We use the otherName to show the name to user */
                            categoryDatails.setText(otherName);
                        }
                    });
                }

                final TextView tvThirdTitleManut = view.findViewById(R.id.tvThirdtitle);
                // loadFilteredEntries passes 0 when the entry has no Odometer, so such rows show
                // the empty-odometer text. For example, 12345 is shown as the odometer label, then
                // 12345, then the km suffix.
                if (Odometer != null && Odometer > 0) {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            tvThirdTitleManut.setText(getString(R.string.Odometer__) + " " + String.valueOf(Odometer) + getString(R.string._km));
                        }
                    });
                } else {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            tvThirdTitleManut.setText(getString(R.string.odometer_empty));
                        }

                    });

                }
                break;

            case 3: // Others expenses
                /* Check if it is from the passanger. If so, show as "Separated despesa" and grey the tile
                 * */
                if (DriverEntry) {
                    // Unless Type1 is negative or the OUTRO id, it must index the localized
                    // despesa array.
                    if (Type1 >= 0 && Type1 != OtherExpenseType.OUTRO.getId()) {

                        // statusA "pt" picks the PT expense names and any other value the default
                        // ones.
                        String outrosType2;
                        switch (MasterApplication.statusA) {
                            case "br":
                                outrosType2 = getResources().getStringArray(R.array.add_despesa_type2)[Type1];
                                break;
                            case "pt":
                                outrosType2 = getResources().getStringArray(R.array.add_despesa_type2_PT)[Type1];
                                break;
                            default:
                                outrosType2 = getResources().getStringArray(R.array.add_despesa_type2)[Type1];
                                break;
                        }


                        final String finalOtherName = outrosType2;
                        this.runOnUiThread(new Runnable() {
                            public void run() {
                                categoryDatails.setText(finalOtherName);
                            }

                        });
                    } else {
                        // OUTRO or an unknown id shows the free-text name.
                        this.runOnUiThread(new Runnable() {
                            public void run() {
                                categoryDatails.setText(otherName);
                            }

                        });
                    }
                } else {
                    // Other expenses that are not the driver's are greyed and labelled as
                    // separated, like non-driver income.
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            categoryDatails.setText(otherName);
                            /* This is a entry from the passanger so we set as not edditable, and uncolor the background */
                            RelativeLayout entryLayout = view.findViewById(R.id.entryLayout);
                            entryLayout.setBackground(getResources().getDrawable(R.color.littlegray));
                            TextView backgroundFromPass = view.findViewById(R.id.tvRsPorKmBruto);
                            backgroundFromPass.setText(getString(R.string.other_expenses_separated));
                        }
                    });
                }
                break;
        }
        /* Show the entry value */
        final TextView value1 = view.findViewById(R.id.tvValue);

        // Income gets "(+)", every other non-deducted type gets "(-)", and deducted fuel has no
        // sign. For example, fuel 45.5 shows as "(-) " + statusC + " 45.5". The amount is
        // String.valueOf of the Double, so 10 shows as "10.0".
        if (!deducZindoCombus) {
            if (itemType == 0) {
                final String mount1 = String.valueOf(value);
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        value1.setText("(+) " + MasterApplication.statusC + " " + mount1);
                    }
                });

            } else {
                final String mount2 = String.valueOf(value);
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        value1.setText("(-) " + MasterApplication.statusC + " " + mount2);
                    }
                });
            }
        } else {
            final String mount3 = String.valueOf(value);
            this.runOnUiThread(new Runnable() {
                public void run() {
                    value1.setText(MasterApplication.statusC + " " + mount3);
                }
            });
        }


        //Set the tag to this view
        view.setTag(randomTag);
        // In the splash case the row slides in, and the summary is recomputed only when the slide
        // ends.
        if (showNewEntrySplash) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    layoutRoadEnd.setVisibility(View.INVISIBLE);
                }
            });

            // The listener is set before the animation is started further down.
            Animation myAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            myAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    MoneyFilterSelectedActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            // When the slide ends, the same zero or nonzero choice is made as at
                            // the end of loadFilteredEntries, using the totals as they stand at
                            // that moment.
                            if (totalValueGanho == 0 && totalValueCombus == 0 && totalValueManutencao == 0 && totalValueOutros == 0) {
                                /* Set all fields to zero */
                                tvOverllProfitt.setText(MasterApplication.statusC + " 0");
                                tvOverallTotal1.setText(MasterApplication.statusC + " 0");
                                tvPercentProfit.setText("0%");
                                tvLucroValue.setText(MasterApplication.statusC + getString(R.string._0_profit));
                                tvCombusValue.setText(MasterApplication.statusC + getString(R.string._0_fuel));
                                tvManutValue.setText(MasterApplication.statusC + getString(R.string._0_maintenace));
                                tvOutrosValue.setText(MasterApplication.statusC + getString(R.string._0_others));
                                mPieChart.clearChart();
                                mPieChart.addPieSlice(new PieModel(getString(R.string.Profit), 100, Color.parseColor("#FF30B15F")));
                                tvOverllProfitt.setTextColor(getResources().getColor(R.color.green_add_ganho));

                            } else {
                                //If this is not zero, just update
                                updatePieChart(totalValueGanho.floatValue(), totalValueCombus.floatValue(),
                                        totalValueManutencao.floatValue(), totalValueOutros.floatValue());
                            }
                        }
                    });

                    // When fromManual is true, the list scrolls back to its top once the slide has
                    // finished.
                    if (fromManual) {


                        scrollView.scrollTo(0, scrollView.getTop());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Starting the animation and re-showing layoutRoadEnd happen together, on the UI
            // thread.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    view.startAnimation(myAnimation);
                    layoutRoadEnd.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds the views, writes zero placeholders, reads the filter from the Intent and starts
     * loading. The totals are zeroed before loadEntries runs, so the AsyncTask's own reset only
     * repeats that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_money_filter_selected);

        //initializing the Toolbar
        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        // The toolbar's back arrow finishes the activity through closeActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity(view);
            }

        });

        // Shared preferences are created only if no other screen has created them yet in this
        // process.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
        }

        /***********************
         * INITIALIZING THE DATA
         ***************************************************************************/
        totalValueGanho = 0.0;
        // Zeroed before any entry is added; addEntryView adds to these fields directly.
        totalValueCombus = 0.0;
        totalValueManutencao = 0.0;
        totalValueOutros = 0.0;
        tvLucroValue = findViewById(R.id.tvLucro0);
        tvCombusValue = findViewById(R.id.tvCombus0);
        tvManutValue = findViewById(R.id.tvManut0);
        tvOutrosValue = findViewById(R.id.tvOutros0);


        btnRelatory = findViewById(R.id.cardRelatory);
        scrollView = findViewById(R.id.chat_layout);
        // Fills the shared static metrics from the default display.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        layoutRoadEnd = findViewById(R.id.layoutRoadEnd);

        tvOverllProfitt = findViewById(R.id.tvOverallValue);
        layTopGraphics = findViewById(R.id.llTopGraphics);
        tvOverallTotal1 = findViewById(R.id.tvOverallTotalGanho);
        tvPercentProfit = findViewById(R.id.tvPercentProfit);
        mPieChart = findViewById(R.id.piechart);

        // Placeholder zero texts prefixed with the currency text, shown until loading writes real
        // totals.
        tvOverllProfitt.setText(MasterApplication.statusC + " 0");
        tvOverallTotal1.setText(MasterApplication.statusC + " 0");
        tvLucroValue.setText(String.format(getString(R.string.BRL_zero_profit), MasterApplication.statusC));
        tvCombusValue.setText(String.format(getString(R.string.BRL_zero_fuel), MasterApplication.statusC));
        tvManutValue.setText(String.format(getString(R.string.BRL_zero_maintenance), MasterApplication.statusC));
        tvOutrosValue.setText(String.format(getString(R.string.BRL_zero_other), MasterApplication.statusC));

        pbLoadEntries = findViewById(R.id.pbLoadEntries);
        layTopRight = findViewById(R.id.layTopRight);
        layTopLeft = findViewById(R.id.layTopLeft);
        layAddOdomInfos = findViewById(R.id.layAddOdomInfos);
        pbLoadLastOdom = findViewById(R.id.pbLoadLastOdom);
        entryListLayout = findViewById(R.id.listLayout);

        /* Starts the filter with the info received from the intent */
        Intent intent = getIntent();
        // JSON array of selected categories. hasMatchingEntry reads entry_type, type1 and type2
        // from each of its objects.
        String selectedCategoriesStringJSON = intent.getStringExtra("selected");

        // Filter centre and radius. With the defaults, the centre is 0,0 and distanceMeters
        // accepts any point less than 63.71 degrees away, since 6371000 / 100000 = 63.71.
        double lat = intent.getDoubleExtra("lat", 0.0);
        double lon = intent.getDoubleExtra("lon", 0.0);
        double raio_m = intent.getDoubleExtra("radius", 6371000);

        // The month extras go straight into Calendar.MONTH, which counts from 0, so the default 1
        // is February.
        int day_start = intent.getIntExtra("day_start", 1);
        int month_start = intent.getIntExtra("month_start", 1);
        int year_start = intent.getIntExtra("year_start", 1961);
        int day_end = intent.getIntExtra("day_end", 1);
        int month_end = intent.getIntExtra("month_end", 1);
        int year_end = intent.getIntExtra("year_end", 1961);

        // Driver-only is the default; it drops non-driver income and others and every fuel
        // deduction.
        boolean only_driver = intent.getBooleanExtra("only_driver", true);

        DebugLog.log("SDASDSDASD", "only_driver1: " + only_driver);

        // Loading runs after all views are bound, because the AsyncTask callbacks touch them.
        loadEntries(selectedCategoriesStringJSON, lat, lon, raio_m, day_start, month_start, year_start,
                day_end, month_end, year_end, only_driver);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();



    }

    /**
     * Uses an AsyncTask only for sequencing. onPreExecute and onPostExecute both run on the UI
     * thread, so the reset always happens before loadFilteredEntries starts.
     */
    public void loadEntries(String selectedCategoriesStringJSON, double lat, double lon, double raio_m, int day_start, int month_start, int year_start,
                            int day_end, int month_end, int year_end, boolean only_driver) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPostExecute(String apiKey) {
                // Animations are on by default; loadFilteredEntries then keeps or removes them
                // according to its entry count.
                entryListLayout.setLayoutTransition(new LayoutTransition());
                loadFilteredEntries(selectedCategoriesStringJSON, lat, lon, raio_m, day_start, month_start, year_start,
                        day_end, month_end, year_end, only_driver);
                super.onPostExecute(apiKey);
            }

            @Override
            protected void onPreExecute() {
                // Hides the summary and disables the report card until showResults brings them
                // back.
                tvPercentProfit.setVisibility(View.INVISIBLE);
                mPieChart.setVisibility(View.INVISIBLE);
                layTopRight.setVisibility(View.INVISIBLE);
                layTopLeft.setVisibility(View.INVISIBLE);
                btnRelatory.setClickable(false);
                // Resetting here means a new load never adds to totals left over from an earlier
                // load.
                totalValueGanho = 0.0;
                totalValueCombus = 0.0;
                totalValueManutencao = 0.0;
                totalValueOutros = 0.0;
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String apiKey = null;

                return apiKey;
            }
        }.execute();
    }

    /**
     * Runs on the UI thread (it is called from onPostExecute). It builds a seconds-based window
     * from the dates, keeps the entries that are inside it and within raio_m, then walks them
     * oldest first. For each one it applies the type-specific driver rule and hasMatchingEntry
     * before calling addEntryView, and it counts the rows added. Afterwards it writes the summary,
     * calls showResults, and finishes with a toast when nothing was added.
     */
    public void loadFilteredEntries(String selectedCategoriesStringJSON, double lat, double lon, double raio_m, int day_start, int month_start, int year_start,
                                    int day_end, int month_end, int year_end, boolean only_driver) {

        DebugLog.log("SDASDSDASD", "lat: " + lat + " | lon: " + lon + " | radius: " + raio_m + " | " +
                day_start + "/" + month_start + "/" + year_start + " to " + day_end + "/" + month_end + "/" + year_end + " | only_driver: " + only_driver +
                " | selectedCategoriesStringJSON: " + selectedCategoriesStringJSON);


        /* First we get the start and end time to filter (in java) the json file */
        Calendar calStart = Calendar.getInstance();

        // The start is midnight, 00:00:00.000, in the default time zone. Calendar is lenient by
        // default, so a day that is out of range rolls into the next month instead of failing.
        calStart.set(Calendar.HOUR_OF_DAY, 0);           // Set the hour
        calStart.set(Calendar.MINUTE, 0);       // Set the minute
        calStart.set(Calendar.SECOND, 0);           //& seconds
        calStart.set(Calendar.MILLISECOND, 0);      // Set the milliseconds to zero.
        calStart.set(Calendar.DAY_OF_MONTH, day_start);       // Set the day to your chosen value
        // Zero-based: month_start 0 is January and 11 is December.
        calStart.set(Calendar.MONTH, month_start);      // Set the month
        calStart.set(Calendar.YEAR, year_start);      // Set the year to your chosen value

        // Divided to seconds, the unit of the entries' UnixTime.
        long startTime = calStart.getTimeInMillis() / 1000;

        Calendar calEnd = Calendar.getInstance();

        // The end is 23:59:59.000 of day_end, so the window covers whole days.
        calEnd.set(Calendar.HOUR_OF_DAY,23);           // Set the hour to the very end of the day
        calEnd.set(Calendar.MINUTE, 59);       // Set the minute
        calEnd.set(Calendar.SECOND, 59);           //& seconds
        calEnd.set(Calendar.MILLISECOND, 0);      // Set the milliseconds to zero.
        calEnd.set(Calendar.DAY_OF_MONTH, day_end);       // Set the day to your chosen value
        calEnd.set(Calendar.MONTH, month_end);      // Set the month
        calEnd.set(Calendar.YEAR, year_end);      // Set the year to your chosen value

        // For example, day 1 to day 1 of the same month gives an endTime 86399 seconds after
        // startTime.
        long endTime = calEnd.getTimeInMillis() / 1000;

        DebugLog.log("SDASDSDASD", "startTime: " + startTime + " | endTime: " + endTime);

        // A missing file is created below holding an empty array.
        File file = new File(getFilesDir() + File.separator
                + "financial.json");

        /* If the file doesn't exist, create one */
        if (!file.exists()) {
            // The new file holds an empty array and the method returns at once, so showResults and
            // the empty-result toast are not reached on that call. If the write fails, the
            // exception is printed and reading goes ahead.
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fileWriter);
                bw.write("[]");
                bw.close();
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        JSONArray jsonArray = null;
        try {
            // The text returned by AppHelper is parsed as a JSON array; a parse failure leaves
            // jsonArray null and skips the filtering below.
            String inputStream = AppHelper.getInstance().readSettingsFile(this).toString();
            jsonArray = new JSONArray(inputStream);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /* The matching indexes are collected by time first and sorted afterwards,
         * so the entries are added in chronological order
         * */
        int addedEntries = 0;

        if (jsonArray != null && jsonArray.length() > 0) {
            // Maps UnixTime to array index. Two entries with the same UnixTime keep only the later
            // index, so only one of them can be shown.
            HashMap<Integer, Integer> timeIndexMap = new HashMap<Integer, Integer>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {

                    DebugLog.log("SDASDSDASD", "checking i = " + i + " | json: " + jsonArray.getJSONObject(i).toString());
                    //The first is to filter by time (if it is between the interval)
                    int unixTime = jsonArray.getJSONObject(i).getInt("UnixTime");
                    // Both bounds are strict: an entry exactly at startTime or exactly at endTime
                    // is left out.
                    if (unixTime > startTime && unixTime < endTime) {
                        DebugLog.log("SDASDSDASD", "unixTime > startTime && unixTime < endTime");
                        // Both coordinates are required; if either is missing, the catch below
                        // skips the entry.
                        double lat1 = jsonArray.getJSONObject(i).getDouble("DriverLat");
                        double lon1 = jsonArray.getJSONObject(i).getDouble("DriverLon");

                        // Example: a difference of 0.003 in latitude and 0.004 in longitude gives
                        // 500, which passes a radius of 1000.
                        if (distanceMeters(lat1, lon1, lat, lon) < raio_m) {
                            DebugLog.log("SDASDSDASD", "inside distance");
                            timeIndexMap.put(unixTime, i); //form the array with it
                        } else {
                            DebugLog.log("SDASDSDASD", "out of distance");
                        }
                    } else {
                        DebugLog.log("SDASDSDASD", "out of period, startTime = " + startTime + " | endTime = " + endTime + " | entryTime: " + unixTime);
                    }
                } catch (JSONException e) {
                    DebugLog.log("SDASDSDASD", "catch JSONException");
                    e.printStackTrace();
                }
            }

            // Counts time and distance matches only; the driver and category checks below can
            // still drop some of these.
            final int newEntries = timeIndexMap.size();
            // Posted to the UI thread. Since this method already runs there, it takes effect
            // before the first row is added.
            runOnUiThread(() -> updateLayoutTransition(newEntries)
            );

            // Convert the HashMap into a TreeSet to sort in order
            SortedSet<Integer> set = new TreeSet<Integer>(timeIndexMap.keySet());
            Iterator<Integer> iterator = set.iterator();


            while (iterator.hasNext()) {
                Integer timeKey = iterator.next();
                try {
                    //We have to get now since they are not sequencial in JSONARRAY Object
                    int itemType;
                    String randomTag;
                    int myUnixTime;

                    // Every field is read back through the index stored for this time, because the
                    // sorted order differs from the array order.
                    itemType = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getInt("EntryType");
                    EntryKind entryKindEnum = null;

                    // An EntryType with no matching EntryKind leaves entryKindEnum null.
                    for (EntryKind s : EntryKind.values()) {
                        if (s.getId() == itemType) {
                            entryKindEnum = s;
                            break;
                        }
                    }
                    randomTag = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getString("RandomTag");
                    myUnixTime = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getInt("UnixTime");

                    /* categories selected by the user */
                    JSONArray jsonAllSelectedCategories = new JSONArray(selectedCategoriesStringJSON);

                    switch (entryKindEnum) {
                        case GANHO:
                            /* At first we check if this is from other and then, if we have to show all or only what the current driver get */
                            Double valueGanho = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getDouble("Value");
                            boolean isDriverEntryGanho = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getBoolean("DriverEntry");

                            // In driver-only mode, income that is not the driver's is skipped
                            // before any category check.
                            if (only_driver && !isDriverEntryGanho) { //only driver and this entry is from other
                                break; //just this entry that is skipped
                            }

                            // A missing Type1 becomes -1, which hasMatchingEntry treats as
                            // matching any selected income.
                            int itemTypeGanho;
                            try {
                                itemTypeGanho = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getInt("Type1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                itemTypeGanho = -1;
                            }

                            int itemTypeGanhoEnumID = -1;
                            // The id passed on stays -1 unless Type1 is the id of an IncomeSource.
                            if (itemTypeGanho >= 0) {
                                for (IncomeSource s : IncomeSource.values()) {
                                    if (s.getId() == itemTypeGanho) {
                                        itemTypeGanhoEnumID = s.getId();
                                        break;
                                    }
                                }
                            }
                            int itemTypeGanhoSubID;
                            try {
                                itemTypeGanhoSubID = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getInt("Type2");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                itemTypeGanhoSubID = -1;
                            }

                            // The selection check uses the raw stored Type1 and Type2, not the
                            // looked-up ids.
                            boolean hasGanthingSelected = hasMatchingEntry(0, itemTypeGanho, itemTypeGanhoSubID, jsonAllSelectedCategories);

                            if (hasGanthingSelected) {
                                int itemTypeGanhoSub = -1;
                                // The Type2 passed on to addEntryView is kept only when it is an
                                // ExpenseSource id, and is -1 otherwise.
                                if (itemTypeGanhoSubID >= 0) {
                                    for (ExpenseSource s : ExpenseSource.values()) {
                                        if (s.getId() == itemTypeGanhoSubID) {
                                            itemTypeGanhoSub = s.getId();
                                            break;
                                        }
                                    }
                                }

                                String abstracName;
                                try {
                                    abstracName = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getString("OtherName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    abstracName = "";
                                }

                                // Income rows never use the splash or manual scroll and are never
                                // deducted; they pass a 0 odometer.
                                this.addEntryView(itemType, randomTag, myUnixTime, valueGanho, isDriverEntryGanho, itemTypeGanhoEnumID, itemTypeGanhoSub, abstracName, null, false, false, false, 0, only_driver);
                                addedEntries++;

                            }
                            break;

                        case ABASTECIMENTO:

                            /* At first we check if this is from other and then, if we have to show all or only what the current driver get */
                            int itemTypeCombus, itemTypeCombusEnumID;
                            // Value and DeduzirComb are required; if either is missing, the whole
                            // entry is skipped by the outer catch.
                            Double valueCombus = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getDouble("Value");
                            boolean isDeductionEntry = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getBoolean("DeduzirComb");

                            // In driver-only mode, fuel deductions are skipped; other fuel entries
                            // have no driver check.
                            if (only_driver && isDeductionEntry) //only driver and this is a deductiom entry
                                break;
                            else {
                                try {
                                    itemTypeCombus = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getInt("Type1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    itemTypeCombus = -1;
                                }
                            }

                            itemTypeCombusEnumID = -1;
                            if (itemTypeCombus >= 0) {
                                for (FuelType s : FuelType.values()) {
                                    if (s.getId() == itemTypeCombus) {
                                        itemTypeCombusEnumID = s.getId();
                                        break;
                                    }
                                }
                            }

                            // Fuel ignores type2, so -1 is passed for it.
                            boolean hasCombusSelected = hasMatchingEntry(1, itemTypeCombus, -1, jsonAllSelectedCategories);

                            if (hasCombusSelected) {

                                String addCombusOtherName;
                                try {
                                    addCombusOtherName = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getString("OtherName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    addCombusOtherName = "";
                                }

                                // For fuel the OtherName goes into additionalTitle (the third
                                // title line), and DriverEntry and the odometer are null.
                                this.addEntryView(itemType, randomTag, myUnixTime, valueCombus, null,
                                        itemTypeCombusEnumID, null, null, addCombusOtherName,
                                        false, false, isDeductionEntry, null, only_driver);
                                addedEntries++;

                            }

                            break;

                        case MANUTENCAO:
                            // Maintenance has no driver check; any maintenance entry in the window
                            // can be shown.
                            final Double valueManut = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getDouble("Value");

                            int itemTypeManut;
                            int itemTypeManutEnumID;

                            try {
                                itemTypeManut = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getInt("Type1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                itemTypeManut = -1;
                            }

                            itemTypeManutEnumID = -1;
                            if (itemTypeManut >= 0) {
                                for (ExpenseType s : ExpenseType.values()) {
                                    if (s.getId() == itemTypeManut) {
                                        itemTypeManutEnumID = s.getId();
                                        break;
                                    }
                                }
                            }

                            // Matches on the raw Type1; -1 accepts any selected maintenance
                            // category.
                            boolean hasManutSelected = hasMatchingEntry(2, itemTypeManut, -1, jsonAllSelectedCategories);

                            if (hasManutSelected) {
                                String abstracNameManut;
                                try {
                                    abstracNameManut = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getString("OtherName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    abstracNameManut = "";
                                }

                                int odometerAditionalInfoI;
                                try {
                                    // A missing Odometer becomes 0, which addEntryView shows as
                                    // the empty-odometer text.
                                    odometerAditionalInfoI = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getInt("Odometer");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    odometerAditionalInfoI = 0;
                                }

                                // The free-text name is passed as otherName and is shown when the
                                // category is OUTRO or unknown.
                                this.addEntryView(itemType, randomTag, myUnixTime, valueManut, null,
                                        itemTypeManutEnumID, null, abstracNameManut, null, false,
                                        false, false, odometerAditionalInfoI, only_driver);
                                addedEntries++;

                            }

                            break;

                        case OUTRAS:
                            final Double valueOutros = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getDouble("Value");
                            // DriverEntry is required for other expenses; if it is missing, the
                            // outer catch skips the entry.
                            boolean isDriverEntry = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getBoolean("DriverEntry");

                            // The same driver-only rule as for income.
                            if (only_driver && !isDriverEntry) { //only driver and this entry is from other
                                DebugLog.log("DSFDSFSFSFSF", "break, only_driver = " + only_driver + " | isDriverEntry: " + isDriverEntry);
                                break; //just this entry that is skipped
                            }

                            int itemTypeOutros;
                            int itemTypeOutrosEnumID;

                            try {
                                itemTypeOutros = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getInt("Type1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                itemTypeOutros = -1;
                            }

                            itemTypeOutrosEnumID = -1;
                            DebugLog.log("DSFDSFSFSFSF", "checking: " + valueOutros + " | outrosTypeJSON: " + itemTypeOutros);
                            if (itemTypeOutros >= 0) {
                                for (OtherExpenseType s : OtherExpenseType.values()) {
                                    if (s.getId() == itemTypeOutros) {
                                        itemTypeOutrosEnumID = s.getId();
                                        break;
                                    }
                                }
                            }

                            final int finalItemTypeOutro = itemTypeOutrosEnumID;
                            // Matches on the raw Type1; the looked-up id above is only used for
                            // display.
                            boolean hasOutrosSelected = hasMatchingEntry(3, itemTypeOutros, -1, jsonAllSelectedCategories);

                            if (hasOutrosSelected) {
                                String abstracNameOutros;
                                try {
                                    abstracNameOutros = jsonArray.getJSONObject(timeIndexMap.get(timeKey)).getString("OtherName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    abstracNameOutros = "";
                                }
                                // Only the income and other-expense rows pass a DriverEntry flag.
                                this.addEntryView(itemType, randomTag, myUnixTime, valueOutros, isDriverEntry, finalItemTypeOutro, null,
                                        abstracNameOutros, null, false, false, false, null, only_driver);
                                addedEntries++;

                            } else {
                                DebugLog.log("DSFDSFSFSFSF", "break becoz: categorie not selected, outrosTypeJSON: " + itemTypeOutros);
                            }

                            break;

                    }

                } catch (JSONException e) {
                    // Any required field that is missing, or any other JSON error, drops just this
                    // entry.
                    e.printStackTrace();
                }
            }

        }


        /* The graph has to be setup here since we cannot know from the top */
        if (totalValueGanho == 0 && totalValueCombus == 0 && totalValueManutencao == 0 && totalValueOutros == 0) {
            // Every total is zero, either because nothing was added or because, for example,
            // income 100 and deducted fuel 100 cancel out. The summary then shows zeros and a
            // single full profit slice of weight 100.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    /* Set all fields to zero */
                    tvOverllProfitt.setText(MasterApplication.statusC + " 0");
                    tvOverallTotal1.setText(MasterApplication.statusC + " 0");
                    tvPercentProfit.setText("0%");
                    tvLucroValue.setText(MasterApplication.statusC + getString(R.string._0_profit));
                    tvCombusValue.setText(MasterApplication.statusC + getString(R.string._0_fuel));
                    tvManutValue.setText(MasterApplication.statusC + getString(R.string._0_maintenace));
                    tvOutrosValue.setText(MasterApplication.statusC + getString(R.string._0_others));
                    mPieChart.clearChart();
                    mPieChart.addPieSlice(new PieModel(getString(R.string.Profit), 100, Color.parseColor("#FF30B15F")));
                    tvOverllProfitt.setTextColor(getResources().getColor(R.color.green_add_ganho));
                }
            });
        } else {
            // Scrolls to the top, then computes the summary from the totals gathered in the loop.
            scrollView.scrollTo(0, scrollView.getTop());
            //If this is not zero, just update
            updatePieChart(totalValueGanho.floatValue(), totalValueCombus.floatValue(),
                    totalValueManutencao.floatValue(), totalValueOutros.floatValue());
        }

        // Runs immediately, since this method is already on the UI thread.
        this.runOnUiThread(() -> showResults());

        // addedEntries counts rows, not totals, so a matching entry of value 0 still counts and
        // prevents the finish.
        if (addedEntries == 0) {
            Toast.makeText(this, "Nenhum lançamento encontrado para este filtro.", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Writes the summary texts and rebuilds the chart from the four totals. Profit is income minus
     * the three expense totals, and the percent is the share of income left after expenses.
     */
    public void updatePieChart(final Float totalGanho, final Float totalCombus, final Float totalManutencao, final Float totalOutros) {
        // Example: income 200, fuel 50, maintenance 20 and others 10 give a profit of 120.
        final Float mount = (totalGanho - (totalCombus + totalManutencao + totalOutros));
        // Subtracting 0.5 before ceil rounds to the nearest whole number, with exact halves going
        // down. For example, 60.0 gives ceil(59.5) = 60, 62.5 gives 62 and 62.6 gives 63.
        final Double ceiledPercent = Math.ceil((1.0F - (totalCombus + totalManutencao + totalOutros) / totalGanho) * 100.0F - 0.5d);

        // The unrounded percent picks the branch below. Income 0 with expenses makes it negative
        // infinity, and income 0 with no expenses makes it NaN; both fall to the second branch.
        final Float finalRowPercent = (1.0F - (totalCombus + totalManutencao + totalOutros) / totalGanho) * 100.0F;
        final Integer finalCeiledPercent = ceiledPercent.intValue();

        this.runOnUiThread(new Runnable() {
            public void run() {

                // A positive profit share of at least 0.001 percent; anything smaller, zero or
                // negative uses the branch below.
                if (finalRowPercent >= 0.001F) {
                    DecimalFormat df = new DecimalFormat("#.##");
                    DecimalFormat decimalFormat = new DecimalFormat("#");
                    tvOverallTotal1.setText(MasterApplication.statusC + df.format(totalGanho));
                    tvOverllProfitt.setText(MasterApplication.statusC + df.format(mount));
                    tvOverllProfitt.setTextColor(getResources().getColor(R.color.green_add_ganho));

                    // The rounded percent is clamped to 0..100. A share below 0.5 percent rounds
                    // to 0 and shows "0%" even in this branch.
                    if (finalCeiledPercent >= 100)
                        tvPercentProfit.setText("100%");
                    else if (finalCeiledPercent <= 0) {
                        tvPercentProfit.setText("0" + "%");
                    } else {
                        tvPercentProfit.setText(String.valueOf(finalCeiledPercent) + "%");
                    }

                    // Profit uses the "#" pattern, which rounds to the nearest whole number, while
                    // the expense totals use intValue, which truncates. For example, 59.7 shows as
                    // 60 for profit but as 59 for an expense.
                    tvLucroValue.setText(MasterApplication.statusC + decimalFormat.format(mount) + getString(R.string._profit));
                    tvCombusValue.setText(MasterApplication.statusC + totalCombus.intValue() + getString(R.string._fueling));
                    tvManutValue.setText(MasterApplication.statusC + totalManutencao.intValue() + getString(R.string._maintenace));
                    tvOutrosValue.setText(MasterApplication.statusC + totalOutros.intValue() + " (Outros)");
                    mPieChart.clearChart();
                    mPieChart.setFitsSystemWindows(true);
                    // Slices are added only for positive totals, in a fixed order: others,
                    // maintenance, fuel, then profit.
                    if (totalOutros > 0)
                        mPieChart.addPieSlice(new PieModel("Outros", totalOutros.floatValue(), Color.parseColor("#B5B5B5")));
                    if (totalManutencao > 0)
                        mPieChart.addPieSlice(new PieModel("Manutenção", totalManutencao.floatValue(), Color.parseColor("#FFe56e6e")));
                    if (totalCombus > 0)
                        mPieChart.addPieSlice(new PieModel("Combustível", totalCombus.floatValue(), Color.parseColor("#FFF4BD3E")));
                    if (mount > 0)
                        mPieChart.addPieSlice(new PieModel(getString(R.string.Profit), mount.floatValue(), Color.parseColor("#FF30B15F")));
                    // Animates over 600 ms, after the summary has been made visible and the
                    // progress indicator hidden.
                    mPieChart.setAnimationTime(600);
                    layTopGraphics.setVisibility(View.VISIBLE);
                    pbLoadEntries.setVisibility(View.GONE);
                    mPieChart.startAnimation();
                } else { // No positive profit: the percentage is shown as zero and no profit slice is added
                    DecimalFormat decimalFormat = new DecimalFormat("#");
                    DecimalFormat df = new DecimalFormat("#.##");
                    tvOverallTotal1.setText(MasterApplication.statusC + df.format(totalGanho));
                    // A profit of zero or above is shown in green. A loss is shown in red with a
                    // "(-)" prefix and the absolute value, so -30 shows as "(-) " + statusC + "
                    // 30".
                    if (mount >= 0) {
                        tvOverllProfitt.setText(MasterApplication.statusC + decimalFormat.format((Math.abs(mount))));
                        tvOverllProfitt.setTextColor(getResources().getColor(R.color.green_add_ganho));
                    } else {
                        tvOverllProfitt.setText("(-) " + MasterApplication.statusC + " " + decimalFormat.format((Math.abs(mount))));
                        tvOverllProfitt.setTextColor(getResources().getColor(R.color.red_add_manutencao));
                    }
                    tvPercentProfit.setText("0" + "%");
                    // Unlike the branch above, the profit line here uses intValue, which truncates
                    // toward zero.
                    tvLucroValue.setText(MasterApplication.statusC + mount.intValue() + getString(R.string._profit));
                    tvCombusValue.setText(MasterApplication.statusC + totalCombus.intValue() + getString(R.string._fueling));
                    tvManutValue.setText(MasterApplication.statusC + totalManutencao.intValue() + getString(R.string._maintenace));
                    tvOutrosValue.setText(MasterApplication.statusC + totalOutros.intValue() + " (Outros)");
                    mPieChart.clearChart();
                    mPieChart.setFitsSystemWindows(true);
                    if (totalOutros > 0)
                        mPieChart.addPieSlice(new PieModel("Outros", totalOutros.floatValue(), Color.parseColor("#B5B5B5")));
                    if (totalManutencao > 0)
                        mPieChart.addPieSlice(new PieModel("Manutenção", totalManutencao.floatValue(), Color.parseColor("#FFe56e6e")));
                    if (totalCombus > 0)
                        mPieChart.addPieSlice(new PieModel("Combustível", totalCombus.floatValue(), Color.parseColor("#FFF4BD3E")));
                    mPieChart.setAnimationTime(600);
                    layTopGraphics.setVisibility(View.VISIBLE);
                    pbLoadEntries.setVisibility(View.GONE);
                    mPieChart.startAnimation();
                }
            }
        });
    }

    // Rough planar distance: the coordinate difference in degrees scaled by 100000
    private double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        // Example: from 0,0 to 0.003,0.004 gives hypot 0.005, so 500.
        double distance = Math.hypot(lat2 - lat1, lon2 - lon1) * 100000.0;

        return distance;
    }
}
