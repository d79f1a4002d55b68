package app.adapters;

import android.view.View;

/** Click listener that does nothing. */
class GroupListAdapter$PlaceholderClickListener implements View.OnClickListener {
	final GroupListAdapter adapter;

	GroupListAdapter$PlaceholderClickListener(GroupListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {}
}
