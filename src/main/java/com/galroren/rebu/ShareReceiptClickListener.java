/*
 * Dialog button handler that shares the saved receipt file through a chooser, then dismisses the
 * dialog. It reaches the file through the owner's meter activity.
 */
package com.galroren.rebu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import strings.StringDecoder;

class ShareReceiptClickListener implements DialogInterface.OnClickListener {
    final ReceiptSaveCallback owner;
    final File file;
    ShareReceiptClickListener(ReceiptSaveCallback owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent emailIntent = new Intent(StringDecoder.decode(-616582759394894L));
        emailIntent.setType(StringDecoder.decode(-616698723511886L));

        // The authority is the package name plus a decoded suffix. The file must lie inside the
        // provider's configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(
                owner.meter.getApplicationContext(),
                owner.meter.getPackageName() + StringDecoder.decode(-616887702072910L),
                file);

        emailIntent.putExtra(StringDecoder.decode(-616767442988622L), uri);
        // Without the read grant, the receiving app could not open the attached content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(StringDecoder.decode(-616947831615054L), owner.meter.getString(R.string.receipt_private_trip));
        emailIntent.putExtra(StringDecoder.decode(-617072385666638L), owner.meter.getString(R.string.private_trip_email_content));

        owner.meter.startActivity(Intent.createChooser(emailIntent, owner.meter.getString(R.string.Send_RECEIPT)));
        dialog.dismiss();
    }
}
