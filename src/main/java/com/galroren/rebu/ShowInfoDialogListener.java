/*
 * Handles a button press on another dialog by building a non-cancelable information alert on the
 * subscribe screen, which it reaches through the owning request task.
 */
package com.galroren.rebu;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import strings.StringDecoder;

class ShowInfoDialogListener implements DialogInterface.OnClickListener
{
	final SubscribeRequestTask owner;

	ShowInfoDialogListener(SubscribeRequestTask outer)
	{
		owner = outer;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
    	// A null listener on the positive button lets that button just close the alert.
    	Dialog dialog2 = new AlertDialog.Builder(owner.host)
		.setTitle(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-229314148249166L)))
		.setMessage(MainActivity.styleText(MainActivity.textStyle, StringDecoder.decode(-229348507987534L)))
		.setIcon(R.drawable.ic_barcode_colored)
		.setCancelable(false)
    	.setPositiveButton(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-229936918507086L)), null)
    	.create();
        // The alert is shown only while the activity is not finishing, because showing a dialog on
        // a finishing activity can fail with a window error.
        if(!owner.host.isFinishing()){dialog2.show();}
	}
}
