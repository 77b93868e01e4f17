package org.ksoap2.serialization;

/** Stand-in for ksoap2's PropertyInfo: one named parameter (or reply field) and its value. */
public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The value's type, e.g. double.class; kept, the value is always written as its text. */
    public void setType(Object type) {
        this.type = type;
    }
}
