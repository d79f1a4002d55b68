/* Stand-in for MPAndroidChart's BarDataSet (not served): the bars of one set, its label and colour. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private String label;
    private int color = 0xFF8CEAFF;
    private boolean drawValues = true, highlightEnabled = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public List<BarEntry> getEntries() { return entries; }

    @Override
    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    public void setLabel(String label) { this.label = label; }

    public String getLabel() { return label; }
}
