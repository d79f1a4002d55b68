package app.adapters;

import android.view.View;

/** Click listener that does nothing. */
class GroupListAdapter$NoOpClickListener implements View.OnClickListener {
	final GroupListAdapter adapter;

	GroupListAdapter$NoOpClickListener(GroupListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {}
}
