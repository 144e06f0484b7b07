/*
 * Records the lowest and highest measured values of a histogram. The fields are boxed Integers, so
 * either may be null, unlike the primitive bucket bounds.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

public class HistogramDetails {
    public Integer lowestMeasuredValue;
    public Integer highestMeasuredValue;

    public HistogramDetails(Integer LowestMeasuredValue, Integer HighestMeasuredValue) {
        lowestMeasuredValue = LowestMeasuredValue;
        highestMeasuredValue = HighestMeasuredValue;
    }
}
