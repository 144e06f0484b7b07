// Stand-in for MPAndroidChart's Legend (library not served by any registry): the labels under
// the chart. LineChart fills it from the data sets until the caller sets its own entries.
package com.github.mikephil.charting.components;

import java.util.List;

public class Legend extends ComponentBase {

    private LegendEntry[] entries = new LegendEntry[0];
    private boolean entriesSetByCaller;
    private boolean wordWrapEnabled;

    public LegendEntry[] getEntries() {
        return entries;
    }

    public void setCustom(List<LegendEntry> entries) {
        this.entries = entries.toArray(new LegendEntry[0]);
        this.entriesSetByCaller = true;
    }

    /** Called by the chart with one entry a data set; ignored once the caller set entries. */
    public void computeEntries(List<LegendEntry> fromData) {
        if (!entriesSetByCaller) {
            this.entries = fromData.toArray(new LegendEntry[0]);
        }
    }

    public void setWordWrapEnabled(boolean wordWrapEnabled) {
        this.wordWrapEnabled = wordWrapEnabled;
    }

    public boolean isWordWrapEnabled() {
        return wordWrapEnabled;
    }
}
