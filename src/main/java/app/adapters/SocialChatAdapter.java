package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.SocialAlertVideoActivity;
import com.galroren.rebu.SocialChatActivity;

import app.data.ChatMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data2.AppHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Turns ChatMessage objects into chat rows through its own set of view type codes. Codes 0, 1, 4
 * and 7 are group notices, 2/3 are text, 5/6 voice notes and 12/13 link previews. Codes 18, 19 and
 * 21 are cancelled alerts, 20 is an alert, 25 to 28 are quoted replies and 40 is a video. In each
 * pair the lower code is the viewer's own message and the higher one a message from another
 * member.
 */
public class SocialChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True from mediaPlayer.start() in playAudio until a second tap on the same note, or the end
     * of playback, clears it. It is static, so it is shared by every adapter instance and by both
     * audio view types, and the click handlers read it to decide between stopping, ignoring the
     * tap and starting.
     */
    public static boolean isPlaying;
    /**
     * playAudio creates a new player on each start, and the stop paths set this back to null.
     * isPlaying, not this reference, tells whether audio is running, because a player whose every
     * source failed stays assigned here.
     */
    public static MediaPlayer mediaPlayer;
    // name of the audio file currently playing
    public static String playingFileName = "";
    // position of the audio currently playing
    public static int playingPosition = -1;
    /**
     * Carries the progress loop started in playAudio. The loop reposts itself through this handler
     * while the field is non-null, and removeCallbacksAndMessages(null) on it is how the stop
     * paths end the loop.
     */
    public static Handler progressHandler;

    /**
     * Created lazily by AppHelper.initFirestore the first time a bind or a delete needs it, then
     * reused by every later call on this adapter.
     */
    FirebaseFirestore firestore;
    /**
     * The rows in display order; position in every RecyclerView callback indexes this list
     * directly. Click, seek and delete listeners keep the position they were bound with, so when
     * they fire they act on whatever message then sits at that index.
     */
    List<ChatMessage> messages = new ArrayList<ChatMessage>();
    int pendingCount = 0;
    /**
     * Used for strings, drawables, cache folders, dialogs, Glide requests and started activities.
     * playAudio casts it to SocialChatActivity to reach runOnUiThread, so voice-note playback
     * needs that activity as the context.
     */
    Context context;

    /**
     * Keeps the context only; the message list starts empty and is filled through addMessage.
     */
    public SocialChatAdapter(Context c){

        context = c;
    }

    /**
     * Returns the Bitmap behind a BitmapDrawable as it is, without drawing. Any other drawable is
     * rendered into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a plain colour drawable that reports -1, gets
        // 1 pixel in that dimension. Bitmap.createBitmap rejects widths and heights of zero or
        // less, so -1 by 40 becomes a 1 by 40 bitmap.
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int width = intrinsicWidth <= 0 ? 1 : intrinsicWidth;
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, intrinsicHeight > 0 ? intrinsicHeight : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so the bounds are stretched to the whole
        // canvas before draw. Without this step the new bitmap would stay blank, because the
        // default bounds are empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Inflates the layout and creates the holder class for a code returned by getItemViewType.
     * Several codes share a layout, and the holder class decides which views onBindViewHolder can
     * reach. The final else catches every code not listed, using the blue balloon layout inside an
     * AlertViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Starts as null, but each branch, including the final else, assigns it, so the method
        // never returns null.
        RecyclerView.ViewHolder viewHolder = null;
        // Codes 0 (group created) and 1 (member joined) share the blue balloon; onBindViewHolder
        // writes the notice sentence into its mainText view.
        if (viewType == 0 || viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View balloonView = inflater.inflate(R.layout.social_blue_baloon, parent, false);
            viewHolder = new BalloonViewHolder(balloonView);
        }
        else if (viewType == 4) {
            // Code 4, a member leaving, uses the red balloon with the same BalloonViewHolder, so
            // only the layout sets it apart from a join.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View balloonView = inflater.inflate(R.layout.social_red_baloon, parent, false);
            viewHolder = new BalloonViewHolder(balloonView);
        }
        else if (viewType == 2) {
            // Own text (code 2) and incoming text (code 3, below) use separate layouts but one
            // holder class. Both layouts therefore need the view ids MessageViewHolder looks up,
            // or binding meets a null view.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View balloonView = inflater.inflate(R.layout.social_outcoming_msg, parent, false);
            viewHolder = new MessageViewHolder(balloonView);
        }
        else if (viewType == 3) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View balloonView = inflater.inflate(R.layout.social_incoming_msg, parent, false);
            viewHolder = new MessageViewHolder(balloonView);
        }
        else if (viewType == 5) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Voice notes: code 5 is the viewer's own note and code 6 one from another member;
            // both bind through AudioViewHolder.
            View balloonView = inflater.inflate(R.layout.social_outcoming_audio, parent, false);
            viewHolder = new AudioViewHolder(balloonView);
        }
        else if (viewType == 6) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View balloonView = inflater.inflate(R.layout.social_incoming_audio, parent, false);
            viewHolder = new AudioViewHolder(balloonView);
        }
        else if (viewType == 7) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Code 7, a member removed from the group, reuses the red balloon of code 4.
            View balloonView = inflater.inflate(R.layout.social_red_baloon, parent, false);
            viewHolder = new BalloonViewHolder(balloonView);
        }
        else if (viewType == 12) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Link previews, own (12) and incoming (13), bind the title, description and thumbnail
            // views through LinkViewHolder.
            View balloonView = inflater.inflate(R.layout.social_outcoming_link_msg, parent, false);
            viewHolder = new LinkViewHolder(balloonView);
        }
        else if(viewType == 13){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View balloonView = inflater.inflate(R.layout.social_incoming_link_msg, parent, false);
            viewHolder = new LinkViewHolder(balloonView);
        }
        else if(viewType == 18){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Codes 18, 19 and 21 are all cancelled-alert notices on one layout; they differ only
            // in the sentence onBindViewHolder builds for each.
            View balloonView = inflater.inflate(R.layout.social_alert_cancel_baloon, parent, false);
            viewHolder = new CancelledViewHolder(balloonView);
        }
        else if(viewType == 19){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View balloonView = inflater.inflate(R.layout.social_alert_cancel_baloon, parent, false);
            viewHolder = new CancelledViewHolder(balloonView);
        }
        else if(viewType == 20){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Code 20, an alert, is the only code bound with a card click that opens the alert's
            // location on the map screen.
            View balloonView = inflater.inflate(R.layout.social_alert_baloon, parent, false);
            viewHolder = new AlertViewHolder(balloonView);
        }
        else if(viewType == 21){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View balloonView = inflater.inflate(R.layout.social_alert_cancel_baloon, parent, false);
            viewHolder = new CancelledViewHolder(balloonView);
        }
        else if(viewType == 40){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Code 40 holds an alert video with a thumbnail, play button and loading bar.
            View balloonView = inflater.inflate(R.layout.social_alert_video_msg, parent, false);
            viewHolder = new VideoViewHolder(balloonView);
        }
        else if(viewType == 25){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Codes 25 to 28 are replies quoting an earlier message. getItemViewType picks among
            // them by who sent the reply and who wrote the quoted text, and each code has its own
            // layout; code 25 is another member quoting a third person.
            View balloonView = inflater.inflate(R.layout.social_incoming_msg_quoting_other_person, parent, false);
            viewHolder = new QuoteViewHolder(balloonView);
        }
        else if(viewType == 26){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Code 26: another member quotes the viewer.
            View balloonView = inflater.inflate(R.layout.social_incoming_msg_quoting_you, parent, false);
            viewHolder = new QuoteViewHolder(balloonView);
        }
        else if(viewType == 27){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Code 27: the viewer quotes another member.
            View balloonView = inflater.inflate(R.layout.social_outcoming_msg_quoting_other_person, parent, false);
            viewHolder = new QuoteViewHolder(balloonView);
        }
        else if(viewType == 28){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Code 28: the viewer quotes their own message.
            View balloonView = inflater.inflate(R.layout.social_outcoming_msg_quoting_myself, parent, false);
            viewHolder = new QuoteViewHolder(balloonView);
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Any other code lands here. onBindViewHolder has no branch for such codes, so the row
            // shows only the layout's own content.
            View balloonView = inflater.inflate(R.layout.social_blue_baloon, parent, false);
            viewHolder = new AlertViewHolder(balloonView);
        }

        return viewHolder;
    }

    /**
     * Maps a member's index to a colour resource. The index comes from indexOf, so it is 0-based:
     * the first member (index 0), index 16 and anything above 20 all fall to member_color_16.
     * Index 3 maps to member_color_3.
     */
    // The colour resource of a member's colour index, for the member lookups outside this class.
    static int getMemberColor(SocialChatAdapter adapter, int index) {
        return adapter.memberColorRes(index);
    }

    /**
     * Shared by every branch that colours a sender name. The index passed in is the sender's place
     * in the group's mMembers_ids array, so the colour follows that place rather than the user id
     * itself.
     */
    private int memberColorRes(int position) {
        switch (position){
            case 1: return R.color.member_color_1;
            case 2: return R.color.member_color_2;
            case 3: return R.color.member_color_3;
            case 4: return R.color.member_color_4;
            case 5: return R.color.member_color_5;
            case 6: return R.color.member_color_6;
            case 7: return R.color.member_color_7;
            case 8: return R.color.member_color_8;
            case 9: return R.color.member_color_9;
            case 10: return R.color.member_color_10;
            case 11: return R.color.member_color_11;
            case 12: return R.color.member_color_12;
            case 13: return R.color.member_color_13;
            case 14: return R.color.member_color_14;
            case 15: return R.color.member_color_15;
            case 17: return R.color.member_color_17;
            case 18: return R.color.member_color_18;
            case 19: return R.color.member_color_19;
            case 20: return R.color.member_color_20;
            default: return R.color.member_color_16;
        }
    }

    /**
     * Fills a new or recycled holder for messages.get(position), dispatching on the holder's view
     * type. Most branches repeat the same steps with small differences in fields and time format:
     * text, relative time label, deleted styling, delete long-press and member name. Because
     * holders are reused, a branch that changes a colour, visibility or listener depends on later
     * binds of that type to set it again.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // MasterApplication.encryptedUserKey is compared in many branches below, so the activity state is
        // made ready first.
        SocialChatActivity.ensureUserIdentity(context);
        // Join notice: when the sender id equals the viewer's key, the first-person string is
        // shown; otherwise the sender's name, a space and the joined_group string.
        if(holder.getItemViewType() == 1){
            if (messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey)) {
                ((BalloonViewHolder)holder).messageText.setText(R.string.you_entered_group);
            }
            else {
                ((BalloonViewHolder)holder).messageText.setText(messages.get(position).getFromUserName() + " " + context.getString(R.string.joined_group));
            }
        }
        else if(holder.getItemViewType() == 4){
            // Leave notice, built the same way as a join but with the leave strings.
            if (messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey)) {
                ((BalloonViewHolder)holder).messageText.setText(context.getString(R.string.you_leave_group));
            }
            else {
                ((BalloonViewHolder)holder).messageText.setText(messages.get(position).getFromUserName() + " " + context.getString(R.string.leaved_group));

            }

        }
        else if(holder.getItemViewType() == 7){
            // Removal notice. Both the message and its name are checked for null, and nothing is
            // written when either is missing, so a recycled row then keeps its previous text.
            if(messages.get(position) != null && messages.get(position).getFromUserName() != null) {
                String username = messages.get(position).getFromUserName();

                // messageText is null when the inflated layout lacks the mainText id; the check
                // then skips the write instead of throwing.
                if (((BalloonViewHolder) holder).messageText != null) {
                    ((BalloonViewHolder) holder).messageText.setText(username + " "+context.getString(R.string.was_removed_f_group));
                }
            }
        }
        else if(holder.getItemViewType() == 21 ){
            // Code 21 always shows the fixed alert_cancelled_by_admin sentence; only its time
            // label depends on the message.
            String username = messages.get(position).getFromUserName();
            int lastSpace = username.lastIndexOf(' ');
            if (lastSpace != -1) {
                username.substring(0, lastSpace);
            }
            ((CancelledViewHolder)holder).messageText.setText(context.getString(R.string.alert_cancelled_by_admin));

            // A null getTimestampp becomes 0, and any value of 0 or less takes the INVISIBLE
            // branch at the end. That hides the label but keeps its space in the layout.
            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            // Relative time label: a message from today shows only the clock time, one from
            // yesterday shows the yesterday_ string and the time, and anything older shows a full
            // date and time. Day boundaries follow the device's default time zone, since each
            // Calendar here comes from Calendar.getInstance().
            if (timestamp > 0) {
                ((CancelledViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                Date messageDate = new Date(timestamp);


                // alerta cancelada hoy
                Calendar calendar = Calendar.getInstance();
                // Adding zero days leaves the calendar at the current moment, so today is simply
                // now.
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                // Both YEAR and DAY_OF_YEAR must match. 10 January of two different years share
                // day-of-year 10, and the year test keeps a message from last January from reading
                // as today.
                if (sameDay) {
                    // alert cancelled today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    // Country code 'us' selects a 12-hour clock with an AM/PM marker, so 14:05
                    // shows as 02:05 PM; any other code gets the 24-hour 14:05.
                    // MasterApplication.countryCode must be non-null, since equals is called on
                    // it.
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((CancelledViewHolder)holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    // Stepping back one day also crosses year boundaries. On 1 January the
                    // calendar moves to 31 December of the previous year, and both fields of the
                    // comparison follow.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // alert cancelled yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((CancelledViewHolder)holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older alert -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            // For 'us' the dd/MM/yyyy pattern is replaced by the device's short
                            // date pattern. On a device using M/d/yy, 7 March 2024 at 14:05 reads
                            // 3/7/24 - 02:05 PM, while any other code gives 07/03/2024 - 14:05.
                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        // The time suffix repeats the 12- or 24-hour choice made for the today and
                        // yesterday labels, joined to the date by ' - '.
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);

                        String timeFormatted = sdf.format(messageDate);
                        ((SocialChatAdapter.CancelledViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            }
            else{
                ((CancelledViewHolder)holder).timeText.setVisibility(View.INVISIBLE);
            }
        }

        else if(holder.getItemViewType() == 20){
            // Alert notice (code 20): the sender's name loses its last word, eyeEmoji is moved to
            // the front when the name holds it, and the alert text from getContent3 follows on a
            // second line.
            String username = messages.get(position).getFromUserName();
            boolean hasEmojiEnd = false;
            String eyeEmoji = "\ud83d\udc41";
            String newUsername = username;

            try{
                // With eyeEmoji present, the last word is cut only when the name holds two or more
                // whitespace characters. spaceCount is found by deleting every non-whitespace
                // character and measuring what remains. Example: 'A B', a space and eyeEmoji has
                // two spaces and is cut to 'A B'; eyeEmoji is then put back in front.
                if(username.contains(eyeEmoji)){
                    hasEmojiEnd = true;
                    int lastSpace = username.lastIndexOf(' ');
                    int spaceCount = username.replaceAll("\\S", "").length();
                    if(lastSpace != -1) {
                        if(spaceCount > 1) {
                            newUsername = username.substring(0, lastSpace);
                        }
                    }
                }
                else {
                    // Without eyeEmoji, any name containing a space loses its last word, so 'A B
                    // C' becomes 'A B' and a one-word name stays whole.
                    int lastSpace = username.lastIndexOf(' ');
                    if (lastSpace != -1) {
                        newUsername = username.substring(0, lastSpace);
                    }
                }
            }catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Text order: eyeEmoji only if the name had it, the trimmed name with every eyeEmoji
            // removed, a space, sent_alert, a line break, then getContent3. Continuing the example
            // above: eyeEmoji + 'A B' + ' ' + sent_alert, then the alert text on the next line.
            String name = (hasEmojiEnd ? eyeEmoji : "") + newUsername.replace(eyeEmoji, "") + " " + context.getString(R.string.sent_alert) + "\n" + messages.get(position).getContent3();
            ((AlertViewHolder)holder).messageText.setText(name);


            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            // The location click is attached only when the alert has a timestamp, and it reads the
            // coordinates when clicked, not when bound.
            if (timestamp > 0) {
                ((AlertViewHolder)holder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show location
                        double lat = messages.get(position).getCurrentUserLat();
                        double lon = messages.get(position).getCurrentUserLon();
                        if(lat != 0 && lon != 0){
                            // MainActivity is opened with the show_alert_local action, carrying
                            // the coordinates in the 'lattt' and 'lonnn' extras.
                            Intent dialogIntent = new Intent(context, MainActivity.class);
                            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            dialogIntent.setAction("show_alert_local");
                            dialogIntent.putExtra("lattt", lat);
                            dialogIntent.putExtra("lonnn", lon);
                            // setFlags replaces the flags set above, so the intent goes out with
                            // FLAG_ACTIVITY_NEW_TASK alone.
                            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(dialogIntent);
                        }
                    }
                });
                ((AlertViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                // Alerts use the same three-way label. With the clock at 10:00 on 8 March, an
                // alert stamped 7 March 23:50 reads yesterday_ plus 23:50, or 11:50 PM under 'us'.
                Date messageDate = new Date(timestamp);


                // alerta enviada hoy
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // alert sent today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((AlertViewHolder)holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // alert sent yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((AlertViewHolder)holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older alert -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        // As in the other rows, only 'us' gets the device's localized date
                        // pattern. Every other country code uses the day-first dd/MM/yyyy,
                        // whatever the device locale.
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);

                        String timeFormatted = sdf.format(messageDate);
                        ((SocialChatAdapter.AlertViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            }
            else{
                ((AlertViewHolder)holder).timeText.setVisibility(View.INVISIBLE);
            }
        }
        else if(holder.getItemViewType() == 40){
            // Video rows (code 40). One delete listener is shared by the four views that cover the
            // bubble, so a long press anywhere on it opens the same confirmation for this
            // position.
            View.OnLongClickListener deleteListener = v -> confirmDeleteVideo(position, v);
            // Deletion is offered only for the viewer's own, not yet deleted video with a
            // non-empty message id, since deleteVideoMessage addresses the Firestore document by
            // that id.
            if(!messages.get(position).isbDeleted() &&
                    messages.get(position).getMsgId() != null &&
                    !messages.get(position).getMsgId().equals("") &&
                    messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey)){
                ((VideoViewHolder)holder).container.setOnLongClickListener(deleteListener);
                ((VideoViewHolder)holder).frontImage.setOnLongClickListener(deleteListener);
                ((VideoViewHolder)holder).loadingBar.setOnLongClickListener(deleteListener);
                ((VideoViewHolder)holder).playButton.setOnLongClickListener(deleteListener);
            }
            else if(messages.get(position).isbDeleted()){
                // A deleted video shows the sender's name and the video_erased title in italics,
                // and hides the subtitle and the player area.
                if(messages.get(position).getFromUserName() != null){
                    String username = messages.get(position).getFromUserName();
                    if (username != null && !username.equals("")) {
                        ((VideoViewHolder)holder).userNameText.setText(username);
                        ((VideoViewHolder)holder).userNameText.setVisibility(View.VISIBLE);
                    } else {
                        ((VideoViewHolder)holder).userNameText.setVisibility(View.INVISIBLE);
                    }
                }
                ((VideoViewHolder)holder).userNameText.setVisibility(View.VISIBLE);
                ((VideoViewHolder)holder).subtitleLayout.setVisibility(View.GONE);
                ((VideoViewHolder)holder).titleText.setText(R.string.video_erased);
                ((VideoViewHolder) holder).titleText.setTypeface(null, Typeface.ITALIC);
                ((VideoViewHolder)holder).videoContentLayout.setVisibility(View.GONE);
                // Past this return the row is a live video. The lines that follow first undo the
                // deleted styling, using the title text and typeface VideoViewHolder captured from
                // its layout, because a recycled holder may have shown a deleted video.
                return;
            }
            ((VideoViewHolder)holder).subtitleLayout.setVisibility(View.VISIBLE);
            ((VideoViewHolder)holder).videoContentLayout.setVisibility(View.VISIBLE);
            ((VideoViewHolder)holder).titleText.setText(((VideoViewHolder)holder).defaultTitle);
            ((VideoViewHolder)holder).titleText.setTypeface(((VideoViewHolder)holder).defaultTitleTypeface);

            // The storage instance is chosen by a bucket address obtained by URL-safe Base64
            // decoding MainActivity.sDbUrl() as UTF-8.
            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance(new String(Base64.decode(MainActivity.sDbUrl(), Base64.URL_SAFE), StandardCharsets.UTF_8));
            StorageReference storageRefVideo;
            if (messages.get(position).getContent1() != null && !messages.get(position).getContent1().equals("")) {
                // getContent1 names the video object and getContent2 its thumbnail, both under
                // social_alert_videos. A null or empty name leaves the reference null, which later
                // turns off playback or the thumbnail.
                storageRefVideo = firebaseStorage.getReference("social_alert_videos").child(messages.get(position).getContent1());
            } else {
                storageRefVideo = null;
            }
            StorageReference storageRefVideoThumbnail;
            if (messages.get(position).getContent2() != null && !messages.get(position).getContent2().equals("")) {
                storageRefVideoThumbnail = firebaseStorage.getReference("social_alert_videos").child(messages.get(position).getContent2());
            } else {
                storageRefVideoThumbnail = null;
            }

            // A one-element array lets the anonymous success listener store the URL, since
            // captured locals must be effectively final. The value arrives asynchronously, after
            // this bind has returned.
            final String[] downloadUrl = {null};
            if (storageRefVideo != null) {
                storageRefVideo.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        downloadUrl[0] = uri.toString();
                    }
                });
            }
            String thumbNail = null;
            // getName is the last path segment of the reference, so a thumbnail stored as
            // 'x/y.jpg' is looked up in the cache as 'y.jpg'.
            if (storageRefVideoThumbnail != null && storageRefVideoThumbnail.getName() != null) {
                thumbNail = storageRefVideoThumbnail.getName();
            }
            ((VideoViewHolder)holder).playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video is cached under its storage name. If the file is missing, an empty
                    // file is created as a marker, the loading bar replaces the play button and
                    // the object is downloaded into it. If the file exists, the player activity
                    // opens at once with its path.
                    if(storageRefVideo != null) {
                        try {
                            // file exist?
                            File alertCacheFolder = new File(context.getCacheDir(),"rebu_alertas");
                            // mkdirs creates the cache folder and any missing parents on the first
                            // play.
                            if (!alertCacheFolder.exists()){
                                alertCacheFolder.mkdirs();
                            }
                            File file = new File(alertCacheFolder.getPath() + File.separator + storageRefVideo.getName());
                            if (!file.exists()) {
                                // createNewFile returns false when the file appeared in the
                                // meantime, and this tap then does nothing.
                                if (file.createNewFile()) {
                                    ((VideoViewHolder)holder).loadingBar.setVisibility(View.VISIBLE);
                                    ((VideoViewHolder)holder).playButton.setVisibility(View.GONE);
                                    storageRefVideo.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                            // SocialAlertVideoActivity receives the local path
                                            // under 'url', with 'hasUrl' set to true; the play
                                            // button returns once the activity has been started.
                                            Intent intent = new Intent(context, SocialAlertVideoActivity.class);
                                            intent.putExtra("hasUrl", true);
                                            intent.putExtra("url", file.getAbsolutePath());
                                            context.startActivity(intent);
                                            ((VideoViewHolder)holder).loadingBar.setVisibility(View.GONE);
                                            ((VideoViewHolder)holder).playButton.setVisibility(View.VISIBLE);
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // Deleting the marker file on failure means the next
                                            // tap finds no file and downloads again, instead of
                                            // opening an empty one.
                                            file.delete();
                                            ((VideoViewHolder)holder).loadingBar.setVisibility(View.GONE);
                                            ((VideoViewHolder)holder).playButton.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } else {
                                Intent intent = new Intent(context, SocialAlertVideoActivity.class);
                                intent.putExtra("hasUrl", true);
                                intent.putExtra("url", file.getAbsolutePath());
                                context.startActivity(intent);
                            }
                        } catch (IOException e) {
                            // The IOException here comes from createNewFile, for instance when the
                            // cache folder could not be made; the tap then ends with no visible
                            // change.
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Thumbnail: a cached copy is used when present and non-empty; otherwise the image is
            // fetched through its download URL. Both paths load it scaled to 20 by 20 pixels.
            if (storageRefVideoThumbnail != null) {
                if (thumbNail!= null && !thumbNail.equals("")) {
                    // getAlertCacheFile creates an empty file when none exists, so the length
                    // check, not exists(), tells a real cached thumbnail from that placeholder.
                    File cacheFile = getAlertCacheFile(thumbNail);
                    if (cacheFile.exists() && cacheFile.length() != 0) {
                        Uri uri = Uri.fromFile(cacheFile);
                        Glide.with(context)
                                .load(uri)
                                .override(20, 20)
                                .into(((VideoViewHolder) holder).frontImage);
                    }
                    else {
                        // The zero-length placeholder is removed so the folder keeps no empty file
                        // for this name. The download below goes straight into the ImageView and
                        // does not write this file.
                        if (cacheFile.length() == 0) {
                            cacheFile.delete();
                        }

                        storageRefVideoThumbnail.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadedUri) {
                                // Glide is bound to the application context here, so this request
                                // is not tied to the activity's lifecycle. The cached load above
                                // uses the adapter's own context instead.
                                Glide.with(context.getApplicationContext())
                                        .load(downloadedUri.toString())
                                        .override(20, 20)
                                        .listener(new RequestListener<Drawable>() {
                                            // Both callbacks return false, which lets Glide carry
                                            // on with its normal handling: setting the image on
                                            // success, and its usual failure handling otherwise.
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                return false;
                                            }
                                        })
                                        .into(((SocialChatAdapter.VideoViewHolder) holder).frontImage);
                            }
                        });
                    }
                }
            }
            // The sender id is stored as the row's tag, so code holding only the item view can
            // tell whose message it shows.
            holder.itemView.setTag(messages.get(position).getFromUserId());


            // Video rows follow the same label rules, with the country-dependent clock in all
            // three labels; a video without a timestamp keeps the label's space but hides it.
            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((VideoViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                final Date messageDate = new Date(timestamp);


                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // message sent today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((VideoViewHolder)holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((VideoViewHolder)holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);

                        String timeFormatted = sdf.format(messageDate);
                        ((VideoViewHolder)holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((VideoViewHolder)holder).timeText.setVisibility(View.INVISIBLE);
            }

            // The name stored in the message is shown first. The cached group document read below
            // may replace it with the member list's name and a colour, or hide it when the sender
            // is not in the list.
            String username = messages.get(position).getFromUserName();

            if (username != null && !username.equals("")) {
                ((VideoViewHolder)holder).userNameText.setText(username);
                ((VideoViewHolder)holder).userNameText.setVisibility(View.VISIBLE);
            } else {
                ((VideoViewHolder)holder).userNameText.setVisibility(View.INVISIBLE);
            }
            // initFirestore runs only while firestore is null, so later binds reuse one instance;
            // restoreSessionState is called on every bind before the query.
            AppHelper appHelper = AppHelper.getInstance();

            if (firestore == null) {
                firestore = appHelper.initFirestore(context);
            }
            appHelper.restoreSessionState(context);

            // The group document id comes from getmGroupId, which must be non-null, since
            // Firestore rejects a null document path.
            DocumentReference documentReference = firestore.collection("social_groups_info").document(messages.get(position).getmGroupId());

            // Source.CACHE reads only the local copy of the group document; when it is not cached
            // the task fails and the row keeps the name set above. The callback runs after bind
            // returns and writes into the holder captured now.
            documentReference.get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult() != null) {
                        DocumentSnapshot doc = task.getResult();
                        // mMembers_ids and mMembers_names are parallel lists: the sender's index
                        // in the first picks both the name from the second and the colour.
                        // Example: ids [u1, u2, u3] with sender u3 gives index 2, names.get(2) and
                        // member_color_2.
                        ArrayList<String> userIds = (ArrayList<String>) doc.get("mMembers_ids");
                        ArrayList<String> userNames = (ArrayList<String>) doc.get("mMembers_names");

                        if (userIds != null) {
                            final int index = userIds.indexOf(messages.get(position).getFromUserId());
                            // indexOf returns -1 when the sender is not among the member ids, and
                            // the name is then hidden.
                            if (index > -1) {
                                ((VideoViewHolder) holder).userNameText.setText(userNames.get(index));
                                ((VideoViewHolder) holder).userNameText.setTextColor(ContextCompat.getColor(context, memberColorRes(index)));
                                ((VideoViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
                            } else {
                                ((VideoViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
        }
        else if(holder.getItemViewType() == 25) {
            ((QuoteViewHolder) holder).messageText.setText(messages.get(position).getContent1());
            ((QuoteViewHolder) holder).messageText.setVisibility(View.VISIBLE);
            ((QuoteViewHolder) holder).userNameText.setText(messages.get(position).getFromUserName());
            ((QuoteViewHolder) holder).quotedMessageText.setText(messages.get(position).getmQuotedContent1());
            ((QuoteViewHolder) holder).quotedUserNameText.setText(messages.get(position).getmQuotedUserName());
            ((QuoteViewHolder) holder).restoreDefaults();

            // Code 25, another member quoting a third person. Reply text, sender, quoted text and
            // quoted author are set first; then restoreDefaults clears any deleted styling a
            // recycled holder carries, before the deleted test below can apply it again.
            holder.itemView.setTag(messages.get(position).getFromUserId());

            final long timestamp;
            if (messages.get(position).getTimestampp() != null) {
                timestamp = messages.get(position).getTimestampp().getTime();
            } else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((QuoteViewHolder) holder).timeText.setVisibility(View.VISIBLE);
                final Date messageDate = new Date(timestamp);
                // A deleted reply hides its time and the quote card and shows the this_deleted
                // string, with a leading space, in grey italics. The date code below still formats
                // a time into the hidden label.
                if (messages.get(position).isbDeleted()) {
                    ((QuoteViewHolder) holder).timeText.setVisibility(View.GONE);
                    ((QuoteViewHolder) holder).messageText.setText(" " + context.getString(R.string.this_deleted));
                    ((QuoteViewHolder) holder).messageText.setTextColor(Color.GRAY);
                    (( QuoteViewHolder) holder).messageText.setTypeface(null, Typeface.ITALIC);
                    (( QuoteViewHolder) holder).quoteCard.setVisibility(View.GONE);
                }


                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                // Code 25 uses the 24-hour clock in all three labels, even for 'us'; only the date
                // part of older labels follows the 'us' rule.
                if (sameDay) {
                    // message sent today -- show time only
                    String timeString = "HH:mm";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((QuoteViewHolder) holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = "HH:mm";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((QuoteViewHolder) holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        // For 'us' this gives the device date pattern with a 24-hour time, for
                        // example 3/7/24 - 14:05 on a device using M/d/yy.
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern + " - HH:mm");
                        String timeFormatted = sdf.format(messageDate);
                        ((QuoteViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((QuoteViewHolder) holder).timeText.setVisibility(View.INVISIBLE);
            }


            // As in the video rows, the stored name is shown until the cached member list supplies
            // the current name and colour; a null or empty name hides the label.
            String username = messages.get(position).getFromUserName();

            if (username != null && !username.equals("")) {
                ((QuoteViewHolder) holder).userNameText.setText(username);
                ((QuoteViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
            } else {
                ((QuoteViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
            }
            AppHelper appHelper = AppHelper.getInstance();

            if (firestore == null) {
                firestore = appHelper.initFirestore(context);
            }
            appHelper.restoreSessionState(context);

            DocumentReference documentReference = firestore.collection("social_groups_info").document(messages.get(position).getmGroupId());

            // The same cache-only member lookup as the video rows; the found index also chooses
            // the colour through memberColorRes.
            documentReference.get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult() != null) {
                        DocumentSnapshot doc = task.getResult();
                        ArrayList<String> userIds = (ArrayList<String>) doc.get("mMembers_ids");
                        ArrayList<String> userNames = (ArrayList<String>) doc.get("mMembers_names");

                        if (userIds != null) {
                            int index = userIds.indexOf(messages.get(position).getFromUserId());
                            if (index > -1) {
                                ((QuoteViewHolder) holder).userNameText.setText(userNames.get(index));
                                ((QuoteViewHolder) holder).userNameText.setTextColor(ContextCompat.getColor(context, memberColorRes(index)));
                                ((QuoteViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
                            } else {
                                ((QuoteViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
        }
        else if(holder.getItemViewType() == 28) {
            ((QuoteViewHolder) holder).messageText.setText(messages.get(position).getContent1());
            ((QuoteViewHolder) holder).quotedMessageText.setText(messages.get(position).getmQuotedContent1());
            ((QuoteViewHolder) holder).quotedUserNameText.setText(context.getString(R.string.you_));
            ((QuoteViewHolder) holder).userNameText.setText(messages.get(position).getFromUserName());
            ((QuoteViewHolder) holder).restoreDefaults();
            // Code 28, the viewer quoting their own message. The quoted author is the you_ string
            // rather than a stored name, and no member lookup runs, so the sender name stays as
            // stored in the message.
            holder.itemView.setTag(messages.get(position).getFromUserId());

            final long timestamp;
            if (messages.get(position).getTimestampp() != null) {
                timestamp = messages.get(position).getTimestampp().getTime();
            } else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((QuoteViewHolder) holder).timeText.setVisibility(View.VISIBLE);
                // An own reply that is not deleted and has a non-empty message id gets a
                // long-press delete through confirmDeleteQuotedMessage, while a deleted one gets
                // the grey italic text. The test sits inside the timestamp check, so a reply
                // without a timestamp gets neither.
                if (!messages.get(position).isbDeleted() &&
                        messages.get(position).getMsgId() != null &&
                        !messages.get(position).getMsgId().equals("")) {
                    ((QuoteViewHolder) holder).container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return confirmDeleteQuotedMessage(position, v);
                        }
                    });
                } else if (messages.get(position).isbDeleted()) {
                    ((QuoteViewHolder) holder).timeText.setVisibility(View.GONE);
                    ((QuoteViewHolder) holder).messageText.setText(" " + context.getString(R.string.this_deleted));
                    ((QuoteViewHolder) holder).messageText.setTextColor(Color.GRAY);
                    (( QuoteViewHolder) holder).messageText.setTypeface(null, Typeface.ITALIC);
                    (( QuoteViewHolder) holder).quoteCard.setVisibility(View.GONE);
                }
                final Date messageDate = new Date(timestamp);


                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                // Code 28 follows the country code in all three labels, unlike codes 25 and 27,
                // whose clock is always 24-hour.
                if (sameDay) {
                    String timeString = !MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((QuoteViewHolder) holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = !MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        (( QuoteViewHolder) holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        // The time suffix is chosen inline: ' - HH:mm' unless the code is 'us',
                        // which gets ' - hh:mm aaa'.
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern + ( !MasterApplication.countryCode.equals("us") ? " - HH:mm" : " - hh:mm aaa"));
                        String timeFormatted = sdf.format(messageDate);
                        (( QuoteViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((QuoteViewHolder) holder).timeText.setVisibility(View.INVISIBLE);
            }
        }
        else if(holder.getItemViewType() == 26) {
            ((QuoteViewHolder) holder).messageText.setText(messages.get(position).getContent1());
            ((QuoteViewHolder) holder).messageText.setVisibility(View.VISIBLE);
            ((QuoteViewHolder) holder).userNameText.setText(messages.get(position).getFromUserName());
            ((QuoteViewHolder) holder).quotedMessageText.setText(messages.get(position).getmQuotedContent1());
            ((QuoteViewHolder) holder).quotedUserNameText.setText(context.getString(R.string.you_));
            ((QuoteViewHolder) holder).restoreDefaults();

            // Code 26, another member quoting the viewer. The quoted author shows the you_ string,
            // and the sender's name comes from the message and then from the cached member list.
            holder.itemView.setTag(messages.get(position).getFromUserId());

            final long timestamp;
            if (messages.get(position).getTimestampp() != null) {
                timestamp = messages.get(position).getTimestampp().getTime();
            } else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((QuoteViewHolder) holder).timeText.setVisibility(View.VISIBLE);
                final Date messageDate = new Date(timestamp);

                // Deleted styling applies only when the reply has a timestamp. restoreDefaults
                // above has already reset colour, typeface and quote card for a recycled holder.
                if (messages.get(position).isbDeleted()) {
                    ((QuoteViewHolder) holder).timeText.setVisibility(View.GONE);
                    ((QuoteViewHolder) holder).messageText.setText(" " + context.getString(R.string.this_deleted));
                    ((QuoteViewHolder) holder).messageText.setTextColor(Color.GRAY);
                    (( QuoteViewHolder) holder).messageText.setTypeface(null, Typeface.ITALIC);
                    (( QuoteViewHolder) holder).quoteCard.setVisibility(View.GONE);
                }



                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    String timeString = !MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((QuoteViewHolder) holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = MasterApplication.countryCode.equals("us") ? "hh:mm aaa" : "HH:mm";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        (( QuoteViewHolder) holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern + ( MasterApplication.countryCode.equals("us") ? " - hh:mm aaa" : " - HH:mm"));
                        String timeFormatted = sdf.format(messageDate);
                        (( QuoteViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((QuoteViewHolder) holder).timeText.setVisibility(View.INVISIBLE);
            }
            // A null or empty stored name hides the label until the cached lookup below finds the
            // sender.
            String username = messages.get(position).getFromUserName();

            if (username != null && !username.equals("")) {
                (( QuoteViewHolder) holder).userNameText.setText(username);
                (( QuoteViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
            } else {
                (( QuoteViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
            }
            AppHelper appHelper = AppHelper.getInstance();

            if (firestore == null) {
                firestore = appHelper.initFirestore(context);
            }
            appHelper.restoreSessionState(context);

            DocumentReference documentReference = firestore.collection("social_groups_info").document(messages.get(position).getmGroupId());
            // Cache-only read, as in the other incoming rows: no network request is made, so a
            // group not yet cached leaves the stored name in place.
            documentReference.get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult() != null) {
                        DocumentSnapshot doc = task.getResult();
                        ArrayList<String> userIds = (ArrayList<String>) doc.get("mMembers_ids");
                        ArrayList<String> userNames = (ArrayList<String>) doc.get("mMembers_names");

                        if (userIds != null) {
                            int index = userIds.indexOf(messages.get(position).getFromUserId());
                            if (index > -1) {
                                ((QuoteViewHolder) holder).userNameText.setText(userNames.get(index));
                                ((QuoteViewHolder) holder).userNameText.setTextColor(ContextCompat.getColor(context, memberColorRes(index)));
                                (( QuoteViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
                            } else {
                                (( QuoteViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
        }
        else if(holder.getItemViewType() == 27) {
            ((QuoteViewHolder) holder).messageText.setText(messages.get(position).getContent1());
            ((QuoteViewHolder) holder).messageText.setTextColor(Color.BLACK);
            ((QuoteViewHolder) holder).messageText.setTypeface(null, Typeface.NORMAL);

            ((QuoteViewHolder) holder).timeText.setVisibility(View.VISIBLE);
            ((QuoteViewHolder) holder).quoteCard.setVisibility(View.VISIBLE);

            ((QuoteViewHolder) holder).quotedMessageText.setText(messages.get(position).getmQuotedContent1());
            ((QuoteViewHolder) holder).quotedUserNameText.setText(messages.get(position).getmQuotedUserName());

            // Code 27, the viewer quoting another member. Instead of restoreDefaults, this branch
            // sets black, normal-weight text, a visible time and a visible quote card by hand,
            // which resets a recycled holder that showed a deleted reply.
            String username = messages.get(position).getFromUserName();


            ((QuoteViewHolder) holder).userNameText.setText(username);
            // No member lookup runs for the viewer's own replies; the name written above comes
            // straight from getFromUserName.
            holder.itemView.setTag(messages.get(position).getFromUserId());

            final long timestamp;
            if (messages.get(position).getTimestampp() != null) {
                timestamp = messages.get(position).getTimestampp().getTime();
            } else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((QuoteViewHolder) holder).timeText.setVisibility(View.VISIBLE);
                final Date messageDate = new Date(timestamp);

                // Long-pressing an intact own reply with a message id opens
                // confirmDeleteOwnMessage, which marks the Firestore document as deleted.
                if (!messages.get(position).isbDeleted() &&
                        messages.get(position).getMsgId() != null &&
                        !messages.get(position).getMsgId().equals("")) {
                    ((QuoteViewHolder) holder).container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return confirmDeleteOwnMessage(position, v);
                        }
                    });

                } else if (messages.get(position).isbDeleted()) {
                    ((QuoteViewHolder) holder).timeText.setVisibility(View.GONE);
                    ((QuoteViewHolder) holder).messageText.setText(" " + context.getString(R.string.this_deleted));
                    ((QuoteViewHolder) holder).messageText.setTextColor(Color.GRAY);
                    (( QuoteViewHolder) holder).messageText.setTypeface(null, Typeface.ITALIC);
                    (( QuoteViewHolder) holder).quoteCard.setVisibility(View.GONE);
                }


                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // Code 27 keeps a 24-hour clock for 'us' too; only the date part of older
                    // labels uses the device pattern for 'us'.
                    String timeString = "HH:mm";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((QuoteViewHolder) holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = "HH:mm";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        (( QuoteViewHolder) holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern + " - HH:mm");
                        String timeFormatted = sdf.format(messageDate);
                        (( QuoteViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((QuoteViewHolder) holder).timeText.setVisibility(View.INVISIBLE);
            }
        }
        else if(holder.getItemViewType() == 18) {
            // Code 18, an alert cancelled automatically. The sender name loses its last word and
            // is placed between alert_canceled_auto and a closing parenthesis, so 'A B C' gives
            // alert_canceled_auto + 'A B' + ')'. getFromUserName must be non-null, since
            // lastIndexOf is called on it.
            String username = messages.get(position).getFromUserName();
            String newUsername = username;

            int lastSpace = username.lastIndexOf(' ');
            if(lastSpace != -1) {
                newUsername = username.substring(0, lastSpace);
            }
            String name = context.getString(R.string.alert_canceled_auto) + newUsername + ")";
            ((SocialChatAdapter.CancelledViewHolder) holder).messageText.setText(name);

            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            // Cancelled notices use the country-dependent clock in all three labels.
            if (timestamp > 0) {
                ((SocialChatAdapter.CancelledViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                Date messageDate = new Date(timestamp);


                // alerta cancelada hoy
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // alert cancelled today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((SocialChatAdapter.CancelledViewHolder)holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // alert cancelled yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((SocialChatAdapter.CancelledViewHolder)holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older alert -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);

                        String timeFormatted = sdf.format(messageDate);
                        ((SocialChatAdapter.CancelledViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            }
            else{
                ((SocialChatAdapter.CancelledViewHolder)holder).timeText.setVisibility(View.INVISIBLE);
            }
        }
        else if(holder.getItemViewType() == 19){
            // Code 19, an alert cancelled by its sender. The trimmed name comes first, then a
            // space and cancelled_alert, so 'A B C' reads 'A B' followed by the cancelled_alert
            // string.
            String username = messages.get(position).getFromUserName();
            String newUsername = username;

            int lastSpace = username.lastIndexOf(' ');
            if(lastSpace != -1) {
                newUsername = username.substring(0, lastSpace);
            }
            String name = newUsername + " " + context.getString(R.string.cancelled_alert);
            ((SocialChatAdapter.CancelledViewHolder) holder).messageText.setText(name);

            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((SocialChatAdapter.CancelledViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                Date messageDate = new Date(timestamp);


                // alerta cancelada hoy
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                // hh counts from 01 to 12, so 00:30 prints as 12:30 AM under 'us' and as 00:30
                // with HH for every other code.
                if (sameDay) {
                    // alert cancelled today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((SocialChatAdapter.CancelledViewHolder)holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // alert cancelled yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((SocialChatAdapter.CancelledViewHolder)holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older alert -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);

                        String timeFormatted = sdf.format(messageDate);
                        ((SocialChatAdapter.CancelledViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            }
            else{
                ((SocialChatAdapter.CancelledViewHolder)holder).timeText.setVisibility(View.INVISIBLE);
            }
        }
        else if(holder.getItemViewType() == 0){
            // Code 0, group creation. The viewer sees you_created_the_group_, a space and the
            // group name in single quotes; others see the creator's name, a space, created_the_g,
            // the group name and a closing quote.
            if (messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey)) {
                ((SocialChatAdapter.BalloonViewHolder) holder).messageText.setText(context.getString(R.string.you_created_the_group_) + " '" + messages.get(position).getmGroupName() + "'");
            } else {
                ((SocialChatAdapter.BalloonViewHolder) holder).messageText.setText(messages.get(position).getFromUserName() + " " + context.getString(R.string.created_the_g) + messages.get(position).getmGroupName() + "'");
            }
        }
        else if(holder.getItemViewType() == 2) {
            ((SocialChatAdapter.MessageViewHolder) holder).messageText.setText(messages.get(position).getContent1());
            ((SocialChatAdapter.MessageViewHolder) holder).messageText.setTextColor(Color.BLACK);
            ((SocialChatAdapter.MessageViewHolder) holder).messageText.setTypeface(null, Typeface.NORMAL);
            ((SocialChatAdapter.MessageViewHolder) holder).itemView.setTag(messages.get(position).getFromUserId());

            // Code 2, the viewer's own text. Colour and typeface have just been reset to black and
            // normal, because a recycled holder may have shown a deleted message in grey italics.
            String username = messages.get(position).getFromUserName();

            ((SocialChatAdapter.MessageViewHolder) holder).userNameText.setText(username);

            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            // A message with a timestamp shows its time and hides the watch icon. Without one, the
            // else branch at the end shows the watch icon in place of the time.
            if (timestamp > 0) {
                ((MessageViewHolder) holder).timeText.setVisibility(View.VISIBLE);
                ((MessageViewHolder) holder).watchIcon.setVisibility(View.GONE);
                // Only a message with a non-empty id that is not yet deleted can be deleted by
                // long press. A deleted one instead gets the grey italic this_deleted text and
                // loses both time and watch icon.
                if(!messages.get(position).isbDeleted() &&
                        messages.get(position).getMsgId() != null &&
                        !messages.get(position).getMsgId().equals("")){
                    ((MessageViewHolder) holder).container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return confirmDeleteTextMessage(position, v);
                        }
                    });
                }
                else if(messages.get(position).isbDeleted()){
                    ((MessageViewHolder) holder).timeText.setVisibility(View.GONE);
                    ((MessageViewHolder) holder).watchIcon.setVisibility(View.GONE);
                    ((MessageViewHolder) holder).messageText.setText(" " + context.getString(R.string.this_deleted));
                    ((MessageViewHolder) holder).messageText.setTextColor(Color.GRAY);
                    ((MessageViewHolder) holder).messageText.setTypeface(null, Typeface.ITALIC);
                }
                final Date messageDate = new Date(timestamp);


                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // For the viewer's own text the clock follows the country code in all three
                    // labels.
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((MessageViewHolder) holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((MessageViewHolder) holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }

                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);
                        String timeFormatted = sdf.format(messageDate);
                        ((SocialChatAdapter.MessageViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((SocialChatAdapter.MessageViewHolder)holder).timeText.setVisibility(View.GONE);
                ((MessageViewHolder) holder).watchIcon.setVisibility(View.VISIBLE);

            }
            ((MessageViewHolder) holder).container.setVisibility(View.VISIBLE);
        }
        else if (holder.getItemViewType() == 3) {
            ((SocialChatAdapter.MessageViewHolder)holder).messageText.setText(messages.get(position).getContent1());
            ((SocialChatAdapter.MessageViewHolder)holder).itemView.setTag(messages.get(position).getFromUserId());

            // Code 3, another member's text. The time label is built first; deleted styling is
            // applied further down only when a timestamp exists, so an undated deleted message
            // keeps its original text.
            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((SocialChatAdapter.MessageViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                final Date messageDate = new Date(timestamp);


                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // message sent today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((SocialChatAdapter.MessageViewHolder)holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((SocialChatAdapter.MessageViewHolder)holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);

                        String timeFormatted = sdf.format(messageDate);
                        ((SocialChatAdapter.MessageViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((SocialChatAdapter.MessageViewHolder)holder).timeText.setVisibility(View.INVISIBLE);
            }

            // The stored name is shown, or the label hidden when it is null or empty, until the
            // cached member list below replaces it.
            String username = messages.get(position).getFromUserName();

            if (username != null && !username.equals("")) {
                ((MessageViewHolder) holder).userNameText.setText(username);
                ((MessageViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
            } else {
                ((MessageViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
            }
            // A deleted incoming message keeps both its time and its name visible and swaps only
            // the text for the grey italic this_deleted string.
            if(timestamp > 0 && messages.get(position).isbDeleted()){
                ((MessageViewHolder) holder).timeText.setVisibility(View.VISIBLE);
                ((MessageViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
                ((MessageViewHolder) holder).messageText.setText(" " + context.getString(R.string.this_deleted));
                ((MessageViewHolder) holder).messageText.setTextColor(Color.GRAY);
                ((MessageViewHolder) holder).messageText.setTypeface(null, Typeface.ITALIC);
            }
            AppHelper appHelper = AppHelper.getInstance();

            if (firestore == null) {
                firestore = appHelper.initFirestore(context);
            }
            appHelper.restoreSessionState(context);

            DocumentReference documentReference = firestore.collection("social_groups_info").document(messages.get(position).getmGroupId());
            // The same cache-only member lookup and colouring as the other incoming rows.
            documentReference.get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult() != null) {
                        DocumentSnapshot doc = task.getResult();
                        ArrayList<String> userIds = (ArrayList<String>) doc.get("mMembers_ids");
                        ArrayList<String> userNames = (ArrayList<String>) doc.get("mMembers_names");

                        if (userIds != null) {
                            int index = userIds.indexOf(messages.get(position).getFromUserId());
                            if (index > -1) {
                                ((MessageViewHolder) holder).userNameText.setText(userNames.get(index));
                                ((MessageViewHolder) holder).userNameText.setTextColor(ContextCompat.getColor(context, memberColorRes(index)));
                                ((MessageViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
                            } else {
                                ((MessageViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
        }
        else if (holder.getItemViewType() == 5) {
            ((SocialChatAdapter.AudioViewHolder)holder).audioLengthText.setText(messages.get(position).getContent3());
            ((AudioViewHolder) holder).seekBar.setProgress(messages.get(position).getPos());
            ((SocialChatAdapter.AudioViewHolder)holder).itemView.setTag(messages.get(position).getFromUserId());

            // Code 5, the viewer's own voice note. The length text comes from getContent3, and the
            // seek bar starts at the message's saved position from getPos. All playback controls
            // are made visible and messageText hidden, undoing a recycled deleted row.
            String username = messages.get(position).getFromUserName();
            ((AudioViewHolder) holder).userNameText.setText(username);
            ((AudioViewHolder) holder).playbackButton.setVisibility(View.VISIBLE);
            ((AudioViewHolder) holder).audioLengthText.setVisibility(View.VISIBLE);
            ((AudioViewHolder) holder).seekBar.setVisibility(View.VISIBLE);
            ((AudioViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
            ((AudioViewHolder) holder).messageText.setVisibility(View.GONE);

            ((AudioViewHolder) holder).seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each progress change, whether the user drags or the playback loop calls
                    // setProgress, is written back into the message's pos, which becomes the start
                    // offset of the next play. A position that no longer exists in the list is
                    // caught and ignored.
                    try {
                        if (messages != null && messages.get(position) != null) {
                            messages.get(position).setPos(progress);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // getContent1 is both the storage object name under social_audio and the local file
            // name; getContent2 is the address passed to FirebaseStorage.getInstance to choose the
            // bucket.
            String audioId = messages.get(position).getContent1();
            String audioText = messages.get(position).getContent2();

            ((AudioViewHolder) holder).playbackButton.setOnClickListener(v -> {

                // Two candidate local copies, both named after audioId: one at the root of
                // external storage and one in the app cache's audio subfolder.
                String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + audioId;
                String mFileNameCache = context.getCacheDir().getAbsolutePath()+ File.separator + "REBU_AUDIO"+ File.separator + audioId;

                File file = new File(mFileName);
                File cacheFile = new File(mFileNameCache);
                // The tap is ignored if audioId would resolve outside either folder, for example
                // an id of '../x', whose canonical path leaves the cache subfolder.
                if (!isInsideFolder(Environment.getExternalStorageDirectory(), file)
                        || !isInsideFolder(new File(context.getCacheDir(), "REBU_AUDIO"), cacheFile)) {
                    return;
                }
                File playable;
                // Below API level 30 an existing external copy is preferred. In every other case,
                // including API 30 and above, the cache copy is the one played or downloaded into.
                if (Build.VERSION.SDK_INT < 30 && file.exists()) {
                    playable = file;
                } else {
                    playable = cacheFile;
                }

                // playable, file and cacheFile all end in the same name, the last segment of
                // audioId, so tapping a note while it plays matches here and stops it. Example:
                // audioId 'a.m4a' while playingFileName is 'a.m4a' takes the stop path.
                if (isPlaying && (playingFileName.equals(playable.getName()) || playingFileName.equals(file.getName()) || playingFileName.equals(cacheFile.getName()))) {
                    if ((mediaPlayer != null)) {
                        // Stopping releases the player, ends the progress loop, clears the shared
                        // state and shows the play icon again. The seek position saved in the
                        // message is kept for the next play.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        isPlaying = false;
                        if (progressHandler != null) {
                            progressHandler.removeCallbacksAndMessages(null);
                        }

                        playingPosition = -1;
                        playingFileName = "";
                        ((AudioViewHolder) holder).playbackButton.setImageDrawable(this.context.getDrawable(R.drawable.ic_play_arrow_grey_24dp));
                    }
                } else {
                    // A different note is already playing, so this tap is ignored until that note
                    // is stopped.
                    if(isPlaying && !playingFileName.equals(playable.getName())){
                        return;
                    }
                    // Neither copy exists, so the note is first downloaded into a temporary file
                    // and then copied to the cache path.
                    if (!playable.exists() && !cacheFile.exists()) {
                        StorageReference storageRef = FirebaseStorage.getInstance(audioText)
                                .getReference("social_audio").child(audioId);
                        try {
                            // Create local temporary file to get the audio
                            File tempAudioCopy = File.createTempFile(AppHelper.getInstance().randomString(7), ".m4a");
                            ((AudioViewHolder) holder).loadingBar.setVisibility(View.VISIBLE);
                            ((AudioViewHolder) holder).playbackButton.setVisibility(View.GONE);
                            storageRef.getFile(tempAudioCopy)
                                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                                            try {
                                                // The download goes to the cache path through
                                                // SocialChatActivity.copyFile. playAudio then tries
                                                // playable, the cache file and the temporary file in
                                                // that order, starting at the saved seek position.
                                                SocialChatActivity.copyFile(tempAudioCopy, cacheFile);
                                                playAudio(playable, ((AudioViewHolder) holder), position, messages.get(position).getPos(), ((AudioViewHolder) holder).loadingBar, ((AudioViewHolder) holder).playbackButton, cacheFile, tempAudioCopy);
                                            } catch (Exception e) {
                                                ((AudioViewHolder) holder).loadingBar.setVisibility(View.GONE);
                                                ((AudioViewHolder) holder).playbackButton.setVisibility(View.VISIBLE);
                                                e.printStackTrace();
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                // On a failed download the spinner goes away and the play button
                                // returns, so the user can tap again.
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    ((AudioViewHolder) holder).loadingBar.setVisibility(View.GONE);
                                    ((AudioViewHolder) holder).playbackButton.setVisibility(View.VISIBLE);
                                    exception.printStackTrace();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A local copy exists, so playback starts at once; no temporary file is
                        // passed, which leaves playAudio two candidates.
                        playAudio(playable, ((AudioViewHolder) holder), position, messages.get(position).getPos(), ((AudioViewHolder) holder).loadingBar, ((AudioViewHolder) holder).playbackButton, cacheFile, null);
                    }
                }
            });

            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((AudioViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                final Date messageDate = new Date(timestamp);


                // Long-press delete is offered for the viewer's own intact notes with a message
                // id. A deleted note hides every playback control and the name, and shows
                // messageText in grey.
                if(!messages.get(position).isbDeleted() &&
                        messages.get(position).getMsgId() != null &&
                        !messages.get(position).getMsgId().equals("")){
                    ((AudioViewHolder) holder).container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return confirmDeleteAudio(position, v);
                        }
                    });
                }
                else if(messages.get(position).isbDeleted()){
                    ((AudioViewHolder) holder).timeText.setVisibility(View.GONE);
                    ((AudioViewHolder) holder).playbackButton.setVisibility(View.GONE);
                    ((AudioViewHolder) holder).loadingBar.setVisibility(View.GONE);
                    ((AudioViewHolder)holder).audioLengthText.setVisibility(View.GONE);
                    ((AudioViewHolder) holder).seekBar.setVisibility(View.GONE);
                    ((AudioViewHolder)holder).userNameText.setVisibility(View.GONE);
                    ((AudioViewHolder) holder).messageText.setVisibility(View.VISIBLE);
                    ((AudioViewHolder) holder).messageText.setTextColor(Color.GRAY);
                }

                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // message sent today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((AudioViewHolder) holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((AudioViewHolder) holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                        String timeFormatted = sdf.format(messageDate);
                        ((AudioViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((AudioViewHolder) holder).timeText.setVisibility(View.INVISIBLE);
            }
        }
        else if (holder.getItemViewType() == 6) {
            ((SocialChatAdapter.AudioViewHolder)holder).audioLengthText.setText(messages.get(position).getContent3());
            ((AudioViewHolder) holder).seekBar.setProgress(messages.get(position).getPos());
            ((SocialChatAdapter.AudioViewHolder)holder).itemView.setTag(messages.get(position).getFromUserId());
            ((AudioViewHolder) holder).playbackButton.setVisibility(View.VISIBLE);
            ((AudioViewHolder) holder).audioLengthText.setVisibility(View.VISIBLE);
            ((AudioViewHolder) holder).seekBar.setVisibility(View.VISIBLE);
            ((AudioViewHolder) holder).messageText.setVisibility(View.GONE);
            ((AudioViewHolder) holder).seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // As for code 5, every progress change is saved into the message's pos,
                    // including the changes the playback loop makes while a note plays.
                    try {
                        if (messages != null && messages.get(position) != null) {
                            messages.get(position).setPos(progress);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                }
            });

            String audioId = messages.get(position).getContent1();
            String audioText = messages.get(position).getContent2();


            ((AudioViewHolder) holder).playbackButton.setOnClickListener(v -> {

                // The same two candidate paths and folder check as code 5.
                String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + audioId;
                String mFileNameCache = context.getCacheDir().getAbsolutePath()+ File.separator + "REBU_AUDIO"+ File.separator + audioId;
                File file = new File(mFileName);
                File cacheFile = new File(mFileNameCache);
                if (!isInsideFolder(Environment.getExternalStorageDirectory(), file)
                        || !isInsideFolder(new File(context.getCacheDir(), "REBU_AUDIO"), cacheFile)) {
                    return;
                }
                // Here the external copy is used whenever it exists, on any API level, and the
                // cache path is the fallback; code 5 instead ignores the external copy from API 30
                // up.
                if (!file.exists()) {
                    file = cacheFile;
                }

                // Only file's name is compared; it is the last segment of audioId either way, so a
                // tap on the playing note stops it.
                if (isPlaying && playingFileName.equals(file.getName())) {
                    if ((mediaPlayer != null)) {
                        mediaPlayer.stop();
                        mediaPlayer = null;

                        isPlaying = false;
                        if (progressHandler != null) {
                            progressHandler.removeCallbacksAndMessages(null);
                        }

                        playingPosition = -1;
                        playingFileName = "";
                        ((AudioViewHolder) holder).playbackButton.setImageDrawable(this.context.getDrawable(R.drawable.ic_play_arrow_grey_24dp));
                    }
                } else {
                    if(isPlaying && !playingFileName.equals(file.getName())){
                        return;
                    }
                    // No copy exists at either location, since file was switched to the cache path
                    // above when the external one was missing, so the note is downloaded to a
                    // temporary file.
                    if (!file.exists()) {
                        StorageReference storageRef = FirebaseStorage.getInstance(audioText)
                                .getReference("social_audio").child(audioId);
                        try {
                            ((AudioViewHolder) holder).loadingBar.setVisibility(View.VISIBLE);
                            ((AudioViewHolder) holder).playbackButton.setVisibility(View.GONE);
                            // Create local temporary file to get the audio
                            File tempAudioCopy = File.createTempFile(AppHelper.getInstance().randomString(7), ".m4a");
                            File playable = file;
                            storageRef.getFile(tempAudioCopy)
                                    .addOnSuccessListener(snapshot -> {
                                        // The downloaded copy goes to the cache path from API 30
                                        // up and to the external path below that.
                                        String copyPath = Build.VERSION.SDK_INT >= 30 ? mFileNameCache : mFileName;
                                        File copy = new File(copyPath);
                                        try {
                                            SocialChatActivity.copyFile(tempAudioCopy, copy);
                                            // playable is the cache path here, because file was
                                            // switched to it above; the temporary file is passed
                                            // as the last fallback.
                                            playAudio(playable, ((AudioViewHolder) holder), position, messages.get(position).getPos(), ((AudioViewHolder) holder).loadingBar, ((AudioViewHolder) holder).playbackButton, cacheFile, tempAudioCopy);
                                        } catch (Exception e) {
                                            ((AudioViewHolder) holder).loadingBar.setVisibility(View.GONE);
                                            ((AudioViewHolder) holder).playbackButton.setVisibility(View.VISIBLE);
                                            e.printStackTrace();
                                        }
                                    }).addOnFailureListener(exception -> {
                                        ((AudioViewHolder) holder).loadingBar.setVisibility(View.GONE);
                                        ((AudioViewHolder) holder).playbackButton.setVisibility(View.VISIBLE);
                                    });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A local copy exists: it is played directly, with the cache path as the
                        // second candidate.
                        playAudio(file, ((AudioViewHolder) holder), position, messages.get(position).getPos(), ((AudioViewHolder) holder).loadingBar, ((AudioViewHolder) holder).playbackButton, cacheFile, null);
                    }
                }
            });

            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            if (timestamp > 0) {
                ((AudioViewHolder) holder).timeText.setVisibility(View.VISIBLE);
                final Date messageDate = new Date(timestamp);


                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // message sent today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((AudioViewHolder) holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((AudioViewHolder) holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);
                        String timeFormatted = sdf.format(messageDate);
                        ((AudioViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((AudioViewHolder) holder).timeText.setVisibility(View.INVISIBLE);
            }

            String username = messages.get(position).getFromUserName();

            if (username != null && !username.equals("")) {
                ((AudioViewHolder) holder).userNameText.setText(username);
                ((AudioViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
            } else {
                ((AudioViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
            }
            // A deleted incoming note hides the playback controls and time and shows messageText
            // in grey; unlike code 5, the sender's name stays as set above.
            if (timestamp > 0 && messages.get(position).isbDeleted()) {
                ((AudioViewHolder) holder).timeText.setVisibility(View.GONE);
                ((AudioViewHolder) holder).playbackButton.setVisibility(View.GONE);
                ((AudioViewHolder) holder).loadingBar.setVisibility(View.GONE);
                ((AudioViewHolder) holder).audioLengthText.setVisibility(View.GONE);
                ((AudioViewHolder) holder).seekBar.setVisibility(View.GONE);
                ((AudioViewHolder) holder).messageText.setVisibility(View.VISIBLE);
                ((AudioViewHolder) holder).messageText.setTextColor(Color.GRAY);
            }
            AppHelper appHelper1 = AppHelper.getInstance();

            if (firestore == null) {
                firestore = appHelper1.initFirestore(context);
            }
            appHelper1.restoreSessionState(context);

            DocumentReference documentReference = firestore.collection("social_groups_info").document(messages.get(position).getmGroupId());
            // The same cache-only member lookup and colouring as the other incoming rows.
            documentReference.get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult() != null) {
                        DocumentSnapshot doc = task.getResult();
                        ArrayList<String> userIds = (ArrayList<String>) doc.get("mMembers_ids");
                        ArrayList<String> userNames = (ArrayList<String>) doc.get("mMembers_names");

                        if (userIds != null) {
                            int index = userIds.indexOf(messages.get(position).getFromUserId());
                            if (index > -1) {
                                ((SocialChatAdapter.AudioViewHolder) holder).userNameText.setText(userNames.get(index));
                                ((SocialChatAdapter.AudioViewHolder) holder).userNameText.setTextColor(ContextCompat.getColor(context, memberColorRes(index)));
                                ((SocialChatAdapter.AudioViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
                            } else {
                                ((SocialChatAdapter.AudioViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
        }
        else if(holder.getItemViewType() == 13){
            ((LinkViewHolder) holder).messageText.setText(messages.get(position).getContent1());

            ((LinkViewHolder) holder).itemView.setTag(messages.get(position).getFromUserId());

            // Code 13, another member's link. getContent2 is the page description, getContent3 its
            // title and getmContent4 the thumbnail address handed to Glide.
            String urlDescription = messages.get(position).getContent2();
            String urlTitle = messages.get(position).getContent3();

            String thumbnail = messages.get(position).getmContent4();

            ((LinkViewHolder) holder).urlDescrText.setText(urlDescription);
            ((LinkViewHolder) holder).urlTitleText.setText(urlTitle);

                // MasterApplication.plainThumbLoad picks Glide's default caching; otherwise
                // DiskCacheStrategy.ALL keeps both the original download and the resized result on
                // disk.
                if(MasterApplication.plainThumbLoad) {
                    // thumbImage is null when the layout has no ivUrlThumb view, and the load is
                    // then skipped.
                    if (((LinkViewHolder) holder).thumbImage != null) {
                        Glide.with(context.getApplicationContext())
                                .load(thumbnail)
                                .into(((LinkViewHolder) holder).thumbImage);

                    }
                }
                else {
                    if (((LinkViewHolder) holder).thumbImage != null) {
                        Glide.with(context.getApplicationContext())
                                .load(thumbnail)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((LinkViewHolder) holder).thumbImage);
                    }
                }



            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            // Incoming links share the country-dependent clock of the plain text rows in all three
            // labels.
            if (timestamp > 0) {
                ((LinkViewHolder) holder).timeText.setVisibility(View.VISIBLE);
                final Date messageDate = new Date(timestamp);

                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // message sent today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((LinkViewHolder) holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((LinkViewHolder) holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);

                        String timeFormatted = sdf.format(messageDate);
                        ((LinkViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            } else {
                ((LinkViewHolder)holder).timeText.setVisibility(View.INVISIBLE);
            }

            // A deleted link hides its time and metadata preview and shows the grey italic
            // this_deleted text; the catch ignores a null metadataLayout when the layout has no
            // flMetadata view.
            if(messages.get(position).isbDeleted()){
                if(messages.get(position).isbDeleted()) {
                    ((LinkViewHolder) holder).timeText.setVisibility(View.GONE);
                    ((LinkViewHolder) holder).messageText.setText(" " + context.getString(R.string.this_deleted));
                    ((LinkViewHolder) holder).messageText.setTextColor(Color.GRAY);
                    (( LinkViewHolder) holder).messageText.setTypeface(null, Typeface.ITALIC);
                    try {
                        ((LinkViewHolder) holder).metadataLayout.setVisibility(View.GONE);

                    }
                    catch (NullPointerException e){

                    }
                }
            }


            ((LinkViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
            AppHelper appHelper1 = AppHelper.getInstance();

            if (firestore == null) {
                firestore = appHelper1.initFirestore(context);
            }
            appHelper1.restoreSessionState(context);

            DocumentReference documentReference = firestore.collection("social_groups_info").document(messages.get(position).getmGroupId());

            documentReference.get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult() != null) {
                        DocumentSnapshot doc = task.getResult();
                        ArrayList<String> userIds = (ArrayList<String>) doc.get("mMembers_ids");
                        ArrayList<String> userNames = (ArrayList<String>) doc.get("mMembers_names");

                        if (userIds != null) {
                            int index = userIds.indexOf(messages.get(position).getFromUserId());
                            if (index > -1) {
                                ((LinkViewHolder) holder).userNameText.setText(userNames.get(index));
                                ((LinkViewHolder) holder).userNameText.setTextColor(ContextCompat.getColor(context, memberColorRes(index)));
                                ((LinkViewHolder) holder).userNameText.setVisibility(View.VISIBLE);
                            } else {
                                ((LinkViewHolder) holder).userNameText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
        }
        else if(holder.getItemViewType() == 12){
            ((SocialChatAdapter.LinkViewHolder) holder).messageText.setText(messages.get(position).getContent1());


            ((LinkViewHolder) holder).itemView.setTag(messages.get(position).getFromUserId());

            // Code 12, the viewer's own link, fills the same preview fields and thumbnail load as
            // code 13.
            String urlDescription = messages.get(position).getContent2();
            String urlTitle = messages.get(position).getContent3();

            String thumbnail = messages.get(position).getmContent4();

            ((LinkViewHolder) holder).urlDescrText.setText(urlDescription);
            ((LinkViewHolder) holder).urlTitleText.setText(urlTitle);

            if(MasterApplication.plainThumbLoad) {
                if (((LinkViewHolder) holder).thumbImage != null) {
                    Glide.with(context.getApplicationContext())
                            .load(thumbnail)
                            .into(((LinkViewHolder) holder).thumbImage);

                }
            }
            else {
                if (((LinkViewHolder) holder).thumbImage != null) {
                    Glide.with(context.getApplicationContext())
                            .load(thumbnail)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(((LinkViewHolder) holder).thumbImage);
                }
            }



            // The stored name is written, but no member lookup runs for the viewer's own links.
            String username = messages.get(position).getFromUserName();


            ((LinkViewHolder) holder).userNameText.setText(username);

            final long timestamp;
            if(messages.get(position).getTimestampp() != null){
                timestamp = messages.get(position).getTimestampp().getTime();
            }
            else {
                timestamp = 0;
            }

            // As with own text, a link with no timestamp shows the watch icon instead of the time.
            if (timestamp > 0) {
                ((LinkViewHolder)holder).timeText.setVisibility(View.VISIBLE);
                ((LinkViewHolder) holder).watchIcon.setVisibility(View.GONE);

                // Long-press deletion of an intact own link goes through
                // confirmDeleteAlertMessage. A deleted link hides its metadata preview and shows
                // the grey italic this_deleted text.
                if(!messages.get(position).isbDeleted() &&
                        messages.get(position).getMsgId() != null &&
                        !messages.get(position).getMsgId().equals("")){
                    ((LinkViewHolder) holder).container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return confirmDeleteAlertMessage(position, v);
                        }
                    });
                }
                else if(messages.get(position).isbDeleted()){
                    ((LinkViewHolder) holder).timeText.setVisibility(View.GONE);
                    ((LinkViewHolder) holder).watchIcon.setVisibility(View.GONE);
                    ((LinkViewHolder) holder).messageText.setText(" " + context.getString(R.string.this_deleted));
                    ((LinkViewHolder) holder).messageText.setTextColor(Color.GRAY);
                    (( LinkViewHolder) holder).messageText.setTypeface(null, Typeface.ITALIC);
                    (( LinkViewHolder) holder).metadataLayout.setVisibility(View.GONE);
                }
                final Date messageDate = new Date(timestamp);


                // msg sent today?
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                Date today = calendar.getTime();
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(today);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(messageDate);

                // compare dates to check for day
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                if (sameDay) {
                    // message sent today -- show time only
                    String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                    SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                    String timeFormatted = sfd.format(messageDate);
                    ((LinkViewHolder)holder).timeText.setText(timeFormatted);
                } else {
                    calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    cal1 = Calendar.getInstance();
                    cal1.setTime(calendar.getTime());
                    cal2 = Calendar.getInstance();
                    cal2.setTime(messageDate);

                    // compare dates to check for day
                    sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

                    if (sameDay) {
                        // message sent yesterday -- show Yesterday and time
                        String timeString = ! MasterApplication.countryCode.equals("us") ? "HH:mm" : "hh:mm aaa";
                        SimpleDateFormat sfd = new SimpleDateFormat(timeString);
                        String timeFormatted = sfd.format(messageDate);
                        ((LinkViewHolder)holder).timeText.setText(context.getString(R.string.yesterday_) + " " + timeFormatted);
                    } else {
                        // older message -- show Date and time
                        String pattern = "dd/MM/yyyy";
                        if (MasterApplication.countryCode.equals("us")) {

                            SimpleDateFormat df = ((SimpleDateFormat) android.text.format.DateFormat.getDateFormat(context));
                            pattern = df.toLocalizedPattern(); // Returns the current date pattern
                        }
                        if(MasterApplication.countryCode.equals("us")){
                            pattern = pattern + " - hh:mm aaa";
                        }
                        else{
                            pattern = pattern + " - HH:mm";
                        }
                        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);

                        String timeFormatted = sdf.format(messageDate);
                        ((LinkViewHolder) holder).timeText.setText(timeFormatted);
                    }
                }
            }
            else{
                ((LinkViewHolder)holder).timeText.setVisibility(View.GONE);
                ((LinkViewHolder) holder).watchIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a confirmation dialog whose styled texts come from MainActivity.styleText. The
     * positive slot holds the NO button, which only closes the dialog; the negative slot holds
     * delete_confirm, which calls deleteAlertMessage with the bound position.
     */
    private boolean confirmDeleteAlertMessage(int position, View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.ic_baseline_delete_forever_24_grey);
        alertDialog.setTitle(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.deletemsg_title)));
        alertDialog.setMessage(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.delete_msg_ask)));

        alertDialog.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.NO)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.delete_confirm)),
                (dialog, which) -> deleteAlertMessage(position, dialog, which));
        AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();

        // Returning false reports the long press as not consumed; the dialog has already been
        // shown by then.
        return false;
    }

    /**
     * Marks one chat document as deleted by setting bDeleted to true through a WriteBatch holding
     * a single update. The path is social_groups_content/{group id}/chat/{message id} of the
     * message at position when the user confirms. The local messages list is not changed here.
     */
    private void deleteAlertMessage(int position, DialogInterface dialog, int which) {

        AppHelper appHelper = AppHelper.getInstance();
        if(firestore == null){
            firestore = appHelper.initFirestore(context);
        }
        appHelper.restoreSessionState(context);
        WriteBatch batch = firestore.batch();

        ChatMessage message = new ChatMessage();
        message.setbDeleted(true);
        DocumentReference documentReference = firestore.collection("social_groups_content")
                .document(messages.get(position).getmGroupId())
                .collection("chat")
                .document(messages.get(position).getMsgId());

        Map<String,Object> map = new HashMap<>();
        map.put("bDeleted", true);

        // update needs an existing document, so a missing one makes the commit fail and the
        // failure listener shows the failed_to_delete toast.
        batch.update(documentReference,map);
        batch.commit().addOnFailureListener(this::onDeleteAlertFailed).addOnSuccessListener(SocialChatAdapter::onAlertDeleted);
    }

    private static void onAlertDeleted(Void aVoid) {
    }

    /**
     * Shows failed_to_delete when the adapter still has a context, then logs the exception.
     */
    private void onDeleteAlertFailed(@NonNull Exception e) {
        if(context != null) {
            Toast.makeText(context, context.getString(R.string.failed_to_delete), Toast.LENGTH_LONG).show();
        }
        e.printStackTrace();
    }




    /**
     * Same dialog as confirmDeleteAlertMessage, ending in deleteOwnMessage; code 27 replies use
     * it.
     */
    private boolean confirmDeleteOwnMessage(int position, View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.ic_baseline_delete_forever_24_grey);
        alertDialog.setTitle(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.deletemsg_title)));
        alertDialog.setMessage(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.delete_msg_ask)));

        alertDialog.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.NO)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.delete_confirm)),
                (dialog, which) -> deleteOwnMessage(position, dialog, which));
        AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();

        return false;

    }

    private static void onOwnDeleted(Void aVoid) {
    }

    /**
     * Same failure handling as the other text deletes: a failed_to_delete toast and a logged
     * exception.
     */
    private void onDeleteOwnFailed(@NonNull Exception e) {
        if(context != null) {
            Toast.makeText(context, context.getString(R.string.failed_to_delete), Toast.LENGTH_LONG).show();
        }
        e.printStackTrace();
    }

    /**
     * The same single bDeleted update on the chat document as deleteAlertMessage, with its own
     * failure handler.
     */
    private void deleteOwnMessage(int position, DialogInterface dialog, int which){

        AppHelper appHelper = AppHelper.getInstance();
        if (firestore == null) {
            firestore = appHelper.initFirestore(context);
        }
        appHelper.restoreSessionState(context);
        WriteBatch batch = firestore.batch();


        ChatMessage message = new ChatMessage();
        message.setbDeleted(true);
        DocumentReference documentReference = firestore.collection("social_groups_content")
                .document(messages.get(position).getmGroupId())
                .collection("chat")
                .document(messages.get(position).getMsgId());


        Map<String, Object> map = new HashMap<>();
        map.put("bDeleted", true);

        batch.update(documentReference, map);
        batch.commit().addOnFailureListener(this::onDeleteOwnFailed).addOnSuccessListener(SocialChatAdapter::onOwnDeleted);
    }


    /**
     * Dialog for code 2 text messages, confirmed through deleteTextMessage.
     */
    private boolean confirmDeleteTextMessage(int position, View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.ic_baseline_delete_forever_24_grey);
        alertDialog.setTitle(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.deletemsg_title)));
        alertDialog.setMessage(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.delete_msg_ask)));

        alertDialog.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.NO)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.delete_confirm)),
                (dialog, which) -> deleteTextMessage(position, dialog, which));
        AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();

        return false;

    }



    private static void onTextDeleted(Void aVoid) {
    }

    private void onDeleteTextFailed(@NonNull Exception e) {
        if(context != null) {
            Toast.makeText(context, context.getString(R.string.failed_to_delete), Toast.LENGTH_LONG).show();
        }
        e.printStackTrace();
    }

    /**
     * The same bDeleted update on the chat document. The position is read when the user confirms,
     * so it names the message at that index at that moment.
     */
    private void deleteTextMessage(int position, DialogInterface dialog, int which){

        AppHelper appHelper = AppHelper.getInstance();
        if(firestore == null){
            firestore = appHelper.initFirestore(context);
        }
        appHelper.restoreSessionState(context);
        WriteBatch batch = firestore.batch();

        ChatMessage message = new ChatMessage();
        message.setbDeleted(true);
        DocumentReference documentReference = firestore.collection("social_groups_content")
                .document(messages.get(position).getmGroupId())
                .collection("chat")
                .document(messages.get(position).getMsgId());


        Map<String, Object> map = new HashMap<>();
        map.put("bDeleted", true);

        batch.update(documentReference, map);
        batch.commit().addOnFailureListener(this::onDeleteTextFailed).addOnSuccessListener(SocialChatAdapter::onTextDeleted);
    }


    /**
     * Dialog for code 28 replies, confirmed through deleteQuotedMessage.
     */
    private boolean confirmDeleteQuotedMessage(int position, View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.ic_baseline_delete_forever_24_grey);
        alertDialog.setTitle(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.deletemsg_title)));
        alertDialog.setMessage(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.delete_msg_ask)));

        alertDialog.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.NO)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.delete_confirm)),
                (dialog, which) -> deleteQuotedMessage(position, dialog, which));
        AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();

        return false;

    }

    private static void onQuotedDeleted(Void aVoid) {}



    private void onDeleteQuotedFailed(@NonNull Exception e) {
        if(context != null) {
            Toast.makeText(context, context.getString(R.string.failed_to_delete), Toast.LENGTH_LONG).show();
        }
        e.printStackTrace();
    }

    /**
     * The same bDeleted update as the other deletes, with a failure handler of its own.
     */
    private void deleteQuotedMessage(int position, DialogInterface dialog, int which){

        AppHelper appHelper = AppHelper.getInstance();
        if(firestore == null){
            firestore = appHelper.initFirestore(context);
        }
        appHelper.restoreSessionState(context);
        WriteBatch batch = firestore.batch();

        ChatMessage message = new ChatMessage();
        message.setbDeleted(true);
        DocumentReference documentReference = firestore.collection("social_groups_content")
                .document(messages.get(position).getmGroupId())
                .collection("chat")
                .document(messages.get(position).getMsgId());


        Map<String, Object> map = new HashMap<>();
        map.put("bDeleted", true);

        batch.update(documentReference, map);
        batch.commit().addOnFailureListener(this::onDeleteQuotedFailed).addOnSuccessListener(SocialChatAdapter::onQuotedDeleted);
    }


    private static void onAudioDeleted(Void aVoid) {
    }

    /**
     * Uses the failed_delete_audio string rather than the generic failed_to_delete.
     */
    private void onDeleteAudioFailed(@NonNull Exception e) {
        if(context != null) {
            Toast.makeText(context, context.getString(R.string.failed_delete_audio), Toast.LENGTH_LONG).show();
        }
        e.printStackTrace();
    }

    /**
     * Marks the voice note's chat document as deleted; this method touches neither the audio
     * object in storage nor any local copy.
     */
    private void deleteAudioMessage(int position, DialogInterface dialog, int which){

        AppHelper appHelper = AppHelper.getInstance();
        if(firestore == null){
            firestore = appHelper.initFirestore(context);
        }
        appHelper.restoreSessionState(context);
        WriteBatch batch = firestore.batch();

        ChatMessage message = new ChatMessage();
        message.setbDeleted(true);
        DocumentReference documentReference = firestore.collection("social_groups_content")
                .document(messages.get(position).getmGroupId())
                .collection("chat")
                .document(messages.get(position).getMsgId());


        Map<String, Object> map = new HashMap<>();
        map.put("bDeleted", true);

        batch.update(documentReference, map);
        batch.commit().addOnFailureListener(this::onDeleteAudioFailed).addOnSuccessListener(SocialChatAdapter::onAudioDeleted);
    }

    /**
     * Dialog for voice notes, using the delete_audio and do_wish_er_audio strings and a DELETE
     * button that calls deleteAudioMessage.
     */
    private boolean confirmDeleteAudio(int position, View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.ic_baseline_delete_forever_24_grey);
        alertDialog.setTitle(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.delete_audio)));
        alertDialog.setMessage(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.do_wish_er_audio)));

        alertDialog.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.NO)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.DELETE)),
                (dialog, which) -> deleteAudioMessage(position, dialog, which));
        AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();

        return false;

    }

    private static void onVideoDeleted(Void aVoid) {
    }

    private void onDeleteVideoFailed(@NonNull Exception e) {
        if(context != null) {
            Toast.makeText(context, context.getString(R.string.failed_to_delete), Toast.LENGTH_LONG).show();
        }
        e.printStackTrace();
    }

    /**
     * Marks the video's chat document as deleted; this method leaves the stored video and the
     * cached file alone.
     */
    private void deleteVideoMessage(int position, DialogInterface dialog, int which){

        AppHelper appHelper = AppHelper.getInstance();
        if(firestore == null){
            firestore = appHelper.initFirestore(context);
        }
        appHelper.restoreSessionState(context);
        WriteBatch batch = firestore.batch();

        ChatMessage message = new ChatMessage();
        message.setbDeleted(true);
        DocumentReference documentReference = firestore.collection("social_groups_content")
                .document(messages.get(position).getmGroupId())
                .collection("chat")
                .document(messages.get(position).getMsgId());


        Map<String, Object> map = new HashMap<>();
        map.put("bDeleted", true);

        batch.update(documentReference, map);
        batch.commit().addOnFailureListener(this::onDeleteVideoFailed).addOnSuccessListener(SocialChatAdapter::onVideoDeleted);
    }

    /**
     * Dialog for videos, using the delete_video and delete_video_ask strings, confirmed through
     * deleteVideoMessage.
     */
    private boolean confirmDeleteVideo(int position, View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.ic_baseline_delete_forever_24_grey);
        alertDialog.setTitle(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.delete_video)));
        alertDialog.setMessage(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.delete_video_ask)));

        alertDialog.setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.NO)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setNegativeButton(MainActivity.styleText(MainActivity.titleStyle, context.getString(R.string.delete_confirm)),
                (dialog, which) -> deleteVideoMessage(position, dialog, which));
        AlertDialog customAlertDialog = alertDialog.create();
        customAlertDialog.show();

        return false;

    }


    /**
     * Appends to the end without notifying the RecyclerView, so the caller decides when to
     * refresh; duplicates are not filtered.
     */
    public void addMessage(ChatMessage m){
        messages.add(m);
    }

    /**
     * Derives the item id from getId().hashCode(). A null list, null message, null id or
     * out-of-range position gives 0, and two ids with the same hash share an item id.
     */
    @Override
    public long getItemId(int position) {
        long id = 0;
        try{
            if(messages != null && messages.get(position) != null && messages.get(position).getId() != null){
                id = messages.get(position).getId().hashCode();
            }
        }
        catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return  id;
    }

    @Override
    public int getItemViewType(int position) {
        // MasterApplication.encryptedUserKey is compared on every path below, so the activity state is made
        // ready first. getFromUserId must be non-null for every message, and getmQuotedUserId must
        // be non-null for types 25 to 28.
        SocialChatActivity.ensureUserIdentity(context);
        // Types 2, 5 and 12 are stored alike for both directions, and a message from another
        // member is moved up by one to its incoming code; for example, stored type 5 from another
        // member becomes 6.
        if(messages.get(position).getType() == 2 && ! messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey)){
            return 3;
        }
        else if(messages.get(position).getType() == 5 && ! messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey)){
            return 6;
        }
        else if(messages.get(position).getType() == 12 && ! messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey)){
            return 13;
        }
        else if(messages.get(position).getType() >= 25 && messages.get(position).getType() <= 28){
            if(messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey) && messages.get(position).getmQuotedUserId().equals(MasterApplication.encryptedUserKey)){
                // Viewer replying to the viewer's own message.
                return 28;
            }
            else if(messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey) && ! messages.get(position).getmQuotedUserId().equals(MasterApplication.encryptedUserKey)){
                // Viewer replying to another member.
                return 27;
            }
            else if(! messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey) && messages.get(position).getmQuotedUserId().equals(MasterApplication.encryptedUserKey)){
                // Another member replying to the viewer.
                return 26;
            }
            else if(! messages.get(position).getFromUserId().equals(MasterApplication.encryptedUserKey) && messages.get(position).getmQuotedUserId().equals(MasterApplication.encryptedUserKey)){
                return 25;
            }
            else{
                // The remaining case, another member quoting someone else, gets 25.
                return 25;
            }
        }
        else return messages.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Empties the list, again without notifying the RecyclerView.
     */
    public void clearMessages() {
        messages.clear();
    }

    /**
     * Holder for the plain notices (codes 0, 1, 4 and 7); onBindViewHolder writes only
     * messageText.
     */
    public static class BalloonViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout balloonContainer;
        public TextView messageText;
        public BalloonViewHolder(@NonNull View itemView) {
            super(itemView);

            balloonContainer = itemView.findViewById(R.id.flBlueBaloon);
            messageText = itemView.findViewById(R.id.mainText);
        }
    }

    /**
     * Holder for codes 18, 19 and 21: a notice sentence and a time label.
     */
    public static class CancelledViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout balloonContainer;
        public TextView messageText, timeText;
        public CancelledViewHolder(@NonNull View itemView) {
            super(itemView);

            balloonContainer = itemView.findViewById(R.id.flBlueBaloon);
            messageText = itemView.findViewById(R.id.mainText);
            timeText = itemView.findViewById(R.id.tvLastMsgTime);
        }
    }

    /**
     * Holder for code 20 and for any unknown code; cardView carries the location click for alerts.
     */
    public static class AlertViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private FrameLayout container;
        private TextView messageText, timeText;
        public AlertViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.flBlueBaloon);
            messageText = itemView.findViewById(R.id.mainText);
            timeText = itemView.findViewById(R.id.tvLastMsgTime);
            cardView = itemView.findViewById(R.id.cvShowLocation);
        }
    }

    /**
     * Holder for text messages; watchIcon takes the place of the time while a message has no
     * timestamp.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout container;
        public TextView messageText;
        public TextView timeText;
        public ImageView watchIcon;
        public TextView userNameText;
        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.flOutcomingBaloon);
            messageText = itemView.findViewById(R.id.tvMessage);
            timeText = itemView.findViewById(R.id.tvTime);
            userNameText = itemView.findViewById(R.id.tvUserName);
            watchIcon = itemView.findViewById(R.id.ivWatch);
        }
    }

    /**
     * Holder for the four quote layouts. It records the message text's colour and typeface as
     * inflated, so restoreDefaults can return to them.
     */
    public static class QuoteViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout container;
        public TextView messageText;
        public TextView timeText;
        public TextView userNameText;
        public TextView quotedUserNameText;
        public TextView quotedMessageText;
        public QuoteViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.flOutcomingBaloon);
            messageText = itemView.findViewById(R.id.tvMessage);
            timeText = itemView.findViewById(R.id.tvTime);
            userNameText = itemView.findViewById(R.id.tvUserName);
            quotedUserNameText = itemView.findViewById(R.id.tvUserNameQuoted);
            quotedMessageText = itemView.findViewById(R.id.tvMessageQuoted);

            quoteCard = itemView.findViewById(R.id.cvQuote);
            // Read once at construction, before any bind has changed the text, so these are the
            // layout's own values.
            defaultTextColor = messageText.getCurrentTextColor();
            defaultTypeface = messageText.getTypeface();
        }

        private CardView quoteCard;
        private int defaultTextColor;
        private Typeface defaultTypeface;

        // A recycled row may still show the grey text and hidden quote of a deleted message.
        void restoreDefaults() {
            messageText.setTextColor(defaultTextColor);
            messageText.setTypeface(defaultTypeface);
            quoteCard.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Holder for link rows; metadataLayout wraps the preview that a deleted link hides.
     */
    public static class LinkViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout container;
        public TextView messageText;
        public TextView urlTitleText;
        public TextView urlDescrText;
        public ImageView thumbImage;
        public TextView timeText;
        public ImageView watchIcon;
        public ConstraintLayout metadataLayout;
        public TextView userNameText;
        public LinkViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.flOutcomingBaloon);
            messageText = itemView.findViewById(R.id.tvMessage);
            urlTitleText = itemView.findViewById(R.id.tvUrlTitle);
            urlDescrText = itemView.findViewById(R.id.tvUrlDescr);
            thumbImage = itemView.findViewById(R.id.ivUrlThumb);
            timeText = itemView.findViewById(R.id.tvTime);
            userNameText = itemView.findViewById(R.id.tvUserName);
            watchIcon = itemView.findViewById(R.id.ivWatch);
            metadataLayout = itemView.findViewById(R.id.flMetadata);
        }
    }

    /**
     * Holder for code 40. defaultTitle and defaultTitleTypeface keep the layout's title so a row
     * reused after a deleted video can show it again.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static accessor giving code outside this class the private name label.
         */
        static TextView getUserNameText(VideoViewHolder holder) {
            return holder.userNameText;
        }

        private ConstraintLayout container;
        private ImageView frontImage;
        private ImageView playButton;
        private TextView timeText;
        private TextView titleText;
        private LinearLayout subtitleLayout;
        private FrameLayout videoContentLayout;
        private ProgressBar loadingBar;
        private TextView userNameText;
        private CharSequence defaultTitle;
        private Typeface defaultTitleTypeface;
        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.flOutcomingBaloon);
            frontImage = itemView.findViewById(R.id.ivFrontVideo);
            playButton = itemView.findViewById(R.id.ivPlayBtn);
            timeText = itemView.findViewById(R.id.tvTime);
            titleText = itemView.findViewById(R.id.tvTitle);
            subtitleLayout = itemView.findViewById(R.id.llSubtitle);
            videoContentLayout = itemView.findViewById(R.id.flVideoContent);
            loadingBar = itemView.findViewById(R.id.pbLoadingVideo);
            userNameText = itemView.findViewById(R.id.tvUserName);
            defaultTitle = titleText.getText();
            defaultTitleTypeface = titleText.getTypeface();
        }
    }

    /**
     * Holder for codes 5 and 6; the static accessors give outside code the private play button and
     * loading bar.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        static ImageView getPlaybackButton(AudioViewHolder holder) {
            return holder.playbackButton;
        }

        static ProgressBar getLoadingBar(AudioViewHolder holder) {
            return holder.loadingBar;
        }

        private ConstraintLayout container;
        public TextView audioLengthText;
        private TextView timeText;
        private SeekBar seekBar;
        private ProgressBar loadingBar;
        private ImageView playbackButton;
        public TextView userNameText;
        private TextView messageText;
        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.flOutcomingBaloon);
            audioLengthText = itemView.findViewById(R.id.tvAudioLength);
            timeText = itemView.findViewById(R.id.tvTime);
            seekBar = itemView.findViewById(R.id.sbAudio);
            loadingBar = itemView.findViewById(R.id.pbLoadingAudio);
            playbackButton = itemView.findViewById(R.id.ivPlayback);
            userNameText = itemView.findViewById(R.id.tvUserName);
            messageText = itemView.findViewById(R.id.tvMessage);
        }
    }

    /**
     * Returns the file for a name in the alert cache folder, creating the folder and an empty file
     * when absent; it returns null only when the folder cannot be made. Callers test length() to
     * tell a real cached file from the empty one made here.
     */
    public File getAlertCacheFile(String videoFileName){
        File alertCacheFolder = new File(context.getCacheDir(),"rebu_alertas");
        if (!alertCacheFolder.exists()){
            if(!alertCacheFolder.mkdirs()){
                return null;
            }
        }
        File file = new File(alertCacheFolder.getPath() + File.separator + videoFileName);
        try {
            // createNewFile returns false and changes nothing when the file already exists, so an
            // existing cached file keeps its content.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Checks that candidate resolves to a path strictly inside folder. Canonical paths resolve
     * '..' and symbolic links first, and an IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File candidate) {
        try {
            String folderPath = folder.getCanonicalPath();
            String candidatePath = candidate.getCanonicalPath();
            // The separator is appended so that a folder /data/cache does not also match
            // /data/cache2/x, and candidatePath must then go on past it.
            return candidatePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Plays the first of the given files that can be opened and polls the progress into the seek bar
    // Starts a voice note of this adapter, for the download listener outside this class.
    static void playAudio(SocialChatAdapter adapter, File singleExternal, AudioViewHolder audioViewHolder, int position, int progress, ProgressBar loadingBar, ImageView playbackButton, File singleCache, File audioFile) {
        adapter.playAudio(singleExternal, audioViewHolder, position, progress, loadingBar, playbackButton, singleCache, audioFile);
    }

    /**
     * Starts a voice note from the first of three files MediaPlayer accepts: singleExternal, then
     * singleCache, then audioFile. On success it seeks to progress, starts, records the note in
     * the static state and runs a progress loop on the main thread. When no file is accepted it
     * only restores the play button.
     */
    private void playAudio(File singleExternal, AudioViewHolder audioViewHolder, int position, int progress, ProgressBar loadingBar, ImageView playbackButton, File singleCache, File audioFile){

        try {

            if(mediaPlayer != null){
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            // tempCopy records which source was accepted: 1 for singleExternal, 2 for singleCache,
            // 3 for audioFile and 0 for none. A null singleCache or audioFile skips that step.
            int tempCopy = 0;
            try {
                mediaPlayer.setDataSource(singleExternal.getAbsolutePath());
                tempCopy = 1;
            } catch (Exception e) {
                e.printStackTrace();
                if (singleCache != null) {
                    try {
                        mediaPlayer.setDataSource(singleCache.getAbsolutePath());
                        tempCopy = 2;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (audioFile != null) {
                            try {
                                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                                tempCopy = 3;
                            } catch (Exception ed) {
                                ed.printStackTrace();
                            }
                        }
                    }
                }
            }
            if(tempCopy > 0) {
                // The seek bar's maximum is the duration in milliseconds of the accepted file, so
                // progress values and MediaPlayer positions share one scale; a 12.5 s note gives a
                // maximum of 12500.
                int durationAudio = (int) SocialChatActivity.getAudioDurationMillis(tempCopy == 1 ? singleExternal : tempCopy == 2 ? singleCache : audioFile);
                audioViewHolder.seekBar.setMax(durationAudio); // Set SeekBar max duration
                // prepare runs synchronously before seekTo, because MediaPlayer accepts a seek
                // only once prepared. progress is the position saved in the message: a note left
                // at 4000 ms resumes there, while one that played to the end was reset to 0 by the
                // loop.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(progress);

                if (context != null) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        int amStreamMusicMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int amStreamMusicVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // The volume becomes a whole percentage through integer division. With a
                        // maximum of 15, level 0 gives 0 and shows the raise_volume hint, while
                        // level 1 gives 6 and does not.
                        int volUserHas = amStreamMusicVol * 100 / amStreamMusicMaxVol;
                        if (volUserHas < 6) {
                            Toast.makeText(context, context.getString(R.string.raise_volume), Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                loadingBar.setVisibility(View.GONE);
                playbackButton.setVisibility(View.VISIBLE);
                mediaPlayer.start();
                // The recorded name is singleExternal's even when another source was accepted. The
                // click handlers compare against the same last segment of audioId, so the stop
                // toggle still finds it.
                playingFileName = singleExternal.getName();

                isPlaying = true;

                playingPosition = position;

                audioViewHolder.playbackButton.setImageDrawable(context.getDrawable(R.drawable.ic_pause_black_24dp));

                if (progressHandler != null) {
                    progressHandler = null;
                }

                // A new Handler on the calling main-thread looper carries the progress loop. The
                // runnable runs once through runOnUiThread, which is why the context must be a
                // SocialChatActivity, and then reposts itself.
                progressHandler = new Handler();
                ((SocialChatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update UI and seekbar progress
                        if (mediaPlayer != null) {
                            // Each pass copies the player position into the seek bar, which
                            // through the seek listener also updates the message's saved position.
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            audioViewHolder.seekBar.setProgress(currentPosition);
                            // When the player has stopped on its own, the loop stops it, drops the
                            // reference, resets the seek bar to 0 and the shared state, and
                            // removes its own callbacks so it does not run again.
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer = null;
                                audioViewHolder.seekBar.setProgress(0);
                                audioViewHolder.playbackButton.setImageDrawable(context.getDrawable(R.drawable.ic_play_arrow_grey_24dp));
                                playingFileName = "";
                                playingPosition = -1;
                                isPlaying = false;
                                // Detener el handler de progreso si ya terminó la reproducción
                                if (progressHandler != null) {
                                    progressHandler.removeCallbacksAndMessages(null);
                                    progressHandler = null;
                                }

                            }
                        }
                        if (progressHandler != null) {
                            // A 1 ms delay reposts the loop almost at once, so the seek bar is
                            // refreshed on nearly every pass of the main looper while the handler
                            // is set.
                            progressHandler.postDelayed(this, 1);
                        }
                    }

                });
            }
            else{
                // No source was accepted: the spinner goes, the play button returns and the shared
                // playback state is left unchanged.
                loadingBar.setVisibility(View.GONE);
                playbackButton.setVisibility(View.VISIBLE);
            }

        } catch (IOException ioe) {
            // An IOException from prepare ends here, before isPlaying, playingFileName and the
            // loop have been set.
            ioe.printStackTrace();
        }
    }

}
