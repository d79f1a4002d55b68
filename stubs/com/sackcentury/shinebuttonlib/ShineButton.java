/* Stand-in for ShineButton (com.sackcentury:shinebutton, not served): a plain image view whose
 * shine is a short pulse of its own scale. */
package com.sackcentury.shinebuttonlib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShineButton extends ImageView {

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
    }

    public void showAnim() {
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(150)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(150).start()).start();
    }
}
