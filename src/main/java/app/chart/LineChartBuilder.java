/*
 * Holds the data for a two-series chart in public fields filled by the constructor and renders it
 * on demand. buildChart pairs xValues with firstColor and yValues with secondColor as two separate
 * series. It styles the renderer through the ChartBuilder helpers, then overrides some of those
 * defaults. It adds one shortened text label per category and returns a bar chart view from
 * ChartFactory.
 */
package app.chart;

import android.content.Context;
import android.graphics.Color;

import app.util.AppUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a chart comparing two series, with categorical X-axis labels.
 */
public class LineChartBuilder extends ChartBuilder {
    public String title, xAxisTitle, yAxisTitle, firstLabel, secondLabel;
    public int firstColor, secondColor;
    /**
     * Each array becomes its own series (first and second), not the X and Y coordinates of one
     * series.
     */
    public double[] xValues, yValues;
    public String[] categoryLabels;
    /**
     * Each is read as {min, max} through indexes 0 and 1, so each needs at least two entries.
     */
    public double[] xRange, yRange;

    public LineChartBuilder(double[] xValues, double[] yValues,
                            int firstColor, int secondColor,
                            String title, String xAxisTitle, String yAxisTitle,
                            double[] xRange, double[] yRange,
                            String firstLabel, String secondLabel,
                            String[] categories) {
        this.xValues = xValues;
        this.yValues = yValues;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.title = title;
        this.xAxisTitle = xAxisTitle;
        this.yAxisTitle = yAxisTitle;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.categoryLabels = categories;
        this.xRange = xRange;
        this.yRange = yRange;
    }

    /**
     * The renderer is created before it is styled, so the sizes set below replace the ones
     * createRenderer applied (labels 15 to 12, chart title 20 to 12).
     */
    public GraphicalView buildChart(Context context) {
        String[] titles = new String[]{firstLabel, secondLabel};
        List<double[]> x = new ArrayList<>();
        x.add(xValues);
        x.add(yValues);
        int[] colors = new int[]{firstColor, secondColor};
        XYMultipleSeriesRenderer renderer = createRenderer(colors);

        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        applyRendererStyle(renderer, title, xAxisTitle, yAxisTitle,
                xRange[0], xRange[1], yRange[0], yRange[1],
                Color.BLACK, Color.BLACK);
        renderer.setXLabels(1);

        renderer.setYLabels(10);
        // Label i goes at x = i + 1, matching the 1-based positions the values get in the XY
        // series. Each text first passes through AppUtils.trimString with 5.
        for (int i = 0; i < categoryLabels.length; i++) {
            renderer.addXTextLabel(i + 1, AppUtils.trimString(5, categoryLabels[i]));
        }

        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setLegendHeight(60);
        renderer.setLabelsTextSize(12f);
        renderer.setShowLegend(false);

        renderer.setChartTitleTextSize(12f);

        // The dataset is built here from titles and x in the same order as colors, so firstColor
        // styles xValues. DEFAULT draws the bars unstacked.
        GraphicalView chartView = ChartFactory.getBarChartView(context,
                buildSeries(titles, x), renderer, BarChart.Type.DEFAULT);
        return chartView;
    }
}
