// Stand-in for AChartEngine's DefaultRenderer (the artifact is not served): the text sizes,
// margins, colours and switches the app sets, and one renderer per series.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    public float titleTextSize = 20f, labelsTextSize = 10f, legendTextSize = 12f, scale = 1f;
    public int[] margins = {20, 30, 10, 20};
    public final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
    public boolean applyBackgroundColor, showLegend = true, zoomEnabled = true, panEnabled = true;
    public int backgroundColor = Color.BLACK, labelsColor = Color.LTGRAY, legendHeight;

    public DefaultRenderer() {
    }

    /** Chart title text size. */
    public void setChartTitleTextSize(float size) {
        titleTextSize = size;
    }

    /** Axis label text size. */
    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    /** Legend text size. */
    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    /** Scale of the drawing (a pie's radius against the view). */
    public void setScale(float s) {
        scale = s;
    }

    /** Margins: top, left, bottom, right. */
    public void setMargins(int[] m) {
        margins = m;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    /** Whether the background colour is painted. */
    public void setApplyBackgroundColor(boolean b) {
        applyBackgroundColor = b;
    }

    /** Whether the legend is shown. */
    public void setShowLegend(boolean b) {
        showLegend = b;
    }

    public void setZoomEnabled(boolean b) {
        zoomEnabled = b;
    }

    public void setPanEnabled(boolean b) {
        panEnabled = b;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setLegendHeight(int height) {
        legendHeight = height;
    }
}
