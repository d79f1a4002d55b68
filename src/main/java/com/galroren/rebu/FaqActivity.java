package com.galroren.rebu;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import strings.StringDecoder;

/**
 * The FAQ page that a message of the inbox links to, shown at the link the message carries.
 */
public class FaqActivity extends AppCompatActivity {

    WebView faqWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        faqWebView = findViewById(R.id.faqWebView);
        // The link under the key that MessagesActivity puts it.
        String link = getIntent().getStringExtra(StringDecoder.decode(-1095415778324046L));
        if (link != null)
            faqWebView.loadUrl(link);
    }
}
