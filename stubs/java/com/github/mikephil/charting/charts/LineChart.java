// Stand-in for the LineChart view of the MPAndroidChart charting library (a renderer, not served
// here). It is a plain View that layouts can hold and whose drawing can be taken as a bitmap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the view on a white bitmap of its size; a view not laid out yet is drawn at 500 by
     * 300, the size the PDF reports scale the picture to.
     */
    public Bitmap getChartBitmap() {
        int width = getWidth() > 0 ? getWidth() : 500;
        int height = getHeight() > 0 ? getHeight() : 300;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}
