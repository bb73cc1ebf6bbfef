// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts): a View that keeps the
// data it is given and draws plain bars, scaled to the highest value, in the data set's colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    private BarData data;
    /**
     * Starts true in this stub, whereas in MPAndroidChart pinch zoom is off until
     * setPinchZoom(true) is called.
     */
    private boolean pinchZoom = true;
    private int animateMillis;
    private final Description description = new Description();
    private final Paint paint = new Paint();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows data; null clears the chart. */
    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public Description getDescription() {
        return description;
    }

    /** Records the duration; the bars are drawn at once. */
    public void animateY(int durationMillis) {
        animateMillis = durationMillis;
        invalidate();
    }

    public int getAnimateYMillis() {
        return animateMillis;
    }

    /**
     * Draws only the bars, with no axes, labels, legend or description; with no data it leaves the
     * view blank, where MPAndroidChart shows its "No chart data available." text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        List<BarEntry> entries = data.getDataSet().getEntries();
        int[] colors = data.getDataSet().getColors();
        float max = 0;
        for (BarEntry e : entries) {
            max = Math.max(max, e.getY());
        }
        float slot = (float) getWidth() / entries.size();
        for (int i = 0; i < entries.size(); i++) {
            float height = max > 0 ? entries.get(i).getY() / max * getHeight() : 0;
            paint.setColor(colors[i % colors.length]);
            canvas.drawRect(i * slot + slot * 0.1f, getHeight() - height, (i + 1) * slot - slot * 0.1f, getHeight(), paint);
        }
    }
}
