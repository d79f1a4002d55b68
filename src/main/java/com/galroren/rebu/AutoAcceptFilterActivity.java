/*
 * Sets activity_auto_accept_filter as its content and adds no state, listeners or other behaviour.
 */
package com.galroren.rebu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AutoAcceptFilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_accept_filter);

    }
}
