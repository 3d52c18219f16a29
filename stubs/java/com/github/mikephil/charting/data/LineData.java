// Stand-in for the unserved library MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the data sets a LineChart draws. */
public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<LineDataSet>();
    }

    public void setValueTextSize(float size) {
        for (LineDataSet set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (LineDataSet set : dataSets) {
            set.setDrawValues(enabled);
        }
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
