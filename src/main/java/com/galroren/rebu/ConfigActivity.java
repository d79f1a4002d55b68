package com.galroren.rebu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The alert settings that the alert history opens: the limit of the alerts, chosen in a dialog
 * of six options and shown in selectedLimitText (ConfigChoiceListener stores it).
 */
public class ConfigActivity extends AppCompatActivity {
    TextView selectedLimitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        selectedLimitText = findViewById(R.id.tvSelectedLimit);
        findViewById(R.id.llLimit).setOnClickListener(this::showLimitChoice);
    }

    private void showLimitChoice(View view) {
        CharSequence[] options = getResources().getTextArray(R.array.alert_limit_options);
        // The checked option, read by ConfigChoiceListener when OK is pressed.
        Integer[] checked = {0};
        new AlertDialog.Builder(this)
                .setTitle(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.alert_limit)))
                .setSingleChoiceItems(options, 0, (dialog, which) -> checked[0] = which)
                .setPositiveButton(MainActivity.styleText(MainActivity.titleStyle, getString(R.string.OK)), new ConfigChoiceListener(this, checked, options))
                .show();
    }
}
