// Stand-in for the chart library's category series (obfuscated names, no served artifact): a title
// and its values, each with an optional category label.
package i.a.g;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public final String title;
    public final List<String> categories = new ArrayList<>();
    public final List<Double> values = new ArrayList<>();

    public a_2(String title) {
        this.title = title;
    }

    /** Adds a value; its category is its position, from 1. */
    public void a(double value) {
        a(String.valueOf(values.size() + 1), value);
    }

    /** Adds a value under a category label. */
    public void a(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    /** The values as an XY series, x running 1, 2, 3 ... */
    public e_2 b() {
        e_2 series = new e_2(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
