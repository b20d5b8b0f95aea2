// Stand-in for the chart library's XY series (obfuscated names, no served artifact): a title and
// the (x, y) points of one series.
package i.a.g;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    public final String title;
    public final List<double[]> points = new ArrayList<>();

    public e_2(String title) {
        this.title = title;
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }
}
