/*
 * Holds a histogram's unit, its bucket list and its lowest and highest measured values.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

import java.util.List;

public class HistogramValueString {
    public String unit;
    public List<HistogramBucket> histogramBuckets;
    /**
     * Defaults to details with 0 as both lowest and highest value; only the three-argument
     * constructor replaces it.
     */
    public HistogramDetails histogramDetails = new HistogramDetails(0,0);

    public HistogramValueString(String Unit,List<HistogramBucket> HistogramBuckets) {
        unit = Unit;
        // The list is stored as passed, not copied.
        histogramBuckets = HistogramBuckets;
    }
    public HistogramValueString(String Unit,List<HistogramBucket> HistogramBuckets, HistogramDetails HistogramDetails) {
        unit = Unit;
        histogramBuckets = HistogramBuckets;
        histogramDetails = HistogramDetails;
    }
}
