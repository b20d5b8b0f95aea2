/*
 * Stand-in for the barcode scanner view library's scan callback (its obfuscated name b.c.a.a_2 in
 * the app's build; no served artifact has this name): a(result) for a decoded barcode, a(points)
 * for the points seen while looking.
 */
package b.c.a;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface a_2 {
    void a(b_2 result);

    void a(List<ResultPoint> resultPoints);
}
