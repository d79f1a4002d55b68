/*
 * Pairs styled display text with an int logo resource id, both set only by the constructor and
 * exposed through getters.
 */
package app.log;

import android.text.SpannableString;

public class FlagItem {

    private SpannableString name;
    private int logo;

    public FlagItem(SpannableString name, int logo) {
        this.name = name;
        this.logo = logo;
    }

    public SpannableString getName() {
        return name;
    }

    public int getLogo() {
        return logo;
    }
}
