/*
 * Builds the report screen: it totals the entries of the JSON ledger financial.json for a chosen
 * period, compares them with an earlier period, and can export a picked date range to a
 * spreadsheet. A spinner position selects a pair of second-based ranges from the range helpers and
 * hands them to loadSummary. Its AsyncTask sums income and the fuel, maintenance and other cost
 * groups off the main thread, then fills the cards, percentages and pie chart. The custom option
 * and the export button share one date panel, and the static exportMode flag decides whether its
 * OK button calls loadSummary or exportSheet, which fills a copy of a cached workbook and
 * publishes it to the shared Documents folder. Code that resets the spinner raises the static
 * doNotRecalcSpinner flag first so the listener skips that selection, and startCalendar and
 * endCalendar carry the picked days to getStartDateUnix and getEndDateUnix.
 */
package app.log;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bb.CategoryLookup;
import bb.EntryKind;
import bb.ExpenseSource;
import bb.ExpenseType;
import bb.FuelType;
import bb.IncomeSource;
import bb.OtherExpenseType;

import jxl.write.WritableCellFormat;
import jxl.write.NumberFormat;
import jxl.write.DateTime;
import jxl.write.WritableWorkbook;
import jxl.write.WritableSheet;
import jxl.write.Label;

import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jxl.read.biff.BiffException;
import jxl.write.WriteException;

import app.data2.AppHelper;

import org.eazegraph.lib.models.PieModel;

import org.eazegraph.lib.charts.PieChart;
import org.json.JSONArray;
import org.json.JSONException;

import jxl.Workbook;
import jxl.WorkbookSettings;

import jxl.format.Alignment;
import jxl.format.BorderLineStyle;
import jxl.format.Border;
import jxl.format.Colour;

public class ReportFragment extends Fragment {
    /**
     * Holds the stored first-open flag read in onCreateView; while it is false the one-time
     * welcome dialog is shown and the preference is set to true, so later openings skip it.
     */
    private Boolean seenFirstMessage = true;
    private View rootView;
    private ProgressBar progressBar;
    /**
     * The summary task's onPreExecute hides these cards and its onPostExecute shows them again;
     * the income and expenses cards come back only when a comparison title is supplied.
     */
    private CardView mainGraphicsCard, incomeCard, expensesCard, overallCard;
    private TextView overallIncomeText, totalIncomeText, overallExpensesText, overallProfitText, netProfitText,
            percentMainText, percentFuelText, percentMaintenanceText, percentOthersText, valueProfitText,
            valueFuelText, valueMaintenanceText, valueOthersText, incomeCurrentText, incomePreviousText,
            incomeDiffText, expensesCurrentText, expensesPreviousText, expensesDiffText, percentProfitText,
            firstTitleText, secondTitleText, incomeCompareTitleText, expensesCompareTitleText,
            pickDateOkButton, pickDateCancelButton, startDateText, endDateText;
    private PieChart pieChart;
    /**
     * Overlay made visible in the export task's onPreExecute and hidden at the start of its
     * onPostExecute, so it covers the time the workbook is being written.
     */
    private FrameLayout writingLayout;
    /**
     * Date-range panel shared by two flows: the custom spinner option and the export button both
     * fade it in, and its OK and Cancel buttons hide it again, with exportMode telling the two
     * flows apart.
     */
    public FrameLayout pickDateLayout;
    private FrameLayout startDateLayout, endDateLayout;
    ImageView downloadButton;
    ImageButton exportButton;
    /**
     * Static, so every instance of this fragment shares it and it outlives a single view. The
     * export button sets it true; the custom spinner option, Cancel and a successful export set it
     * false; the OK button reads it to choose between loadSummary and exportSheet.
     */
    public static boolean exportMode = false;
    /**
     * Static one-shot guard for the spinner listener: code that moves the spinner itself sets it
     * to true first, and the listener, on seeing true, clears it back to false instead of starting
     * a summary.
     */
    public static Boolean doNotRecalcSpinner = false;
    public static Boolean spinnerFlagAlias = false;
    public Spinner periodSpinner;
    /**
     * The running tasks are kept here so that loadSummary can cancel the previous summaryTask
     * before creating a new one and onDestroy can stop it; a cancelled AsyncTask never reaches
     * onPostExecute, so an older summary cannot repaint the cards after a newer one.
     */
    public AsyncTask summaryTask, exportTask;

    /**
     * Day bounds for the custom range. The date pickers replace them with fresh calendars, and
     * getStartDateUnix and getEndDateUnix change their time fields in place before reading them,
     * so each read also mutates these objects.
     */
    public Calendar startCalendar = Calendar.getInstance();
    public Calendar endCalendar = Calendar.getInstance();
    /**
     * Captured once in onCreateView. It seeds both date labels and both picker dialogs, and the
     * start and end layout clicks point startCalendar or endCalendar at this same object until a
     * date is picked.
     */
    private Calendar todayCalendar;
    /**
     * Medium date style in the device's default locale, used only for the start and end labels;
     * the export sheet name uses a fixed dd/MM/yy pattern instead.
     */
    private DateFormat dateFormat;
    int selectedYear, selectedMonth, selectedDay;

    public ReportFragment() {
    }

    // Copies the bundled spreadsheet template into the cache directory.
    private void copyAssetToCache() {
        // Returns early when the fragment is detached, because both the cache directory and the
        // assets come from the Context. The copy happens only when the cache file is missing.
        // exportSheet opens this file as its workbook template and deletes it when the done dialog
        // appears, so the next export copies it again.
        if (getContext() == null) return;
        File destinationPath = new File(getContext().getCacheDir(), "planilha_rebu2.xls");
        if (!destinationPath.exists()) {
            AssetManager assetManager = getContext().getAssets();
            try {
                // The asset stream is handed to AppHelper.copyStreamToFile together with the
                // destination; any exception is only logged and does not reach the caller.
                InputStream fileFromAssets = assetManager.open("roboto.otf");
                File destinationFile = new File(getContext().getCacheDir(), "planilha_rebu2.xls");
                AppHelper.getInstance().copyStreamToFile(fileFromAssets, destinationFile);
            } catch (Exception e) {
                DebugLog.log("tag", "Failed to copy asset file:" + e.getMessage());
            }
        }
    }

