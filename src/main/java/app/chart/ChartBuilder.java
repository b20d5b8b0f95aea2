/*
 * Supplies shared chart helpers for the chart subclasses. buildSeries turns parallel titles and
 * value arrays into an XY dataset. createRenderer and createBarRenderer each build a renderer with
 * one coloured series renderer per colour. applyRendererStyle then sets titles, axis bounds and
 * colours on an XY renderer. Datasets and renderers are matched by index, so colour i styles
 * series i.
 */
package app.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

/**
 * Builds the renderers and datasets shared by
 * {@link LineChartBuilder} and {@link PieChartBuilder}.
 */
public abstract class ChartBuilder {

    /**
     * Series i takes titles[i] and every value in series.get(i); series needs at least
     * titles.length entries or get throws, and extra entries are ignored. Example: titles
     * {"A","B"} with series {{3,5},{4}} gives two XY series of 2 and 1 points.
     */
    public XYMultipleSeriesDataset buildSeries(String[] titles, List<double[]> series) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int count = titles.length;
        for (int i = 0; i < count; i++) {
            CategorySeries rendererSeries = new CategorySeries(titles[i]);
            for (double value : series.get(i)) {
                rendererSeries.add(value);
            }
            dataset.addSeries(rendererSeries.toXYSeries());
        }
        return dataset;
    }

    /**
     * The text sizes set here are defaults; callers may override them afterwards, as
     * LineChartBuilder does. An empty colours array gives a renderer with no series renderers.
     */
    public XYMultipleSeriesRenderer createRenderer(int[] colors) {
        int count = colors.length;
        XYMultipleSeriesRenderer r = new XYMultipleSeriesRenderer();
        r.setAxisTitleTextSize(16.0F);
        r.setChartTitleTextSize(20.0F);
        r.setLabelsTextSize(15.0F);
        r.setLegendTextSize(15.0F);

        // One SimpleSeriesRenderer is added per colour, in array order, so colour i goes with the i-th series that
        // buildSeries produces.
        for (int i = 0; i < count; i++) {
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            renderer.setColor(colors[i]);
            r.addSeriesRenderer(renderer);
        }
        return r;
    }

    /**
     * Values are copied straight onto the renderer with no check that a min is below its max.
     */
    public void applyRendererStyle(XYMultipleSeriesRenderer r, String title, String xTitle, String yTitle,
                                   double minX, double maxX, double minY, double maxY,
                                   int axesColor, int labelsColor) {
        r.setChartTitle(title);
        r.setXTitle(xTitle);
        r.setYTitle(yTitle);
        r.setXAxisMin(minX);
        r.setXAxisMax(maxX);
        r.setYAxisMin(minY);
        r.setYAxisMax(maxY);
        r.setAxesColor(axesColor);
        r.setLabelsColor(labelsColor);
    }

    /**
     * Returns a plain DefaultRenderer, not an XY one, with one series renderer per colour in array
     * order, so colour i styles category i.
     */
    public DefaultRenderer createBarRenderer(int[] colors) {
        DefaultRenderer r = new DefaultRenderer();
        r.setLabelsTextSize(15.0F);
        r.setLegendTextSize(15.0F);
        r.setMargins(new int[]{20, 30, 15, 0});

        for (int color : colors) {
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            seriesRenderer.setColor(color);
            r.addSeriesRenderer(seriesRenderer);
        }
        return r;
    }

}
