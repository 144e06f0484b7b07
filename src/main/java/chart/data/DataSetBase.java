/*
 * Extends the base series contract with an integer index.
 */
package chart.data;

public interface DataSetBase extends DataSet {
    public int getIndex();
}
