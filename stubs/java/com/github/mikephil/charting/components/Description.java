// Stand-in for MPAndroidChart's Description (library not served by any registry): a text that
// LineChart draws in its lower right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
