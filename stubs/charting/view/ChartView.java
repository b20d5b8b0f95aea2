// Stand-in for the chart library's base chart view (obfuscated in the app's build; no served
// artifact has these names). A plain android.view.View that the app adds to a layout and repaints.
package charting.view;

import android.content.Context;
import android.view.View;

public class ChartView extends View {
    public ChartView(Context context) {
        super(context);
    }

    /** Redraws the chart (from any thread). */
    public void repaint() {
        postInvalidate();
    }
}
