package app.adapters;

import android.view.View;

/** Click listener that does nothing. */
class GroupListAdapter$EmptyClickListener implements View.OnClickListener {
	final GroupListAdapter adapter;

	GroupListAdapter$EmptyClickListener(GroupListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
	}
}
