package app.adapters;

import android.content.DialogInterface;

/** Dismisses the dialog. */
class GroupListAdapter$CancelDialogListener implements DialogInterface.OnClickListener {
	final GroupListAdapter adapter;

	GroupListAdapter$CancelDialogListener(GroupListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
