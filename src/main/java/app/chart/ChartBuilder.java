package app.chart;

import i.a.g.a_2;
import i.a.g.d_2;
import i.a.h.b_2;
import i.a.h.c_2;

import java.util.List;

/**
 * Builds the renderers and datasets shared by
 * {@link LineChartBuilder} and {@link PieChartBuilder}.
 */
public abstract class ChartBuilder {

    /**
     * Titles and series are paired by index. series must hold at least titles.length arrays or
     * get(i) throws, and any extra arrays are ignored.
     */
    public d_2 buildSeries(String[] titles, List<double[]> series) {
        d_2 dataset = new d_2();
        int count = titles.length;
        for (int i = 0; i < count; i++) {
            a_2 rendererSeries = new a_2(titles[i]);
            for (double value : series.get(i)) {
                rendererSeries.a(value);
            }
            dataset.a(rendererSeries.b());
        }
        return dataset;
    }

    public i.a.h.d_2 createRenderer(int[] colors) {
        int count = colors.length;
        i.a.h.d_2 r = new i.a.h.d_2();
        r.e(16.0F);
        r.a(20.0F);
        r.b(15.0F);
        r.c(15.0F);

        // One c_2 is added per colour, in array order, so colour i goes with the i-th series that
        // buildSeries produces.
        for (int i = 0; i < count; i++) {
            c_2 renderer = new c_2();
            renderer.a(colors[i]);
            r.a(renderer);
        }
        return r;
    }

    public void applyRendererStyle(i.a.h.d_2 r, String title, String xTitle, String yTitle,
                                   double minX, double maxX, double minY, double maxY,
                                   int labelColor, int axiColor) {
        r.a(title);
        r.b(xTitle);
        r.c(yTitle);
        r.b(minX);
        r.a(maxX);
        r.d(minY);
        r.c(maxY);
        r.b(labelColor);
        r.d(axiColor);
    }

    public b_2 createBarRenderer(int[] colors) {
        b_2 r = new b_2();
        r.b(15.0F);
        r.c(15.0F);
        r.a(new int[]{20, 30, 15, 0});

        for (int color : colors) {
            c_2 seriesRenderer = new c_2();
            seriesRenderer.a(color);
            r.a(seriesRenderer);
        }
        return r;
    }

}
