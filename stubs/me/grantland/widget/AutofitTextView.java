/* Stand-in for the AutofitTextView view library: a plain TextView (the text size is not fitted). */
package me.grantland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutofitTextView extends TextView {
    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
