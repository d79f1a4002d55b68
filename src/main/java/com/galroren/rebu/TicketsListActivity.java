package com.galroren.rebu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The user's payment tickets (boleto), opened from the ticket dialog of SubscribeRequestTask.
 */
public class TicketsListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets_list);
    }
}
