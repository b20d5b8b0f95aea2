/*
 * Stand-in for the barcode scanner view library's scan result (its obfuscated name b.c.a.b_2 in
 * the app's build; no served artifact has this name). e() is the text of the barcode.
 */
package b.c.a;

public class b_2 {
    private final String text;

    public b_2(String text) {
        this.text = text;
    }

    public String e() {
        return text;
    }
}
