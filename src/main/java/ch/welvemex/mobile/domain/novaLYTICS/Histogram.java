/*
 * Pairs a histogram feature name with its unit and bucket data, held in a HistogramValueString.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

public class Histogram {
    public String name;
    public HistogramValueString valueString;

    public Histogram(String Name, HistogramValueString ValueString){
        name = Name;
        valueString = ValueString;
    }
}
