/*
 * Computes and shows the average star rating that would result from a chosen number of 5-, 4-, 3-,
 * 2- and 1-star ratings, with each count held as the progress of one SeekBar. Counts change
 * through plus and minus buttons, a reset action, or by dragging a bar. User actions update the
 * labels and score and then write all five counts to the shared MasterApplication.prefs through
 * saveState. The plus buttons and drag listeners keep the combined total at or below 500, moving
 * ratings out of other groups when needed. onCreate binds the views and listeners first, and
 * onPostResume then reloads the saved counts.
 */
package com.galroren.rebu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

/**
 * Activity that displays a calculator that shows what your Uber rating would be if you have the given
 * configuration of number of ratings by stars. Ex. 0 5-stars, 1 4-stars, 0 3-stars, 0 2-stars, 2 1-star
 */
public class CalcRateActivity extends AppCompatActivity {

    /**
     * Each bar's progress is the number of ratings at that star level. updateDisplay computes the
     * score from these five values alone, and saveState saves these five values alone.
     */
    SeekBar fiveStarSeekBar;
    SeekBar fourStarSeekBar;
    SeekBar threeStarSeekBar;
    SeekBar twoStarSeekBar;
    SeekBar oneStarSeekBar;

    /**
     * The per-level labels show "N x count", and scoreText shows the average. resetStarsText works
     * as the reset control because onCreate gives it a click listener.
     */
    TextView fiveStarText;
    TextView fourStarText;
    TextView threeStarText;
    TextView twoStarText;
    TextView oneStarText;
    TextView scoreText;
    TextView resetStarsText;

    /**
     * Created in onCreate with the pattern "#.##", so the score prints with at most two decimals
     * and trailing zeros are dropped.
     */
    DecimalFormat scoreFormat;

    /**
     * Each plus button adds one rating to its star level through the matching increase method,
     * which also applies the 500 cap.
     */
    Button plus5Button;
    Button plus4Button;
    Button plus3Button;
    Button plus2Button;
    Button plus1Button;

    /**
     * These are bound in field order to ids less5 through less1. The listeners wire
     * decreaseTwoStarsButton to decreaseFiveStars, decreaseOneStarButton to decreaseFourStars,
     * decreaseThreeStarsButton to decreaseThreeStars, decreaseTwoStarsButton2 to decreaseTwoStars
     * and decreaseOneStarButton2 to decreaseOneStar.
     */
    Button decreaseTwoStarsButton;
    Button decreaseOneStarButton;
    Button decreaseThreeStarsButton;
    Button decreaseTwoStarsButton2;
    Button decreaseOneStarButton2;

