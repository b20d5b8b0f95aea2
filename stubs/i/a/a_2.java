// Stand-in for the chart library's chart factory (obfuscated names, no served artifact): makes the
// view that draws a bar chart or a pie chart.
package i.a;

import android.content.Context;

public class a_2 {
    private a_2() {
    }

    /** A bar chart of each series of the dataset, styled by the renderer. */
    public static b_2 a(Context context, i.a.g.d_2 dataset, i.a.h.d_2 renderer, i.a.f.b_2.a_2 type) {
        return new b_2(context, dataset, renderer);
    }

    /** A pie chart of the category series (null draws nothing but the background). */
    public static b_2 a(Context context, i.a.g.a_2 series, i.a.h.b_2 renderer) {
        return new b_2(context, series, renderer);
    }
}
