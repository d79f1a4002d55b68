/*
 * Shows referral bonus amounts that arrive as one JSON string extra in the launching Intent.
 * onCreate binds the views, parses that JSON, formats four amounts with one DecimalFormat pattern
 * and writes each after a label prefix. A fifth amount for the user is shown only when a boolean
 * in the same JSON is true; otherwise its view is hidden. Parse errors are only logged, so the
 * screen keeps whatever texts were already set.
 */
package com.galroren.rebu.referral;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galroren.rebu.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringDecoder;

public class RefBonusesActivity extends AppCompatActivity {

    TextView monthBonusText;
    TextView sixMonthBonusText;
    TextView annualBonusText;
    TextView lifetimeBonusText;
    TextView lifetimeBonusUserText;
    ImageView backButton;

    private void closeScreen(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ref_bonuses);

        monthBonusText = findViewById(R.id.tvMonthBonus);
        sixMonthBonusText = findViewById(R.id.tvSixmonthBonus);
        annualBonusText = findViewById(R.id.tvAnnualBonus);
        lifetimeBonusText = findViewById(R.id.tvLifetimeBonus);
        lifetimeBonusUserText = findViewById(R.id.tvLifetimeBonusUser);
        backButton = findViewById(R.id.ivRefBack2);
        backButton.setOnClickListener(v -> closeScreen(v));

        try {
            // The extra carries the whole payload as text; if it fails to parse, the catch at the
            // end only logs, and every text keeps its layout default.
            JSONObject bonuses = new JSONObject(getIntent().getStringExtra(StringDecoder.decode(-164928293514830L)));

            // All four amounts are read before any text is set, so one missing or non-numeric key
            // throws here and leaves all four views unchanged; values are narrowed to float before
            // formatting.
            float monthBonus = (float) bonuses.getDouble(StringDecoder.decode(-164988423056974L));
            float halfYearBonus = (float) bonuses.getDouble(StringDecoder.decode(-165014192860750L));
            float yearBonus = (float) bonuses.getDouble(StringDecoder.decode(-165052847566414L));
            float lifetimeBonus = (float) bonuses.getDouble(StringDecoder.decode(-165082912337486L));

            DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode(-165121567043150L));

            monthBonusText.setText(StringDecoder.decode(-165143041879630L) + decimalFormat.format(monthBonus));
            sixMonthBonusText.setText(StringDecoder.decode(-165160221748814L) + decimalFormat.format(halfYearBonus));
            annualBonusText.setText(StringDecoder.decode(-165177401617998L) + decimalFormat.format(yearBonus));
            lifetimeBonusText.setText(StringDecoder.decode(-165194581487182L) + decimalFormat.format(lifetimeBonus));

            // getBoolean throws when the key is missing; the four texts are already set by then,
            // and the user view keeps its layout visibility.
            if(bonuses.getBoolean(StringDecoder.decode(-165211761356366L))){
                // The view is made visible before its amount is read, so a failure inside this
                // inner try leaves it visible with its layout text.
                try {
                    lifetimeBonusUserText.setVisibility(View.VISIBLE);
                    float lifetimeBonusUser = (float) bonuses.getDouble(StringDecoder.decode(-165263300963918L));
                    // The user amount uses its own pattern, replacing the one used for the four
                    // bonus amounts.
                    decimalFormat = new DecimalFormat(StringDecoder.decode(-165301955669582L));
                    lifetimeBonusUserText.setText(StringDecoder.decode(-165310545604174L) + decimalFormat.format(lifetimeBonusUser) + StringDecoder.decode(-165319135538766L));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                lifetimeBonusUserText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
