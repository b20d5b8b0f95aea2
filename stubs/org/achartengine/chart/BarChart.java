// Stand-in for AChartEngine's BarChart, here only the holder of its Type (the artifact is not served).
package org.achartengine.chart;

public class BarChart {
    /** How the bars of several series stand: DEFAULT puts them side by side. */
    public enum Type {
        DEFAULT
    }
}
