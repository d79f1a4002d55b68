/*
 * Takes the PDF that PdfBuilder produced and copies it into a receipts folder under Documents,
 * then offers a dialog to open, share or close it. Users past the free allowance without any
 * premium flag or defaultUsage get a subscribe prompt instead, and no copy is made. All of this
 * runs only when the generated file exists and is readable; otherwise a toast reports the failure.
 * The two large branches do the same work, one for a folder that had to be created and one for a
 * folder that already existed. Open and share use the generated file through FileProvider, not the
 * copy.
 */
package com.galroren.rebu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import topics.TopicSubscriber;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;

import app.data2.AppHelper;

import app.log.DebugLog;

import pdf.PdfBuilder;

class TripReceiptSaveCallback implements PdfBuilder.Callback {

    final TripDataLoader loader;
    final String fileStamp;

    TripReceiptSaveCallback(TripDataLoader loader, String fileStamp) {
        this.loader = loader;
        this.fileStamp = fileStamp;
    }

    @Override
    public void onPdfReady(File outputFile) {

        if (outputFile.exists() && outputFile.canRead()) {

            // Before Android 11 the folder sits under the public Documents directory. On R and
            // later it is the relative path made from the DIRECTORY_DOCUMENTS name plus
            // receipts_filepath.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),loader.listener.activity.getString(R.string.receipts_filepath));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                dir = new File(Environment.DIRECTORY_DOCUMENTS+File.separator+loader.listener.activity.getString(R.string.receipts_filepath));
            }

            if (!dir.exists())
            {
                // On R and later this branch runs even when mkdirs fails. On older versions a
                // failed mkdirs skips the copy and the dialog, leaving only the log line below.
                if(dir.mkdirs() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {

                    File destination = new File(dir.getPath()+File.separator+ fileStamp +".pdf");

                    try {

                        // The allowance is 6 minus the counter-2 usage count: 4 uses leave 2, 6
                        // leave 0, and 7 leave -1. Only a negative result blocks, and only for
                        // users with no premium, trial, lifetime or yearly flag and no
                        // defaultUsage.
                        int countLeft = 6 - MainActivity.getUsageCount(2, loader.listener.activity);

                        if (countLeft <= -1 && !MasterApplication.isPremium && !MasterApplication.isPremiumTrial && !MasterApplication.isPremiumLifetime && !MasterApplication.isPremiumYearly && !loader.listener.activity.defaultUsage) {

                            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                            AppHelper appHelper = AppHelper.getInstance();

                            // A blocked user is subscribed to the receipt_expired topics and
                            // flagged in prefsMainLight, then sees a dialog whose positive button
                            // opens the subscription screen with source 2.
                            appHelper.updateTopicSubscription(firebaseMessaging, true, "receipt_expired_1", loader.listener.activity);
                            TopicSubscriber.from(loader.listener.activity).subscribe("receipt_expired");
                            loader.listener.activity.getSharedPreferences("prefsMainLight", Context.MODE_PRIVATE).edit().putBoolean("receipt_expired", true).apply();

                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(loader.listener.activity);
                            alertBuilder.setNegativeButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(com.galroren.rebu.R.string.CANCEL)), null);
                            alertBuilder.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(com.galroren.rebu.R.string.Sign_PREMIUM)), (dialog, which) -> {
                                appHelper.openSubscribeActivity(loader.listener.activity, 2);
                            });
                            alertBuilder.setCancelable(true);
                            alertBuilder.setIcon(com.galroren.rebu.R.drawable.ic_recibo);
                            alertBuilder.setTitle(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.Free_evaluation)));
                            alertBuilder.setMessage(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.receipt_expired)));
                            alertBuilder.show();


                        } else {

                            // copyReceiptFile may throw IOException. That skips the scan broadcast
                            // and the dialog, and the exception is only printed.
                            MeterActivity.copyReceiptFile(outputFile, destination, loader.listener.activity);

                            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            {
                                destination = new File(Environment.DIRECTORY_DOCUMENTS+File.separator+loader.listener.activity.getString(R.string.receipts_filepath)+File.separator+ fileStamp +".pdf");
                            }

                            Uri fileContentUri = Uri.fromFile(destination);
                            mediaScannerIntent.setData(fileContentUri);
                            loader.listener.activity.sendBroadcast(mediaScannerIntent);

                            String dialogTitle = loader.listener.activity.getString(R.string.Receipt_created);
                            String infoText = ".";

                            // Only non-premium users see the remaining count appended to the
                            // message, and the title switches to Free_evaluation.
                            if (!MasterApplication.isPremium && !MasterApplication.isPremiumTrial && !MasterApplication.isPremiumLifetime && !MasterApplication.isPremiumYearly && !loader.listener.activity.defaultUsage) {

                                infoText = loader.listener.activity.getString(R.string.you_have_) + " " + String.valueOf(countLeft) + " " + loader.listener.activity.getString(R.string._free_receipts);

                                dialogTitle = loader.listener.activity.getString(R.string.Free_evaluation);

                            }

                            // The dialog cannot be cancelled and names only the file, not the
                            // folder. Its three buttons open, share or close the receipt.
                            new AlertDialog.Builder(loader.listener.activity)
                                    .setTitle(MainActivity.styleText(MainActivity.textStyle, dialogTitle))
                                    .setIcon(R.drawable.ic_recibo)
                                    .setMessage(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.receipt_saved_at_path_) + destination.getName() + infoText))
                                    .setCancelable(false)
                                    .setNeutralButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.OPEN_PDF)), (dialog, which) -> {

                                        // On R and later the VM policy is replaced by an empty
                                        // one, which turns off any StrictMode VM checks set
                                        // earlier, before the viewer starts.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                        {
                                            StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
                                            StrictMode.setVmPolicy(policy);
                                        }

                                        Uri contentUri;
                                        Intent intent = new Intent(Intent.ACTION_VIEW);

                                        // getUriForFile needs a provider under
                                        // <package>.fileprovider whose paths cover outputFile, or
                                        // it throws IllegalArgumentException. The grant flags let
                                        // the chosen viewer read the file.
                                        contentUri = FileProvider.getUriForFile(loader.listener.activity.getApplicationContext(), loader.listener.activity.getApplicationContext().getPackageName() + ".fileprovider", outputFile);
                                        intent.setDataAndType(contentUri, "application/pdf");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                        Intent pickIntent = Intent.createChooser(intent, loader.listener.activity.getString(R.string.Open_PDF));

                                        // If no app handles the chooser, the exception is
                                        // swallowed and nothing opens.
                                        try {
                                            loader.listener.activity.startActivity(pickIntent);
                                        } catch (ActivityNotFoundException ignored) {

                                        }
                                    })
                                    .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.SEND_RECEIPT)), (dialog, which) -> {
                                        // Sharing attaches the generated PDF as EXTRA_STREAM with
                                        // read permission, plus subject and body strings.
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        share.setType("application/pdf");
                                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(loader.listener.activity.getApplicationContext(), loader.listener.activity.getPackageName() + ".fileprovider", outputFile));
                                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        share.putExtra(Intent.EXTRA_SUBJECT, loader.listener.activity.getString(R.string.receipt_private_trip));
                                        share.putExtra(Intent.EXTRA_TEXT, loader.listener.activity.getString(R.string.private_trip_email_content));

                                        loader.listener.activity.startActivity(Intent.createChooser(share, loader.listener.activity.getString(R.string.Send_RECEIPT)));

                                        // The dialog is dismissed only while the activity is not
                                        // finishing.
                                        if (!loader.listener.activity.isFinishing()) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.CLOSE)), (dialog, which) -> {
                                        if (!loader.listener.activity.isFinishing()) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }

                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // The folder already exists, so this runs the same allowance check, copy, scan and
                // dialog as the branch above, with no mkdirs step.
                File destination = new File(dir.getPath()+File.separator+ fileStamp +".pdf");

                try {

                    // Same allowance rule: 6 minus the counter-2 count, and blocking only below
                    // zero for users without premium flags or defaultUsage.
                    int countLeft = 6 - MainActivity.getUsageCount(2, loader.listener.activity);

                    if (countLeft <= -1 && !MasterApplication.isPremium && !MasterApplication.isPremiumTrial && !MasterApplication.isPremiumLifetime && !MasterApplication.isPremiumYearly && !loader.listener.activity.defaultUsage) {

                        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                        AppHelper appHelper = AppHelper.getInstance();

                        appHelper.updateTopicSubscription(firebaseMessaging, true, "receipt_expired_1", loader.listener.activity);
                        TopicSubscriber.from(loader.listener.activity).subscribe("receipt_expired");
                        loader.listener.activity.getSharedPreferences("prefsMainLight", Context.MODE_PRIVATE).edit().putBoolean("receipt_expired", true).apply();

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(loader.listener.activity);
                        alertBuilder.setNegativeButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(com.galroren.rebu.R.string.CANCEL)), null);
                        alertBuilder.setPositiveButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(com.galroren.rebu.R.string.Sign_PREMIUM)), (dialog, which) -> {
                            appHelper.openSubscribeActivity(loader.listener.activity, 2);
                        });
                        alertBuilder.setCancelable(true);
                        alertBuilder.setIcon(com.galroren.rebu.R.drawable.ic_recibo);
                        alertBuilder.setTitle(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.Free_evaluation)));
                        alertBuilder.setMessage(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.receipt_expired)));
                        alertBuilder.show();


                    } else {

                        // A failed copy throws IOException, which skips the broadcast and the
                        // dialog.
                        MeterActivity.copyReceiptFile(outputFile, destination, loader.listener.activity);

                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                        Uri fileContentUri = Uri.fromFile(destination);
                        mediaScannerIntent.setData(fileContentUri);
                        loader.listener.activity.sendBroadcast(mediaScannerIntent);

                        String dialogTitle = loader.listener.activity.getString(R.string.Receipt_created);
                        String infoText = ".";

                        // The remaining count and the Free_evaluation title appear only for
                        // non-premium users without defaultUsage.
                        if (!MasterApplication.isPremium && !MasterApplication.isPremiumTrial && !MasterApplication.isPremiumLifetime && !MasterApplication.isPremiumYearly && !loader.listener.activity.defaultUsage) {

                            infoText = loader.listener.activity.getString(R.string.you_have_) + " " + String.valueOf(countLeft) + " " + loader.listener.activity.getString(R.string._free_receipts);

                            dialogTitle = loader.listener.activity.getString(R.string.Free_evaluation);

                        }

                        new AlertDialog.Builder(loader.listener.activity)
                                .setTitle(MainActivity.styleText(MainActivity.textStyle, dialogTitle))
                                .setIcon(R.drawable.ic_recibo)
                                .setMessage(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.receipt_saved_at_path_) + destination.getName() + infoText))
                                .setCancelable(false)
                                .setNeutralButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.OPEN_PDF)), (dialog, which) -> {

                                    // Clears StrictMode VM checks on R and later before launching
                                    // the viewer, as in the branch above.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                    {
                                        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
                                        StrictMode.setVmPolicy(policy);
                                    }

                                    Uri contentUri;
                                    Intent intent = new Intent(Intent.ACTION_VIEW);

                                    // Opens the generated file, not the copy, through FileProvider
                                    // with read and write grants.
                                    contentUri = FileProvider.getUriForFile(loader.listener.activity.getApplicationContext(), loader.listener.activity.getApplicationContext().getPackageName() + ".fileprovider", outputFile);
                                    intent.setDataAndType(contentUri, "application/pdf");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    Intent pickIntent = Intent.createChooser(intent, loader.listener.activity.getString(R.string.Open_PDF));

                                    try {
                                        loader.listener.activity.startActivity(pickIntent);
                                    } catch (ActivityNotFoundException ignored) {

                                    }
                                })
                                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.SEND_RECEIPT)), (dialog, which) -> {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("application/pdf");
                                    // Shares the generated PDF through FileProvider with a read
                                    // grant.
                                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(loader.listener.activity.getApplicationContext(), loader.listener.activity.getPackageName() + ".fileprovider", outputFile));
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    share.putExtra(Intent.EXTRA_SUBJECT, loader.listener.activity.getString(R.string.receipt_private_trip));
                                    share.putExtra(Intent.EXTRA_TEXT, loader.listener.activity.getString(R.string.private_trip_email_content));

                                    loader.listener.activity.startActivity(Intent.createChooser(share, loader.listener.activity.getString(R.string.Send_RECEIPT)));

                                    if (!loader.listener.activity.isFinishing()) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.CLOSE)), (dialog, which) -> {
                                    // Dismisses only while the activity is not finishing.
                                    if (!loader.listener.activity.isFinishing()) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

            // Logged whether or not a copy was made.
            DebugLog.log("PDF path", outputFile.getPath());

        } else {

            DebugLog.log("PDF", "Attachment Error");
            // Reached when the generated file is missing or unreadable. No copy or dialog happens,
            // and the toast shows fail_creating_file.
            Toast.makeText(loader.listener.activity, MainActivity.styleText(MainActivity.textStyle, MainActivity.styleText(MainActivity.textStyle, loader.listener.activity.getString(R.string.fail_creating_file))), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPdfError(Exception e) {
    }
}
