/*
 * Dialog button handler that offers the saved receipt file to any installed viewer through a
 * chooser. It reaches the file through the owner's meter activity. The file is exposed as a
 * FileProvider content URI whose authority is the package name plus a decoded suffix.
 */
package com.galroren.rebu;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import java.io.File;

import strings.StringDecoder;

class OpenPdfClickListener implements DialogInterface.OnClickListener {
    final ReceiptSaveCallback owner;
    final File file;
    OpenPdfClickListener(ReceiptSaveCallback owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // On API 30 and up, the process VM policy is replaced with one built from an empty
        // StrictMode builder. Both checks describe the same bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT >= 30){
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
        }
        Intent intent = new Intent(StringDecoder.decode(-920112393170510L));
        // getUriForFile throws IllegalArgumentException when the file is outside the provider's
        // configured paths.
        Uri uriForFile = FileProvider.getUriForFile(
                owner.meter.getApplicationContext(),
                owner.meter.getApplicationContext().getPackageName() + StringDecoder.decode(-920228357287502L),
                file);
        intent.setDataAndType(uriForFile, StringDecoder.decode(-920288486829646L));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // These grants let the chosen app read the content URI, which it cannot open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent chooser = Intent.createChooser(intent, owner.meter.getString(R.string.Open_PDF));
        // When no activity can take the chooser, the exception is swallowed and nothing is shown
        // to the user.
        try {
            owner.meter.startActivity(chooser);
        }
        catch ( ActivityNotFoundException e ) {
        }
    }
}
