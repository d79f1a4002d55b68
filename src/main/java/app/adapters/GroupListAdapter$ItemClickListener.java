package app.adapters;

import android.view.View;

import app.data.Group;

/** Forwards clicks to the adapter's deactivate dialog. */
class GroupListAdapter$ItemClickListener implements View.OnClickListener {
	final GroupListAdapter adapter;
	final int position;
	final Group group;
	final GroupListAdapter.GroupViewHolder holder;

	GroupListAdapter$ItemClickListener(GroupListAdapter adapter, int position, Group group, GroupListAdapter.GroupViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.group = group;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		GroupListAdapter.showDeactivateDialogFor(adapter, position, group, holder);
	}
}
