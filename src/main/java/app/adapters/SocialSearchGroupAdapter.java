/*
 * Shows a list of groups as tappable rows with name, member count, founding time and picture, each
 * faded in the first time a higher position is bound. The rows come from an in-memory list filled
 * by addGroup, and a tap opens SocialSearchGroupInfoActivity for that group. Nothing is fetched
 * here except the picture: every other value shown comes from the NearbyGroup objects.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.SocialSearchGroupInfoActivity;

import app.data.NearbyGroup;
import app.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SocialSearchGroupAdapter extends RecyclerView.Adapter<SocialSearchGroupAdapter.SearchGroupViewHolder> {

    List<NearbyGroup> groups = new ArrayList<>();

    /**
     * Highest position already animated; starting at -1 lets row 0 fade in. It only grows, and
     * clearGroups does not reset it, so after rows 0 to 7 have been shown, a refilled list
     * animates only from position 8 on.
     */
    private int lastAnimatedPosition = -1;

    private static final LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();

    Context context;

    public SocialSearchGroupAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public SearchGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.social_search_group_item, parent, false);
        return new SearchGroupViewHolder(view);
    }

    public static class SearchGroupViewHolder extends RecyclerView.ViewHolder {

        private View topView;
        private LinearLayout groupLayout;
        private TextView nameView;
        private TextView membersCountView;
        private TextView foundationView;
        private CircularImageView picView;

        public SearchGroupViewHolder(@NonNull View itemView) {
            super(itemView);

            topView = itemView.findViewById(R.id.topview);
            groupLayout = itemView.findViewById(R.id.llGroup);
            nameView = itemView.findViewById(R.id.tvName);
            membersCountView = itemView.findViewById(R.id.tvMembersCount);
            foundationView = itemView.findViewById(R.id.tvFoundation);
            picView = itemView.findViewById(R.id.ivGroupPic);
        }
    }

    public void addGroup(NearbyGroup gp) {
        groups.add(gp);
    }
    public void clearGroups() {
        groups.clear();
    }

    /**
     * Passes the group id and always sets foundByLink explicitly, true or false.
     */
    private void openGroupInfo(int position, View view) {
        Intent intent = new Intent(context, SocialSearchGroupInfoActivity.class);
        intent.putExtra("groupID", groups.get(position).getGroup_id());
        if(groups.get(position).isFoundByLink()) {
            intent.putExtra("foundByLink", true);
        } else {
            intent.putExtra("foundByLink", false);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchGroupViewHolder holder, int position) {
        DebugLog.log("FIRESTORE174", "search onBindViewHolder position: " + position + " | name: " + groups.get(position).getName());

        holder.nameView.setText(groups.get(position).getName());

        holder.membersCountView.setText(
                context.getString(R.string.members_c) + " " + groups.get(position).getMembers_count()
        );


        // Zero stands for no creation time. The foundation line is then hidden.
        long dateTime = 0;

        // getCreation is dereferenced without a check, so every group needs a creation value; only
        // a positive time is copied, so zero or a negative time leaves dateTime at zero.
        if(groups.get(position).getCreation().getTime() > 0) {
            dateTime = groups.get(position).getCreation().getTime();
        }

        if(dateTime > 0) {
            Date date = new Date(dateTime);

            Calendar calender = Calendar.getInstance();
            calender.setTime(date);

            // The pattern joins a date part and a time part: outside us it is "dd/MM/yyyy -
            // HH:mm", while for us it is the device's short date pattern followed by " - hh:mm
            // aaa", so a time of 14:30 shows as 02:30 PM in an English locale.
            String customISO = (!MasterApplication.countryCode.equals("us")
                    ? "dd/MM/yyyy"
                    : (((SimpleDateFormat)DateFormat.getDateFormat(context)).toLocalizedPattern()))
                    + (MasterApplication.countryCode.equals("us") ? " - hh:mm aaa" : " - HH:mm");

            SimpleDateFormat formatTime = new SimpleDateFormat(customISO);
            String textTime = formatTime.format(date);

            holder.foundationView.setText(context.getString(R.string.founded_in) + " " + textTime);

            holder.foundationView.setVisibility(View.VISIBLE);

        } else {
            holder.foundationView.setVisibility(View.GONE);
        }


        // The lambda captures this bind's position; because it is replaced on every bind, a
        // recycled row opens the group it currently shows.
        holder.groupLayout.setOnClickListener(view -> {
            openGroupInfo(position, view);
        });

        // A non-empty picture name is loaded from the decoded base address plus that name;
        // otherwise the country-dependent default drawable is set.
        if (groups.get(position).getPic_name() != null && !groups.get(position).getPic_name().equals("")) {

            String tempBaseUrl = MainActivity.sS3GroupsPath();
            byte[] dataUrl = Base64.decode(tempBaseUrl, Base64.URL_SAFE);
            String baseUrl = new String(dataUrl);

            RequestBuilder requets = Glide.with(context)
                    .load(baseUrl + groups.get(position).getPic_name())
                    .placeholder(!MasterApplication.countryCode.equals("us") ? R.drawable.ic_group_icon_hands_blue : R.drawable.ic_group_default_pic_usa)
                    ;

            requets.into(holder.picView);

        } else {
            holder.picView.setImageDrawable(context.getDrawable(!MasterApplication.countryCode.equals("us") ?
                    R.drawable.ic_group_icon_hands_blue
                    : R.drawable.ic_group_default_pic_usa
            ));
        }

        // Animation comes last, after every view has its content.
        animateEntry(holder.itemView, position);
    }

    private void animateEntry(View view, int position) {
        // Rows at or below the highest animated position, such as those reached by scrolling back
        // up, are bound without fading.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
