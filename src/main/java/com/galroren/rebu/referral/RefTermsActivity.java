/*
 * Shows referral terms text from Firebase Remote Config and opens a fixed web address when the
 * link text is tapped. The terms text is reloaded in every onResume, so a config value that
 * becomes active while the screen is in the background shows up when it returns.
 */
package com.galroren.rebu.referral;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.galroren.rebu.R;

import strings.StringDecoder;

public class RefTermsActivity extends AppCompatActivity {
    ImageView backButton;

    private void onBackClick(View view){
        finish();
    }
    TextView termsText;
    TextView linkText;
    private void openLink(View view){
        // The action and URI both come from constants; if no installed app handles the intent,
        // startActivity throws ActivityNotFoundException.
        Intent webIntent = new Intent(StringDecoder.decode(-164584696131150L), Uri.parse(StringDecoder.decode(-164700660248142L)));
        startActivity(webIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ref_terms);

        backButton = findViewById(R.id.ivRefBack3);
        backButton.setOnClickListener(view -> onBackClick(view));

        termsText = findViewById(R.id.textView80);
        linkText = findViewById(R.id.textView81);
        linkText.setOnClickListener(view -> openLink(view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // getString returns the active config value, or an empty string when the key is unset;
        // each occurrence of one token is replaced by another before display. This relies on
        // termsText being bound in onCreate, which runs before onResume.
        termsText.setText(mFirebaseRemoteConfig.getString(StringDecoder.decode(-164498796785230L)).replace(StringDecoder.decode(-164563221294670L), StringDecoder.decode(-164576106196558L)));
    }
}
