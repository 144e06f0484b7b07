/*
 * Builds a compact JSON object string from a histogram's count, mean, standard deviation, minimum,
 * maximum and buckets. The buckets become one string field of "first,second:count" pairs joined by
 * ';' and sorted by each bucket's first key. The shared formatter is locked while the two doubles
 * are formatted.
 */
package ch.welvemex.mobile.controller;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HistogramUtils {

    /**
     * Built with the "en" locale so the decimal separator is always '.', as JSON requires; "0.###"
     * keeps at most three fractional digits and drops trailing zeros, e.g. 2.34567 gives "2.346"
     * and 4.5 gives "4.5".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(new Locale("en")));

    public static String serializeHistogram(IHistogram histogram) {

        double mean = histogram.getMean();
        double stdDev = histogram.getStdDeviation();
        int min = histogram.getMinValue();
        int max = histogram.getMaxValue();
        long count = histogram.getValueCount();
        StringBuilder sb = new StringBuilder();
        List<Map.Entry<Map.Entry<Integer, Integer>, Long>> entries = new ArrayList<>(histogram.getBuckets().entrySet());
        // Sorts ascending by the first integer of each bucket key, so the output order does not
        // depend on the map's iteration order.
        Collections.sort(entries, new Comparator<Map.Entry<Map.Entry<Integer, Integer>, Long>> () {
            @Override
            public int compare(Map.Entry<Map.Entry<Integer, Integer>, Long> e1, Map.Entry<Map.Entry<Integer, Integer>, Long> e2) {
                return e1.getKey().getKey() - e2.getKey().getKey();
            }
        });
        for (Map.Entry<Map.Entry<Integer, Integer>, Long> item : entries) {
            // Each bucket is written as first,second:count followed by ';', e.g. a key (0,10)
            // holding 5 values gives "0,10:5;".
            sb.append(item.getKey().getKey() + "," + item.getKey().getValue() + ":" + item.getValue() + ";");
        }
        String dataString = sb.toString();
        // Drops the final separator so ';' appears only between pairs.
        if (dataString.endsWith(";")) {
            dataString = dataString.substring(0, dataString.length() - 1);
        }
        DecimalFormat df = DECIMAL_FORMAT;
        // DecimalFormat is not thread-safe, so the shared instance is locked while both doubles
        // are formatted.
        synchronized (df) {
            return "{\"count\":" + count + ",\"mean\":" + df.format(mean) + ",\"stdDev\":" + df.format(stdDev) + ",\"min\":" + min + ",\"max\":"
                     + max + ",\"bucketData\":\"" + dataString + "\"}";
        }
    }
}
