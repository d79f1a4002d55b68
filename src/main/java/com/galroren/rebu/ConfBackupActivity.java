package com.galroren.rebu;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The cloud-backup screen, opened from the profile once the subscription allows the backup.
 */
public class ConfBackupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_backup);
        ((TextView) findViewById(R.id.backupTitle)).setText(getString(R.string.backup_config));
    }
}
