// Stand-in for AChartEngine's GraphicalView (the artifact is not served). It keeps
// the series it was built with and draws them plainly: side-by-side bars for an XY dataset, slices
// for a category series, with the title, x labels and a legend. A plain android.view.View that the
// app adds to a layout and repaints.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Map;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    public final XYMultipleSeriesDataset dataset;
    public final XYMultipleSeriesRenderer xyRenderer;
    public final CategorySeries category;
    public final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.xyRenderer = renderer;
        this.category = null;
        this.renderer = renderer;
    }

    GraphicalView(Context context, CategorySeries category, DefaultRenderer renderer) {
        super(context);
        this.dataset = null;
        this.xyRenderer = null;
        this.category = category;
        this.renderer = renderer;
    }

    /** Redraws the chart (from any thread). */
    public void repaint() {
        postInvalidate();
    }

    private int colorOf(int index) {
        if (renderer.seriesRenderers.isEmpty()) {
            return Color.BLUE;
        }
        return renderer.seriesRenderers.get(index % renderer.seriesRenderers.size()).color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (renderer.applyBackgroundColor) {
            canvas.drawColor(renderer.backgroundColor);
        }
        int[] m = renderer.margins;
        float left = m.length > 1 ? m[1] : 0, top = m.length > 0 ? m[0] : 0;
        float right = w - (m.length > 3 ? m[3] : 0), bottom = h - (m.length > 2 ? m[2] : 0);
        if (renderer.showLegend) {
            bottom -= renderer.legendTextSize * 1.5f;
        }
        if (dataset != null) {
            drawBars(canvas, left, top, right, bottom);
        } else if (category != null) {
            drawPie(canvas, left, top, right, bottom);
        }
    }

    private void drawBars(Canvas canvas, float left, float top, float right, float bottom) {
        paint.setTextSize(renderer.titleTextSize);
        paint.setColor(xyRenderer.labelsColor);
        if (xyRenderer.chartTitle != null && !xyRenderer.chartTitle.isEmpty()) {
            canvas.drawText(xyRenderer.chartTitle, left, top, paint);
        }
        top += renderer.titleTextSize;
        bottom -= renderer.labelsTextSize * 1.5f;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = 0, minY = 0;
        for (XYSeries s : dataset.series) {
            for (double[] p : s.points) {
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                maxY = Math.max(maxY, p[1]);
                minY = Math.min(minY, p[1]);
            }
        }
        if (!Double.isNaN(xyRenderer.xMin)) minX = xyRenderer.xMin;
        if (!Double.isNaN(xyRenderer.xMax)) maxX = xyRenderer.xMax;
        if (!Double.isNaN(xyRenderer.yMin)) minY = xyRenderer.yMin;
        if (!Double.isNaN(xyRenderer.yMax)) maxY = xyRenderer.yMax;
        if (minX > maxX) {
            return;
        }
        double spanX = Math.max(maxX - minX, 1), spanY = maxY - minY == 0 ? 1 : maxY - minY;
        float slot = (float) ((right - left) / (spanX + 1));
        int n = Math.max(dataset.series.size(), 1);
        float barWidth = slot * 0.8f / n;

        paint.setColor(xyRenderer.axesColor);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        for (int si = 0; si < dataset.series.size(); si++) {
            paint.setColor(colorOf(si));
            for (double[] p : dataset.series.get(si).points) {
                float cx = left + (float) ((p[0] - minX + 0.5) * slot);
                float x0 = cx - slot * 0.4f + si * barWidth;
                float y = bottom - (float) ((p[1] - minY) / spanY * (bottom - top));
                float yBase = bottom - (float) ((0 - minY) / spanY * (bottom - top));
                canvas.drawRect(x0, Math.min(y, yBase), x0 + barWidth, Math.max(y, yBase), paint);
            }
        }
        paint.setColor(xyRenderer.labelsColor);
        paint.setTextSize(renderer.labelsTextSize);
        for (Map.Entry<Double, String> e : xyRenderer.xTextLabels.entrySet()) {
            float cx = left + (float) ((e.getKey() - minX + 0.5) * slot);
            canvas.drawText(e.getValue(), cx - slot * 0.4f, bottom + renderer.labelsTextSize, paint);
        }
        if (renderer.showLegend) {
            String[] names = new String[dataset.series.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = dataset.series.get(i).title;
            }
            drawLegend(canvas, names, left, getHeight() - renderer.legendTextSize * 0.5f);
        }
    }

    private void drawPie(Canvas canvas, float left, float top, float right, float bottom) {
        double total = 0;
        for (double v : category.values) {
            total += v;
        }
        if (total <= 0) {
            return;
        }
        float radius = Math.min(right - left, bottom - top) / 2f * renderer.scale;
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = 0;
        paint.setTextSize(renderer.labelsTextSize);
        for (int i = 0; i < category.values.size(); i++) {
            float sweep = (float) (category.values.get(i) / total * 360.0);
            paint.setColor(colorOf(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            double mid = Math.toRadians(start + sweep / 2);
            paint.setColor(renderer.labelsColor);
            canvas.drawText(category.categories.get(i),
                    cx + (float) (Math.cos(mid) * radius * 0.6), cy + (float) (Math.sin(mid) * radius * 0.6), paint);
            start += sweep;
        }
        if (renderer.showLegend) {
            drawLegend(canvas, category.categories.toArray(new String[0]), left,
                    getHeight() - renderer.legendTextSize * 0.5f);
        }
    }

    private void drawLegend(Canvas canvas, String[] names, float x, float y) {
        paint.setTextSize(renderer.legendTextSize);
        for (int i = 0; i < names.length; i++) {
            paint.setColor(colorOf(i));
            canvas.drawRect(x, y - renderer.legendTextSize * 0.8f, x + renderer.legendTextSize * 0.8f, y, paint);
            x += renderer.legendTextSize;
            paint.setColor(renderer.labelsColor);
            String name = names[i] == null ? "" : names[i];
            canvas.drawText(name, x, y, paint);
            x += paint.measureText(name) + renderer.legendTextSize;
        }
    }
}
