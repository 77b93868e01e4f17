/*
 * Plain holder for one product entry with a label, a value and a caption, each read and written
 * through its own getter and setter, with no checks or links between them.
 */
package com.pelneno.mobilereload.mydigi.model;

public class TelcoProduct {
    private String label;
    private String value;
    private String caption;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
