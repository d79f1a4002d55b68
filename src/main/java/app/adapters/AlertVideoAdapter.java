/*
 * Binds alert messages to rows that show a video thumbnail, a send time, a play button and an
 * options button. For each row, onBindViewHolder builds Cloud Storage references under
 * social_alert_videos from the message's two content fields. The thumbnail is read from a file in
 * the cache folder rebu_alertas when that file is non-empty; otherwise it is fetched by download
 * URL through Glide, and ThumbnailListener writes it back to that file. Play downloads the video
 * once into the same cache folder through a ".part" file, then opens SocialAlertVideoActivity with
 * the local path. The options dialog saves the video to a public DCIM folder or shares one text
 * line.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galroren.rebu.MainActivity;
import com.galroren.rebu.MasterApplication;
import com.galroren.rebu.R;
import com.galroren.rebu.SocialAlertVideoActivity;

import app.data.ChatMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.log.DebugLog;

public class AlertVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order. addAlert and clearAlerts change this list without any notify call, so
     * the caller has to notify the RecyclerView after changing it.
     */
    List<ChatMessage> alerts = new ArrayList<>();
    Context context;

    /**
     * Holds the five views of the user_alert_video layout, looked up once when a row is inflated.
     */
    public static class AlertViewHolder extends RecyclerView.ViewHolder {
        private ImageView moreButton;
        private TextView timeView;
        private ProgressBar loadingBar;
        private ImageView frontVideoView;
        private ImageView playButton;

        public AlertViewHolder(@NonNull View itemView) {
            super(itemView);
            this.moreButton = itemView.findViewById(R.id.ivMore);
            this.timeView = itemView.findViewById(R.id.tvTime);
            this.loadingBar = itemView.findViewById(R.id.pbLoadingVideo);
            this.frontVideoView = itemView.findViewById(R.id.ivFrontVideo);
            this.playButton = itemView.findViewById(R.id.ivPlayBtn);
        }
    }

    public AlertVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public void addAlert(ChatMessage message) {
        alerts.add(message);
    }

    public void clearAlerts() {
        alerts.clear();
    }

    /**
     * Returns cacheDir/rebu_alertas/<cacheName>, creating the folder and an empty file when
     * missing, or null when the folder cannot be made. Because it creates the file, exists() alone
     * cannot tell whether a thumbnail is cached; callers also check for a non-zero length.
     */
    public File getThumbnailFile(String cacheName) {
        File dir = new File(context.getCacheDir(), "rebu_alertas");
        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            if (!result) {
                DebugLog.log("REBU", "failed to create directory");
                return null;
            }
        }
        File mediaFile = new File(dir.getPath() + File.separator + cacheName);
        try {
            // createNewFile returns false and leaves an existing file alone, so a thumbnail saved
            // earlier keeps its bytes. An IOException is only printed, and the File is still
            // returned.
            mediaFile.createNewFile();
            DebugLog.log("REBU", mediaFile.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AlertViewHolder instances.
        AlertViewHolder alertViewHolder = (AlertViewHolder) holder;

        // The bucket string comes from MainActivity.sDbUrl() as URL-safe Base64 and is decoded as
        // UTF-8 before getInstance is called.
        FirebaseStorage storage =
                FirebaseStorage.getInstance(
                        new String(Base64.decode(MainActivity.sDbUrl(), Base64.URL_SAFE), StandardCharsets.UTF_8)
                );
        StorageReference storageRef = null;
        StorageReference thumbRef = null;
        // content1 names the video and content2 the thumbnail, both under social_alert_videos. A
        // null or empty value leaves the matching reference null, so play and download do nothing
        // and no thumbnail is loaded.
        String content1 = alerts.get(position).getContent1();

        if (content1 != null && !content1.equals("")) {
            storageRef = storage.getReference("social_alert_videos").child(content1);
        }

        String content2 = alerts.get(position).getContent2();

        if (content2 != null && !content2.equals("")) {
            thumbRef = storage.getReference("social_alert_videos").child(content2);
        }

        // A one-element array lets the lambda write the resolved URL into a local that the method
        // shares with it. storeUriString fills it asynchronously, after this method has returned.
        String uriFromFireStorage[] = {null};
        if (storageRef != null) {
            storageRef.getDownloadUrl().addOnSuccessListener(uri -> {
                storeUriString(uriFromFireStorage, uri);
            });
        }

        // The cache file name is the last path segment of the thumbnail reference.
        String cacheName = null;
        if (thumbRef != null) {
            if (thumbRef.getName() != null) {
                cacheName = thumbRef.getName();
            }
        }
        // storageRef is reassigned above, so lambdas need these effectively final copies to
        // capture it.
        StorageReference finalStorageRef1 = storageRef;
        // position is captured at bind time; the share action later reads the alert at that index.
        alertViewHolder.moreButton.setOnClickListener(view -> showOptionsDialog(finalStorageRef1, position, view));

        StorageReference finalStorageRef2 = storageRef;
        String finalCacheName = cacheName;
        alertViewHolder.playButton.setOnClickListener(view -> {
            openCachedVideo(finalStorageRef2, alertViewHolder, view);
        });

        if (thumbRef != null && finalCacheName != null && !finalCacheName.equals("")) {
            File thumbFile = getThumbnailFile(finalCacheName);
            // getThumbnailFile has just created the file if it was missing, so exists() is true
            // even before any download. A non-zero length is what marks a real cached thumbnail.
            if (thumbFile.exists() && thumbFile.length() != 0L) {
                Uri uri = Uri.fromFile(thumbFile);
                Glide.with(context).load(uri).into(alertViewHolder.frontVideoView);
                DebugLog.log("FIRESTORE174", "thumb is in pic dir: " + thumbFile.getName());
            } else {
                // An empty file is removed so the next save starts clean. The download URL is then
                // resolved and passed to Glide, whose listener writes the image under the same
                // name, and later binds take the first branch.
                if (thumbFile.length() == 0L) thumbFile.delete();
                String temp = finalCacheName;
                thumbRef.getDownloadUrl().addOnSuccessListener(uri -> {
                    loadThumbnail(temp, alertViewHolder, uri);
                });
            }
        }

        // A null timestamp leaves messageTime at 0. That takes the else branch, which hides
        // timeView with INVISIBLE so the row keeps its space.
        long messageTime = 0L;
        if (alerts.get(position).getTimestampp() != null) messageTime = alerts.get(position).getTimestampp().getTime();

        if (messageTime > 0L) {
            alertViewHolder.timeView.setVisibility(View.VISIBLE);
            Date messageDate = new Date(messageTime);
            Calendar todayCalendar = Calendar.getInstance();
            todayCalendar.add(Calendar.DAY_OF_YEAR, 0); //today
            Calendar messageDateCal = Calendar.getInstance();
            messageDateCal.setTime(messageDate); //message date

            //if the message was sent today show hour and minutes
            if ((todayCalendar.get(Calendar.YEAR) == messageDateCal.get(Calendar.YEAR)) &&
                    todayCalendar.get(Calendar.DAY_OF_YEAR) == messageDateCal.get(Calendar.DAY_OF_YEAR)) {
                // Country code "us" selects a 12-hour clock with an AM/PM marker, and any other
                // code a 24-hour clock. In an English locale, 15:05 prints as "03:05 PM" or
                // "15:05".
                SimpleDateFormat sdf = new SimpleDateFormat(MasterApplication.countryCode.equals("us")
                        ? "hh:mm aaa"
                        : "HH:mm");
                String timeText = sdf.format(messageDate);
                alertViewHolder.timeView.setText(timeText);
            } else {
                //today minus 1 day
                Calendar yesterdayCal = Calendar.getInstance();
                // Subtracting a day through Calendar rolls into the previous year when needed. The
                // YEAR plus DAY_OF_YEAR test below therefore also matches a message sent on the
                // last day of the previous year.
                yesterdayCal.add(Calendar.DAY_OF_YEAR, -1); //yesterday
                Calendar messageDateCal2 = Calendar.getInstance();
                messageDateCal2.setTime(messageDate); //message date

                //if the message was sent yesterday, shows yesterday + hour and minutes
                if ((yesterdayCal.get(Calendar.YEAR) == messageDateCal2.get(Calendar.YEAR)) &&
                        yesterdayCal.get(Calendar.DAY_OF_YEAR) == messageDateCal2.get(Calendar.DAY_OF_YEAR)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(MasterApplication.countryCode.equals("us")
                            ? "hh:mm aaa"
                            : "HH:mm");
                    String timeText = sdf.format(messageDate);
                    // Prefixes the yesterday_ string, giving text such as "<yesterday_> 15:05".
                    alertViewHolder.timeView.setText(context.getString(R.string.yesterday_) + " " + timeText);
                }
                //else show the date in a localised format
                else {
                    // For "us" this reads the device's short date pattern through
                    // SimpleDateFormat; other codes use a fixed day/month/year pattern. A 12- or
                    // 24-hour time suffix is then appended, so a non-us row reads dd/MM/yyyy -
                    // HH:mm filled in.
                    String dateUSUK = MasterApplication.countryCode.equals("us") ?
                            ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern() : "dd/MM/yyyy";
                    dateUSUK += MasterApplication.countryCode.equals("us") ?
                            " - hh:mm aaa" : " - HH:mm";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateUSUK);
                    String dateText = sdf.format(messageDate);
                    alertViewHolder.timeView.setText(dateText);
                }
            }
        } else {
            alertViewHolder.timeView.setVisibility(View.INVISIBLE);
            DebugLog.log("FIRESTSSTORE1", "INVISIBLE");
        }
    }

    /**
     * Glide is given the application context, so the request follows the application lifecycle
     * rather than an activity's. ThumbnailListener saves the decoded image under cacheName for
     * later binds.
     */
    private void loadThumbnail(String cacheName, AlertViewHolder viewHolder, Uri uri) {
        DebugLog.log("FIRESTORE174", "picFrontPicThumb: " + uri.toString());
        Glide.with(context.getApplicationContext()).load(uri.toString()).listener(new ThumbnailListener(this, cacheName)).into(viewHolder.frontVideoView);
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered onto a new
     * ARGB_8888 bitmap sized to its intrinsic dimensions.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        else {
            // Intrinsic sizes are -1 for drawables that have none, and createBitmap rejects sizes
            // below 1, so each side falls back to 1 px. A drawable reporting -1 by 40 becomes a 1
            // by 40 bitmap.
            int width = 1;
            if (drawable.getIntrinsicWidth() > 0) {
                width = drawable.getIntrinsicWidth();
            }
            int height = 1;
            if (drawable.getIntrinsicHeight() > 0) {
                height = drawable.getIntrinsicHeight();
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // setBounds stretches the drawable over the whole canvas so that draw fills the
            // bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout params from the XML apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_alert_video, parent, false);
        return new AlertViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. A holder recycled from one
        // position is therefore only rebound to that same position.
        return position;
    }

    /**
     * Plays from the cache folder when the file is already there; otherwise it downloads first and
     * then plays. A null reference does nothing.
     */
    private void openCachedVideo(StorageReference storageRef, AlertViewHolder viewHolder, View v) {
        if (storageRef != null) {
            try {
                File dir = new File(context.getCacheDir(), "rebu_alertas");
                if (!dir.exists()) {
                    boolean result = dir.mkdirs();
                    if (!result) {
                        // This only logs. With no folder, the createNewFile call below throws an
                        // IOException, which lands in the catch at the end.
                        DebugLog.log("FIRESTORE172", "failed to create directory");
                    }
                }
                // The video is cached under the last path segment of its reference, so a video
                // downloaded once is reused by every later tap, across binds.
                File mediaFile = new File(dir.getPath() + File.separator + storageRef.getName());

                DebugLog.log("FIRESTORE172", "mediaFile.getAbsolutePath: " + mediaFile.getAbsolutePath());
                if (!mediaFile.exists()) {
                    // The download goes to a ".part" file that is renamed when complete.
                    // createNewFile returns false if that file already exists. Only the call that
                    // creates it starts a download, so a repeated tap does not start a second
                    // download.
                    File partFile = new File(mediaFile.getPath() + ".part");
                    boolean deuCerto = partFile.createNewFile();
                    if (deuCerto) {
                        viewHolder.loadingBar.setVisibility(View.VISIBLE);
                        viewHolder.playButton.setVisibility(View.GONE);
                        // getFile runs asynchronously. Firebase task listeners run on the main
                        // thread, which is why they can change views directly.
                        storageRef.getFile(partFile)
                                .addOnSuccessListener(taskSnapshot -> {
                                    DebugLog.log("FIRESTORE172", "suuuuuuuuuuuuuuuuuuucesso");
                                    // If the rename fails, the partial file is deleted, so the
                                    // next tap starts a new download.
                                    if (!partFile.renameTo(mediaFile)) partFile.delete();
                                    Intent intent = new Intent(context, SocialAlertVideoActivity.class);
                                    intent.putExtra("hasUrl", true);
                                    intent.putExtra("url",
                                            mediaFile.getAbsolutePath()
                                    );
                                    context.startActivity(intent);
                                    viewHolder.loadingBar.setVisibility(View.GONE);
                                    viewHolder.playButton.setVisibility(View.VISIBLE);
                                })
                                .addOnFailureListener(exception -> {
                                    // Deleting the .part file on failure lets createNewFile
                                    // succeed again, so another tap on play retries.
                                    partFile.delete();
                                    viewHolder.loadingBar.setVisibility(View.GONE);
                                    viewHolder.playButton.setVisibility(View.VISIBLE);
                                    DebugLog.log("FIRESTORE172", "fail");
                                });
                    }
                } else {
                    // Already cached: the player opens straight from the local path with no
                    // network call.
                    Intent intent = new Intent(context, SocialAlertVideoActivity.class);
                    intent.putExtra("hasUrl", true);
                    intent.putExtra("url",
                            mediaFile.getAbsolutePath()
                    );
                    context.startActivity(intent);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The download button passes the video reference, which may be null, to saveVideoToGallery.
     * Share reads the alert at the position captured during binding.
     */
    private void showOptionsDialog(StorageReference storageRef, int adapterPosition, View v) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.what_want_do)))
                .setIcon(R.drawable.ic_panic_red)
                .setCancelable(true)
                .setPositiveButton(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.download)), (dialogInterface, i1) -> {
                    saveVideoToGallery(storageRef, dialogInterface, i1);
                })
                .setNeutralButton(MainActivity.styleText(MainActivity.textStyle, context.getString(R.string.share_)), (dialogInterface, i1) -> {
                    shareAlert(adapterPosition, dialogInterface, i1);
                })
                .create();
        dialog.show();
    }

    /**
     * Sends a plain-text line made of "Alerta de ", the sender's name and a newline through the
     * system chooser, then closes the dialog.
     */
    private void shareAlert(int adapterPosition, DialogInterface dialogInterface, int i1) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Alerta de "
                        + alerts.get(adapterPosition).getFromUserName()
                        + "\n"
        );
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_using)));
        dialogInterface.dismiss();
    }

    private void saveVideoToGallery(StorageReference storageRef, DialogInterface dialogInterface, int i1) {
        if (storageRef != null) {
            try {
                // The target is the public DCIM folder plus the alert_directory string. If that
                // folder is missing and cannot be made, a toast is shown and the method returns
                // before dismiss.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), context.getString(R.string.alert_directory));
                if (!dir.exists()) {
                    boolean result = dir.mkdirs();
                    if (!result) { // failed to create dir
                        Toast.makeText(context, context.getString(R.string.failed_create_dir), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                File mediaFile = new File(dir.getPath() + File.separator + storageRef.getName());

                // An existing file with this name counts as already saved: nothing is downloaded
                // and no message is shown. The empty placeholder made by createNewFile is deleted
                // on failure so a later attempt can retry.
                if (!mediaFile.exists()) {
                    boolean deuCerto = mediaFile.createNewFile();
                    if (deuCerto) {
                        storageRef.getFile(mediaFile)
                                .addOnSuccessListener(taskSnapshot -> {
                                    onVideoDownloaded(mediaFile, taskSnapshot);
                                }).addOnFailureListener(exception -> {
                            mediaFile.delete();
                            onDownloadFailed(exception);
                        });
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on every path except the early return for folder creation.
        dialogInterface.dismiss();
    }

    private void onDownloadFailed(Exception exception) {
        Toast.makeText(context, context.getString(R.string.failed_download), Toast.LENGTH_LONG).show();
    }

    private void onVideoDownloaded(File mediaFile, FileDownloadTask.TaskSnapshot taskSnapshot) {
        Toast.makeText(context, context.getString(R.string.video_saved), Toast.LENGTH_LONG).show();
        // The media scanner broadcast makes the new file visible to gallery apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
    }

    /**
     * Writes into the slot of the array that onBindViewHolder shares with its listener lambda.
     */
    private static void storeUriString(String[] uriFromFireStorage, Uri uri) {
        uriFromFireStorage[0] = uri.toString();
    }

}
