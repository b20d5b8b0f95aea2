// Stand-in for the chart library's per-series renderer (obfuscated names, no served artifact).
package i.a.h;

import android.graphics.Color;

public class c_2 {
    public int color = Color.BLUE;

    public c_2() {
    }

    /** Sets the series colour. */
    public void a(int color) {
        this.color = color;
    }
}
