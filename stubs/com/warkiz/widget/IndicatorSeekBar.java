/* Stand-in for the IndicatorSeekBar view library: a plain SeekBar whose progress is read as a float. */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getProgressFloat() {
        return getProgress();
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