    /**
     * Returns the widest range the summary uses: start 0 and end Long.MAX_VALUE, in seconds. The
     * entry filters test UnixTime strictly greater than the start, so an entry stamped exactly 0
     * falls outside this range, while every positive stamp falls inside.
     */
    public Long[] allTimeRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[0] = 0L;
        unixTIme[1] = 0L;
        Long initial = 0L;
        Long initialB = Long.MAX_VALUE;
        unixTIme[1] = initialB;
        unixTIme[0] = initial;
        return unixTIme;
    }

    /**
     * Reports whether writing to shared storage may go ahead now. Below API 30 it needs
     * WRITE_EXTERNAL_STORAGE. When that is missing it requests it and returns false, so the export
     * panel does not open and the user must tap export again after granting. With no attached
     * activity it also returns false.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < 30) {
            int writePermission;
            if (getActivity() != null) {
                writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4578);
                    return false;
                } else
                    return true;
            }
            return false;
        } else {
            // From API 30 on it returns true without checking anything, and the export goes
            // through MediaStore instead of a direct file path.
            return true;
        }
    }

    /**
     * Copies src to dst byte for byte through a 1 KB buffer. FileOutputStream truncates an
     * existing dst, and try-with-resources closes both streams even when a read or write throws;
     * the IOException goes to the caller.
     */
    public void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. A 3000-byte file takes at
                // least three reads, for example 1024, 1024 and 952 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Writes the entries whose UnixTime lies after StartDateUnix and up to EndDateUnix, both in
     * seconds, into a copy of the cached workbook and names its first sheet rangeName. The
     * background step builds the file in the cache directory; onPostExecute, on the main thread,
     * copies it to shared storage through the given context and shows the completion dialog.
     */
    public void exportSheet(Long StartDateUnix, Long EndDateUnix, String rangeName, Context context) {
        exportTask = new AsyncTask<Void, Void, String>() {
            // Set when the task object is built, on the caller's thread, so the fragment must be
            // attached when exportSheet is called. This is the file copyAssetToCache writes and
            // the template read below.
            File cacheFile = new File(getContext().getCacheDir(), "planilha_rebu2.xls");
            // Both are assigned in doInBackground and read later by onPostExecute and
            // showDoneDialog on the main thread.
            File xlsFile;
            String fileName;

            // Called from the media-scan completion callback on API 29 and later. It deletes the
            // cached template and the cache-side export before building the dialog;
            // xlsFile.getName() still works after the delete because a File only holds a path.
            // When the fragment is detached it returns at once, and both cache files are kept.
            private void showDoneDialog(String path, Uri uri) {
                if (getContext() == null) return;
                cacheFile.delete();
                xlsFile.delete();
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Done_)));
                alert.setCancelable(false);
                alert.setMessage(MainActivity.styleText(MainActivity.textStyle, (getString(R.string.sheet_filepath_desc_1) + xlsFile.getName() + "\n" + getString(R.string.sheet_google_excel))));
                alert.setNeutralButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.OK)), null);
                alert.create().show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs first so that the template file exists in the cache before
                // Workbook.getWorkbook opens it.
                copyAssetToCache();
                WritableWorkbook workbook;
                try {

                    // The current time names the output. For example, an export at 14:05:09 ends
                    // in _14-05-09.xls, preceded by month-day-year for country code us and by
                    // day-month-year for any other code.
                    Long timestamp = System.currentTimeMillis();
                    Date date = new Date(timestamp);
                    SimpleDateFormat sdf;
                    if (MasterApplication.countryCode.equals("us")) {

                        sdf = new SimpleDateFormat("MM-dd-yyyy_HH-mm-ss");

                    } else {
                        sdf = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");

                    }
                    fileName = sdf.format(date) + ".xls";
                    xlsFile = new File(getContext().getCacheDir(), fileName);
                    // When the template is parsed, the reader settings apply the Cp1252 encoding
                    // and a pt-BR locale.
                    WorkbookSettings setting = new WorkbookSettings();
                    setting.setEncoding("Cp1252");
                    setting.setLocale(new Locale("pt", "BR"));

                    // The template is opened read-only. createWorkbook then builds a writable
                    // workbook at xlsFile that starts as a copy of it, so the template's sheets
                    // and formatting carry over and only the cells added below are new.
                    Workbook templateWorkbook = Workbook.getWorkbook(cacheFile, setting);

                    workbook = Workbook.createWorkbook(xlsFile, templateWorkbook);
                    // Custom RGB values replace the colours these Colour constants stand for, in
                    // this workbook's palette only; LIGHT_GREEN, LIME and SEA_GREEN all receive
                    // the same RGB triple.
                    workbook.setColourRGB(Colour.LIGHT_BLUE, 182, 192, 255);
                    workbook.setColourRGB(Colour.LIGHT_GREEN, 179, 220, 178);
                    workbook.setColourRGB(Colour.LIME, 179, 220, 178);
                    workbook.setColourRGB(Colour.SEA_GREEN, 179, 220, 178);
                    workbook.setColourRGB(Colour.ROSE, 222, 176, 176);
                    workbook.setColourRGB(Colour.CORAL, 241, 158, 158);
                    workbook.setColourRGB(Colour.LIGHT_ORANGE, 244, 216, 130);
                    workbook.setColourRGB(Colour.TAN, 248, 189, 189);
                    workbook.setColourRGB(Colour.GREY_25_PERCENT, 222, 222, 222);

                    workbook.setColourRGB(Colour.PINK, 234, 127, 127);
                    // The first sheet of the template receives the rows and is renamed to the
                    // range text built by the OK button, which is the start and end dates joined
                    // by the to_date string.
                    WritableSheet sheet2 = workbook.getSheet(0);

                    sheet2.setName(rangeName);
                    JSONArray financialJSON;
                    try {
                        // readFinancialJson creates the ledger holding [] when it is missing, so a
                        // first export yields an empty array; parse errors are printed and caught
                        // here.
                        String responseStrBuilder = readFinancialJson(getContext()).toString();
                        financialJSON = new JSONArray(responseStrBuilder);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        financialJSON = null;
                    }
                    // With an empty array the loop is skipped and the workbook is still written,
                    // holding only the template's contents.
                    if (financialJSON.length() > 0) {
                        Long[] timeRange = new Long[2];
                        timeRange[0] = 0L;
                        timeRange[1] = 0L;
                        timeRange[0] = StartDateUnix;
                        timeRange[1] = EndDateUnix;

                        DebugLog.log("timeeSTART", String.valueOf(timeRange[0]));
                        DebugLog.log("timeeEND", String.valueOf(timeRange[1]));

                        // jxl counts rows and columns from zero, so index 26 is spreadsheet row
                        // 27. Each exported entry takes the next row, and skipped entries take
                        // none.
                        int rowCount = 26; //first row where data is placed

                        for (int i = 0; i < financialJSON.length(); i++) {
                            try {
                                // UnixTime is stored in seconds and read with getInt. An entry is
                                // exported only if it is strictly after the start and at or before
                                // the end. With a start of 1000 and an end of 2000, stamps 1000
                                // and 2001 are left out, while 1001 and 2000 are written.
                                long entryUnixTime = financialJSON.getJSONObject(i).getInt("UnixTime");
                                if (entryUnixTime > timeRange[0] && entryUnixTime <= timeRange[1]) {
                                    int entryType = financialJSON.getJSONObject(i).getInt("EntryType");
                                    EntryKind entryKind = null;
                                    // Maps the stored EntryType number to the EntryKind whose
                                    // getId matches, taking the first match; the same linear
                                    // search pattern resolves Type1 and Type2 below.
                                    for (EntryKind EntryKind : EntryKind.values()) {
                                        if (EntryKind.getId() == entryType) {
                                            entryKind = EntryKind;
                                            break;

                                        }
                                    }
                                    Integer unixTime = financialJSON.getJSONObject(i).getInt("UnixTime");
                                    double entryValue = financialJSON.getJSONObject(i).getDouble("Value");
                                    // Defaults used when an optional field is missing: -1 for the
                                    // type ids, an empty OtherName, and a typeIndex of -1 until a
                                    // matching enum constant is found.
                                    int type1 = -1;
                                    int type2 = -1;
                                    String otherName = "";
                                    Boolean driverEntry = false;
                                    Boolean deduzirCombustivel = false;
                                    String dateString;
                                    int typeIndex = -1;
                                    Date ent_date2;
                                    // Each case writes one row. Column 0 holds the entry's date,
                                    // column 1 a fixed numbered kind label, column 2 the raw Value
                                    // and column 3 a category text. Kinds not listed fall to
                                    // default and write nothing.
                                    switch (entryKind) {
                                        case GANHO:
                                            // Income is exported only for driver entries; a false
                                            // DriverEntry leaves the switch without writing a row
                                            // or advancing rowCount. A missing DriverEntry throws
                                            // JSONException, and the per-entry catch at the end of
                                            // the loop turns that into skipping the entry.
                                            driverEntry = financialJSON.getJSONObject(i).getBoolean("DriverEntry");
                                            if (!driverEntry) {
                                                break;
                                            }
                                            try {
                                                // Type1 is optional: if it is absent, the exception
                                                // is printed and type1 stays -1, which skips the
                                                // IncomeSource search.
                                                type1 = financialJSON.getJSONObject(i).getInt("Type1");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            IncomeSource incomeSource = null;
                                            if (type1 >= 0) {
                                                for (IncomeSource EntryKind : IncomeSource.values()) {
                                                    if (EntryKind.getId() == type1) {
                                                        incomeSource = EntryKind;
                                                        break;
                                                    }
                                                }
                                                if (incomeSource != null) {
                                                    typeIndex = incomeSource.getId();
                                                }
                                            }
                                            try {
                                                // Type2 holds the app index used by the app-name
                                                // lookup below. The ExpenseSource search only
                                                // confirms it, writing back the same id when a
                                                // constant matches.
                                                type2 = financialJSON.getJSONObject(i).getInt("Type2");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            ExpenseSource expenseSource = null;
                                            if (type2 >= 0) {
                                                for (ExpenseSource EntryKind : ExpenseSource.values()) {
                                                    if (EntryKind.getId() == type2) {
                                                        expenseSource = EntryKind;
                                                        break;
                                                    }
                                                }
                                                if (expenseSource != null) {
                                                    type2 = expenseSource.getId();
                                                }
                                            }
                                            try {
                                                otherName = financialJSON.getJSONObject(i).getString("OtherName");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Formats the seconds as a dd/MM/yy string and parses
                                            // it back, which drops the time of day: an entry at
                                            // 14:35 becomes midnight of the same day in the
                                            // default time zone. unixTime * 1000L multiplies as
                                            // long, so large second counts do not overflow int.
                                            dateString = new SimpleDateFormat("dd/MM/yy").format(new Date(unixTime * 1000L));
                                            try {
                                                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
                                                try {
                                                    ent_date2 = sdf2.parse(dateString);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    ent_date2 = null;


                                                }

                                                WritableCellFormat cellDateFormatter = new WritableCellFormat(new jxl.write.DateFormat("d/m/yyyy"));
                                                cellDateFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellDateFormatter.setBackground(Colour.LIGHT_GREEN);
                                                cellDateFormatter.setAlignment(Alignment.CENTRE);


                                                WritableCellFormat cellTextFormatter = new WritableCellFormat();
                                                cellTextFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellTextFormatter.setBackground(Colour.LIGHT_GREEN);
                                                cellTextFormatter.setAlignment(Alignment.CENTRE);

                                                NumberFormat moneyFormat = new NumberFormat("[$$-409] ###.###,00", NumberFormat.COMPLEX_FORMAT);
                                                WritableCellFormat cellMoneyFormatter = new WritableCellFormat(moneyFormat);
                                                cellMoneyFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellMoneyFormatter.setBackground(Colour.LIGHT_GREEN);
                                                cellMoneyFormatter.setAlignment(Alignment.CENTRE);
                                                // DateTime, Label and Number each write one cell at
                                                // column, rowCount; the value cell holds the raw
                                                // double read from Value.
                                                sheet2.addCell(new DateTime(0, rowCount, ent_date2));
                                                sheet2.addCell(new Label(1, rowCount, "1 - Ganho"));
                                                sheet2.addCell(new jxl.write.Number(2, rowCount, entryValue));
                                                // CategoryLookup.incomeCategory resolves the stored
                                                // Type1 id to the category whose name heads the
                                                // column 3 text.
                                                String categoryTypeName = CategoryLookup.incomeCategory(type1).getName();
                                                // For app income, the app name comes from a string
                                                // array indexed by the entry's app (Type2). For
                                                // countryCode "pt" a separate array is used; other
                                                // codes share the default array. Other income shows
                                                // OtherName.
                                                if (type1 == IncomeSource.APLICATIVOS.getId()) {
                                                    String appName = "";
                                                    switch (MasterApplication.countryCode) {
                                                        case "pt":
                                                            appName = getResources().getStringArray(R.array.add_app_type_PT)[type2];
                                                            break;
                                                        case "br":
                                                            appName = getResources().getStringArray(R.array.add_app_type)[type2];
                                                            break;
                                                        default:
                                                            appName = getResources().getStringArray(R.array.add_app_type)[type2];
                                                            break;
                                                    }
                                                    sheet2.addCell(new Label(3, rowCount, categoryTypeName + " - " + appName));
                                                } else {
                                                    sheet2.addCell(new Label(3, rowCount, categoryTypeName + " - " + otherName));
                                                }


                                            } finally {

                                                // Advancing rowCount in finally moves to a new row
                                                // even when a cell write throws. A WriteException
                                                // still leaves the loop and reaches the outer catch,
                                                // and in that case the workbook is not written.
                                                rowCount++;
                                            }

                                            break;

                                        case ABASTECIMENTO:
                                            // Fuel bought with DeduzirComb set is not written as a
                                            // row; the summary subtracts such purchases from
                                            // income instead of counting them as fuel cost.
                                            deduzirCombustivel = financialJSON.getJSONObject(i).getBoolean("DeduzirComb");
                                            if (deduzirCombustivel) {
                                                break;
                                            }
                                            try {
                                                type1 = financialJSON.getJSONObject(i).getInt("Type1");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            FuelType fuelType = null;
                                            if (type1 >= 0) {
                                                for (FuelType EntryKind : FuelType.values()) {
                                                    if (EntryKind.getId() == type1) {
                                                        fuelType = EntryKind;
                                                        break;
                                                    }
                                                }
                                                if (fuelType != null) {
                                                    typeIndex = fuelType.getId();
                                                }
                                            }
                                            // Same date round trip as in the income case: the time
                                            // of day is dropped and the cell holds midnight of the
                                            // entry's day.
                                            dateString = new SimpleDateFormat("dd/MM/yy").format(new Date(unixTime * 1000L));
                                            try {
                                                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
                                                try {
                                                    ent_date2 = sdf2.parse(dateString);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    ent_date2 = null;
                                                }
                                                WritableCellFormat cellDateFormatter = new WritableCellFormat(new jxl.write.DateFormat("d/m/yyyy"));
                                                cellDateFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellDateFormatter.setBackground(Colour.LIGHT_ORANGE);
                                                cellDateFormatter.setAlignment(Alignment.CENTRE);
                                                WritableCellFormat cellTextFormatter = new WritableCellFormat();
                                                cellTextFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellTextFormatter.setBackground(Colour.LIGHT_ORANGE);
                                                cellTextFormatter.setAlignment(Alignment.CENTRE);
                                                NumberFormat moneyFormat = new NumberFormat("[$$-409] ###.###,00", NumberFormat.COMPLEX_FORMAT);
                                                WritableCellFormat cellMoneyFormatter = new WritableCellFormat(moneyFormat);
                                                cellMoneyFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellMoneyFormatter.setBackground(Colour.LIGHT_ORANGE);
                                                cellMoneyFormatter.setAlignment(Alignment.CENTRE);
                                                sheet2.addCell(new DateTime(0, rowCount, ent_date2));
                                                sheet2.addCell(new Label(1, rowCount, "2 - Abastecimento"));
                                                sheet2.addCell(new jxl.write.Number(2, rowCount, entryValue));
                                                // The fuel name is read from the add_combus_type
                                                // string array at the FuelType id found above, so
                                                // the array order has to follow the FuelType ids.
                                                String categoryTypeName = getResources().getStringArray(R.array.add_combus_type)[typeIndex];
                                                sheet2.addCell(new Label(3, rowCount, categoryTypeName));


                                            } finally {

                                                rowCount++;

                                            }

                                            break;

                                        // Maintenance rows are written for every maintenance entry
                                        // in range, with no DriverEntry or DeduzirComb filter.
                                        case MANUTENCAO:
                                            try {
                                                type1 = financialJSON.getJSONObject(i).getInt("Type1");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            ExpenseType maintenanceType = null;
                                            if (type1 >= 0) {
                                                for (ExpenseType maintenanceType2 : ExpenseType.values()) {
                                                    if (maintenanceType2.getId() == type1) {
                                                        maintenanceType = maintenanceType2;
                                                        break;
                                                    }
                                                }
                                                if (maintenanceType != null) {
                                                    typeIndex = maintenanceType.getId();
                                                }
                                            }
                                            try {
                                                otherName = financialJSON.getJSONObject(i).getString("OtherName");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            dateString = new SimpleDateFormat("dd/MM/yy").format(new Date(unixTime * 1000L));
                                            try {
                                                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
                                                try {
                                                    ent_date2 = sdf2.parse(dateString);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    ent_date2 = null;
                                                }
                                                WritableCellFormat cellDateFormatter = new WritableCellFormat(new jxl.write.DateFormat("d/m/yyyy"));
                                                cellDateFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellDateFormatter.setBackground(Colour.TAN);
                                                cellDateFormatter.setAlignment(Alignment.CENTRE);
                                                WritableCellFormat cellTextFormatter = new WritableCellFormat();
                                                cellTextFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellTextFormatter.setBackground(Colour.TAN);
                                                cellTextFormatter.setAlignment(Alignment.CENTRE);
                                                NumberFormat moneyFormat = new NumberFormat("[$$-409] ###.###,00", NumberFormat.COMPLEX_FORMAT);
                                                WritableCellFormat cellMoneyFormatter = new WritableCellFormat(moneyFormat);
                                                cellMoneyFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellMoneyFormatter.setBackground(Colour.TAN);
                                                cellMoneyFormatter.setAlignment(Alignment.CENTRE);
                                                sheet2.addCell(new DateTime(0, rowCount, ent_date2));
                                                sheet2.addCell(new Label(1, rowCount, "3 - Manutenção"));
                                                sheet2.addCell(new jxl.write.Number(2, rowCount, entryValue));
                                                // Falls back to the free-text OtherName when no
                                                // ExpenseType matched, leaving typeIndex at -1, or
                                                // when the entry has the OUTRO type. Any other id is
                                                // named through CategoryLookup.maintenanceCategory.
                                                if (typeIndex < 0 || typeIndex == ExpenseType.OUTRO.getId()) {
                                                    sheet2.addCell(new Label(3, rowCount, otherName));
                                                } else {
                                                    String categoryTypeName = CategoryLookup.maintenanceCategory(typeIndex).getName();
                                                    sheet2.addCell(new Label(3, rowCount, categoryTypeName));
                                                }


                                            } finally {
                                                rowCount++;
                                            }

                                            break;

                                        case OUTRAS:
                                            // Other expenses follow the income rule: only entries
                                            // with DriverEntry true are written.
                                            driverEntry = financialJSON.getJSONObject(i).getBoolean("DriverEntry");
                                            if (!driverEntry) {
                                                break;
                                            }
                                            try {
                                                type1 = financialJSON.getJSONObject(i).getInt("Type1");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            OtherExpenseType othersSource = null;
                                            if (type1 >= 0) {
                                                for (OtherExpenseType othersSource2 : OtherExpenseType.values()) {
                                                    if (othersSource2.getId() == type1) {
                                                        othersSource = othersSource2;
                                                        break;
                                                    }
                                                }
                                                if (othersSource != null) {
                                                    typeIndex = othersSource.getId();
                                                }
                                            }
                                            try {
                                                otherName = financialJSON.getJSONObject(i).getString("OtherName");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            dateString = new SimpleDateFormat("dd/MM/yy").format(new Date(unixTime * 1000L));
                                            try {
                                                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
                                                try {
                                                    ent_date2 = sdf2.parse(dateString);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    ent_date2 = null;
                                                }
                                                WritableCellFormat cellDateFormatter = new WritableCellFormat(new jxl.write.DateFormat("d/m/yyyy"));
                                                cellDateFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellDateFormatter.setBackground(Colour.GREY_25_PERCENT);
                                                cellDateFormatter.setAlignment(Alignment.CENTRE);
                                                WritableCellFormat cellTextFormatter = new WritableCellFormat();
                                                cellTextFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellTextFormatter.setBackground(Colour.GREY_25_PERCENT);
                                                cellTextFormatter.setAlignment(Alignment.CENTRE);
                                                NumberFormat moneyFormat = new NumberFormat("[$$-409] ###.###,00", NumberFormat.COMPLEX_FORMAT);
                                                WritableCellFormat cellMoneyFormatter = new WritableCellFormat(moneyFormat);
                                                cellMoneyFormatter.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GREY_50_PERCENT);
                                                cellMoneyFormatter.setBackground(Colour.GREY_25_PERCENT);
                                                cellMoneyFormatter.setAlignment(Alignment.CENTRE);
                                                // In this case the cells are written with the
                                                // formatters built just above. They get thin
                                                // GREY_50_PERCENT borders, centred content, a
                                                // GREY_25_PERCENT background, a d/m/yyyy date format
                                                // and the money pattern for the value.
                                                sheet2.addCell(new DateTime(0, rowCount, ent_date2, cellDateFormatter));
                                                sheet2.addCell(new Label(1, rowCount, "4 - Outros", cellTextFormatter));
                                                sheet2.addCell(new jxl.write.Number(2, rowCount, entryValue, cellMoneyFormatter));
                                                // A type other than OUTRO is named through
                                                // CategoryLookup.otherCategory; OUTRO entries show
                                                // their OtherName instead.
                                                if (typeIndex != OtherExpenseType.OUTRO.getId()) {
                                                    String categoryTypeName = CategoryLookup.otherCategory(typeIndex).getName();
                                                    sheet2.addCell(new Label(3, rowCount, categoryTypeName, cellTextFormatter));
                                                } else {
                                                    sheet2.addCell(new Label(3, rowCount, otherName, cellTextFormatter));
                                                }


                                            } finally {

                                                rowCount++;
                                            }

                                            break;


                                        default:
                                            break;

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    // write serialises the whole workbook to xlsFile and close releases it; both
                    // must run for the output file to be complete.
                    workbook.write();
                    workbook.close();

                } catch (IOException | WriteException | BiffException e) {
                    e.printStackTrace();
                }


                return null;
            }


            @Override
            protected void onPostExecute(String result) {


                // Runs on the main thread after the background step. The overlay is hidden first,
                // and nothing is published when the context passed to exportSheet is null.
                writingLayout.setVisibility(View.GONE);
                if (context != null) {

                    // The MediaStore row gets the timestamped file name and the .xls MIME type.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.ms-excel");


                    // On API 29 and later the file is placed in the reports_folder subfolder of
                    // Documents through RELATIVE_PATH; older versions create that folder directly
                    // on external storage instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + getString(R.string.reports_folder));
                    } else {
                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        File folder2 = new File(folder.getAbsolutePath() + File.separator + getString(R.string.reports_folder));
                        folder2.mkdirs();
                        context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                        values.put(MediaStore.MediaColumns.DATA, Environment.DIRECTORY_DOCUMENTS + File.separator + getString(R.string.reports_folder));
                    }


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, context.getPackageName());
                        // Inserting into the external Files collection returns the content Uri of
                        // the new entry, and the bytes are then written through the content
                        // resolver, not by file path.
                        Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                        try {
                            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                            // The whole cache file is read into one array sized by its length and
                            // written to the MediaStore stream in a single call.
                            int size = (int) xlsFile.length();
                            byte[] bytes = new byte[size];
                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(xlsFile));
                            buf.read(bytes, 0, bytes.length);
                            buf.close();
                            outputStream.write(bytes);
                            outputStream.close();
                            // The scan targets the expected public path, built from the Documents
                            // directory, the reports folder and the name AppHelper derives from
                            // the Uri; the done dialog is shown from the scan's completion
                            // callback.
                            MediaScannerConnection.scanFile(
                                    context,
                                    new String[]{Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOCUMENTS).getPath()
                                            + File.separator + getString(R.string.reports_folder) +
                                            File.separator + AppHelper.getInstance().getStringFromUri(context, uri)}
                                    , null, (path, uri2) -> {
                                        showDoneDialog(path, uri2);
                                    });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // Before API 29 the export is copied by path into the reports folder under
                        // Documents, which mkdirs created above.
                        File dst = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOCUMENTS) + File.separator + getString(R.string.reports_folder) + File.separator + fileName);
                        try {
                            copyFile(xlsFile, dst);
                            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the
                            // copied file so other apps can see it; the broadcast goes out only
                            // while an activity is attached.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(dst); //out is your output file
                            mediaScanIntent.setData(contentUri);
                            if (context != null && getActivity() != null) {
                                getActivity().sendBroadcast(mediaScanIntent);
                            }
                            // Repeats the steps of showDoneDialog inline: it deletes both cache
                            // files, then shows the non-cancelable dialog that names the export.
                            if (getContext() != null) {
                                cacheFile.delete();
                                xlsFile.delete();
                                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                                alert.setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Done_)));
                                alert.setCancelable(false);
                                alert.setMessage(MainActivity.styleText(MainActivity.textStyle, (getString(R.string.sheet_filepath_desc_1) + xlsFile.getName() + "\n" + getString(R.string.sheet_google_excel))));
                                alert.setNeutralButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.OK)), null);
                                alert.create().show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                super.onPostExecute(result);
            }


            @Override
            protected void onPreExecute() {
                // Shows the writing overlay on the main thread before the background step starts.
                writingLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
        };
        // THREAD_POOL_EXECUTOR lets the export run in parallel with a summary task instead of
        // queueing behind it on AsyncTask's default serial executor.
        exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

    /**
     * Moves endCalendar itself, not a copy, to the last hour, minute and second of its day and
     * returns that instant in whole seconds. Milliseconds are left as they were and dropped by the
     * division, so an end picked at any time of day yields 23:59:59 of that day.
     */
    public Long getEndDateUnix() {
        Calendar endDate = endCalendar;
        endDate.set(Calendar.HOUR_OF_DAY, endDate.getActualMaximum(Calendar.HOUR_OF_DAY));
        endDate.set(Calendar.MINUTE, endDate.getActualMaximum(Calendar.MINUTE));
        endDate.set(Calendar.SECOND, endDate.getActualMaximum(Calendar.SECOND));
        long timeMil = endDate.getTimeInMillis();
        return timeMil / 1000L;
    }

    /**
     * Returns the 30 days before the last 30: the end is now minus 30 days and the start is now
     * minus 60 days, both at the current time of day and in seconds. It is the comparison range
     * for getLast30DaysRange and ends where that range starts.
     */
    public Long[] getPrevious30DaysRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.DAY_OF_YEAR, -30);
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.add(Calendar.DAY_OF_YEAR, -30);
        unixTIme[0] = todayCalendar.getTimeInMillis() / 1000L;
        DebugLog.log("last30DaysBefore30Days", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * Rolling window from 30 days ago, at the current time of day, up to now, in seconds; it is
     * not aligned to midnight.
     */
    public Long[] getLast30DaysRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        unixTIme[1] = todayCalendar.getTimeInMillis() / 1000L;
        todayCalendar.add(Calendar.DAY_OF_YEAR, -30);
        unixTIme[0] = todayCalendar.getTimeInMillis() / 1000L;
        DebugLog.log("last30Days", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * Rolling seven-day window ending now; its start is seven days back at the same time of day.
     */
    public Long[] getLast7DaysRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        unixTIme[1] = todayCalendar.getTimeInMillis() / 1000L;
        todayCalendar.add(Calendar.DAY_OF_YEAR, -7);
        unixTIme[0] = todayCalendar.getTimeInMillis() / 1000L;
        DebugLog.log("last7Days", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * The seven days before getLast7DaysRange: from 14 days ago to 7 days ago, both at the current
     * time of day.
     */
    public Long[] getPrevious7DaysRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.DAY_OF_YEAR, -7);
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.add(Calendar.DAY_OF_YEAR, -7);
        unixTIme[0] = todayCalendar.getTimeInMillis() / 1000L;
        DebugLog.log("last7LastWeekDays", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * Spans the whole previous calendar month. Going back one month and setting the day to that
     * month's maximum gives its last day, with hour and minute at their maximum; the start then
     * resets day, hour and minute to their minimum. Seconds are never set, so both bounds keep the
     * current second: run at 10:20:37, the range runs from day 1 at 00:00:37 to the last day at
     * 23:59:37.
     */
    public Long[] getLastMonthRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.MONTH, -1);
        todayCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMaximum(Calendar.MINUTE));
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMinimum(Calendar.MINUTE));
        long timeMil2 = todayCalendar.getTimeInMillis();
        unixTIme[0] = timeMil2 / 1000L;
        DebugLog.log("lastEntireMonthUnixtime", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * The same part of the previous month as this month so far: the end is now minus one month,
     * and the start is day 1 of that month at 00:00:00. Calendar.add clamps the day when the
     * previous month is shorter, so on the 31st the end falls on the previous month's last day.
     */
    public Long[] getLastMonthSamePeriodRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.MONTH, -1);
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMinimum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMinimum(Calendar.SECOND));
        long timeMil2 = todayCalendar.getTimeInMillis();
        unixTIme[0] = timeMil2 / 1000L;
        DebugLog.log("lastMonthSamePeriod", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * Returns the full text of financial.json from the app's private files directory. When the
     * file is missing it is created holding [] and [] is returned without reading. Otherwise the
     * lines are appended without separators, and an IOException while reading makes the method
     * return null.
     */
    public StringBuilder readFinancialJson(Context context) {
        File dir = new File(context.getFilesDir() + File.separator + "financial.json");
        boolean firstTime = false;
        // CREATE FILE IF NOT EXISTS
        if (!dir.exists()) {
            try {
                FileWriter fWriter = new FileWriter(dir.getAbsoluteFile());
                BufferedWriter bWriter = new BufferedWriter(fWriter);
                bWriter.write("[]");
                bWriter.close();
                firstTime = true;
                if (firstTime) {
                    DebugLog.log("AEEEEEEE", context.getFilesDir() + File.separator + "financial.json CRIADO");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        StringBuilder stringBuilder = new StringBuilder();
        if (firstTime) {
            return stringBuilder.append("[]");
        }
        try {
            File dir2 = new File(context.getFilesDir() + File.separator + "financial.json");
            FileInputStream fIn = new FileInputStream(dir2);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(
                    fIn, "UTF-8"));
            String aDataRow = "";

            while ((aDataRow = myReader.readLine()) != null) {
                stringBuilder.append(aDataRow);

            }
            myReader.close();

            return stringBuilder;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like getLastMonthRange but two months back: setting day, hour and minute to their maximum
     * gives the end, setting them to their minimum gives the start, and the current second stays
     * in both bounds.
     */
    public Long[] getMonthBeforeLastRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();

        todayCalendar.add(Calendar.MONTH, -2);
        todayCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMaximum(Calendar.MINUTE));
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMinimum(Calendar.MINUTE));
        long timeMil2 = todayCalendar.getTimeInMillis();
        unixTIme[0] = timeMil2 / 1000L;
        DebugLog.log("monthBeforeLastEntire", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * Starts a background summary for the main range from startDateSelected to endDateSelected and
     * the comparison range from prevPeriodStart to prevPeriodEnd, all in seconds. Title1 and
     * Title2 label the main card, and a null compareTitle hides the comparison cards. Callers
     * without a comparison pass 1 and 1 for the previous range, which no entry can fall inside
     * because the test needs a stamp above 1 and below 1.
     */
    public void loadSummary(Long startDateSelected, Long endDateSelected, Long prevPeriodStart, Long prevPeriodEnd,
                            String Title1, String Title2, String compareTitle) {

        // cancel(false) lets a running older task finish its loop but keeps its onPostExecute from
        // running, so only the newest request repaints the cards.
        if (summaryTask != null) summaryTask.cancel(false);
        summaryTask = new AsyncTask<Void, Void, String>() {
            File financialFile = new File(getContext().getFilesDir() + File.separator + "financial.json");
            // lucro is driver income minus the three driver cost groups for the main range;
            // lucroOverall uses all income and all other costs. Both are set at the end of
            // doInBackground.
            Double lucro = 0.0, lucroOverall = 0.0;
            /**
             * Each summary task keeps its own totals, which it resets in onPreExecute, accumulates
             * on a background thread, and reads in onPostExecute.
             */
            Double totalIncome = 0.0; //totalGanhos
            Double fuelCost = 0.0; //combustivel
            Double maintenanceCost = 0.0; //manutenção
            Double otherCost = 0.0; //outras despesas
            Double overallIncome = 0.0; //overalltotalganho
            Double overallOtherCost = 0.0; //overall outras despesas
            Double currentIncome = 0.0; //ganhos do trabalho comparativo
            Double currentExpenses = 0.0; //despesas do trabalho comparativo
            Double previousIncome = 0.0; //ganhos do trabalho anterior para comparação
            Double previousExpenses = 0.0; //despesas do trabalho anterior para comparação

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background step, so the titles change at once
                // while the figures are recomputed.
                mainGraphicsCard.setVisibility(View.GONE);
                incomeCard.setVisibility(View.GONE);
                expensesCard.setVisibility(View.GONE);
                overallCard.setVisibility(View.GONE);
                expensesCard.setVisibility(View.GONE);

                firstTitleText.setText(Title1);
                secondTitleText.setText(Title2);

                progressBar.setVisibility(View.VISIBLE);
                totalIncome = 0.0;
                fuelCost = 0.0;
                maintenanceCost = 0.0;
                otherCost = 0.0;
                overallIncome = 0.0;
                overallOtherCost = 0.0;
                currentIncome = 0.0;
                currentExpenses = 0.0;
                previousIncome = 0.0;
                previousExpenses = 0.0;

                super.onPreExecute();
            }


            @Override
            protected String doInBackground(Void... params) {


                // Creates financial.json holding [] if it is missing, so the read below finds a
                // file and parses an empty array.
                if (!financialFile.exists()) {
                    FileWriter fWriter;
                    try {
                        fWriter = new FileWriter(financialFile.getAbsoluteFile());
                        BufferedWriter bWriter = new BufferedWriter(fWriter);
                        bWriter.write("[]");
                        bWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                JSONArray financialJSON;
                try {
                    String responseStrBuilder = readFinancialJson(getContext()).toString();

                    financialJSON = new JSONArray(responseStrBuilder);
                } catch (JSONException e) {
                    e.printStackTrace();
                    financialJSON = null;
                }
                // An empty ledger skips the loop and leaves every total at zero, which
                // onPostExecute shows as the all-zero layout.
                if (financialJSON.length() > 0) {
                    Long[] timeRange = new Long[2];
                    timeRange[0] = 0L;
                    timeRange[1] = 0L;
                    timeRange[0] = startDateSelected;
                    timeRange[1] = endDateSelected;
                    Long[] timeRange2 = new Long[2];
                    timeRange2[0] = 0L;
                    timeRange2[1] = 0L;
                    timeRange2[0] = prevPeriodStart;
                    timeRange2[1] = prevPeriodEnd;
                    for (int i = 0; i < financialJSON.length(); i++) {
                        try {
                            long entryUnixTime = financialJSON.getJSONObject(i).getInt("UnixTime");
                            // An entry counts if it falls in either range. The main range includes
                            // its end second, while the comparison range excludes both ends. With
                            // a main range of 1000 to 2000 and a previous range of 0 to 1000, a
                            // stamp of 2000 counts as current and a stamp of 999 as previous.
                            if ((entryUnixTime > timeRange[0] && entryUnixTime <= timeRange[1])
                                    || (entryUnixTime > timeRange2[0] && entryUnixTime < timeRange2[1])) {
                                Boolean main_period1;
                                // The main range is tested first, so an entry that lies in both
                                // ranges counts only as current.
                                if (entryUnixTime > timeRange[0] && entryUnixTime <= timeRange[1]) {
                                    main_period1 = true;
                                } else {
                                    main_period1 = false;
                                }

                                int entryType = financialJSON.getJSONObject(i).getInt("EntryType");

                                EntryKind entryKind = null;
                                for (EntryKind EntryKind : EntryKind.values()) {
                                    if (EntryKind.getId() == entryType) {
                                        entryKind = EntryKind;
                                        break;
                                    }
                                }
                                Integer unixTime = financialJSON.getJSONObject(i).getInt("UnixTime");
                                double entryValue = financialJSON.getJSONObject(i).getDouble("Value");
                                int type1 = -1;
                                int type2 = -1;
                                String otherName = "";
                                Boolean driverEntry = false;
                                Boolean deduzirCombustivel = false;
                                double odometer = 0.0;
                                int typeIndex = 0;
                                // In each case the entry's Value is added to, or subtracted from,
                                // the running sums chosen by its kind, its range and its
                                // DriverEntry or DeduzirComb flag.
                                switch (entryKind) {
                                    case GANHO:
                                        // A missing DriverEntry throws JSONException, which the
                                        // catch at the end of the loop turns into skipping the
                                        // whole entry; Type1, Type2 and OtherName are optional and
                                        // are only printed when absent.
                                        driverEntry = financialJSON.getJSONObject(i).getBoolean("DriverEntry");
                                        try {
                                            type1 = financialJSON.getJSONObject(i).getInt("Type1");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        IncomeSource incomeSource = null;
                                        if (type1 >= 0) {
                                            for (IncomeSource EntryKind : IncomeSource.values()) {
                                                if (EntryKind.getId() == type1) {
                                                    incomeSource = EntryKind;
                                                    break;
                                                }
                                            }
                                            if (incomeSource != null) {
                                                typeIndex = incomeSource.getId();
                                            }
                                        }
                                        try {
                                            type2 = financialJSON.getJSONObject(i).getInt("Type2");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        ExpenseSource expenseSource = null;
                                        if (type2 >= 0) {
                                            for (ExpenseSource EntryKind : ExpenseSource.values()) {
                                                if (EntryKind.getId() == type2) {
                                                    expenseSource = EntryKind;
                                                    break;
                                                }
                                            }
                                            if (expenseSource != null) {
                                                type2 = expenseSource.getId();
                                            }
                                        }
                                        try {
                                            otherName = financialJSON.getJSONObject(i).getString("OtherName");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Driver income in the main range raises the driver total,
                                        // the overall total and the comparison's current income.
                                        // Non-driver income raises only the overall total, and in
                                        // the comparison range only driver income counts.
                                        if (main_period1) {
                                            if (driverEntry) {
                                                totalIncome += entryValue;
                                                overallIncome += entryValue;
                                                currentIncome += entryValue;
                                            } else {
                                                overallIncome += entryValue;
                                            }
                                        } else {

                                            if (driverEntry) {
                                                previousIncome += entryValue;
                                            }
                                        }
                                        break;

                                    case ABASTECIMENTO:
                                        // DeduzirComb is required for fuel entries; without it the
                                        // entry is skipped.
                                        deduzirCombustivel = financialJSON.getJSONObject(i).getBoolean("DeduzirComb");
                                        try {
                                            type1 = financialJSON.getJSONObject(i).getInt("Type1");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        FuelType fuelType = null;
                                        if (type1 >= 0) {
                                            for (FuelType EntryKind : FuelType.values()) {
                                                if (EntryKind.getId() == type1) {
                                                    fuelType = EntryKind;
                                                    break;
                                                }
                                            }
                                            if (fuelType != null) {
                                                typeIndex = fuelType.getId();
                                            }
                                        }
                                        try {
                                            otherName = financialJSON.getJSONObject(i).getString("OtherName");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Fuel with DeduzirComb set is taken off income instead of
                                        // being added to cost, and it leaves overallIncome
                                        // untouched; otherwise it adds to fuelCost and the current
                                        // expenses. The comparison range applies the same split to
                                        // previousIncome and previousExpenses.
                                        if (main_period1) {
                                            if (deduzirCombustivel) {
                                                totalIncome -= entryValue;
                                                currentIncome -= entryValue;
                                            } else {
                                                fuelCost += entryValue;
                                                currentExpenses += entryValue;
                                            }
                                        } else {

                                            if (deduzirCombustivel) {
                                                previousIncome -= entryValue;
                                            } else {
                                                previousExpenses += entryValue;
                                            }
                                        }

                                        break;

                                    case OUTRAS:
                                        driverEntry = financialJSON.getJSONObject(i).getBoolean("DriverEntry");
                                        try {
                                            type1 = financialJSON.getJSONObject(i).getInt("Type1");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        OtherExpenseType othersSource = null;
                                        if (type1 >= 0) {
                                            for (OtherExpenseType othersSource2 : OtherExpenseType.values()) {
                                                if (othersSource2.getId() == type1) {
                                                    othersSource = othersSource2;
                                                    break;
                                                }
                                            }
                                            if (othersSource != null) {
                                                typeIndex = othersSource.getId();
                                            }
                                        }
                                        try {
                                            otherName = financialJSON.getJSONObject(i).getString("OtherName");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Driver other-costs count toward otherCost,
                                        // overallOtherCost and the current expenses. Non-driver
                                        // ones reach only overallOtherCost, and in the comparison
                                        // range only driver ones count.
                                        if (main_period1) {
                                            if (driverEntry) {
                                                otherCost += entryValue;
                                                overallOtherCost += entryValue;
                                                currentExpenses += entryValue;
                                            } else {
                                                overallOtherCost += entryValue;
                                            }
                                        } else {

                                            if (driverEntry) {
                                                previousExpenses += entryValue;
                                            }
                                        }


                                        break;
                                    case MANUTENCAO:

                                        try {
                                            type1 = financialJSON.getJSONObject(i).getInt("Type1");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        ExpenseType othersSource2 = null;
                                        if (type1 >= 0) {

                                            for (ExpenseType othersSource3 : ExpenseType.values()) {
                                                if (othersSource3.getId() == type1) {
                                                    othersSource2 = othersSource3;
                                                    break;
                                                }
                                            }
                                            if (othersSource2 != null) {
                                                typeIndex = othersSource2.getId();
                                            }
                                        }
                                        try {
                                            otherName = financialJSON.getJSONObject(i).getString("OtherName");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            odometer = financialJSON.getJSONObject(i).getInt("Odometer");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Maintenance has no flag: every maintenance entry counts
                                        // as cost in whichever range it falls in.
                                        if (main_period1) {
                                            maintenanceCost += entryValue;
                                            currentExpenses += entryValue;
                                        } else {
                                            previousExpenses += entryValue;
                                        }
                                        break;


                                    default:
                                        break;

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }
                // Worked example: driver income 500, non-driver income 200, fuel 100 without
                // DeduzirComb, maintenance 50, driver other 30 and non-driver other 20 give lucro
                // 500 - (100 + 50 + 30) = 320 and lucroOverall 700 - (100 + 50 + 50) = 500.
                lucro = totalIncome - (fuelCost + maintenanceCost + otherCost);
                lucroOverall = overallIncome - (fuelCost + maintenanceCost + overallOtherCost);
                financialFile = null;
                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                // The progress bar is hidden and the main and overall cards are shown before the
                // figures are filled in.
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.clearAnimation();
                    mainGraphicsCard.setVisibility(View.VISIBLE);
                    overallCard.setVisibility(View.VISIBLE);
                }


                // A non-null compareTitle is what turns on the income and expenses comparison
                // cards, and both are labelled with it.
                if (compareTitle != null) {
                    incomeCard.setVisibility(View.VISIBLE);
                    expensesCard.setVisibility(View.VISIBLE);
                    incomeCompareTitleText.setText(compareTitle);
                    expensesCompareTitleText.setText(compareTitle);
                }
                // df prints up to two decimals with no trailing zeros, so 1234.5 shows as 1234.5
                // and 80.0 as 80; df2 rounds to a whole number, so 66.6 shows as 67. Both use the
                // default locale's separators.
                DecimalFormat df = new DecimalFormat("#.##");
                DecimalFormat df2 = new DecimalFormat("#");


                if (compareTitle != null) {
                    // Comparison amounts always show two decimals, so 5 becomes 5.00 or 5,00
                    // depending on the default locale.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    incomeCurrentText.setText(MasterApplication.statusC + " " + decimalFormat.format(currentIncome));
                    incomePreviousText.setText("x " + MasterApplication.statusC + " " + decimalFormat.format(previousIncome));

                    // When income rose and both periods are positive, the percentage comes from 1
                    // - current / previous: current 150 and previous 100 give -0.5, times 100 is
                    // -50, and Math.abs of its int part shows (+50%). A previous income of zero or
                    // less shows (+100%).
                    if (currentIncome > previousIncome) {
                        String mphValue = "";
                        if (currentIncome > 0 && previousIncome > 0)
                            mphValue = " (+" + Math.abs(Double.valueOf((1.0 - currentIncome / previousIncome) * 100.0).intValue()) + "%)";
                        else
                            mphValue = " (+100%)";

                        incomeDiffText.setText(MasterApplication.statusC + " " + decimalFormat.format(currentIncome - previousIncome) + mphValue);
                        incomeDiffText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_up_green, 0, 0, 0);
                        incomeDiffText.setTextColor(getResources().getColor(R.color.relGreen));
                    } else if (currentIncome < previousIncome) {
                        String negativeRate = "";
                        if (currentIncome > 0 && previousIncome > 0)
                            negativeRate = " (-" + Math.abs(Double.valueOf((1.0 - currentIncome / previousIncome) * 100.0).intValue()) + "%)";
                        else
                            negativeRate = " (-100%)";

                        incomeDiffText.setText(MasterApplication.statusC + " " + decimalFormat.format(Math.abs(currentIncome - previousIncome)) + negativeRate);
                        incomeDiffText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_down_red, 0, 0, 0);
                        incomeDiffText.setTextColor(getResources().getColor(R.color.relRed));
                    } else {
                        // Equal totals print the fixed text 0,00 (+0%) with a flat grey arrow,
                        // whatever locale formats the other amounts.
                        incomeDiffText.setText(MasterApplication.statusC + " " + "0,00 (+0%)");
                        incomeDiffText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_flat_gray, 0, 0, 0);
                        incomeDiffText.setTextColor(getResources().getColor(R.color.relGray));
                    }

                    expensesCurrentText.setText(MasterApplication.statusC + " " + decimalFormat.format(currentExpenses));
                    expensesPreviousText.setText("x " + MasterApplication.statusC + " " + decimalFormat.format(previousExpenses));
                    // Expenses use the same arithmetic as income with the colours reversed: a rise
                    // shows red with an up arrow and a fall green with a down arrow. Current 120
                    // against previous 100 shows the difference 20.00 and (+20%).
                    if (currentExpenses > previousExpenses) {
                        String positiveRate = "";
                        if (currentExpenses > 0 && previousExpenses > 0)
                            positiveRate = " (+" + Math.abs(Double.valueOf((1.0 - currentExpenses / previousExpenses) * 100.0).intValue()) + "%)";
                        else
                            positiveRate = " (+100%)";
                        expensesDiffText.setText(MasterApplication.statusC + " " + decimalFormat.format(currentExpenses - previousExpenses) + positiveRate);
                        expensesDiffText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_up_red, 0, 0, 0);
                        expensesDiffText.setTextColor(getResources().getColor(R.color.relRed));
                    } else if (currentExpenses < previousExpenses) {
                        String negativeRate = "";
                        if (currentExpenses > 0 && previousExpenses > 0)
                            negativeRate = " (-" + Math.abs(Double.valueOf((1.0 - currentExpenses / previousExpenses) * 100.0).intValue()) + "%)";
                        else
                            negativeRate = " (-100%)";

                        expensesDiffText.setText(MasterApplication.statusC + " " + decimalFormat.format(Math.abs(currentExpenses - previousExpenses)) + negativeRate);
                        expensesDiffText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_down_green, 0, 0, 0);
                        expensesDiffText.setTextColor(getResources().getColor(R.color.relGreen));
                    } else {
                        expensesDiffText.setText(MasterApplication.statusC + " " + "0,00 (+0%)");
                        expensesDiffText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trending_flat_gray, 0, 0, 0);
                        expensesDiffText.setTextColor(getResources().getColor(R.color.relGray));
                    }

                } else {
                    // Without a comparison, a previous end above 1 hides the date panel, clears
                    // MainActivity.isPickingDate and moves the spinner back to position 0.
                    // doNotRecalcSpinner is raised during that call.
                    if (prevPeriodEnd > 1) {
                        pickDateLayout.setVisibility(View.INVISIBLE);
                        MainActivity.isPickingDate = false;
                        ReportFragment.doNotRecalcSpinner = true;
                        periodSpinner.setSelection(0, false);

                        ReportFragment.doNotRecalcSpinner = false;
                    }
                }

                // With no driver income and no costs, the chart gets one full profit slice and the
                // figures read 0, which also avoids the divisions by income below.
                if (totalIncome == 0.0 && fuelCost == 0.0 && maintenanceCost == 0.0 && otherCost == 0.0) {
                    pieChart.clearChart();
                    pieChart.addPieSlice(
                            new PieModel("Lucro", 100, Color.parseColor("#FF30B15F")));
                    totalIncomeText.setText(MasterApplication.statusC + " " + "0");

                    netProfitText.setText(MasterApplication.statusC + " " + "0");
                    netProfitText.setTextColor(getResources().getColor(R.color.green_add_ganho));
                    percentMainText.setText("0%");
                    percentProfitText.setText("0%");
                    percentFuelText.setText("0%");
                    percentOthersText.setText("0%");
                    valueProfitText.setText(MasterApplication.statusC + " " + "0");
                    valueFuelText.setText(MasterApplication.statusC + " " + "0");
                    valueMaintenanceText.setText(MasterApplication.statusC + " " + "0");
                    valueOthersText.setText(MasterApplication.statusC + " " + "0");


                } else {
                    // maxValue becomes the total cost only when costs exceed income. It is the
                    // divisor for the cost shares in the loss branch, where that condition always
                    // holds because lucro is negative there.
                    Double maxValue = 0.0;
                    if (totalIncome < (fuelCost + maintenanceCost + otherCost)) {
                        maxValue = (fuelCost + maintenanceCost + otherCost);
                    } else {
                        maxValue = 0.0;
                    }
                    totalIncomeText.setText(MasterApplication.statusC + " " + df.format(totalIncome));
                    netProfitText.setText(MasterApplication.statusC + " " + df.format(lucro));

                    // Profit share of driver income: income 200 and costs 50 give (1 - 50 / 200) *
                    // 100 = 75. It stays 0 when income is below 0.001.
                    double pieMaintPercentage = 0;
                    if (totalIncome >= 0.001) {
                        pieMaintPercentage = (1.0 - (fuelCost + maintenanceCost + otherCost) / totalIncome) * 100.0;
                    }
                    if (lucro >= 0) {
                        totalIncomeText.setText(MasterApplication.statusC + " " + df.format(totalIncome));
                        netProfitText.setText(MasterApplication.statusC + " " + df.format(lucro));
                        netProfitText.setTextColor(getResources().getColor(R.color.green_add_ganho));

                        // The headline percentage is clamped: values of 99.99 and up show 100% and
                        // values at or below 0.01 show 0%, while the profit row prints the
                        // unclamped figure with up to two decimals.
                        if (pieMaintPercentage >= 99.99) {
                            percentMainText.setText("100%");
                        } else if (pieMaintPercentage <= 0.01) {
                            percentMainText.setText("0%");
                        } else {
                            percentMainText.setText(df2.format(pieMaintPercentage) + "%");
                        }
                        percentProfitText.setText(df.format(pieMaintPercentage) + "%");


                        // In the profit branch each cost is a share of driver income: fuel 30
                        // against income 200 shows 15%.
                        Double fuelPercentage = 0.0;
                        fuelPercentage = (fuelCost / totalIncome) * 100;
                        percentFuelText.setText(df.format(fuelPercentage) + "%");

                        Double pieMaintP = 0.0;
                        pieMaintP = (maintenanceCost / totalIncome) * 100;
                        percentMaintenanceText.setText(df.format(pieMaintP) + "%");

                        Double pieOtherPercentage = 0.0;
                        pieOtherPercentage = (otherCost / totalIncome) * 100;
                        percentOthersText.setText(df.format(pieOtherPercentage) + "%");


                        valueProfitText.setText(MasterApplication.statusC + " " + df.format(lucro));
                        valueFuelText.setText(MasterApplication.statusC + " " + df.format(fuelCost));
                        valueMaintenanceText.setText(MasterApplication.statusC + " " + df.format(maintenanceCost));
                        valueOthersText.setText(MasterApplication.statusC + " " + df.format(otherCost));


                        pieChart.clearChart();
                        pieChart.setFitsSystemWindows(true);

                        // Slices are added only for positive amounts, in the order other costs,
                        // maintenance, fuel and profit, so a zero group takes no room in the
                        // chart.
                        if (otherCost > 0)
                            pieChart.addPieSlice(
                                    new PieModel("Outros", otherCost.floatValue(), Color.parseColor("#B5B5B5")));

                        if (maintenanceCost > 0)
                            pieChart.addPieSlice(
                                    new PieModel("Manutenção", maintenanceCost.floatValue(), Color.parseColor("#FFe56e6e")));
                        if (fuelCost > 0)
                            pieChart.addPieSlice(
                                    new PieModel("Combustível", fuelCost.floatValue(), Color.parseColor("#FFF4BD3E")));

                        if (lucro > 0)
                            pieChart.addPieSlice(
                                    new PieModel("Lucro", lucro.floatValue(), Color.parseColor("#FF30B15F")));

                        pieChart.setAnimationTime(600);
                        pieChart.startAnimation();

                    } else {

                        // Loss branch: income itself can be negative when deducted fuel exceeds
                        // driver income, and it is then shown as an absolute value with a (-)
                        // prefix. The net figure always carries that prefix here.
                        if (totalIncome >= 0)
                            totalIncomeText.setText(MasterApplication.statusC + " " + df.format(Math.abs(totalIncome)));
                        else
                            totalIncomeText.setText("(-) " + MasterApplication.statusC + " " + df.format(Math.abs(totalIncome)));
                        netProfitText.setText("(-) " + MasterApplication.statusC + " " + df.format(Math.abs(lucro)));

                        netProfitText.setTextColor(getResources().getColor(R.color.red_add_manutencao));
                        percentMainText.setText("0%");

                        pieChart.clearChart();
                        pieChart.addPieSlice(
                                new PieModel("Lucro", 100, Color.parseColor("#FF30B15F")));
                        percentProfitText.setText("0%");

                        Double fuelPercentage = 0.0;
                        // Here each cost is a share of total cost rather than of income: fuel 60,
                        // maintenance 40 and other 0 against income 50 give maxValue 100, so the
                        // shares are 60%, 40% and 0%.
                        fuelPercentage = (fuelCost / maxValue) * 100;
                        if (fuelPercentage > 0.0)
                            percentFuelText.setText(df.format(fuelPercentage) + "%");
                        else
                            percentFuelText.setText("0%");

                        Double pieMaintP = 0.0;
                        pieMaintP = (maintenanceCost / maxValue) * 100;
                        if (pieMaintP > 0.0)
                            percentMaintenanceText.setText(df.format(pieMaintP) + "%");
                        else
                            percentMaintenanceText.setText("0%");

                        Double pieOtherPercentage = 0.0;

                        pieOtherPercentage = (otherCost / maxValue) * 100;
                        if (pieOtherPercentage > 0.0)
                            percentOthersText.setText(df.format(pieOtherPercentage) + "%");
                        else
                            percentOthersText.setText("0%");


                        valueProfitText.setText(MasterApplication.statusC + " " + df.format(lucro));
                        valueFuelText.setText(MasterApplication.statusC + " " + df.format(fuelCost));
                        valueMaintenanceText.setText(MasterApplication.statusC + " " + df.format(maintenanceCost));
                        valueOthersText.setText(MasterApplication.statusC + " " + df.format(otherCost));


                        // The chart ends up holding only the positive cost slices, since there is
                        // no profit to show.
                        pieChart.clearChart();
                        pieChart.setFitsSystemWindows(true);

                        if (otherCost > 0)
                            pieChart.addPieSlice(
                                    new PieModel("Outros", otherCost.floatValue(), Color.parseColor("#B5B5B5")));
                        if (maintenanceCost > 0)
                            pieChart.addPieSlice(
                                    new PieModel("Manutenção", maintenanceCost.floatValue(), Color.parseColor("#FFe56e6e")));
                        if (fuelCost > 0)
                            pieChart.addPieSlice(
                                    new PieModel("Combustível", fuelCost.floatValue(), Color.parseColor("#FFF4BD3E")));


                        pieChart.setAnimationTime(600);

                        pieChart.startAnimation();

                    }

                }


                // The overall card uses all income and all other costs, with fuel and maintenance
                // counted once as in the driver totals; a sum of zero or less prints 0.
                if (overallIncome > 0)
                    overallIncomeText.setText(MasterApplication.statusC + " " + df.format(overallIncome));
                else
                    overallIncomeText.setText(MasterApplication.statusC + " " + "0");

                if ((fuelCost + maintenanceCost + overallOtherCost) > 0)
                    overallExpensesText.setText(MasterApplication.statusC + " " + df.format(fuelCost + maintenanceCost + overallOtherCost));
                else
                    overallExpensesText.setText(MasterApplication.statusC + " 0");

                // lucroOverall is printed as computed, so a loss shows df's minus sign rather than
                // the (-) prefix used above.
                overallProfitText.setText(MasterApplication.statusC + " " + df.format(lucroOverall));

                super.onPostExecute(result);
            }
        };

        summaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

    /**
     * Moves startCalendar itself to 00:00:00 of its day and returns that instant in whole seconds;
     * milliseconds stay as they were, but the division by 1000 drops them.
     */
    public Long getStartDateUnix() {
        Calendar startDate = startCalendar;
        startDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMinimum(Calendar.HOUR_OF_DAY));
        startDate.set(Calendar.MINUTE, startDate.getActualMinimum(Calendar.MINUTE));
        startDate.set(Calendar.SECOND, startDate.getActualMinimum(Calendar.SECOND));
        long timeMill = startDate.getTimeInMillis();
        return timeMill / 1000L;
    }

    /**
     * From day 1 of this month at 00:00:00 up to the current moment, in seconds.
     */
    public Long[] getThisMonthToDateRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMinimum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMinimum(Calendar.SECOND));
        long timeMil2 = todayCalendar.getTimeInMillis();
        unixTIme[0] = timeMil2 / 1000L;

        DebugLog.log("thisMonthUntilNow", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * The whole of the same weekday one week ago, 00:00:00 to 23:59:59, used as the comparison for
     * getTodayRange. The end is read before the start because both come from the same Calendar.
     */
    public Long[] getTodayAWeekAgoRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.DAY_OF_YEAR, -7);
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMaximum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMaximum(Calendar.SECOND));
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMinimum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMinimum(Calendar.SECOND));
        long timeMil2 = todayCalendar.getTimeInMillis();
        unixTIme[0] = timeMil2 / 1000L;
        DebugLog.log("todayAWeekAgo", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * The whole of today: the end is set to 23:59:59 first, then the same Calendar is moved back
     * to 00:00:00 for the start.
     */
    public Long[] getTodayRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMaximum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMaximum(Calendar.SECOND));
        long timeMil1 = todayCalendar.getTimeInMillis();

        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMinimum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMinimum(Calendar.SECOND));


        long timeMil2 = todayCalendar.getTimeInMillis();


        unixTIme[0] = timeMil2 / 1000L;
        DebugLog.log("today", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * The whole of the day eight days ago, which is the day one week before yesterday, for
     * comparison with getYesterdayRange.
     */
    public Long[] getYesterdayAWeekAgoRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.DAY_OF_YEAR, -8);
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMaximum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMaximum(Calendar.SECOND));
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMinimum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMinimum(Calendar.SECOND));
        long timeMil2 = todayCalendar.getTimeInMillis();
        unixTIme[0] = timeMil2 / 1000L;
        DebugLog.log("yesterdayAWeekAgo", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * The whole of yesterday; here the start is read before the end, again from a single Calendar.
     */
    public Long[] getYesterdayRange() {
        Long[] unixTIme = new Long[2];
        unixTIme[1] = unixTIme[0] = 0L;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.DAY_OF_YEAR, -1);
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMinimum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMinimum(Calendar.SECOND));
        long timeMil2 = todayCalendar.getTimeInMillis();
        unixTIme[0] = timeMil2 / 1000L;
        todayCalendar.set(Calendar.HOUR_OF_DAY, todayCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        todayCalendar.set(Calendar.MINUTE, todayCalendar.getActualMaximum(Calendar.MINUTE));
        todayCalendar.set(Calendar.SECOND, todayCalendar.getActualMaximum(Calendar.SECOND));
        long timeMil1 = todayCalendar.getTimeInMillis();
        unixTIme[1] = timeMil1 / 1000L;
        DebugLog.log("yesterday", unixTIme[0] + " , " + unixTIme[1]);
        return unixTIme;
    }

    /**
     * Binds every view, then wires the export buttons, the date pickers, the OK and Cancel buttons
     * and the spinner, and finally shows the first-open dialog once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Initiate View from layout
        this.rootView = inflater.inflate(R.layout.fragment_relatorio, container, false);
        progressBar = rootView.findViewById(R.id.pbRelatory);
        pickDateLayout = rootView.findViewById(R.id.layPickDate);
        mainGraphicsCard = rootView.findViewById(R.id.cardRelMainGraphics);
        incomeCard = rootView.findViewById(R.id.cardRelGanhos);
        expensesCard = rootView.findViewById(R.id.cardRelDespesas);
        overallCard = rootView.findViewById(R.id.cardRelGeral);
        overallIncomeText = rootView.findViewById(R.id.tvRelGanhosGeral);
        totalIncomeText = rootView.findViewById(R.id.tvOverallTotalGanho);
        overallProfitText = rootView.findViewById(R.id.tvRelLucrosGeral);
        netProfitText = rootView.findViewById(R.id.tvOverallLiquido);
        overallExpensesText = rootView.findViewById(R.id.tvRelDespesasGeral);
        percentMainText = rootView.findViewById(R.id.tvRelPercentMain);
        percentFuelText = rootView.findViewById(R.id.tvRelPercentComb);
        percentMaintenanceText = rootView.findViewById(R.id.tvRelPercentManut);
        percentOthersText = rootView.findViewById(R.id.tvRelPercentOutros);
        valueProfitText = rootView.findViewById(R.id.tvRelValueLucro);
        valueFuelText = rootView.findViewById(R.id.tvRelValueComb);
        valueMaintenanceText = rootView.findViewById(R.id.tvRelValueManut);
        valueOthersText = rootView.findViewById(R.id.tvRelValueOutros);
        percentProfitText = rootView.findViewById(R.id.tvRelPercentLucro);
        incomeCurrentText = rootView.findViewById(R.id.tvRelGanhosThisMonth);
        incomePreviousText = rootView.findViewById(R.id.tvRelGanhosSamePeriodLastMonth);
        incomeDiffText = rootView.findViewById(R.id.tvRelGanhoDiff1);

        expensesCurrentText = rootView.findViewById(R.id.tvRelDespesasThisMonth);
        expensesPreviousText = rootView.findViewById(R.id.tvRelDespesasSamePeriodLastMonth);
        expensesDiffText = rootView.findViewById(R.id.tvRelDespesaDiff1);

        firstTitleText = rootView.findViewById(R.id.tvFirstTitle);
        secondTitleText = rootView.findViewById(R.id.tvSecondTitle);
        incomeCompareTitleText = rootView.findViewById(R.id.tvGanhoCompareTitle);
        expensesCompareTitleText = rootView.findViewById(R.id.tvDespesaCompareTitle);
        pieChart = rootView.findViewById(R.id.relatorioPiechart);
        periodSpinner = rootView.findViewById(R.id.spRelSelectPeriod);
        endDateLayout = rootView.findViewById(R.id.layEndDate);
        pickDateCancelButton = rootView.findViewById(R.id.btPickDateCancel);
        pickDateOkButton = rootView.findViewById(R.id.btPickDateOK);
        startDateText = rootView.findViewById(R.id.tvStart);
        endDateText = rootView.findViewById(R.id.tvEnd);
        writingLayout = rootView.findViewById(R.id.layWritingXLS);
        downloadButton = rootView.findViewById(R.id.downloadRelatoryBtn);
        // The download button is hidden for every country code except br.
        if (MasterApplication.countryCode.equals("us"))
            downloadButton.setVisibility(View.GONE);
        else {
            switch (MasterApplication.countryCode) {
                case "pt":
                    downloadButton.setVisibility(View.GONE);
                    break;
                case "br":
                    break;
                default:
                    downloadButton.setVisibility(View.GONE);
                    break;
            }
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup offers the export menu, and choosing the xls item reuses the export
                // button's click handler, so the permission check and the date panel behave the
                // same from both entry points.
                PopupMenu filterMenu = new PopupMenu(getContext(), downloadButton);
                MenuInflater inflater = filterMenu.getMenuInflater();
                inflater.inflate(R.menu.export, filterMenu.getMenu());
                filterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.xls) {
                            // exportButton is assigned a few lines below, before any click can
                            // reach this listener.
                            exportButton.callOnClick();
                        }
                        return true;
                    }
                });
                Menu menu = filterMenu.getMenu();
                // Each menu title is restyled with the app's text style before the popup is shown.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    item.setTitle(MainActivity.styleText(MainActivity.textStyle, item.getTitle()));
                }
                filterMenu.show();


            }
        });
        exportButton = rootView.findViewById(R.id.btnExport);
        exportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel opens in export mode only when storage permission is already
                // available; otherwise checkStoragePermission has just requested it and nothing
                // opens.
                if (checkStoragePermission()) {
                    pickDateLayout.setAlpha(0f);
                    pickDateLayout.setVisibility(View.VISIBLE);
                    pickDateLayout.animate().alpha(1f).start();
                    exportMode = true;
                }


            }
        });

        // Both date labels start at today, and both pickers open on todayCalendar's date each
        // time, whatever date was picked before.
        todayCalendar = Calendar.getInstance();
        selectedYear = todayCalendar.get(Calendar.YEAR);
        selectedMonth = todayCalendar.get(Calendar.MONTH);
        selectedDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        startDateText.setText(dateFormat.format(todayCalendar.getTime()));
        endDateText.setText(dateFormat.format(todayCalendar.getTime()));
        startDateLayout = rootView.findViewById(R.id.layStartDate);
        startDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before a date is picked, startCalendar points at todayCalendar, which is set to
                // 00:00 of its day; the picker callback then replaces startCalendar with a new
                // Calendar.
                startCalendar = todayCalendar;
                startCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                startCalendar.set(Calendar.MINUTE, startCalendar.getActualMinimum(Calendar.MINUTE));
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar.getInstance keeps the current time, so set(year, month, day)
                        // changes only the date. Hour and minute are then set to their minimum,
                        // and getStartDateUnix later zeroes the seconds.
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, month, dayOfMonth);
                        selectedYear = year;
                        selectedMonth = month;
                        selectedDay = dayOfMonth;
                        picked.set(Calendar.HOUR_OF_DAY, picked.getActualMinimum(Calendar.HOUR_OF_DAY));
                        picked.set(Calendar.MINUTE, picked.getActualMinimum(Calendar.MINUTE));
                        startDateText.setText(dateFormat.format(picked.getTime()));
                        startCalendar = picked;
                    }
                }, todayCalendar
                        .get(Calendar.YEAR), todayCalendar
                        .get(Calendar.MONTH), todayCalendar
                        .get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();     //Show the dialog for users to choose date

            }
        });
        endDateLayout = rootView.findViewById(R.id.layEndDate);
        endDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the start picker: endCalendar points at todayCalendar, set to 23:59 of
                // its day, until a picked date replaces it.
                endCalendar = todayCalendar;
                endCalendar.set(Calendar.HOUR_OF_DAY, endCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                endCalendar.set(Calendar.MINUTE, endCalendar.getActualMaximum(Calendar.MINUTE));
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, month, dayOfMonth);
                        selectedYear = year;
                        selectedMonth = month;
                        selectedDay = dayOfMonth;
                        // Hour and minute go to their maximum here; getEndDateUnix sets the
                        // seconds to 59.
                        picked.set(Calendar.HOUR_OF_DAY, picked.getActualMaximum(Calendar.HOUR_OF_DAY));
                        picked.set(Calendar.MINUTE, picked.getActualMaximum(Calendar.MINUTE));
                        endDateText.setText(dateFormat.format(picked.getTime()));
                        endCalendar = picked;
                    }
                }, todayCalendar
                        .get(Calendar.YEAR), todayCalendar
                        .get(Calendar.MONTH), todayCalendar
                        .get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();     //Show the dialog for users to choose date

            }
        });
        // OK reads both picked days as seconds, then either reloads the summary or starts an
        // export, depending on exportMode.
        pickDateOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!exportMode) {
                    Long StartDateUnix = getStartDateUnix();
                    Long EndDateUnix = getEndDateUnix();
                    // A start after the end is refused with a toast, and the panel stays open.
                    if (StartDateUnix > EndDateUnix)
                        Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.choose_finaldate_after_startdate)), Toast.LENGTH_LONG).show();
                    else {
                        String periodDate = (startDateText.getText().toString() + " " + getString(R.string.to_date) + " " + endDateText.getText().toString());
                        // The spinner moves to position 0 with the guard raised, so that move does
                        // not start a this-month summary on top of the custom one. The custom
                        // summary passes 1 and 1 as its previous range and no comparison title.
                        doNotRecalcSpinner = true;
                        periodSpinner.setSelection(0, false);
                        loadSummary(StartDateUnix, EndDateUnix, 1L, 1L, periodDate, periodDate, null);
                        pickDateLayout.setVisibility(View.INVISIBLE);
                        MainActivity.isPickingDate = false;
                    }
                } else {   /// EXPORT MODE

                    Long StartDateUnix = getStartDateUnix();
                    Long EndDateUnix = getEndDateUnix();
                    if (StartDateUnix > EndDateUnix) {
                        Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.choose_finaldate_after_startdate)), Toast.LENGTH_LONG).show();
                    } else if ((Math.abs(EndDateUnix - StartDateUnix)) > 31449600) {
                        Toast.makeText(getContext(), MainActivity.styleText(MainActivity.textStyle, getString(R.string.choose_less_than_1_year)), Toast.LENGTH_LONG).show();
                    } else {
                        // The sheet name is built from dd/MM/yy dates, not from the medium-style
                        // label text.
                        Date d1 = new Date(StartDateUnix * 1000L);
                        String str_start_date = new SimpleDateFormat("dd/MM/yy").format(d1);
                        Date d2 = new Date(EndDateUnix * 1000L);
                        String str_end_date = new SimpleDateFormat("dd/MM/yy").format(d2);
                        String periodDate = (str_start_date + " " + getString(R.string.to_date) + " " + str_end_date);
                        exportSheet(StartDateUnix, EndDateUnix, periodDate, getContext());
                        pickDateLayout.setVisibility(View.INVISIBLE);
                        MainActivity.isPickingDate = false;
                        // The guard is raised only when the spinner is away from position 0, which
                        // is the case where setSelection(0) moves it. exportMode is cleared last,
                        // so the next OK acts on a custom range.
                        doNotRecalcSpinner = periodSpinner.getSelectedItemPosition() != 0;  // HERE WE RESET THE SPINNER
                        periodSpinner.setSelection(0, false);
                        exportMode = false;
                    }
                }

            }
        });
        // Cancel hides the panel and returns the spinner to position 0. Outside export mode the
        // guard is raised so that leaving the custom option does not reload; in export mode it is
        // lowered, so the move can reload this month so far.
        pickDateCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickDateLayout.setVisibility(View.INVISIBLE);
                MainActivity.isPickingDate = false;
                if (!exportMode)
                    doNotRecalcSpinner = true;
                else
                    doNotRecalcSpinner = false;
                periodSpinner.setSelection(0, false);
                exportMode = false;


            }
        });
        // The position decides which pair of ranges and which titles go to loadSummary. Positions
        // 0 and 4 and any unlisted position load this month so far against the same days of last
        // month, 7 loads all time without a comparison, and 8 opens the custom date panel.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                DebugLog.log("????????????????", "click, doNotRecalcSpinner = " + ReportFragment.doNotRecalcSpinner);


                // A raised guard means code made this selection; the guard is cleared and the
                // selection is ignored.
                if (!doNotRecalcSpinner) {
                    switch (pos) {
                        case 0:
                            Long[] thisMonthToDateRange = getThisMonthToDateRange();
                            Long[] lastMonthSamePeriodRange = getLastMonthSamePeriodRange();
                            loadSummary(thisMonthToDateRange[0], thisMonthToDateRange[1], lastMonthSamePeriodRange[0], lastMonthSamePeriodRange[1],
                                    getString(R.string.THIS_MONTH_SO_FAR), getString(R.string.This_month_so_far), (getString(R.string.ThisMonthSoFar_X_SamePeriodLastMonth)));

                            break;
                        case 1:
                            // Today against the same weekday last week, both as whole days.
                            Long[] todayRange = getTodayRange();
                            Long[] todayAWeekAgoRange = getTodayAWeekAgoRange();
                            loadSummary(todayRange[0], todayRange[1], todayAWeekAgoRange[0], todayAWeekAgoRange[1],
                                    getString(R.string.TODAY), getString(R.string.Today), getString(R.string.Today_X_SameDayLastWeek));


                            break;
                        case 2:
                            // Yesterday against the day eight days ago, both as whole days.
                            Long[] yesterdayRange = getYesterdayRange();
                            Long[] yesterdayAWeekAgoRange = getYesterdayAWeekAgoRange();
                            loadSummary(yesterdayRange[0], yesterdayRange[1], yesterdayAWeekAgoRange[0], yesterdayAWeekAgoRange[1],
                                    getString(R.string.YESTERDAY), getString(R.string.Yesterday), getString(R.string.Yesterday_X_SamedayLastweek));
                            break;
                        case 3:
                            // The rolling last seven days against the seven days before them.
                            Long[] last7DaysRange = getLast7DaysRange();
                            Long[] previous7DaysRange = getPrevious7DaysRange();
                            loadSummary(last7DaysRange[0], last7DaysRange[1], previous7DaysRange[0], previous7DaysRange[1],
                                    getString(R.string.LAST_7_DAYS), getString(R.string.Last_7_days), (getString(R.string.Last_7_days_X_Last7days_before_these)));
                            break;
                        case 4:
                            Long[] monthEnd = getThisMonthToDateRange();
                            Long[] prev_month_monthToDay = getLastMonthSamePeriodRange();
                            loadSummary(monthEnd[0], monthEnd[1], prev_month_monthToDay[0], prev_month_monthToDay[1],
                                    getString(R.string.THIS_MONTH_SO_FAR), getString(R.string.This_month_so_far), (getString(R.string.ThisMonthSoFar_X_SamePeriodLastMonth)));
                            break;
                        case 5:
                            // The rolling last 30 days against the 30 days before them.
                            Long[] last30DaysRange = getLast30DaysRange();
                            Long[] previous30DaysRange = getPrevious30DaysRange();
                            loadSummary(last30DaysRange[0], last30DaysRange[1], previous30DaysRange[0], previous30DaysRange[1],
                                    getString(R.string.LAST_30_DAYS), getString(R.string.Last_30_days), (getString(R.string.Last30days_X_last_30_days_before)));
                            break;
                        case 6:
                            // The whole previous month against the whole month before it.
                            Long[] lastEntireMonthRange = getLastMonthRange();
                            Long[] monthBeforeLastRange = getMonthBeforeLastRange();
                            loadSummary(lastEntireMonthRange[0], lastEntireMonthRange[1], monthBeforeLastRange[0], monthBeforeLastRange[1],
                                    getString(R.string.LAST_MONTH), getString(R.string.Last_Month), (getString(R.string.LastMo_X_DelayedMonth)));
                            break;

                        case 7:
                            // All entries with a positive stamp. The previous range of 1 to 1
                            // holds no entry, and the null title hides the comparison cards.
                            Long[] allTimeRange = allTimeRange();
                            loadSummary(allTimeRange[0], allTimeRange[1], 1L, 1L, getString(R.string.ALL_PERIOD), getString(R.string.All_Period), null);


                            break;
                        case 8: // CUSTOM OPTION
                            DebugLog.log("????????????????", getString(R.string.Custom));
                            // Opens the custom panel in non-export mode and sets
                            // MainActivity.isPickingDate; no summary loads until OK is pressed.
                            pickDateLayout.setAlpha(0f);
                            pickDateLayout.setVisibility(View.VISIBLE);
                            pickDateLayout.animate().alpha(1f).start();
                            exportMode = false;
                            MainActivity.isPickingDate = true;
                            break;


                        default:
                            Long[] defThisMonthToDateRange = getThisMonthToDateRange();
                            Long[] defLastMonthSamePeriodRange = getLastMonthSamePeriodRange();
                            loadSummary(defThisMonthToDateRange[0], defThisMonthToDateRange[1], defLastMonthSamePeriodRange[0], defLastMonthSamePeriodRange[1],
                                    getString(R.string.THIS_MONTH_SO_FAR), getString(R.string.This_month_so_far), (getString(R.string.ThisMonthSoFar_X_SamePeriodLastMonth)));
                            break;
                    }
                } else {
                    doNotRecalcSpinner = false;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // MasterApplication.prefs is created here when it is still null, so the first-open flag
        // can be read even if nothing else has opened the preferences yet.
        if (getContext() != null) {
            if (MasterApplication.prefs == null) {
                MasterApplication.prefs = getContext().getSharedPreferences("com.galroren.rebu", Context.MODE_PRIVATE);
            }
            seenFirstMessage = MasterApplication.prefs.getBoolean("com.galroren.rebu.HasSeenFirstMessage", false);
            if (!seenFirstMessage) {
                // The flag is stored before any dialog is shown, so the message appears on one
                // opening only, even if the dialog is dismissed at once; an analytics event marks
                // that first opening.
                MasterApplication.prefs.edit().putBoolean("com.galroren.rebu.HasSeenFirstMessage", true).apply();
                AppHelper.getInstance().logAnalyticsEvent("rebu_relatory_first_open", getContext());

                // Any one of the four subscriber flags selects the premium message; otherwise the
                // free-evaluation message is shown.
                if (MasterApplication.isYearlySubscriber || MasterApplication.isPromoSubscriber || MasterApplication.isMonthlySubscriber || MasterApplication.isLifetimeSubscriber) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.OK)), null);
                    alert.setCancelable(true);
                    alert.setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Congrat)));
                    alert.setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.relatory_premium)));
                    alert.create().show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.OK)), null);
                    alert.setCancelable(true);
                    alert.setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.Free_evaluation)));
                    alert.setMessage(MainActivity.styleText(MainActivity.textStyle, getString(R.string.relatory_not_premium)));
                    alert.create().show();
                }
            }
        }
        return rootView;
    }

    /**
     * Resets the spinner to position 0 and hides the date panel. A running summary is stopped with
     * cancel(true), which also interrupts its background thread, and summaryTask is then cleared.
     */
    @Override
    public void onDestroy() {
        periodSpinner.setSelection(0, false);


        pickDateLayout.setVisibility(View.INVISIBLE);
        if (summaryTask != null) {
            if (summaryTask.getStatus() == AsyncTask.Status.RUNNING) {
                summaryTask.cancel(true);
            }

            summaryTask = null;
        }
        super.onDestroy();
    }

    static {
        // Runs once when the class is loaded and sets the static flags to false. They then keep
        // their values across fragment instances until code changes them.
        Boolean valueOf = Boolean.valueOf(false);
        doNotRecalcSpinner = valueOf;
        exportMode = false;
        spinnerFlagAlias = valueOf;
    }
}
