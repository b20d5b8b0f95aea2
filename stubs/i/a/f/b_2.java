// Stand-in for the chart library's bar chart type holder (obfuscated names, no served artifact).
package i.a.f;

public class b_2 {
    /** How the bars of several series stand: DEFAULT puts them side by side. */
    public enum a_2 {
        DEFAULT
    }
}
