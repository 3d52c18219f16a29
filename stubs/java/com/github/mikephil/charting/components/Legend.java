// Stand-in for the unserved library MPAndroidChart (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.components;

/** The row under the chart naming each data set beside a square of its colour. */
public class Legend extends ComponentBase {
}
