package connection;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utilities for dealing with histograms.
 */
abstract class HistogramFormatter {

    /**
     * English symbols keep "." as the decimal separator on any device locale, with at most three
     * fraction digits: 1.23456 becomes 1.235, and 2.5 stays 2.5.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(new Locale("en")));

    /**
     * Serialize histogram to json.
     */
    public static String toJson(final SensorReader histogram) {
        final double mean = histogram.getAverage();
        final double stdDev = histogram.getStdDev();
        final int min = histogram.getMinimum();
        final int max = histogram.getMaximum();
        final long cnt = histogram.getCount();

        final StringBuilder bb = new StringBuilder();
        // Each bucket maps a (lower, upper) bound pair to its count.
        List<Map.Entry<Map.Entry<Integer, Integer>, Integer>> bucketSortedList = new ArrayList<Map.Entry<Map.Entry<Integer, Integer>, Integer>>(histogram.getBuckets().entrySet());

        // buckets sorted by their lower bound
        Collections.sort(bucketSortedList, new Comparator<Map.Entry<Map.Entry<Integer, Integer>, Integer>>() {
            @Override
            public int compare(Map.Entry<Map.Entry<Integer, Integer>, Integer> bucketEntry, Map.Entry<Map.Entry<Integer, Integer>, Integer> bucketEntry1) {
                return bucketEntry.getKey().getKey() - bucketEntry1.getKey().getKey();
            }
        });

        for (Map.Entry<Map.Entry<Integer, Integer>, Integer> bucket : bucketSortedList) {
            // Produces "lower,upper:count" joined by ";", e.g. "0,10:3;10,100:5".
            bb.append(bucket.getKey().getKey() + "," + bucket.getKey().getValue() + ":" + bucket.getValue()).append(";");
        }
        String bucketData = bb.toString();
        // Drops the trailing separator. With no buckets, bucketData is an empty string.
        if (bucketData.endsWith(";"))
            bucketData = bucketData.substring(0, bucketData.length()-1);

        // bucketData is a quoted string, not a JSON array, so readers must split it themselves.
        synchronized (decimalFormat) {
            return "{\"count\":" + cnt + ",\"mean\":" + decimalFormat.format(mean) + ",\"stdDev\":" + decimalFormat.format(stdDev) + ",\"min\":" + min + ",\"max\":" + max + ",\"bucketData\":\"" + bucketData + "\"}";
        }
    }
}
