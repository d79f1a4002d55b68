package com.galroren.rebu;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.data2.AppHelper;
import app.log.AddEarningFragment;
import app.log.AddExpenseFragment;
import app.log.AddFuelFragment;
import app.log.EarningsEditFragment;
import app.log.EditCombusFragment;
import app.log.EditEntryFragment;
import app.log.ExpenseEntryFragment;
import app.log.MoneyClickListener;
import app.log.MoneyToggleListener;
import app.log.ReportFragment;
import bb.EntryKind;
import bb.ExpenseSource;
import bb.ExpenseType;
import bb.FuelType;
import bb.IncomeSource;
import bb.OtherExpenseType;

/**
 * The finance log: the entries of financial.json, newest first, with the buttons that open each
 * add form, the report and the filter. A tap on an entry opens it; its buttons edit or delete it. The forms run as fragments
 * over the list and tell it through the static fields below what they changed.
 */
public class MoneyActivity extends AppCompatActivity {

    public static DisplayMetrics displayMetrics;

    // Set by an add form when it saved a new entry.
    public static boolean isEditing;
    // Set by an edit form when it saved an entry; isRefreshing also when the entry's date changed.
    public static boolean isLoading;
    public static boolean isRefreshing;
    // The edited entry: its position in the list, its new JSON and the change of its value.
    public static int pendingRemoveIndex = -1;
    public static String pendingEntryKey;
    public static double currentAmount;

    private LinearLayout listLayout;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        displayMetrics = getResources().getDisplayMetrics();

        listLayout = findViewById(R.id.moneyList);
        emptyText = findViewById(R.id.tvMoneyEmpty);

