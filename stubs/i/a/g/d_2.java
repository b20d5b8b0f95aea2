// Stand-in for the chart library's XY multiple-series dataset (obfuscated names, no served artifact).
package i.a.g;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    public final List<e_2> series = new ArrayList<>();

    public d_2() {
    }

    public void a(e_2 s) {
        series.add(s);
    }
}
