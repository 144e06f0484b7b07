/*
 * One histogram range from min to max, with a count that starts at zero.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

public class HistogramBucket {
    public int min;
    public int max;
    public int count = 0;

    public HistogramBucket(int Min,int Max){
        min = Min;
        max = Max;
    }
}
