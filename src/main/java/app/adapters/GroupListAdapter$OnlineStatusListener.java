package app.adapters;

import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.MasterService;
import com.galroren.rebu.R;

import app.log.DebugLog;
import app.data2.AppHelper;

/** Updates the row once the user's online state in the group has been saved. */
class GroupListAdapter$OnlineStatusListener implements OnSuccessListener<Void> {
	final GroupListAdapter adapter;
	final boolean online;
	final int position;
	final GroupListAdapter.GroupViewHolder holder;

	GroupListAdapter$OnlineStatusListener(GroupListAdapter adapter, boolean online, int position, GroupListAdapter.GroupViewHolder holder) {
		this.adapter = adapter;
		this.online = online;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onSuccess(Void voidResult) {
		if (online) {
			Toast.makeText(adapter.context, adapter.context.getString(R.string.group_online_again), 0).show();
			adapter.groups.get(position).setDeactivated(false);
			if (AppHelper.getInstance().isServiceRunning(MasterService.class, adapter.context) && MasterApplication.isDisabled) {
				GroupListAdapter.GroupViewHolder.getOnlineIcon(holder).setImageDrawable(adapter.context.getDrawable(R.drawable.circle_green_unsat));
				DebugLog.log("FIRESTORE122", "verde2");
			} else {
				GroupListAdapter.GroupViewHolder.getOnlineIcon(holder).setImageDrawable(adapter.context.getDrawable(R.drawable.circle_red_unsat));
				DebugLog.log("FIRESTORE122", "vermelho2");
			}
		} else {
			Toast.makeText(adapter.context, adapter.context.getString(R.string.group_you_offline), 0).show();
			adapter.groups.get(position).setDeactivated(true);
			GroupListAdapter.GroupViewHolder.getOnlineIcon(holder).setImageDrawable(adapter.context.getDrawable(R.drawable.ic_block_black_24dp));
		}
	}
}
