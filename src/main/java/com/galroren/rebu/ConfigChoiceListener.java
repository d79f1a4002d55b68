/*
 * Handles a tap in a six-option choice dialog by saving the chosen option and showing its label on
 * the config screen. The chosen index is read from integers[0] and not from the dialog's which
 * argument. Each index from 0 to 5 is saved as that same number in shared preferences with
 * apply(), and its text is shown in selectedLimitText. Any other index changes nothing.
 */
package com.galroren.rebu;

import android.content.Context;
import android.content.DialogInterface;

import strings.StringDecoder;

class ConfigChoiceListener implements DialogInterface.OnClickListener{
    final ConfigActivity configActivity;
    /**
     * Only element 0 is read; it holds the index that is acted on.
     */
    final Integer[] integers;
    final CharSequence[] sequences;
    ConfigChoiceListener(ConfigActivity configActivity,Integer[] integers, CharSequence[] sequences){
        this.configActivity = configActivity;
        this.integers = integers;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //user checked an item
        if(MasterApplication.prefs == null){
            // Creates the preferences handle if it is not set yet, so the writes below never run
            // on a null instance.
            MasterApplication.prefs = configActivity.getSharedPreferences(StringDecoder.decode(-1175873400680014L),Context.MODE_PRIVATE);
        }
        // Each case below stores its own index under the key decoded from that case's constant,
        // then shows sequences at that index.
        switch (integers[0]){
            case 0:
                MasterApplication.prefs.edit().putInt(StringDecoder.decode(-1175967889960526L), 0).apply();
                configActivity.selectedLimitText.setText(sequences[integers[0]]);
                break;
            case 1:
                MasterApplication.prefs.edit().putInt(StringDecoder.decode(-1176113918848590L), 1).apply();
                configActivity.selectedLimitText.setText(sequences[integers[0]]);
                break;
            case 2:
                MasterApplication.prefs.edit().putInt(StringDecoder.decode(-1176259947736654L), 2).apply();
                configActivity.selectedLimitText.setText(sequences[integers[0]]);
                break;
            case 3:
                MasterApplication.prefs.edit().putInt(StringDecoder.decode(-1176405976624718L), 3).apply();
                configActivity.selectedLimitText.setText(sequences[integers[0]]);
                break;
            case 4:
                MasterApplication.prefs.edit().putInt(StringDecoder.decode(-1176552005512782L), 4).apply();
                configActivity.selectedLimitText.setText(sequences[integers[0]]);
                break;
            case 5:
                MasterApplication.prefs.edit().putInt(StringDecoder.decode(-1176698034400846L), 5).apply();
                configActivity.selectedLimitText.setText(sequences[integers[0]]);
                break;
        }
    }
}
