/*
 * Package-private contract for histograms: record int values, read bucket counts keyed by an
 * integer pair, reset, and query the running mean, variance, extremes and count.
 */
package ch.welvemex.mobile.controller;

import java.util.Map;

interface IHistogram {

  void recordValue(int value);

  Map<Map.Entry<Integer, Integer>, Long> getBuckets();

  void reset();

  double getMean();

  double getStdDeviation();

  double getVariance();

  double getSampleVariance();

  int getMinValue();

  int getMaxValue();

  long getValueCount();

}
