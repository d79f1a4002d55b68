package app.log;

/**
 * A car make for the brand spinners: its name and its logo.
 */
public class CarBrand {

    private final CharSequence name;
    private final int logoResId;

    public CarBrand(CharSequence name, int logoResId) {
        this.name = name;
        this.logoResId = logoResId;
    }

    public CharSequence getName() {
        return name;
    }

    public int getLogoResId() {
        return logoResId;
    }

import android.text.SpannableString;

/**
 * A car maker as the brand spinners show it: a name and a logo, the same pair a FlagItem holds.
 */
public class CarBrand extends FlagItem {

    public CarBrand(SpannableString name, int logo) {
        super(name, logo);
    }
}