    /**
     * Removes one 2-star rating. Lowering a count can only shrink the total, so no 500 check is
     * needed. The > 0 test keeps the count from going negative; at 0 nothing changes, but the
     * counts are still saved.
     */
    private void decreaseTwoStars(View view) {
        if (twoStarSeekBar.getProgress() > 0) {
            twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - 1);
            updateDisplay();
        }
        saveState();
    }

    /**
     * Removes one 1-star rating under the same rule: no cap check, no change at 0, and a save in
     * either case.
     */
    private void decreaseOneStar(View view) {
        if (oneStarSeekBar.getProgress() > 0) {
            oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - 1);
            updateDisplay();
        }
        saveState();
    }

    // Saves the state of the seekbar progess to shared preferences. Called after every change to make sure state is persisted
    private void saveState() {

        // MasterApplication.prefs is a shared static that may not be set yet, so it is opened here
        // on first use with the private "com.galroren.rebu" preferences file. onPostResume does
        // the same before it reads.
        if (MasterApplication.prefs == null) {
            MasterApplication.prefs = this.getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
        }

        // All five counts go into one editor under the keys starcalc5 to starcalc1, so
        // onPostResume can restore them as a set. apply() updates the in-memory preferences at
        // once and writes to disk in the background.
        MasterApplication.prefs.edit()
                .putInt("starcalc5", fiveStarSeekBar.getProgress())
                .putInt("starcalc4", fourStarSeekBar.getProgress())
                .putInt("starcalc3", threeStarSeekBar.getProgress())
                .putInt("starcalc2", twoStarSeekBar.getProgress())
                .putInt("starcalc1", oneStarSeekBar.getProgress())
                .apply();
    }

    /**
     * Rebuilds every label from the current bar values, so a caller can change several bars and
     * refresh once afterwards.
     */
    private void updateDisplay() {

        fiveStarText.setText("5 x " + String.valueOf(fiveStarSeekBar.getProgress()));
        fourStarText.setText("4 x " + String.valueOf(fourStarSeekBar.getProgress()));
        threeStarText.setText("3 x " + String.valueOf(threeStarSeekBar.getProgress()));
        twoStarText.setText("2 x " + String.valueOf(twoStarSeekBar.getProgress()));
        oneStarText.setText("1 x " + String.valueOf(oneStarSeekBar.getProgress()));

        // The integer counts are summed and stored as a float, so dividing by this total below
        // gives a fractional average rather than an integer quotient.
        float totalRatings = fiveStarSeekBar.getProgress() +
                fourStarSeekBar.getProgress() +
                threeStarSeekBar.getProgress() +
                twoStarSeekBar.getProgress() +
                oneStarSeekBar.getProgress();

        // This is the weighted mean of the star levels. With 0 five-star, 1 four-star and 2
        // one-star ratings, the score is (4 + 2) / 3 = 2.0, shown as "2". With 2 five-star and 1
        // four-star, it is 14 / 3 = 4.666…, shown as "4.67".
        float score = (
                (fiveStarSeekBar.getProgress() * 5) +
                (fourStarSeekBar.getProgress() * 4) +
                (threeStarSeekBar.getProgress() * 3) +
                (twoStarSeekBar.getProgress() * 2) +
                (oneStarSeekBar.getProgress() * 1)
        ) / totalRatings;

        // With no ratings the division is 0 / 0.0f, which is NaN. NaN > 0 is false, so the else
        // branch shows "0" instead of formatting NaN.
        if (score > 0) {
            scoreText.setText(scoreFormat.format(score));
        } else {
            scoreText.setText("0");
        }
    }

    /**
     * Adds one 5-star rating while keeping the total at or below 500. The test asks whether the
     * total after adding one would pass 500, or whether this bar already holds 500. If so, one
     * rating moves from the first non-empty group in the order 4, 3, 2, 1, so the total stays the
     * same. For example, 5 at 300 and 4 at 200 gives 501 > 500, and the bars become 301 and 199.
     * If every other group is empty, nothing changes.
     */
    private void increaseFiveStars(View view) {

        if ((fiveStarSeekBar.getProgress() + 1 + fourStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + oneStarSeekBar.getProgress() > 500) || (fiveStarSeekBar.getProgress() > 499)) {
            // can't increase score as it's already set to 500

            // Automatically remove one star rating from another group so it can be used here
            if (fourStarSeekBar.getProgress() > 0) {
                fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - 1);
                fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (threeStarSeekBar.getProgress() > 0) {
                threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - 1);
                fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (twoStarSeekBar.getProgress() > 0) {
                twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - 1);
                fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (oneStarSeekBar.getProgress() > 0) {
                oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - 1);
                fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() + 1);
                updateDisplay();
            }
            // The capped branch saves and returns by itself, so the plain increment below is
            // skipped.
            saveState();
            return;
        } else {
            // Below the cap the rating is simply added, raising the total by one.
            fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() + 1);
            updateDisplay();
        }

        saveState();
    }

    /**
     * Applies the same cap rule as increaseFiveStars to the 4-star group. At the cap the rating is
     * taken from the 5-star group first, then from 3, 2 and 1.
     */
    private void increaseFourStars(View view) {

        if ((fiveStarSeekBar.getProgress() + 1 + fourStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + oneStarSeekBar.getProgress() > 500 )|| fourStarSeekBar.getProgress() > 499) {
            // can't increase score as it's already set to 500

            // Automatically remove one star rating from another group so it can be used here
            if (fiveStarSeekBar.getProgress() > 0) {
                fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - 1);
                fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (threeStarSeekBar.getProgress() > 0) {
                threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - 1);
                fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (twoStarSeekBar.getProgress() > 0) {
                twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - 1);
                fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (oneStarSeekBar.getProgress() > 0) {
                oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - 1);
                fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() + 1);
                updateDisplay();
            }
            // Runs whether or not a donor group was found, so the counts are saved even when
            // nothing moved.
            saveState();
            return;
        } else {
            fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() + 1);
            updateDisplay();
        }

        saveState();
    }

    /**
     * Clears all counts. The labels and score are written directly with the same "N x 0" and "0"
     * text updateDisplay would give for empty bars. setProgress(0) called from code reports
     * fromUser false, so the bar listeners return at once. saveState then stores five zeros, which
     * onPostResume will reload.
     */
    private void resetStars(View view) {

        scoreText.setText("0");

        fiveStarText.setText("5 x " + "0");
        fourStarText.setText("4 x " + "0");
        threeStarText.setText("3 x " + "0");
        twoStarText.setText("2 x " + "0");
        oneStarText.setText("1 x " + "0");

        fiveStarSeekBar.setProgress(0);
        fourStarSeekBar.setProgress(0);
        threeStarSeekBar.setProgress(0);
        twoStarSeekBar.setProgress(0);
        oneStarSeekBar.setProgress(0);

        saveState();
    }

    /**
     * Applies the same cap rule to the 3-star group, with donors tried in the order 5, 4, 2, 1.
     */
    private void increaseThreeStars(View view) {

        if ((fiveStarSeekBar.getProgress() + 1 + fourStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + oneStarSeekBar.getProgress() > 500 )|| threeStarSeekBar.getProgress() > 499) {
            // can't increase score as it's already set to 500

            // Automatically remove one star rating from another group so it can be used here
            if (fiveStarSeekBar.getProgress() > 0) {
                fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - 1);
                threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (fourStarSeekBar.getProgress() > 0) {
                fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - 1);
                threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (twoStarSeekBar.getProgress() > 0) {
                twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - 1);
                threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (oneStarSeekBar.getProgress() > 0) {
                oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - 1);
                threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() + 1);
                updateDisplay();
            }
            saveState();
            return;
        } else {
            threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() + 1);
            updateDisplay();
        }

        saveState();
    }

    /**
     * Applies the same cap rule to the 2-star group, with donors tried in the order 5, 4, 3, 1.
     */
    private void increaseTwoStars(View view) {

        if ((fiveStarSeekBar.getProgress() + 1 + fourStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + oneStarSeekBar.getProgress() > 500 ) || twoStarSeekBar.getProgress() > 499) {
            // can't increase score as it's already set to 500

            // Automatically remove one star rating from another group so it can be used here
            if (fiveStarSeekBar.getProgress() > 0) {
                fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - 1);
                twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (fourStarSeekBar.getProgress() > 0) {
                fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - 1);
                twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (threeStarSeekBar.getProgress() > 0) {
                threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - 1);
                twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (oneStarSeekBar.getProgress() > 0) {
                oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - 1);
                twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() + 1);
                updateDisplay();
            }
            saveState();
            return;
        } else {
            twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() + 1);
            updateDisplay();
        }

        saveState();
    }

    /**
     * Applies the same cap rule to the 1-star group, with donors tried in the order 5, 4, 3, 2.
     */
    private void increaseOneStar(View view) {

        if ((fiveStarSeekBar.getProgress() + 1 + fourStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + oneStarSeekBar.getProgress() > 500 ) || oneStarSeekBar.getProgress() > 499) {
            // can't increase score as it's already set to 500

            // Automatically remove one star rating from another group so it can be used here
            if (fiveStarSeekBar.getProgress() > 0) {
                fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - 1);
                oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (fourStarSeekBar.getProgress() > 0) {
                fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - 1);
                oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (threeStarSeekBar.getProgress() > 0) {
                threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - 1);
                oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() + 1);
                updateDisplay();
            } else if (twoStarSeekBar.getProgress() > 0) {
                twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - 1);
                oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() + 1);
                updateDisplay();
            }
            saveState();
            return;
        } else {
            oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() + 1);
            updateDisplay();
        }

        saveState();
    }

    /**
     * Removes one 5-star rating; it does nothing at 0 and always saves.
     */
    private void decreaseFiveStars(View view) {

        if (fiveStarSeekBar.getProgress() > 0) {
            fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - 1);
            updateDisplay();
        }

        saveState();
    }

    /**
     * Removes one 4-star rating; it does nothing at 0 and always saves.
     */
    private void decreaseFourStars(View view) {

        if (fourStarSeekBar.getProgress() > 0) {
            fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - 1);
            updateDisplay();
        }

        saveState();
    }

    /**
     * Removes one 3-star rating; it does nothing at 0 and always saves.
     */
    private void decreaseThreeStars(View view) {

        if (threeStarSeekBar.getProgress() > 0) {
            threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - 1);
            updateDisplay();
        }

        saveState();
    }

    @Override
    public void onBackPressed() {
        // Runs the normal back handling first. The call below then sets left_to_right as the enter
        // animation and right_to_left as the exit animation for the transition that finishes this
        // screen.
        super.onBackPressed();

        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate binds the views, builds the format and registers every listener but loads no
        // counts. Saved counts are restored in onPostResume, which the lifecycle runs after this.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calc_rate);

        // Sets the enter and exit animations for the transition into this screen.
        overridePendingTransition(R.anim.enter, R.anim.exit);

        // Every later method reads these view fields, so they must be bound before any listener
        // can fire.
        fiveStarSeekBar = findViewById(R.id.seekBar5s);
        fourStarSeekBar = findViewById(R.id.seekBar4s);
        threeStarSeekBar = findViewById(R.id.seekBar3s);
        twoStarSeekBar = findViewById(R.id.seekBar2s);
        oneStarSeekBar = findViewById(R.id.seekBar1s);

        fiveStarText = findViewById(R.id.tv5Stars);
        fourStarText = findViewById(R.id.tv4Stars);
        threeStarText = findViewById(R.id.tv3Stars);
        twoStarText = findViewById(R.id.tv2Stars);
        oneStarText = findViewById(R.id.tv1Stars);


        plus5Button = findViewById(R.id.plus5);
        plus4Button = findViewById(R.id.plus4);
        plus3Button = findViewById(R.id.plus3);
        plus2Button = findViewById(R.id.plus2);
        plus1Button = findViewById(R.id.plus1);

        // The ids less5 to less1 follow star level downward even though the field names do not;
        // the listeners below follow the same id order.
        decreaseTwoStarsButton = findViewById(R.id.less5);
        decreaseOneStarButton = findViewById(R.id.less4);
        decreaseThreeStarsButton = findViewById(R.id.less3);
        decreaseTwoStarsButton2 = findViewById(R.id.less2);
        decreaseOneStarButton2 = findViewById(R.id.less1);

        // The click listener on resetStarsText is what makes this text view act as the reset
        // control.
        scoreText = findViewById(R.id.tvUberScore);
        resetStarsText = findViewById(R.id.tvResetStars);

        // Simple decimal format for displaying the final uber score in the UI
        scoreFormat = new DecimalFormat("#.##");

        // +++++++++++++++++++++++++++++++++++++++ BUTTON LISTENERS

        // 5, 4, 3, 2, 1 - star "increase", +1 buttons

        plus5Button.setOnClickListener(
                (View v) -> { increaseFiveStars(v); }
        );

        // Each plus listener only forwards to its increase method, which does the cap handling and
        // the save.
        plus4Button.setOnClickListener(
                (View v) -> { increaseFourStars(v); }
        );

        plus3Button.setOnClickListener(
                (View v) -> { increaseThreeStars(v); }
        );

        plus2Button.setOnClickListener(
                (View v) -> { increaseTwoStars(v); }
        );

        plus1Button.setOnClickListener(
                (View v) -> { increaseOneStar(v); }
        );

        // ----------

        // 5, 4, 3 - star "decrease", LESS 1 buttons

        decreaseTwoStarsButton.setOnClickListener(
                (View v) -> { decreaseFiveStars(v); }
        );

        // Each minus listener forwards to the decrease method for the id's star level, which
        // guards against going below 0.
        decreaseOneStarButton.setOnClickListener(
                (View v) -> { decreaseFourStars(v); }
        );

        decreaseThreeStarsButton.setOnClickListener(
                (View v) -> { decreaseThreeStars(v); }
        );

        // ----------

        // 2 and 1-star "decrease", LESS 1 buttons

        decreaseTwoStarsButton2.setOnClickListener(
                (View v) -> { decreaseTwoStars(v); }
        );

        decreaseOneStarButton2.setOnClickListener(
                (View v) -> { decreaseOneStar(v); }
        );

        // ------------

        // Reset stars
        resetStarsText.setOnClickListener(
                (View v) -> { resetStars(v); }
        );

        // ------------

        // +++++++++++++++++++++++++++++++++++++++++++SEEKBAR LISTENERS

        // The SeekBar listeners keep the total of stars at most 500, taking the excess away from the other groups

        // 5-star seekbar listener
        fiveStarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Handles every progress change on the 5-star bar and enforces the 500 cap by taking
            // the excess out of the other bars.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags are handled. setProgress calls made by this class report
                // fromUser false, so the adjustments below and the restore in onPostResume neither
                // re-enter this listener nor trigger a save.
                if (!fromUser) return;

                // The total is the bar's new progress plus the other four. At or under 500 the
                // drag stands and only the display is refreshed.
                if (seekBar.getProgress() + fourStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + oneStarSeekBar.getProgress() <= 500) {

                    updateDisplay();

                } else {

                    // The total is over 500 here, so 500 minus it is negative and Math.abs gives
                    // the excess. For example, dragging to 490 with 4-star at 4, 3-star at 20 and
                    // the rest at 0 gives 514, an excess of 14.
                    int amtToSubtract = Math.abs(500 - (seekBar.getProgress() +
                            fourStarSeekBar.getProgress() +
                            threeStarSeekBar.getProgress() +
                            twoStarSeekBar.getProgress() +
                            oneStarSeekBar.getProgress()));

                    // Order: subtract the excess from the 4, 3, 2 and 1-star groups in turn

                    // 4

                    if (fourStarSeekBar.getProgress() >= amtToSubtract) {
                        // A group that can absorb the whole excess loses exactly that much, and
                        // the excess becomes 0.
                        fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (fourStarSeekBar.getProgress() > 0) {
                        // A smaller non-empty group is emptied and its count is taken off the
                        // excess. In the example, 4-star goes to 0 and the excess drops to 10.
                        // 3-star then absorbs that, leaving 20 - 10 = 10 and a total of exactly
                        // 500. A group already at 0 matches neither branch and is skipped.
                        amtToSubtract -= fourStarSeekBar.getProgress();
                        fourStarSeekBar.setProgress(0);
                    }

                    // Stops once the excess is used up, so later groups keep their counts. The
                    // display and save happen here because the return skips the shared save at the
                    // end.
                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 3

                    if (threeStarSeekBar.getProgress() >= amtToSubtract) {
                        threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (threeStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= threeStarSeekBar.getProgress();
                        threeStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 2

                    if (twoStarSeekBar.getProgress() >= amtToSubtract) {
                        // The 2-star group is tried only after 4-star and 3-star together could
                        // not cover the excess.
                        twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (twoStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= twoStarSeekBar.getProgress();
                        twoStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 1

                    if (oneStarSeekBar.getProgress() >= amtToSubtract) {
                        // The 1-star group is the last donor.
                        oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (oneStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= oneStarSeekBar.getProgress();
                        oneStarSeekBar.setProgress(0);
                    }

                    // The display is refreshed only if the excess has reached 0 here; the save
                    // below runs either way.
                    if ( 0 >= amtToSubtract) updateDisplay();
                }


                // Reached after a drag within the cap and after the last donor, so every user drag
                // is saved.
                saveState();

            }

            // Touch start and stop need no handling because all work happens on each progress
            // change.
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // ----------

        // 4-star seekbar listener
        fourStarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Uses the same guard and excess logic as the 5-star listener, with donors in the
                // order 5, 3, 2, 1.
                if ( !fromUser ) return;

                if (seekBar.getProgress() + fiveStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + oneStarSeekBar.getProgress() <= 500) {

                    updateDisplay();

                } else {

                    // For example, dragging to 300 with 5-star at 250 and the rest at 0 gives 550.
                    // The 5-star group absorbs all 50 and drops to 200.
                    int amtToSubtract = Math.abs(500 - (seekBar.getProgress() +
                            fiveStarSeekBar.getProgress() +
                            threeStarSeekBar.getProgress() +
                            twoStarSeekBar.getProgress() +
                            oneStarSeekBar.getProgress()));

                    // Order: subtract the excess from the 5, 3, 2 and 1-star groups in turn

                    // 5

                    if (fiveStarSeekBar.getProgress() >= amtToSubtract) {
                        fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (fiveStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= fiveStarSeekBar.getProgress();
                        fiveStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 3

                    if (threeStarSeekBar.getProgress() >= amtToSubtract) {
                        threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (threeStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= threeStarSeekBar.getProgress();
                        threeStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 2

                    if (twoStarSeekBar.getProgress() >= amtToSubtract) {
                        twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (twoStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= twoStarSeekBar.getProgress();
                        twoStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 1

                    if (oneStarSeekBar.getProgress() >= amtToSubtract) {
                        oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (oneStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= oneStarSeekBar.getProgress();
                        oneStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) updateDisplay();
                }

                // Saves after an in-cap drag or after the 1-star donor step.
                saveState();

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // ----------

        // 3-star seekbar listener
        threeStarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Uses the same guard and excess logic, with donors in the order 5, 4, 2, 1.
                if ( !fromUser ) return;

                if (seekBar.getProgress() + fourStarSeekBar.getProgress() + fiveStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + oneStarSeekBar.getProgress() <= 500) {

                    updateDisplay();

                } else {

                    // For example, dragging to 100 with 5-star at 30 and 4-star at 380 gives 510,
                    // an excess of 10. All of it is taken from 5-star, which drops to 20, and
                    // 4-star is untouched because it comes later in the order.
                    int amtToSubtract = Math.abs(500 - (seekBar.getProgress() +
                            fourStarSeekBar.getProgress() +
                            fiveStarSeekBar.getProgress() +
                            twoStarSeekBar.getProgress() +
                            oneStarSeekBar.getProgress()));

                    // Order: subtract the excess from the 5, 4, 2 and 1-star groups in turn

                    // 5

                    if (fiveStarSeekBar.getProgress() >= amtToSubtract) {
                        fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (fiveStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= fiveStarSeekBar.getProgress();
                        fiveStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 4

                    if (fourStarSeekBar.getProgress() >= amtToSubtract) {
                        fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (fourStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= fourStarSeekBar.getProgress();
                        fourStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 2

                    if (twoStarSeekBar.getProgress() >= amtToSubtract) {
                        twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (twoStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= twoStarSeekBar.getProgress();
                        twoStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 1

                    if (oneStarSeekBar.getProgress() >= amtToSubtract) {
                        oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (oneStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= oneStarSeekBar.getProgress();
                        oneStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) updateDisplay();
                }

                saveState();

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // ----------

        // 2-star seekbar listener
        twoStarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Uses the same guard and excess logic, with donors in the order 5, 4, 3, 1.
                if ( !fromUser ) return;

                if (seekBar.getProgress() + fourStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + fiveStarSeekBar.getProgress() + oneStarSeekBar.getProgress() <= 500) {

                    updateDisplay();

                } else {

                    // For example, dragging to 100 with 5-star at 0, 4-star at 5 and 3-star at 400
                    // gives 505, an excess of 5. The empty 5-star group is skipped, and 4-star
                    // absorbs all 5, dropping to 0.
                    int amtToSubtract = Math.abs(500 - (seekBar.getProgress() +
                            fourStarSeekBar.getProgress() +
                            threeStarSeekBar.getProgress() +
                            fiveStarSeekBar.getProgress() +
                            oneStarSeekBar.getProgress()));

                    // Order: subtract the excess from the 5, 4, 3 and 1-star groups in turn

                    // 5

                    if (fiveStarSeekBar.getProgress() >= amtToSubtract) {
                        fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (fiveStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= fiveStarSeekBar.getProgress();
                        fiveStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 4

                    if (fourStarSeekBar.getProgress() >= amtToSubtract) {
                        fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (fourStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= fourStarSeekBar.getProgress();
                        fourStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 3

                    if (threeStarSeekBar.getProgress() >= amtToSubtract) {
                        threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (threeStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= threeStarSeekBar.getProgress();
                        threeStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 1

                    if (oneStarSeekBar.getProgress() >= amtToSubtract) {
                        oneStarSeekBar.setProgress(oneStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (oneStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= oneStarSeekBar.getProgress();
                        oneStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) updateDisplay();
                }

                saveState();

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // ----------

        // 1-star seekbar listener
        oneStarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Uses the same guard and excess logic, with donors in the order 5, 4, 3, 2.
                if ( !fromUser ) return;

                if (seekBar.getProgress() + fourStarSeekBar.getProgress() + threeStarSeekBar.getProgress() + twoStarSeekBar.getProgress() + fiveStarSeekBar.getProgress() <= 500) {

                    updateDisplay();

                } else {

                    // The excess is the total minus 500. For example, dragging to 60 with 5-star
                    // at 450 and the rest at 0 gives 510, so 5-star drops to 440.
                    int amtToSubtract = Math.abs(500 - (seekBar.getProgress() +
                            fourStarSeekBar.getProgress() +
                            threeStarSeekBar.getProgress() +
                            twoStarSeekBar.getProgress() +
                            fiveStarSeekBar.getProgress()));

                    // Order: subtract the excess from the 5, 4, 3 and 2-star groups in turn

                    // 5

                    if (fiveStarSeekBar.getProgress() >= amtToSubtract) {
                        fiveStarSeekBar.setProgress(fiveStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (fiveStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= fiveStarSeekBar.getProgress();
                        fiveStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 4

                    if (fourStarSeekBar.getProgress() >= amtToSubtract) {
                        fourStarSeekBar.setProgress(fourStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (fourStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= fourStarSeekBar.getProgress();
                        fourStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 3

                    if (threeStarSeekBar.getProgress() >= amtToSubtract) {
                        threeStarSeekBar.setProgress(threeStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (threeStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= threeStarSeekBar.getProgress();
                        threeStarSeekBar.setProgress(0);
                    }

                    if ( 0 >= amtToSubtract) {
                        updateDisplay();
                        saveState();
                        return;
                    }

                    // 2

                    if (twoStarSeekBar.getProgress() >= amtToSubtract) {
                        twoStarSeekBar.setProgress(twoStarSeekBar.getProgress() - amtToSubtract);
                        amtToSubtract -= amtToSubtract;
                    } else if (twoStarSeekBar.getProgress() > 0) {
                        amtToSubtract -= twoStarSeekBar.getProgress();
                        twoStarSeekBar.setProgress(0);
                    }

                    // As in the other listeners, the display is refreshed only when the last donor
                    // brings the excess to 0, and the save follows regardless.
                    if ( 0 >= amtToSubtract) updateDisplay();
                }

                saveState();

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // ----------

    }

    @Override
    protected void onDestroy() {
        // Writes the counts once more before teardown, while the bars are still bound. saveState
        // opens the preferences itself if needed.
        saveState();

        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        // Runs each time the activity returns to the foreground, after onCreate on first start, so
        // counts saved in an earlier session reappear.
        super.onPostResume();

        // Load the saved star counts from shared preferences
        if ( MasterApplication.prefs == null) {
            // Opens the shared preferences here if saveState has not done so yet, so the reads
            // below have something to read from.
            MasterApplication.prefs = getSharedPreferences("com.galroren.rebu", MODE_PRIVATE);
        }
        // starcalc5 stands in for the whole set because saveState always writes all five keys
        // together. Until the first save nothing is restored, and the bars keep their current
        // values.
        if (MasterApplication.prefs.contains("starcalc5" )) {
            // Only update the UI when there are saved values to load

            fiveStarSeekBar.setProgress(MasterApplication.prefs.getInt("starcalc5", 0));
            // Missing keys fall back to 0. These setProgress calls report fromUser false, so the
            // listeners neither apply the 500 cap nor save, and the stored values are shown as
            // they are.
            fourStarSeekBar.setProgress(MasterApplication.prefs.getInt("starcalc4", 0));
            threeStarSeekBar.setProgress(MasterApplication.prefs.getInt("starcalc3", 0));
            twoStarSeekBar.setProgress(MasterApplication.prefs.getInt("starcalc2", 0));
            oneStarSeekBar.setProgress(MasterApplication.prefs.getInt("starcalc1", 0));

            // Called directly because the setProgress calls above refresh no labels through the
            // listeners, which return early for changes not made by the user.
            updateDisplay();
        }

    }


}
