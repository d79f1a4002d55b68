/*
 * Feeds a RecyclerView with trip alerts, one row per Trip, held in an in-memory list that callers
 * fill through addAlert and empty through clear. onBindViewHolder loads the sender's picture with
 * Glide, writes the sender's name and point count, and formats the trip timestamp. Tapping a row's
 * route card opens RouteAlertActivity with that trip's data. Which placeholder, name text and date
 * pattern are used depends on whether MasterApplication.statusA equals "us".
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.RouteAlertActivity;

import app.data.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlertHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;

    /**
     * Backing list for all rows; its order is the display order, and it changes only through
     * addAlert and clear.
     */
    List<Trip> alerts = new ArrayList<>();

    public AlertHistoryAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_history_item, parent, false);
        return new AlertViewHolder(view);
    }

    /**
     * Each position gets its own view type, so RecyclerView pools holders per type and never
     * reuses a holder from one position at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlertViewHolder vh = (AlertViewHolder) holder;

        Glide.with(context).load(alerts.get(position).getPicName())
                .placeholder(MasterApplication.statusA.equals("us") ? R.drawable.ic_group_default_pic_usa : R.drawable.ic_group_icon_hands_blue)
                .into(vh.avatar);

        // The label's count is the size of the trip's points list.
        int points = alerts.get(position).getPoints().size();
        String name = alerts.get(position).getFromUserName();

        if(MasterApplication.statusA.equals("us") && name.equals("Jo\u00e3o Silva")){
            name = "John Smith";
        }

        // With 3 points the plural x_videos_during string is used; with 0 points the singular
        // x_video_during string is used.
        vh.nameView.setText( name + " (" + points + " " + (points > 0 ? context.getString(R.string.x_videos_during) : context.getString(R.string.x_video_during)));
        // The lambda keeps the position this row was bound at, which decides which trip's extras
        // are sent.
        vh.routeButton.setOnClickListener(v -> startRouteActivity(position,v));

        // A missing timestamp leaves time at 0, and the else branch then hides the time label with
        // INVISIBLE, which keeps its space in the layout.
        Long time = 0L;
        if(alerts.get(position).getTimestampp()!=null){
            time = alerts.get(position).getTimestampp().getTime();
        }

        if (time > 0) {
            vh.timeView.setVisibility(View.VISIBLE);
            Date date = new Date(time);
            Calendar alertdate = Calendar.getInstance();
            Calendar calender = Calendar.getInstance();
            alertdate.add(Calendar.DAY_OF_YEAR, +0);
            calender.setTime(date);

            // Outside "us" the result is "dd/MM/yyyy - HH:mm". For "us" it is the device's
            // localized short date pattern followed by " - hh:mm aaa".
            String pattern = "dd/MM/yyyy";
            if(MasterApplication.statusA.equals("us")){
                SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(context);
                pattern = sdf.toLocalizedPattern();
            }

            if(MasterApplication.statusA.equals("us")){
                pattern += " - hh:mm aaa";
            }else{
                pattern += " - HH:mm";
            }

            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            String mTime = sdf.format(date);

            vh.timeView.setText(mTime);
        } else {
            vh.timeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the trip at this position to RouteAlertActivity as intent extras: sender id, video
     * ids, start latitude and longitude, timestamp and points.
     */
    private void startRouteActivity(int position, View view) {
        Intent intent = new Intent(context, RouteAlertActivity.class);
        intent.putExtra("IdByEmail", alerts.get(position).getFromUserId());
        intent.putExtra("videosId", alerts.get(position).getVideosId());
        intent.putExtra("startLat", alerts.get(position).getStartLat());
        intent.putExtra("startLon", alerts.get(position).getStartLon());
        intent.putExtra("time", alerts.get(position).getTimestampp());
        intent.putExtra("points", alerts.get(position).getPoints());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    /**
     * Neither this method nor clear notifies the adapter, so the caller must call a notify method
     * before the list on screen changes.
     */
    public void addAlert(Trip t) {
        alerts.add(t);
    }

    public void clear() {
        alerts.clear();
    }


    /**
     * Looks up the four child views once for each inflated row, so binding does not search the
     * view tree again.
     */
    public static class AlertViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView avatar;
        private TextView timeView;
        private TextView nameView;
        private CardView routeButton;

        public AlertViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivUser);
            timeView = itemView.findViewById(R.id.tvTime);
            nameView = itemView.findViewById(R.id.tvName);
            routeButton = itemView.findViewById(R.id.btnRoute);
        }
    }
}
