package app.log;

import android.text.SpannableString;

/**
 * A car maker as the brand spinners show it: a name and a logo, the same pair a FlagItem holds.
 */
public class CarBrand extends FlagItem {

    public CarBrand(SpannableString name, int logo) {
        super(name, logo);
    }
}
