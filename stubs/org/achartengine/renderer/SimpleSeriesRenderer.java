// Stand-in for AChartEngine's SimpleSeriesRenderer, the per-series renderer (the artifact is not served).
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    public int color = Color.BLUE;

    public SimpleSeriesRenderer() {
    }

    /** Sets the series colour. */
    public void setColor(int color) {
        this.color = color;
    }
}
