package app.adapters;

import android.view.View;

/** Click handler for the pending approvals badge; does nothing. */
class GroupListAdapter$GroupSnapshotListener$PendingApprovalsClickListener implements View.OnClickListener {
	final GroupListAdapter$GroupSnapshotListener listener;

	GroupListAdapter$GroupSnapshotListener$PendingApprovalsClickListener(GroupListAdapter$GroupSnapshotListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
	}
}
