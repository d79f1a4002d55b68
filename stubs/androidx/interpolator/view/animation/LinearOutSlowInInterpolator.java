/* Stand-in for androidx's LinearOutSlowInInterpolator (androidx is not served): the framework's decelerate curve. */
package androidx.interpolator.view.animation;

import android.view.animation.DecelerateInterpolator;

public class LinearOutSlowInInterpolator extends DecelerateInterpolator {
}
