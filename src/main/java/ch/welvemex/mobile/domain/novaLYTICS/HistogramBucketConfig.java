/*
 * Holds bucket range bounds without a count; the empty constructor leaves both at zero.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

public class HistogramBucketConfig {
    public int min;
    public int max;

    public HistogramBucketConfig() {

    }
}
