/*
 * Dialog button handler that only dismisses the dialog it is attached to, whichever button was
 * pressed.
 */
package com.galroren.rebu;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ReceiptSaveCallback owner;

    DismissClickListener(ReceiptSaveCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
