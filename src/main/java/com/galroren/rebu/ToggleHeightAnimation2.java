/*
 * Resizes an entry layout on each animation frame while EntryToggleListener2's idle flag is false.
 * A collapsed entry grows from 84 dp toward 175 dp and an expanded one shrinks back, a change of
 * 91 dp.
 */
package com.galroren.rebu;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

class ToggleHeightAnimation2 extends Animation {
    final EntryToggleListener2 toggle;
    final RelativeLayout layout;

    ToggleHeightAnimation2(EntryToggleListener2 toggle, RelativeLayout layout) {
        super();
        this.toggle = toggle;
        this.layout = layout;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (!toggle.idle[0]) {
            if (toggle.collapsed[0]) {
                layout.getLayoutParams().height = Math.round(84 * MoneyActivity.displayMetrics.density) + Math.round(91 * MoneyActivity.displayMetrics.density * interpolatedTime);
            } else {
                // In the shrinking case at density 2.0, the height is 350 px minus 182 px ×
                // interpolatedTime, ending at 168 px, which is 84 dp.
                layout.getLayoutParams().height = Math.round(175 * MoneyActivity.displayMetrics.density) - Math.round(91 * MoneyActivity.displayMetrics.density * interpolatedTime);
            }
            layout.requestLayout();
        }
    }
}
