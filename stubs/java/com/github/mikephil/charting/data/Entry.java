// Stand-in for the unserved library MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.data;

/** One value at one x index (the index of its label in LineData's x values). */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
