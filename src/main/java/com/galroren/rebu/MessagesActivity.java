/*
 * Shows the app's stored notification messages as a scrollable list and lets the user open or
 * delete each one. onCreate binds the views and calls loadMessages, which reads the stored JSON
 * array on a background thread, reverses it, and then, on the main thread, inflates one row per
 * message with its time, title, subtitle, optional thumbnail and click handlers. Tapping a row
 * opens a target chosen by the message's action and marks the message read, and a long press
 * offers deletion. Both paths go through updateMessageStatus, which rewrites the whole stored
 * array on a background thread, while windowAttached, kept by the window callbacks, gates
 * thumbnail loading.
 */
package com.galroren.rebu;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.data2.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

import app.log.DebugLog;

public class MessagesActivity extends AppCompatActivity {

    /**
     * Holds one inflated row per displayed message, and its child count decides when the
     * empty-state text replaces the list.
     */
    LinearLayout messagesLayout;
    ScrollView scrollView;
    TextView noMessagesView;
    ProgressBar loadingBar;
    /**
     * Starts true and is flipped by onAttachedToWindow and onDetachedFromWindow so thumbnail
     * requests are skipped once the window is gone.
     */
    boolean windowAttached = true;

    /**
     * Builds the list from storage each time it is called, clearing earlier rows first, so calling
     * it again redraws rather than appends.
     */
    public void loadMessages() {
        // Execute the query in an asynchronous thread
        new AsyncTask<Void, Void, Void>() {

            // Written on the worker thread and read in onPostExecute; it stays null only if
            // doInBackground never reaches its first assignment.
            JSONArray messages = null;

            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    // Assigned before parsing so that a JSONException leaves an empty array, which
                    // onPostExecute treats as having no messages.
                    messages = new JSONArray();

                    JSONArray previousMessages = new JSONArray(
                            AppHelper.getInstance().readStoredBackup(getApplicationContext()).toString());

                    // Reverse the previous messages to show the newest first
                    for (int i = previousMessages.length() - 1; i >= 0; i--) {
                        // Copies from the last stored element back to the first, so index 0 of
                        // messages is the last element of the stored array.
                        if (previousMessages.get(i) != null)
                            messages.put(previousMessages.get(i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // Now execute this on the main thread
                loadingBar.setVisibility(View.GONE);
                // Any JSONException thrown while building a row ends the loop here, and rows
                // already added stay on screen.
                try {

                    // First destroy any existing views
                    while (messagesLayout.getChildCount() > 0)
                        messagesLayout.removeViewAt(0);

                    DebugLog.log(StringDecoder.decode(-1094616914406990L), StringDecoder.decode(-1094659864079950L));

                    // An empty or missing array takes the else branch and swaps the scroll view
                    // for the no-messages text.
                    if (messages != null && messages.length() >= 1) {
                        DebugLog.log(StringDecoder.decode(-1094668454014542L), StringDecoder.decode(-1094711403687502L));
                        // Caps the loop at index 31, so at most 32 rows are shown; with 5 messages
                        // limit becomes 4 and indices 4 down to 0 are drawn.
                        int limit = 31;
                        if (messages.length() <= 31)
                            limit = messages.length() - 1;
                        // Counting down while inserting each row at position 0 puts messages[0] at
                        // the top; for 3 messages the order ends up 0, 1, 2 from top to bottom.
                        for (int i = limit; i >= 0; i--) {
                            DebugLog.log(StringDecoder.decode(-1094719993622094L),
                                    StringDecoder.decode(-1094762943295054L) + i + StringDecoder.decode(-1094780123164238L) + limit);
                            // getJSONObject throws if the element is not an object, which aborts
                            // the remaining rows through the outer catch.
                            JSONObject msgJson = ((JSONObject) messages.getJSONObject(i));
                            View aView = getLayoutInflater().inflate(R.layout.message,null);
                            TextView title = aView.findViewById(R.id.tvFcmTitle);
                            TextView subtitle = aView.findViewById(R.id.tvFcmSubtitle);
                            TextView time = aView.findViewById(R.id.tvFcmHour);
                            ImageView thumb = aView.findViewById(R.id.ivFcmThumb);

                            // The action and link keys are required, since getString throws when
                            // they are absent, while the thumbnail key below is optional and keeps
                            // its decoded default when missing.
                            String action = msgJson.getString(StringDecoder.decode(-1094848842640974L));
                            String link = msgJson.getString(StringDecoder.decode(-1094878907412046L));
                            String thumbLink = StringDecoder.decode(-1094930447019598L);
                            try { thumbLink = msgJson.getString(StringDecoder.decode(-1094934741986894L)); } catch (JSONException err) {}
                            boolean read = msgJson.getBoolean(StringDecoder.decode(-1094969101725262L));
                            // The id doubles as the message time: it is read as epoch milliseconds
                            // for the Date below and is the key updateMessageStatus matches on.
                            long notId = msgJson.getLong(StringDecoder.decode(-1094990576561742L));

                            // Set the time of the message
                            Date msgDate = new Date(notId);
                            String dateFormat = StringDecoder.decode(-1095033526234702L);
                            // When statusA matches the decoded value, the decoded default pattern
                            // is replaced with the device's localized date pattern taken from the
                            // system date format.
                            if (MasterApplication.statusA.equals(StringDecoder.decode(-1095080770874958L)))
                                dateFormat = ((SimpleDateFormat) DateFormat.getDateFormat(getApplicationContext())).toLocalizedPattern();
                            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
                            // The time pattern is also picked by comparing statusA, choosing
                            // between two decoded patterns.
                            SimpleDateFormat tf = new SimpleDateFormat(
                                    MasterApplication.statusA.equals(StringDecoder.decode(-1095093655776846L))
                                            ? StringDecoder.decode(-1095106540678734L)
                                            : StringDecoder.decode(-1095149490351694L));
                            String date = df.format(msgDate);
                            String hour = tf.format(msgDate);

                            // Capitalize the first letter of the date
                            date = date.replace(String.valueOf(date.charAt(0)),
                                    String.valueOf(date.charAt(0)).toUpperCase());

                            // The shown time is the date and the hour joined by a decoded
                            // separator.
                            time.setText(date + StringDecoder.decode(-1095188145057358L) + hour);

                            // Read messages are dimmed to 40% opacity on one background colour,
                            // while unread ones get the other colour and a bold title; the click
                            // handlers later apply the same read look in place.
                            if (read) {
                                aView.setAlpha(0.4f);
                                aView.setBackgroundColor(getResources().getColor(R.color.google_white));
                            } else {
                                aView.setBackgroundColor(getResources().getColor(R.color.white));
                                title.setTypeface(null, Typeface.BOLD);
                            }

                            // Set the title text
                            title.setText(msgJson.getString(StringDecoder.decode(-1095205324926542L)));

                            // Set the subtitle
                            subtitle.setText(msgJson.getString(StringDecoder.decode(-1095231094730318L)));

                            // The thumbnail is hidden when the link is null or equals the decoded
                            // value, and otherwise loaded only while the activity is not finishing
                            // and its window is attached.
                            if (thumbLink == null || thumbLink.equals(StringDecoder.decode(-1095269749435982L))) {
                                thumb.setVisibility(View.GONE);
                            } else {

                                // Load the image
                                if (!MessagesActivity.this.isFinishing()) {
                                    if (windowAttached)
                                        Glide.with(MessagesActivity.this).load(thumbLink).into(thumb);
                                }
                            }

                            // Handle the corresponding clicks
                            if (action.equals(StringDecoder.decode(-1095274044403278L))) {
                                DebugLog.log(StringDecoder.decode(-1095325584010830L), StringDecoder.decode(-1095368533683790L));
                                // Parses link as a JSON object holding two numbers and passes them
                                // as extras to MainActivity; MainActivity starts only if the
                                // JSONObject itself was built, and a missing second key leaves
                                // that value at 0.0.
                                aView.setOnClickListener(v -> {
                                    Intent intent = new Intent(MessagesActivity.this, MainActivity.class);
                                    intent.setAction(StringDecoder.decode(-1095767965642318L));
                                    JSONObject json = null;
                                    double firstValue = 0.0, secondValue = 0.0;
                                    try {
                                        json = new JSONObject(link);
                                        firstValue = json.getDouble(StringDecoder.decode(-1095819505249870L));
                                        secondValue = json.getDouble(StringDecoder.decode(-1095836685119054L));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (json != null) {
                                        intent.putExtra(StringDecoder.decode(-1095853864988238L), firstValue);
                                        intent.putExtra(StringDecoder.decode(-1095871044857422L), secondValue);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                    // Update the message
                                    updateMessageStatus(notId, false);
                                    aView.setAlpha(0.4f);
                                    aView.setBackgroundColor(getResources().getColor(R.color.google_white));
                                    title.setTypeface(null, Typeface.NORMAL);
                                    MainActivity.messagesUpdated = true;
                                });
                            } else if (action.equals(StringDecoder.decode(-1095377123618382L))) {
                                // Opens FaqActivity with the raw link string as an extra, then
                                // marks the row read like the other branches.
                                aView.setOnClickListener(v -> {
                                Intent intent = new Intent(MessagesActivity.this, FaqActivity.class);
                                intent.putExtra(StringDecoder.decode(-1095415778324046L), link);
                                startActivity(intent);
                                // Update the message
                                updateMessageStatus(notId, false);
                                aView.setAlpha(0.4f);
                                aView.setBackgroundColor(getResources().getColor(R.color.google_white));
                                title.setTypeface(null, Typeface.NORMAL);
                                MainActivity.messagesUpdated = true;
                                });
                            } else {
                                // Any other action fires an implicit intent with a decoded action
                                // and the link parsed as a Uri.
                                aView.setOnClickListener(v -> {
                                    Intent intent = new Intent(StringDecoder.decode(-1095652001525326L),
                                            Uri.parse(link));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    // Update the message
                                    updateMessageStatus(notId, false);
                                    aView.setAlpha(0.4f);
                                    aView.setBackgroundColor(getResources().getColor(R.color.google_white));
                                    title.setTypeface(null, Typeface.NORMAL);
                                    MainActivity.messagesUpdated = true;
                                });
                            }
                            // Long press asks for confirmation and, on yes, deletes the message
                            // from storage and removes its row; returning true consumes the press
                            // so the normal click does not also fire.
                            aView.setOnLongClickListener(v -> {
                                AlertDialog.Builder alert = new AlertDialog.Builder(MessagesActivity.this);
                                alert.setCancelable(true);
                                alert.setNegativeButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.NO)),null);
                                alert.setTitle(MainActivity.styleText(MainActivity.textStyle,StringDecoder.decode(-1095501677669966L)));
                                alert.setPositiveButton(MainActivity.styleText(MainActivity.textStyle,getString(R.string.YES_ERASE)),
                                        (dialog, id) -> {
                                            // Update the message
                                            updateMessageStatus(notId, true);
                                            // Remove the view
                                            messagesLayout.removeView(aView);
                                            // Removing the last row switches to the empty-state
                                            // text, matching what a fresh load would show.
                                            if (messagesLayout.getChildCount() == 0) {
                                                scrollView.setVisibility(View.GONE);
                                                noMessagesView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                Dialog dialog = alert.create();
                                // Skips showing the dialog while the activity is finishing, since
                                // its window may no longer be usable.
                                if (!MessagesActivity.this.isFinishing())
                                    dialog.show();
                                return true;
                            });
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Index 0 inserts at the top, which together with the descending loop
                            // keeps messages[0] first.
                            messagesLayout.addView(aView, 0, layoutParams);
                        }
                    } else { //There are no previous notifications
                        DebugLog.log(StringDecoder.decode(-1095450138062414L),StringDecoder.decode(-1095493087735374L));
                        scrollView.setVisibility(View.GONE);
                        noMessagesView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onPostExecute(param);
            }

        }.execute();
    }

    /**
     * Rewrites the stored message array on a worker thread: it marks the message whose id equals
     * notId as read, or removes it when delete is true, and ids that match nothing leave the array
     * unchanged but still rewritten.
     */
    public void updateMessageStatus(long notId, boolean delete) {
        // Execute the query in an asynchronous thread
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                // Create the file with initial content if it doesn't exist yet
                File oldNotifications = new File(getFilesDir() + File.separator + StringDecoder.decode(-607408709250638L));
                if (!oldNotifications.exists()) {
                    try {
                        FileWriter fw = new FileWriter(oldNotifications.getAbsoluteFile());
                        BufferedWriter bw = new BufferedWriter(fw);
                        bw.write(StringDecoder.decode(-607468838792782L));
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {

                    // The array is read through AppHelper and then written back to the file above,
                    // so each call replaces the whole stored list.
                    JSONArray previousMessages = new JSONArray(
                            AppHelper.getInstance().readStoredBackup(MessagesActivity.this).toString());

                    // Update one of them
                    boolean updated = false;
                    // Only the first element whose id matches is changed, because the loop breaks
                    // after it.
                    for (int i = 0; i < previousMessages.length(); i++) {
                        JSONObject singleJson = (JSONObject) previousMessages.get(i);
                        if (singleJson.getLong(StringDecoder.decode(-607481723694670L)) == notId) {
                            // Marking read sets the decoded flag to true without setting updated,
                            // so only a deletion triggers the broadcast below.
                            if (!delete) {
                                singleJson.put(StringDecoder.decode(-607524673367630L), true);
                            } else {
                                previousMessages.remove(i);
                                updated = true;
                            }
                            break;
                        }
                    }

                    // Write the array back into a file
                    DebugLog.log(StringDecoder.decode(-607546148204110L),StringDecoder.decode(-607571918007886L) + previousMessages.toString());
                    try {
                        FileWriter fw = new FileWriter(oldNotifications.getAbsoluteFile());
                        BufferedWriter bw = new BufferedWriter(fw);
                        // The full array is serialized back, replacing the previous file contents.
                        bw.write(previousMessages.toString());
                        bw.close();
                        DebugLog.log(StringDecoder.decode(-607653522386510L),StringDecoder.decode(-607674997222990L) +
                                previousMessages.toString());

                        // After a deletion, a broadcast carrying a true extra is sent and
                        // restricted to this app's own package by setPackage.
                        if (updated) {
                            // Broadcast an update
                            Intent i = new Intent(StringDecoder.decode(-607713651928654L));
                            i.setAction(StringDecoder.decode(-607898335522382L));
                            i.putExtra(StringDecoder.decode(-608083019116110L), true);
                            i.setPackage(getPackageName());
                            sendBroadcast(i);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    @Override
    public void onAttachedToWindow() {
        // Re-enables thumbnail loading once the activity's window is attached again.
        windowAttached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the four views first, because loadMessages uses them when its background work
        // finishes.
        setContentView(R.layout.activity_messages);

        messagesLayout = findViewById(R.id.llMessages);
        scrollView = findViewById(R.id.svMessages);
        noMessagesView = findViewById(R.id.tvNoMsgs);
        loadingBar = findViewById(R.id.pbLoading);

        // Loads the list once per creation, and the analytics event is logged right after the load
        // is queued.
        loadMessages();

        // Log an event on analytics
        AppHelper.getInstance().logAnalyticsEvent(StringDecoder.decode(-550337183821390L),this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        // Turns off thumbnail loading so that rows built after detachment do not start Glide
        // requests.
        windowAttached = false;
        super.onDetachedFromWindow();
    }
}
