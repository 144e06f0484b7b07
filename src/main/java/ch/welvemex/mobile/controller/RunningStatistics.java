package ch.welvemex.mobile.controller;

/**
 * This class can be used to collect statistical information on incoming data, without buffering the data. This is useful if there is a really high
 * number of data and the data should not be all saved for e.g. memory or space reasons.
 * 
 */
class RunningStatistics {

    /** The min value. */
    private int minValue = Integer.MAX_VALUE;

    /** The max value. */
    private int maxValue = Integer.MIN_VALUE;

    /** The count. */
    private int count = 0;

    /** The mean. */
    private double mean = 0D;

    /** The m2. */
    private double m2 = 0;

    /**
     * Update mean and variance.
     * 
     * @param value
     *            the value
     */
    private void updateMeanAndVariance(int value) {
        // This is Welford's online update. For values 2 then 4, the mean goes 2 then 3 and m2 goes
        // 0 then 2. That gives variance 2/2 = 1 and sample variance 2/1 = 2.
        ++count;
        double delta = value - mean;
        mean += delta / count;
        m2 += delta * (value - mean);
    }

    /**
     * Gets the mean.
     * 
     * @return the mean
     */
    public double getMean() {
        return mean;
    }

    /**
     * Gets the std deviation.
     * 
     * @return the std deviation
     */
    public double getStdDeviation() {
        // With fewer than two values this returns -1, while getSampleVariance returns NaN.
        if (count < 2) {
            return -1;
        } else {
            return Math.sqrt(m2 / count);
        }
    }

    /**
     * See population variation.
     * 
     * @return the variance
     */
    public double getVariance() {
        if (count < 2) {
            return -1;
        } else {
            return m2 / count;
        }
    }

    /**
     * Gets the sample variance.
     * 
     * @return the sample variance
     */
    public double getSampleVariance() {
        if (count < 2) {
            return Double.NaN;
        } else {
            return m2 / (count - 1);
        }
    }

    /**
     * Updates the statistics with a new value.
     * 
     * @param value
     *            the new value
     * @param countPerValue
     *            the new countPerValue
     */
    public void update(int value, long countPerValue) {
        // With no values, min stays Integer.MAX_VALUE and max stays Integer.MIN_VALUE.
        if (value < minValue) {
            minValue = value;
        }
        if (value > maxValue) {
            maxValue = value;
        }
        // The value is counted countPerValue times, at a cost linear in that count. Zero or a
        // negative count updates only min and max.
        for (int i = 0; i < countPerValue; i++) {
            updateMeanAndVariance(value);
        }

    }

    /**
     * Gets the min value.
     * 
     * @return the minValue
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * Gets the max value.
     * 
     * @return the maxValue
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Gets the value count.
     * 
     * @return the Count
     */
    public long getValueCount() {
        return count;
    }

    /**
     * Resets the statistic.
     */
    public void reset() {
        minValue = Integer.MAX_VALUE;
        maxValue = Integer.MIN_VALUE;
        count = 0;
        mean = 0D;
        m2 = 0;

    }

}
