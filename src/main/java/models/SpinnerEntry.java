package models;

import android.text.SpannableString;

/**
 * A spinner row: a label and an icon (a drawable resource id); a text-only entry (the "select"
 * placeholder) shows its label alone.
 */
public class SpinnerEntry {

    private final SpannableString label;
    private final int iconRes;
    private final boolean textOnly;

    public SpinnerEntry(SpannableString label, int iconRes, boolean textOnly) {
        this.label = label;
        this.iconRes = iconRes;
        this.textOnly = textOnly;
    }

    public SpannableString getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isTextOnly() {
        return textOnly;
    }
}
