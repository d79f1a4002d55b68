/* Stand-in for MPAndroidChart's AxisBase (not served): an axis's settings and label formatter. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawLabels = true, drawAxisLine = true, drawGridLines = true;
    private float axisMinimum, granularity = 1f;
    private ValueFormatter valueFormatter;

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public void setGranularity(float granularity) { this.granularity = granularity; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
