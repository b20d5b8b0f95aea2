// Stand-in: this is ksoap2's PropertyInfo under a shortened name (a request parameter); a() sets
// its name and b() its value.
package i.c.d;

import org.ksoap2.serialization.PropertyInfo;

public class g_2 extends PropertyInfo {
    public void a(String name) {
        setName(name);
    }

    public void b(Object value) {
        setValue(value);
    }
}
