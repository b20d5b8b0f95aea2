// Stand-in for AChartEngine's XYMultipleSeriesRenderer (the artifact is not served): titles, axis
// ranges, x labels and colours on top of the default renderer.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    public enum Orientation {
        HORIZONTAL
    }

    public float axisTitleTextSize = 12f;
    public String chartTitle = "", xTitle = "", yTitle = "";
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public int axesColor = Color.LTGRAY, marginsColor, xLabels = 5, yLabels = 5;
    public Orientation orientation = Orientation.HORIZONTAL;
    public final Map<Double, String> xTextLabels = new TreeMap<>();

    public XYMultipleSeriesRenderer() {
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setOrientation(Orientation o) {
        orientation = o;
    }

    /** A text label shown at x instead of the number. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }
}
