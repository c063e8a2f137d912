// Stand-in for the Coordinates class of the charting library's logbook data (not served here): a
// point on the chart.
package com.github.mikephil.charting.data;

public class Coordinates {
    public float x;
    public float y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
