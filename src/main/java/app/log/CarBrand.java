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
}
