/*
 * Closes the clicked dialog, but skips the dismiss once the activity it holds is already
 * finishing.
 */
package com.galroren.rebu;

import android.content.DialogInterface;

class GroupInfoDismissListener implements DialogInterface.OnClickListener {

	final SocialGroupInfoActivity activity;

	GroupInfoDismissListener(SocialGroupInfoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// close
		if (! activity.isFinishing()) dialog.dismiss();
	}
}