        findViewById(R.id.btMoneyAddGanho).setOnClickListener(v -> openForm(new AddEarningFragment()));
        findViewById(R.id.btMoneyAddCombus).setOnClickListener(v -> openForm(new AddFuelFragment()));
        findViewById(R.id.btMoneyAddManut).setOnClickListener(v -> openForm(new ExpenseEntryFragment()));
        findViewById(R.id.btMoneyAddOutros).setOnClickListener(v -> openForm(new AddExpenseFragment()));
        findViewById(R.id.btMoneyReport).setOnClickListener(v -> openForm(new ReportFragment()));
        View filterLayout = findViewById(R.id.layMoneyFilter);
        findViewById(R.id.btMoneyFilter).setOnClickListener(v -> filterLayout.setVisibility(
                filterLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.btFilterApply).setOnClickListener(v -> openFilter());

        // A form that closes after a save leaves its flags set: the list is read again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (isEditing || isLoading || isRefreshing) {
                isEditing = false;
                isLoading = false;
                isRefreshing = false;
                pendingRemoveIndex = -1;
                pendingEntryKey = null;
                currentAmount = 0;
                loadEntries();
            }
        });

        loadEntries();
    }

    private void openForm(Fragment form) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.moneyFragmentContainer, form)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the entries of the chosen period, kind and distance from the driver. Every category
     * of the chosen kind (or of all kinds) is selected; an empty radius means any distance.
     */
    private void openFilter() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setLenient(false);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        try {
            start.setTime(format.parse(((EditText) findViewById(R.id.etFilterStart)).getText().toString()));
            end.setTime(format.parse(((EditText) findViewById(R.id.etFilterEnd)).getText().toString()));
        } catch (ParseException e) {
            Toast.makeText(this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.filter_bad_date)), Toast.LENGTH_LONG).show();
            return;
        }
        if (end.before(start)) {
            Toast.makeText(this, MainActivity.styleText(MainActivity.textStyle, getString(R.string.choose_finaldate_after_startdate)), Toast.LENGTH_LONG).show();
            return;
        }
        int kind = ((Spinner) findViewById(R.id.spFilterKind)).getSelectedItemPosition() - 1;
        JSONArray selected = new JSONArray();
        try {
            if (kind < 0 || kind == EntryKind.GANHO.getId()) {
                for (IncomeSource source : IncomeSource.values()) {
                    if (source == IncomeSource.APLICATIVOS) {
                        for (ExpenseSource app : ExpenseSource.values()) selected.put(category(EntryKind.GANHO, source.getId(), app.getId()));
                    } else {
                        selected.put(category(EntryKind.GANHO, source.getId(), -1));
                    }
                }
            }
            if (kind < 0 || kind == EntryKind.ABASTECIMENTO.getId()) {
                for (FuelType type : FuelType.values()) selected.put(category(EntryKind.ABASTECIMENTO, type.getId(), -1));
            }
            if (kind < 0 || kind == EntryKind.MANUTENCAO.getId()) {
                for (ExpenseType type : ExpenseType.values()) selected.put(category(EntryKind.MANUTENCAO, type.getId(), -1));
            }
            if (kind < 0 || kind == EntryKind.OUTRAS.getId()) {
                for (OtherExpenseType type : OtherExpenseType.values()) selected.put(category(EntryKind.OUTRAS, type.getId(), -1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, MoneyFilterSelectedActivity.class);
        intent.putExtra("selected", selected.toString());
        intent.putExtra("lat", MasterApplication.maxSpeed);
        intent.putExtra("lon", MasterApplication.totalDistance);
        String radius = ((EditText) findViewById(R.id.etFilterRadius)).getText().toString();
        try {
            if (!radius.equals("")) intent.putExtra("radius", Double.parseDouble(radius) * 1000);
        } catch (NumberFormatException e) {
            return;
        }
        intent.putExtra("day_start", start.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("month_start", start.get(Calendar.MONTH));
        intent.putExtra("year_start", start.get(Calendar.YEAR));
        intent.putExtra("day_end", end.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("month_end", end.get(Calendar.MONTH));
        intent.putExtra("year_end", end.get(Calendar.YEAR));
        startActivity(intent);
    }

    private static JSONObject category(EntryKind kind, int type1, int type2) throws JSONException {
        return new JSONObject().put("entry_type", kind.getId()).put("type1", type1).put("type2", type2);
    }

    /**
     * Lists the stored entries, newest first. Each row keeps its entry's JSON and its position.
     */
    private void loadEntries() {
        listLayout.removeAllViews();
        List<JSONObject> entries = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(AppHelper.getInstance().readSettingsFile(this));
            for (int i = 0; i < stored.length(); i++) {
                entries.add(stored.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(entries, (a, b) -> Long.compare(b.optLong("UnixTime"), a.optLong("UnixTime")));

        LayoutInflater inflater = LayoutInflater.from(this);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        for (int position = 0; position < entries.size(); position++) {
            JSONObject entry = entries.get(position);
            int entryType = entry.optInt("EntryType");
            View row = inflater.inflate(R.layout.money_entry, listLayout, false);

            String kind = "";
            for (EntryKind entryKind : EntryKind.values()) {
                if (entryKind.getId() == entryType) kind = entryKind.getName();
            }
            String otherName = entry.optString("OtherName");
            ((TextView) row.findViewById(R.id.tvEntryKind)).setText(otherName.equals("") ? kind : kind + " - " + otherName);
            ((TextView) row.findViewById(R.id.tvEntryValue)).setText((entryType == EntryKind.GANHO.getId() ? "+ " : "- ")
                    + MasterApplication.statusC + String.format(Locale.getDefault(), "%.2f", entry.optDouble("Value")));
            ((TextView) row.findViewById(R.id.tvEntryDate)).setText(dateFormat.format(new Date(entry.optLong("UnixTime") * 1000L)));

            row.setOnClickListener(new EntryToggleListener(this, row));
            ImageButton editButton = row.findViewById(R.id.btEntryEdit);
            ImageButton deleteButton = row.findViewById(R.id.btEntryDelete);
            // Other expenses have no edit form.
            editButton.setVisibility(entryType == EntryKind.OUTRAS.getId() ? View.GONE : View.VISIBLE);
            editButton.setOnClickListener(new MoneyClickListener(this, entry.toString(), position, row, editButton));
            deleteButton.setOnClickListener(new MoneyToggleListener(this, entry.toString(), position, row, deleteButton));
            listLayout.addView(row);
        }
        emptyText.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the edit form of the entry's kind with the entry (JSONObj) and its position
     * (PosInList).
     */
    public static void callEditEntry(MoneyActivity activity, String entryJson, Integer position, View entryView, ImageButton button, View clicked) {
        Fragment form;
        switch (entryOf(entryJson).optInt("EntryType")) {
            case 0:
                form = new EarningsEditFragment();
                break;
            case 1:
                form = new EditCombusFragment();
                break;
            case 2:
                form = new EditEntryFragment();
                break;
            default:
                return;
        }
        Bundle args = new Bundle();
        args.putString("JSONObj", entryJson);
        args.putInt("PosInList", position);
        form.setArguments(args);
        activity.openForm(form);
    }

    /**
     * Deletes the entry (found by its RandomTag) from financial.json and lists the rest.
     */
    public static void callUpdateEntry(MoneyActivity activity, String entryJson, Integer position, View entryView, ImageButton button, View clicked) {
        String randomTag = entryOf(entryJson).optString("RandomTag");
        try {
            JSONArray stored = new JSONArray(AppHelper.getInstance().readSettingsFile(activity));
            for (int i = 0; i < stored.length(); i++) {
                if (stored.getJSONObject(i).optString("RandomTag").equals(randomTag)) {
                    stored.remove(i);
                    break;
                }
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(activity.getFilesDir(), "financial.json")));
            writer.write(stored.toString());
            writer.close();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        activity.loadEntries();
    }

    private static JSONObject entryOf(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
