// Stand-in for the ksoap2-android library (org.ksoap2.serialization): one named request parameter.
package org.ksoap2.serialization;

public class PropertyInfo {
    private String name;
    private Object value;

    public PropertyInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
