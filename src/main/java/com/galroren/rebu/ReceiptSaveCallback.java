/*
 * Handles the PdfBuilder result for a trip receipt. The generated PDF is copied into a receipts
 * folder under Documents, and a decoded broadcast action is sent with the copy's URI. If the free
 * receipt count is used up and no unlock flag or premiumFlag is set, the subscribe screen opens.
 * Otherwise a non-cancelable dialog offers to open, send or close. The branch for a missing folder
 * wires its buttons to private lambdas, while the branch for an existing folder uses the separate
 * listener classes. Those listeners reach meter through this object.
 */
package com.galroren.rebu;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import app.data2.AppHelper;

import app.log.DebugLog;

import strings.StringDecoder;

import pdf.PdfBuilder;

class ReceiptSaveCallback implements PdfBuilder.Callback {
    final MeterActivity meter;
    /**
     * The receipt name without extension; a decoded extension is appended when the destination
     * path is built.
     */
    final String fileBaseName;

    ReceiptSaveCallback(MeterActivity meter, String fileBaseName) {
        this.meter = meter;
        this.fileBaseName = fileBaseName;
    }

    @Override
    public void onPdfReady(File pdfFile) {
        DebugLog.log(StringDecoder.decode(-742756013649486L),  StringDecoder.decode(-742798963322446L) + pdfFile.getAbsolutePath());
        // Copying only happens for an existing, readable file. Otherwise a short failure toast is
        // shown.
        if (pdfFile.exists() && pdfFile.canRead()) {
            // Before API 30 this is an absolute public Documents path. From API 30 it is a
            // relative File, so exists() and mkdirs() resolve it against the process working
            // directory.
            File sdPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), meter.getString(R.string.receipts_filepath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                sdPath = new File(Environment.DIRECTORY_DOCUMENTS + File.separator + meter.getString(R.string.receipts_filepath)); //relative
            }
            DebugLog.log(StringDecoder.decode(-743181215411790L), StringDecoder.decode(-743224165084750L) + sdPath.getAbsolutePath());
            // When the folder is missing it is created. Before API 30 a failed mkdirs only logs
            // and stops. From API 30 the copy is attempted even when mkdirs returned false.
            if (!sdPath.exists()) {
                boolean result = sdPath.mkdirs();
                if (!result && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    DebugLog.log(StringDecoder.decode(-743769625931342L), StringDecoder.decode(-743812575604302L));
                }
                else {
                    File destination = new File(sdPath.getPath() + File.separator + fileBaseName + StringDecoder.decode(-743301474496078L));
                    try {
                        DebugLog.log(StringDecoder.decode(-743322949332558L), StringDecoder.decode(-743365899005518L)  + pdfFile.getAbsolutePath() + StringDecoder.decode(-743395963776590L) + destination.getAbsolutePath());
                        // An IOException from the copy jumps to the catch below. It is printed,
                        // and no broadcast or dialog follows.
                        MeterActivity.copyReceiptFile(pdfFile, destination, meter);

                        Intent intent = new Intent(StringDecoder.decode(-743451798351438L));
                        // From API 30 the destination is rebuilt as the relative Documents path
                        // before it is used for the broadcast URI and the displayed file name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { destination = new File(Environment.DIRECTORY_DOCUMENTS + File.separator + meter.getString(R.string.receipts_filepath) + File.separator + fileBaseName + StringDecoder.decode(-743649366847054L)); } //android 11
                        intent.setData(Uri.fromFile(destination));
                        meter.sendBroadcast(intent);

                        //shows a dialog to open the pdf, send it, or confirm is saved + clarify remaining ones
                        int remaining = 6 - MainActivity.getUsageCount(2, meter);
                        DebugLog.log(StringDecoder.decode(-743670841683534L), StringDecoder.decode(-743713791356494L) + remaining);
                        if (remaining < 0 &&
                                !MasterApplication.unlockedBySubscription &&
                                !MasterApplication.unlockedByTrial &&
                                !MasterApplication.unlockedByPurchase &&
                                !MasterApplication.unlockedByCode &&
                                !meter.premiumFlag) {
                            AppHelper.getInstance().openSubscribeActivity(meter, 2);
                        } else {
                            // By default the dialog shows "Receipt created" with the decoded
                            // suffix. Only an account with no unlock condition gets the
                            // free-evaluation title and the remaining-count text.
                            String freeEvaluationMessage = StringDecoder.decode(-743743856127566L);
                            String titleMessage = meter.getString(R.string.Receipt_created);
                            if (!MasterApplication.unlockedBySubscription
                                    && !MasterApplication.unlockedByTrial
                                    && !MasterApplication.unlockedByPurchase
                                    && !MasterApplication.unlockedByCode
                                    && !meter.premiumFlag) {
                                freeEvaluationMessage = meter.getString(R.string.you_have_) + StringDecoder.decode(-743752446062158L) + remaining + StringDecoder.decode(-743761035996750L) + meter.getString(R.string._free_receipts);
                                titleMessage = meter.getString(R.string.Free_evaluation);
                            }

                            // The dialog is not cancelable, so it closes only through a button.
                            // Neutral opens the PDF, positive shares it and negative dismisses it.
                            // The source file, not the copy, is passed on.
                            new AlertDialog.Builder(meter)
                                    .setTitle(MainActivity.styleText(MainActivity.titleStyle, titleMessage))
                                    .setIcon(R.drawable.ic_recibo)
                                    .setMessage(MainActivity.styleText(MainActivity.textStyle, meter.getString(R.string.receipt_saved_at_path_) + destination.getName() + freeEvaluationMessage))
                                    .setCancelable(false)
                                    .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle, meter.getString(R.string.OPEN_PDF)), (dialog, which) -> openPdf(pdfFile, dialog, which))
                                    .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, meter.getString(R.string.SEND_RECEIPT)), (dialog, which) -> sendReceipt(pdfFile, dialog, which))
                                    .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, meter.getString(R.string.CLOSE)), (dialog, which) -> dismissDialog(dialog, which))
                                    .create()
                                    .show();
                        }
                    } catch (IOException e) { e.printStackTrace(); }
                }
            } else {
                // The folder already exists, so the copy goes straight to the folder path plus the
                // name. Unlike the branch above, the destination is not rebuilt for API 30 before
                // the broadcast.
                File destination = new File(sdPath.getPath() + File.separator + fileBaseName + StringDecoder.decode(-743859820244558L));
                try {
                    MeterActivity.copyReceiptFile(pdfFile, destination, meter);

                    Intent intent = new Intent(StringDecoder.decode(-743881295081038L));
                    intent.setData(Uri.fromFile(destination));
                    meter.sendBroadcast(intent);

                    //shows a dialog to open the pdf, send it, or confirm is saved
                    int remaining = 6 - MainActivity.getUsageCount(2, meter);
                    if (remaining < 0 && !MasterApplication.unlockedBySubscription && !MasterApplication.unlockedByTrial && !MasterApplication.unlockedByPurchase && !MasterApplication.unlockedByCode && !meter.premiumFlag) {
                        AppHelper.getInstance().openSubscribeActivity(meter, 2);
                    } else {
                        String freeEvaluationMessage = StringDecoder.decode(-744078863576654L);
                        String titleMessage = meter.getString(R.string.Receipt_created);
                        if (!MasterApplication.unlockedBySubscription && !MasterApplication.unlockedByTrial && !MasterApplication.unlockedByPurchase && !MasterApplication.unlockedByCode && !meter.premiumFlag) {
                            freeEvaluationMessage = meter.getString(R.string.you_have_) + StringDecoder.decode(-744087453511246L) + remaining + StringDecoder.decode(-744096043445838L) + meter.getString(R.string._free_receipts);
                            titleMessage = meter.getString(R.string.Free_evaluation);
                        }

                        new AlertDialog.Builder(meter)
                                .setTitle(MainActivity.styleText(MainActivity.titleStyle, titleMessage))
                                .setIcon(R.drawable.ic_recibo)
                                .setMessage(MainActivity.styleText(MainActivity.textStyle,meter.getString(R.string.receipt_saved_at_path_) + destination.getName() + freeEvaluationMessage))
                                .setCancelable(false)
                                .setNeutralButton(MainActivity.styleText(MainActivity.titleStyle,meter.getString(R.string.OPEN_PDF)), new OpenPdfClickListener(this, pdfFile)) //view with pdf reader
                                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle,meter.getString(R.string.SEND_RECEIPT)), new ShareReceiptClickListener(this, pdfFile))
                                .setNegativeButton(MainActivity.styleText(MainActivity.titleStyle,meter.getString(R.string.CLOSE)), new DismissClickListener(this))
                                .create()
                                .show();
                    }
                } catch (IOException e) {e.printStackTrace();}
            }
            // Logged after either branch, including when the copy failed.
            DebugLog.log(StringDecoder.decode(-744104633380430L), pdfFile.getPath());
        } else {
            DebugLog.log(StringDecoder.decode(-742897747570254L), StringDecoder.decode(-742940697243214L)+ pdfFile.exists() + StringDecoder.decode(-743009416719950L)+ pdfFile.canRead());
            DebugLog.log(StringDecoder.decode(-743091021098574L), StringDecoder.decode(-743108200967758L));
            // The failure text is passed through styleText twice before it is shown.
            Toast.makeText(meter, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, meter.getString(R.string.fail_creating_file))), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Build errors are ignored, so a failed PDF build produces no message to the user.
     */
    @Override
    public void onPdfError(Exception error) {

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opens the file in a viewer through a content URI, as OpenPdfClickListener does. The
     * difference is that a missing viewer produces a long toast here instead of being ignored.
     */
    private void openPdf(File pdfFile, DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT >= 30) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
        }
        Intent intent = new Intent(StringDecoder.decode(-744744583507534L));
        Uri uriForFile = FileProvider.getUriForFile(
                meter.getApplicationContext(),
                meter.getApplicationContext().getPackageName() + StringDecoder.decode(-744860547624526L),
                pdfFile);
        intent.setDataAndType(uriForFile, StringDecoder.decode(-744920677166670L));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent chooser = Intent.createChooser(intent, meter.getString(R.string.Open_PDF));
        try {
            meter.startActivity(chooser);
        }
        catch ( ActivityNotFoundException e ) {
            Toast.makeText(meter, meter.getString(R.string.install_pdf_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares the file through a chooser. The URI is put in a decoded extra with read permission
     * granted, and the subject and body come from string resources. The dialog is dismissed only
     * after startActivity returns.
     */
    private void sendReceipt(File pdfFile, DialogInterface dialog, int which) {
        final Intent emailIntent = new Intent(StringDecoder.decode(-744143288086094L));
        emailIntent.setType(StringDecoder.decode(-744259252203086L));

        Uri uri = FileProvider.getUriForFile(
                meter.getApplicationContext(),
                meter.getPackageName() + StringDecoder.decode(-744448230764110L),
                pdfFile);

        emailIntent.putExtra(StringDecoder.decode(-744327971679822L), uri);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(StringDecoder.decode(-744508360306254L), meter.getString(R.string.receipt_private_trip));
        emailIntent.putExtra(StringDecoder.decode(-744632914357838L), meter.getString(R.string.private_trip_email_content));

        meter.startActivity(Intent.createChooser(emailIntent, meter.getString(R.string.Send_RECEIPT)));
        dialog.dismiss();
    }
}
