/*
 * Lists groups for a share picker and lets the user pick several of them. Each bind looks up the
 * group's document in the Firestore collection social_groups_info, first in the local cache and
 * then on the server. It fills the row with the name, last message, picture and last-message time,
 * or hides the row when no document can be read. Taps toggle a selection kept in selectedGroups by
 * group id and report each change to the registered SelectionListener; without a listener, taps
 * change nothing.
 */
package app.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;

import app.data.Group;
import app.data.UserStatus;
import app.data2.AppHelper;
import app.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SocialGroupShareAdapter extends RecyclerView.Adapter<SocialGroupShareAdapter.GroupViewHolder> {

    Context context;
    /**
     * The constructor replaces this list with the caller's own list object, so addGroup and
     * clearGroups change the caller's list too; entries may be null or lack an id, and such rows
     * are hidden.
     */
    List<UserStatus> groups = new ArrayList<>();


    /**
     * Reached when the server read fails after the cache read also failed, so the row is hidden
     * rather than left half filled.
     */
    private static void onFailure16(SocialGroupShareAdapter.GroupViewHolder holder, Exception e) {
        holder.groupLayout.setVisibility(View.GONE);
        DebugLog.log("FIRESTORE81", "onFailure");
        DebugLog.log("FIRESTORE35", "e16: " + e.getMessage());
    }

    /**
     * Runs at the end of the shrink animation, so the check frame is removed only after it has
     * scaled to zero; hideSelectionAlt2 does the same for rows bound from the server copy.
     */
    private static void hideSelectionAlt(SocialGroupShareAdapter.GroupViewHolder holder) {
        holder.checkedFrame.setVisibility(View.GONE);
    }

    private static void hideSelectionAlt2(GroupViewHolder holder) {
        holder.checkedFrame.setVisibility(View.GONE);
    }

    /**
     * Interface for listener
     */
    public interface SelectionListener {
        /**
         * selected is the state after the tap; name receives the group name taken from the
         * snapshot, which the toggle methods pass under the parameter id.
         */
        void onItemSelected(View view, UserStatus id, int position, boolean selected, String name);
    }

    /**
     * While null, both toggle methods return at once, so neither the map nor the check mark
     * changes.
     */
    private SelectionListener listener = null;

    /**
     * Keyed by group id and independent of view holders, so a selection outlives scrolling and
     * rebinding; a second put for the same id only replaces the value.
     */
    HashMap<String, UserStatus> selectedGroups = new HashMap<>();

    /**
     * Compares each key with equals, which gives the same answer as containsKey; a null id never
     * matches because equals(null) is false.
     */
    private boolean isSelected(String id) {
        for(String pId: selectedGroups.keySet()) {
            if(pId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void addGroup(UserStatus gp) {
        groups.add(gp);
    }
    public void clearGroups() {
        groups.clear();
    }

    /**
     * Created on the first bind through AppHelper and then reused for every row.
     */
    FirebaseFirestore firestore;

    public SocialGroupShareAdapter(Context context, List<UserStatus> groups) {
        this.context = context;
        this.groups = groups;
    }

    @NonNull
    @Override
    public SocialGroupShareAdapter.GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.social_group_item_share, parent, false);
        return new SocialGroupShareAdapter.GroupViewHolder(view);
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout groupLayout;
        public CircularImageView picView;
        public FrameLayout checkedFrame;
        private TextView nameView;
        private TextView lastMsgView;
        private TextView lastMsgTimeView;
        private ProgressBar loadingBar;

        private GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            groupLayout = itemView.findViewById(R.id.llGroup);
            picView = itemView.findViewById(R.id.ivGroupPic);
            checkedFrame = itemView.findViewById(R.id.flChecked);
            lastMsgTimeView = itemView.findViewById(R.id.tvLastMsgTime);
            nameView = itemView.findViewById(R.id.tvName);
            lastMsgView = itemView.findViewById(R.id.tvLastMsg);
            loadingBar = itemView.findViewById(R.id.pbLoadingGroupInfos);
        }
    }

    /**
     * Rows with a null list, a null item or a null id are hidden. Otherwise the local cache is
     * read first. Success binds through loadGroupInfo, and a failure such as a cache miss reads the
     * server copy, bound by bindSnapshot, and only a failed server read hides the row.
     */
    @Override
    public void onBindViewHolder(@NonNull SocialGroupShareAdapter.GroupViewHolder holder, int position) {
        // The checks run left to right, so the list is tested before get and the item before
        // getId; a row failing any of them is hidden without a read.
        if(groups != null && groups.get(position) != null && groups.get(position).getId() != null) {
            if(firestore == null)  firestore = AppHelper.getInstance().initFirestore(context);

            // Source.CACHE reads only the locally stored copy and fails when the document was
            // never cached; whichever listener fires runs after this method has returned.
            firestore.collection("social_groups_info").document(groups.get(position).getId()).get(Source.CACHE).addOnFailureListener(runExecX -> {
                DebugLog.log("FIRESTORE35", "cache: " + runExecX.getMessage());
                loadServerCopy(holder, position);
            }).addOnSuccessListener(dataSnapshot -> {
                loadGroupInfo((SocialGroupShareAdapter.GroupViewHolder) holder, position, (DocumentSnapshot) dataSnapshot);
            });
        } else {
            holder.groupLayout.setVisibility(View.GONE);
        }

    }

    private void toggleSelection(final int pos, String id, GroupViewHolder holder, View view) {
        if (listener == null) {
            return;
        }

        // In both branches the map changes before the listener runs, so getSelectedCount inside
        // the callback already counts this tap, e.g. deselecting one of two selected groups
        // reports 1.
        if (isSelected(groups.get(pos).getId())) {

            selectedGroups.remove(groups.get(pos).getId());

            listener.onItemSelected(view, groups.get(pos), pos, false, id);

            // Shrinks the check mark over 180 ms and hides it only when the animation ends, so it
            // stays visible while it scales down.
            holder.checkedFrame.animate()
                    .withLayer()
                    .scaleX(0.0f).scaleY(0.0f)
                    .setDuration(180)
                    .withEndAction(() -> {
                        hideSelectionAlt(holder);
                    }).start();

        } else {
            selectedGroups.put(groups.get(pos).getId(), groups.get(pos));

            // Starting from scale zero before making the frame visible lets it grow into view over
            // 200 ms instead of appearing at full size first.
            holder.checkedFrame.setScaleX(0.0f);
            holder.checkedFrame.setScaleY(0.0f);
            holder.checkedFrame.setVisibility(View.VISIBLE);

            holder.checkedFrame.animate()
                    .withLayer()
                    .scaleX(1.0f).scaleY(1.0f)
                    .setDuration(200)
                    .start();

            listener.onItemSelected(view, groups.get(pos), pos, true, id);
        }
    }

    /**
     * Fills the row from a cached snapshot. toObject returns null for a missing document, and such
     * a row is hidden; the click listener set here replaces any listener left from an earlier bind
     * of this holder and captures this position.
     */
    private void loadGroupInfo(SocialGroupShareAdapter.GroupViewHolder holder, int position, DocumentSnapshot dataSnapshot) {
        try {

            DebugLog.log("FIRESTORE10", "dataSnapshot:" + dataSnapshot.toString());

            Group mg = dataSnapshot.toObject(Group.class);

            if (mg != null) {

                String idName = mg.getName();

                String lastMessage = mg.getLast_message();

                // The default group-created message is swapped for its English text only when the
                // device language's display name is English.
                if (Locale.getDefault().getDisplayLanguage().equals("English") && lastMessage.equals("Grupo criado")) {
                    lastMessage = "Group created";
                }

                holder.lastMsgView.setText(lastMessage);

                holder.groupLayout.setOnClickListener(view -> {
                    toggleSelection(position, idName, holder, view);
                });

                if (mg.getName() != null) {
                    holder.nameView.setText(mg.getName());
                } else {
                    holder.nameView.setText("");
                }

                // A non-empty picture name is loaded by Glide from a base address, decoded from
                // URL-safe Base64, plus that name. The country code picks the placeholder, and
                // without a name the same drawable is set directly.
                if (mg.getPic_name() != null && !mg.getPic_name().equals("")) {

                    String tempBaseUrl = MainActivity.sS3GroupsPath();
                    byte[] dataUrl = Base64.decode(tempBaseUrl, Base64.URL_SAFE);
                    String baseUrl = new String(dataUrl);

                    DebugLog.log("REALTIMEDBBB", "picName loading: " + baseUrl + mg.getPic_name() + " from " + mg.getName());

                    // Loading through the application context ties the request to the app rather
                    // than to an activity.
                    RequestBuilder requets = Glide.with(context.getApplicationContext())
                            .load(baseUrl + mg.getPic_name())
                            .placeholder(!MasterApplication.countryCode.equals("us") ? R.drawable.ic_group_icon_hands_blue : R.drawable.ic_group_default_pic_usa)
                            ;
                    requets.into(holder.picView);

                } else {
                    holder.picView.setImageDrawable(context.getDrawable(!MasterApplication.countryCode.equals("us") ? R.drawable.ic_group_icon_hands_blue : R.drawable.ic_group_default_pic_usa));
                }

                if (Locale.getDefault().getDisplayLanguage().equals("English") && lastMessage.equals("Grupo criado")) {
                    lastMessage = "Group created";
                }
                holder.lastMsgView.setText(lastMessage);


                // A missing or non-positive time hides the label. Otherwise, a message from today
                // shows only the time, one from the previous calendar day shows the yesterday
                // label and the time, and older ones show only the date. In an English locale with
                // the us country code, a time of 14:05 reads 02:05 PM; elsewhere it reads 14:05.
                if (mg.getLast_msg_time() != null && mg.getLast_msg_time().getTime() > 0) {
                    holder.lastMsgTimeView.setVisibility(View.VISIBLE);
                    Date date = new Date(mg.getLast_msg_time().getTime());

                    Calendar calenderToday = Calendar.getInstance();
                    // Adding zero days leaves the calendar at the current moment.
                    calenderToday.add(Calendar.DATE, 0);
                    Calendar calenderMessage = Calendar.getInstance();
                    calenderMessage.setTime(date);
                    if (calenderToday.get(Calendar.YEAR) == calenderMessage.get(Calendar.YEAR) && calenderToday.get(Calendar.DAY_OF_YEAR) == calenderMessage.get(Calendar.DAY_OF_YEAR)) {
                        // show only hour;
                        SimpleDateFormat formatTime = new SimpleDateFormat(!MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa");
                        String textTime = formatTime.format(date);

                        holder.lastMsgTimeView.setText(textTime);
                    } else {
                        // don't show only hour;
                        Calendar calenderYesterday = Calendar.getInstance();
                        // Subtracting a day rolls the year back when needed, so on the first day
                        // of a year a message from the last day of the previous year still counts
                        // as yesterday.
                        calenderYesterday.add(Calendar.DATE, -1);
                        Calendar calenderChat = Calendar.getInstance();
                        calenderChat.setTime(date);

                        if (calenderYesterday.get(Calendar.YEAR) == calenderChat.get(Calendar.YEAR) && calenderYesterday.get(Calendar.DAY_OF_YEAR) == calenderChat.get(Calendar.DAY_OF_YEAR)) {
                            SimpleDateFormat formatTime = new SimpleDateFormat(!MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa");
                            String textTime = formatTime.format(date);

                            holder.lastMsgTimeView.setText(context.getString(R.string.yesterday_) + " " + textTime);
                        } else {

                            // Outside the us country code the date is always day/month/year; for
                            // us, the device's own short date pattern is used.
                            SimpleDateFormat newFmt = new SimpleDateFormat(
                                    !MasterApplication.countryCode.equals("us")
                                            ? "dd/MM/yyyy"
                                            : (((SimpleDateFormat)DateFormat.getDateFormat(context)).toLocalizedPattern())
                            );
                            String textTime = newFmt.format(date);

                            holder.lastMsgTimeView.setText(textTime);
                        }

                    }
                } else {
                    // INVISIBLE rather than GONE keeps the label's space, so rows without a time
                    // keep the same layout.
                    holder.lastMsgTimeView.setVisibility(View.INVISIBLE);
                }

                // The progress bar is hidden only once a document has been bound.
                holder.loadingBar.setVisibility(View.GONE);

            } else {
                DebugLog.log("FIRESTORE81", "else");
                holder.groupLayout.setVisibility(View.GONE);
            }

        } catch (RuntimeExecutionException e) {
            e.printStackTrace();

            // fall back to the server copy
            loadServerCopy(holder, position);
        }

    }

    /**
     * Reads the group's server copy. The result goes to bindSnapshot and its failure to
     * onFailure16. Neither path reads the cache again.
     */
    private void loadServerCopy(SocialGroupShareAdapter.GroupViewHolder holder, int position) {
        // Normally already set, because onBindViewHolder assigns it before any path that reaches
        // this method; otherwise the default instance is used instead of the AppHelper one.
        if(firestore == null)  firestore = FirebaseFirestore.getInstance();

        // Source.SERVER skips the cache and needs network access; groups.get(position) is read
        // again when this runs, so it uses whatever the list holds at that index by then.
        firestore.collection("social_groups_info").document(groups.get(position).getId()).get(Source.SERVER).addOnFailureListener(e16 -> {
                    onFailure16((SocialGroupShareAdapter.GroupViewHolder) holder, e16);
                })
                .addOnSuccessListener(dataSnapshot16 -> {
                            bindSnapshot(holder, position, dataSnapshot16);
                });
    }


    /**
     * Binds a server snapshot with the same rules as loadGroupInfo, except that it has no fallback
     * of its own and the click goes to toggleSelectionFromBind.
     */
    private void bindSnapshot(GroupViewHolder holder, int position, DocumentSnapshot dataSnapshot) {
        DebugLog.log("FIRESTORE10", "dataSnapshot:" + dataSnapshot.toString());

        Group mg = dataSnapshot.toObject(Group.class);

        if(mg != null) {

            String idName = mg.getName();

            String lastMessage = mg.getLast_message();

            if (Locale.getDefault().getDisplayLanguage().equals("English") && lastMessage.equals("Grupo criado")) {
                lastMessage = "Group created";
            }

            holder.lastMsgView.setText(lastMessage);

            holder.groupLayout.setOnClickListener(view -> {
                toggleSelectionFromBind(position, idName, holder, view);
            });

            if(mg.getName() != null) {
                holder.nameView.setText(mg.getName());
            } else {
                holder.nameView.setText("");
            }

            if(mg.getPic_name() != null && !mg.getPic_name().equals("")) {

                String tempBaseUrl = MainActivity.sS3GroupsPath();
                byte[] dataUrl = Base64.decode(tempBaseUrl, Base64.URL_SAFE);
                String baseUrl = new String(dataUrl);

                DebugLog.log("REALTIMEDBBB", "picName loading: " + baseUrl + mg.getPic_name() + " from " + mg.getName());

                RequestBuilder requets = Glide.with(context.getApplicationContext())
                        .load(baseUrl +mg.getPic_name())
                        .placeholder(!MasterApplication.countryCode.equals("us") ? R.drawable.ic_group_icon_hands_blue : R.drawable.ic_group_default_pic_usa)

                        ;
                requets.into(holder.picView);
            } else {
                holder.picView.setImageDrawable(
                        context.getDrawable(!MasterApplication.countryCode.equals("us")
                                ? R.drawable.ic_group_icon_hands_blue
                                : R.drawable.ic_group_default_pic_usa
                        )
                );

            }

            if (Locale.getDefault().getDisplayLanguage().equals("English") && lastMessage.equals("Grupo criado")) {
                lastMessage = "Group created";
            }
            holder.lastMsgView.setText(lastMessage);


            if(mg.getLast_msg_time() != null && mg.getLast_msg_time().getTime() > 0) {
                holder.lastMsgTimeView.setVisibility(View.VISIBLE);
                Date date = new Date(mg.getLast_msg_time().getTime());

                Calendar calenderToday = Calendar.getInstance();
                calenderToday.add(Calendar.DATE, 0);
                Calendar calenderMessage = Calendar.getInstance();
                calenderMessage.setTime(date);
                if (calenderToday.get(Calendar.YEAR) == calenderMessage.get(Calendar.YEAR) && calenderToday.get(Calendar.DAY_OF_YEAR) == calenderMessage.get(Calendar.DAY_OF_YEAR)) {
                    // show only hour;
                    SimpleDateFormat formatTime = new SimpleDateFormat(!MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa");
                    String textTime = formatTime.format(date);

                    holder.lastMsgTimeView.setText(textTime);
                } else {
                    // don't show only hour;
                    Calendar calenderYesterday = Calendar.getInstance();
                    calenderYesterday.add(Calendar.DATE, -1);
                    Calendar calenderChat = Calendar.getInstance();
                    calenderChat.setTime(date);

                    if (calenderYesterday.get(Calendar.YEAR) == calenderChat.get(Calendar.YEAR) && calenderYesterday.get(Calendar.DAY_OF_YEAR) == calenderChat.get(Calendar.DAY_OF_YEAR)) {
                        SimpleDateFormat formatTime = new SimpleDateFormat(!MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa");
                        String textTime = formatTime.format(date);

                        holder.lastMsgTimeView.setText(context.getString(R.string.yesterday_) + " " + textTime);
                    } else {

                        SimpleDateFormat newFmt = new SimpleDateFormat(
                                !MasterApplication.countryCode.equals("us")
                                        ? "dd/MM/yyyy"
                                        : (((SimpleDateFormat)DateFormat.getDateFormat(context)).toLocalizedPattern())
                        );
                        String textTime = newFmt.format(date);

                        holder.lastMsgTimeView.setText(textTime);
                    }

                }
            } else {
                holder.lastMsgTimeView.setVisibility(View.INVISIBLE);
            }

            holder.loadingBar.setVisibility(View.GONE);

        } else {
            DebugLog.log("FIRESTORE81", "else");
            holder.groupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggling as toggleSelection, used by rows bound from the server copy; it hides the
     * check mark through hideSelectionAlt2.
     */
    private void toggleSelectionFromBind(final int pos, String id, GroupViewHolder holder, View view) {
        if (listener == null) {
            return;
        }

        if (isSelected(groups.get(pos).getId())) {

            selectedGroups.remove(groups.get(pos).getId());

            listener.onItemSelected(view, groups.get(pos), pos, false, id);

            holder.checkedFrame.animate()
                    .withLayer()
                    .scaleX(0.0f).scaleY(0.0f)
                    .setDuration(180)
                    .withEndAction(() -> {
                        hideSelectionAlt2(holder);
                    }).start();

        } else {
            selectedGroups.put(groups.get(pos).getId(), groups.get(pos));

            holder.checkedFrame.setScaleX(0.0f);
            holder.checkedFrame.setScaleY(0.0f);
            holder.checkedFrame.setVisibility(View.VISIBLE);

            holder.checkedFrame.animate()
                    .withLayer()
                    .scaleX(1.0f).scaleY(1.0f)
                    .setDuration(200)
                    .start();

            listener.onItemSelected(view, groups.get(pos), pos, true, id);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is reused only for
        // the same position and each new position inflates a new row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the index rather than the group.
        return position;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Number of distinct group ids currently selected.
     */
    public int getSelectedCount() {
        return selectedGroups.size();
    }
}
