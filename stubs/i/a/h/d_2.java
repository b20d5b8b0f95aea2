// Stand-in for the chart library's XY multiple-series renderer (obfuscated names, no served
// artifact): titles, axis ranges, x labels and colours on top of the default renderer.
package i.a.h;

import android.graphics.Color;

import java.util.Map;
import java.util.TreeMap;

public class d_2 extends b_2 {
    public enum a_2 {
        HORIZONTAL
    }

    public float axisTitleTextSize = 12f;
    public String chartTitle = "", xTitle = "", yTitle = "";
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public int axesColor = Color.LTGRAY, marginsColor, xLabels = 5, yLabels = 5;
    public a_2 orientation = a_2.HORIZONTAL;
    public final Map<Double, String> xTextLabels = new TreeMap<>();

    public d_2() {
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

    public void a(a_2 o) {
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
