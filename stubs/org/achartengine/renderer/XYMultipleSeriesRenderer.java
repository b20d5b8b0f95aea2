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

    public void e(float size) {
        axisTitleTextSize = size;
    }

    public void a(String title) {
        chartTitle = title;
    }

    public void b(String title) {
        xTitle = title;
    }

    public void c(String title) {
        yTitle = title;
    }

    public void a(double max) {
        xMax = max;
    }

    public void b(double min) {
        xMin = min;
    }

    public void c(double max) {
        yMax = max;
    }

    public void d(double min) {
        yMin = min;
    }

    public void b(int color) {
        axesColor = color;
    }

    public void a(Orientation o) {
        orientation = o;
    }

    /** A text label shown at x instead of the number. */
    public void a(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void v(int color) {
        marginsColor = color;
    }

    public void w(int count) {
        xLabels = count;
    }

    public void x(int count) {
        yLabels = count;
    }
}
