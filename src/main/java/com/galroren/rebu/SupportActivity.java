/*
 * Shows a help screen built from a JSON array of support items, either downloaded or passed in by
 * the launching intent. onCreate picks a mode from the extras. With neither "new_item" nor "desc",
 * loadSupportData fetches a region-specific JSON file in the background and hands the body to
 * populateItems. With "new_item", that JSON list is rendered directly. With "desc", one
 * description is shown with an optional fading e-mail link. Each row built by populateItems starts
 * another SupportActivity with the extras for one of these modes, so going deeper stacks instances
 * of this activity.
 */
package com.galroren.rebu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import app.data2.AppHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity {
    /**
     * Container that populateItems fills; rows are inserted at index 0, ahead of any children
     * already there.
     */
    LinearLayout itemsLayout;
    ProgressBar progressBar;
    TextView topic;
    LinearLayout supportFrame;
    ScrollView descriptionScroll;
    TextView description;
    ScrollView itemsScroll;
    TextView title;
    FrameLayout emailFrame;
    TextView email;
    ImageView backButton;
    /**
     * Shown by loadSupportData when the download gives no usable body; its try-again button starts
     * the download again.
     */
    LinearLayout failInternetLayout;
    Button tryAgainButton;

    /**
     * Restarts the whole fetch; onPreExecute hides the failure layout again before the request
     * goes out.
     */
    private void onTryAgainClick(View view) {
        loadSupportData();
    }

    /**
     * Hands the e-mail to AppHelper with this activity and the R.string.message_ text.
     */
    private void onEmailClick(View view) {
        AppHelper.getInstance().sendSupportEmail(this, getString(R.string.message_));
    }

    /**
     * Ends this instance, which returns to the previous SupportActivity in the stack or to the
     * caller.
     */
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_support);
        itemsLayout = findViewById(R.id.sup_items_list);
        progressBar = findViewById(R.id.pb_support);
        supportFrame = findViewById(R.id.frameSup);
        backButton = findViewById(R.id.btBack);
        descriptionScroll = findViewById(R.id.frameDesc);
        description = findViewById(R.id.tvDesc);
        itemsScroll = findViewById(R.id.svItems);
        title = findViewById(R.id.tvTitle);
        topic = findViewById(R.id.tvTopic);
        email = findViewById(R.id.tvEmail);
        emailFrame = findViewById(R.id.flEmail);
        failInternetLayout = findViewById(R.id.llFailInternet);
        tryAgainButton = findViewById(R.id.btnTryAgain);
        // Listeners are attached in every mode, but the e-mail view is only made visible in the
        // description mode.
        tryAgainButton.setOnClickListener(view -> onTryAgainClick(view));
        email.setOnClickListener(view -> onEmailClick(view));
        backButton.setOnClickListener(view -> onBackClick(view));
        Intent intent = getIntent();
        // If both extras are present, "new_item" wins because its branch is tested first.
        if (intent.getStringExtra("new_item") == null && intent.getStringExtra("desc") == null) {
            loadSupportData();
        } else if (intent.getStringExtra("new_item") != null) {
            // The item list arrives in the intent, so there is no download: hide the spinner and
            // topic and render the JSON at once.
            topic.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            populateItems(intent.getStringExtra("new_item"));
        } else {
            // Description mode: the item list is swapped for the scrolling description with the
            // title from the "title" extra.
            topic.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            itemsScroll.setVisibility(View.GONE);
            descriptionScroll.setVisibility(View.VISIBLE);
            description.setText(intent.getStringExtra("desc"));
            title.setText(intent.getStringExtra("title"));
            if (intent.getBooleanExtra("show_email", false)) {
                emailFrame.setVisibility(View.VISIBLE);
                email.setAlpha(0.0F);
                email.setVisibility(View.VISIBLE);
                // fade the e-mail link in after a delay that grows with the description length
                int delay = description.getText().toString().length() * 16;
                // For a 250-character description the delay is 250 × 16 = 4000 ms, and then the
                // link fades to full opacity over 500 ms.
                email.animate().setStartDelay(delay).alpha(1.0F).setDuration(500L).start();
            } else {
                emailFrame.setVisibility(View.GONE);
                // Alpha 0 keeps the link invisible even if the layout leaves the view visible.
                email.setAlpha(0.0F);
            }
        }
    }

    /**
     * Maps the JSON "icon" number to a drawable through three nested switches. Values 0–6, 9–19
     * and 99–101 have their own drawables. Any other value, such as 7, 8, 20 or a negative number,
     * falls through all three switches to sup_sub.
     */
    public Drawable getIconDrawable(int icon_id) {
        switch (icon_id) {
            case 0:
                return getDrawable(R.drawable.sup_0);
            case 1:
                return getDrawable(R.drawable.sup_1);
            case 2:
                return getDrawable(R.drawable.sup_2);
            case 3:
                return getDrawable(R.drawable.sup_3);
            case 4:
                return getDrawable(R.drawable.sup_4);
            case 5:
                return getDrawable(R.drawable.sup_5);
            case 6:
                return getDrawable(R.drawable.sup_6);
            default:
                switch (icon_id) {
                    case 9:
                        return getDrawable(R.drawable.sup_9);
                    case 10:
                        return getDrawable(R.drawable.sup_10);
                    case 11:
                        return getDrawable(R.drawable.sup_11);
                    case 12:
                        return getDrawable(R.drawable.sup_12);
                    case 13:
                        return getDrawable(R.drawable.sup_13);
                    case 14:
                        return getDrawable(R.drawable.sup_14);
                    case 15:
                        return getDrawable(R.drawable.sup_15);
                    case 16:
                        return getDrawable(R.drawable.sup_16);
                    case 17:
                        return getDrawable(R.drawable.sup_17);
                    case 18:
                        return getDrawable(R.drawable.ic_rebu360_black);
                    case 19:
                        return getDrawable(R.drawable.ic_itag_icon_black);
                    default:
                        switch (icon_id) {
                            case 99:
                                return getDrawable(R.drawable.sup_99);
                            case 100:
                                return getDrawable(R.drawable.ic_my_location_black);
                            case 101:
                                return getDrawable(R.drawable.ic_danger_usa_black);
                            default:
                                return getDrawable(R.drawable.sup_sub);
                        }
                }
        }
    }

    /**
     * Downloads the support JSON on an AsyncTask. The result travels through the task's body
     * field, not the return value, which is always null. onPreExecute and onPostExecute run on the
     * UI thread, so every view change happens there.
     */
    public void loadSupportData() {
        new AsyncTask<Void, Void, String>() {
            Response response = null;
            // body starts as "", so an I/O error other than a timeout leaves it empty. A timeout
            // sets it to null. onPostExecute treats both as failure.
            String body = "";

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // 15-second connect and read timeouts with no retry on connection failure; a
                    // timeout ends up in the inner catch below.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
                    // The base location is Base64-decoded with flag 8 (Base64.URL_SAFE), and a
                    // file name chosen by region is appended to it.
                    String support_url = new String(Base64.decode(MainActivity.sSupportFilePath(), 8));
                    // pick the support file for the app's region
                    char c = 65535;
                    String str = MasterApplication.statusA;
                    // Switch on hashCode followed by an equals check: "br" gives 0, "pt" gives 1,
                    // "us" gives 2, and anything else leaves c at 65535.
                    switch (str.hashCode()) {
                        case 3152:
                            if (str.equals("br")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 3588:
                            if (str.equals("pt")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 3742:
                            if (str.equals("us")) {
                                c = 2;
                                break;
                            }
                            break;
                    }
                    // Only "pt" and "us" get their own files; "br", any other value and no match
                    // all load support_pt-BR.json.
                    switch (c) {
                        case 1:
                            support_url = support_url + "support_pt-PT.json";
                            break;
                        case 2:
                            support_url = support_url + "support_en-US.json";
                            break;
                        default:
                            support_url = support_url + "support_pt-BR.json";
                            break;
                    }
                    // Sends the app's version from AppHelper.getVersionCode2 as a header and asks
                    // for no cached copy.
                    Request request = new Request.Builder().addHeader("app_version", AppHelper.getInstance().getVersionCode2(SupportActivity.this.getPackageManager(), SupportActivity.this.getPackageName())).addHeader("Cache-Control", "no-cache").url(support_url).build();
                    try {
                        // SocketTimeoutException is a subclass of IOException, so it must be
                        // caught here first to set body to null. Other I/O errors go to the outer
                        // catch.
                        this.response = client.newCall(request).execute();
                        this.body = this.response.body().string();
                    } catch (SocketTimeoutException e) {
                        this.body = null;
                        e.printStackTrace();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Hides the failure layout and the list and shows the spinner before the network
                // work starts.
                SupportActivity.this.failInternetLayout.setVisibility(View.GONE);
                SupportActivity.this.itemsScroll.setVisibility(View.GONE);
                SupportActivity.this.progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                SupportActivity.this.progressBar.setVisibility(View.GONE);
                // A null body, an empty one, or one of at most two characters such as "[]" counts
                // as failure and shows the try-again layout.
                if (this.body == null || this.body.equals("") || this.body.length() <= 2) {
                    SupportActivity.this.itemsScroll.setVisibility(View.GONE);
                    SupportActivity.this.descriptionScroll.setVisibility(View.GONE);
                    SupportActivity.this.failInternetLayout.setVisibility(View.VISIBLE);
                } else {
                    // On success the topic header and list become visible before the rows are
                    // added.
                    SupportActivity.this.topic.setVisibility(View.VISIBLE);
                    SupportActivity.this.itemsScroll.setVisibility(View.VISIBLE);
                    SupportActivity.this.populateItems(this.body);
                }
                super.onPostExecute(result);
            }
        }.execute(new Void[0]);
    }

    /**
     * Parses a JSON array and walks it from last to first, inserting each row at index 0. For
     * example, [A, B, C] adds C, then B, then A at the top, so the rows end up in array order. If
     * the whole array fails to parse, the error is logged and nothing is added.
     */
    public void populateItems(String response) {
        try {
            JSONArray items = new JSONArray(response);
            for (int i = items.length() - 1; i >= 0; i--) {
                // Each element is re-parsed from its string form. An element that is not an object
                // throws to the outer catch, which stops the loop, and the later elements already
                // added stay on screen.
                JSONObject item = new JSONObject(items.get(i).toString());
                try {
                    // getString throws if "desc" is absent, which sends the item to the sub-list
                    // branch below. This is how leaf items and groups are told apart.
                    final String desc = item.getString("desc");
                    View contentView = getLayoutInflater().inflate(R.layout.sup_item, null);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView titleView = contentView.findViewById(R.id.sup_item_title);
                    final String itemTitle = item.getString("title");
                    boolean showEmailValue = false;
                    // "show_email" is optional and defaults to false when missing or not a
                    // boolean.
                    try {
                        showEmailValue = item.getBoolean("show_email");
                    } catch (JSONException e) {
                    }
                    titleView.setText(itemTitle);
                    final boolean show_email = showEmailValue;
                    // A click opens a new SupportActivity in description mode with the values
                    // captured from this item.
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SupportActivity.this, SupportActivity.class);
                            intent.putExtra("desc", desc);
                            intent.putExtra("show_email", show_email);
                            intent.putExtra("title", itemTitle);
                            SupportActivity.this.startActivity(intent);
                        }
                    });
                    ImageView ie = contentView.findViewById(R.id.sup_item_icon);
                    // If "icon" is missing, the row keeps the image from the sup_item layout and
                    // the exception is only logged.
                    try {
                        ie.setImageDrawable(getIconDrawable(item.getInt("icon")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.itemsLayout.addView(contentView, 0, param);
                } catch (JSONException e2) {
                    // items without a description open a nested list of sub-items
                    View contentView2 = getLayoutInflater().inflate(R.layout.sup_item, null);
                    LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((TextView) contentView2.findViewById(R.id.sup_item_title)).setText(item.getString("title"));
                    // The sub-list is stored as a JSON string so it fits in an intent extra and
                    // comes back through the "new_item" branch of onCreate.
                    final String subs = item.getJSONArray("subs").toString();
                    contentView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SupportActivity.this, SupportActivity.class);
                            intent.putExtra("new_item", subs);
                            SupportActivity.this.startActivity(intent);
                        }
                    });
                    ImageView ie2 = contentView2.findViewById(R.id.sup_item_icon);
                    try {
                        ie2.setImageDrawable(getIconDrawable(item.getInt("icon")));
                    } catch (JSONException e3) {
                        e2.printStackTrace();
                    }
                    // Group rows are inserted at the top just like leaf rows, so mixed lists keep
                    // their array order.
                    this.itemsLayout.addView(contentView2, 0, param2);
                }
            }
        } catch (JSONException e32) {
            e32.printStackTrace();
        }
    }
}
