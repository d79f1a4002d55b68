// Stand-in for TapTargetView's TapTarget (not served): the target view, its texts and the look
// options, kept as they are set.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {
    final View view;
    final CharSequence title, description;
    int outerCircleColor, targetCircleColor, titleTextColor, descriptionTextColor, textColor, dimColor;
    int titleTextSize, descriptionTextSize, targetRadius;
    float outerCircleAlpha, descriptionTextAlpha;
    Typeface textTypeface, descriptionTypeface;
    boolean drawShadow, cancelable, transparentTarget;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int color) { outerCircleColor = color; return this; }
    public TapTarget outerCircleAlpha(float alpha) { outerCircleAlpha = alpha; return this; }
    public TapTarget targetCircleColor(int color) { targetCircleColor = color; return this; }
    public TapTarget titleTextSize(int sp) { titleTextSize = sp; return this; }
    public TapTarget titleTextColor(int color) { titleTextColor = color; return this; }
    public TapTarget descriptionTextSize(int sp) { descriptionTextSize = sp; return this; }
    public TapTarget textColor(int color) { textColor = color; return this; }
    public TapTarget descriptionTextColor(int color) { descriptionTextColor = color; return this; }
    public TapTarget textTypeface(Typeface typeface) { textTypeface = typeface; return this; }
    public TapTarget descriptionTextAlpha(float alpha) { descriptionTextAlpha = alpha; return this; }
    public TapTarget descriptionTypeface(Typeface typeface) { descriptionTypeface = typeface; return this; }
    public TapTarget dimColor(int color) { dimColor = color; return this; }
    public TapTarget drawShadow(boolean draw) { drawShadow = draw; return this; }
    public TapTarget cancelable(boolean status) { cancelable = status; return this; }
    public TapTarget targetRadius(int dp) { targetRadius = dp; return this; }
    public TapTarget transparentTarget(boolean transparent) { transparentTarget = transparent; return this; }
}
