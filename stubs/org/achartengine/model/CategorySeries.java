// Stand-in for AChartEngine's CategorySeries (the artifact is not served): a title and its values,
// each with an optional category label.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    public final String title;
    public final List<String> categories = new ArrayList<>();
    public final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    /** Adds a value; its category is its position, from 1. */
    public void add(double value) {
        add(String.valueOf(values.size() + 1), value);
    }

    /** Adds a value under a category label. */
    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    /** The values as an XY series, x running 1, 2, 3 ... */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
