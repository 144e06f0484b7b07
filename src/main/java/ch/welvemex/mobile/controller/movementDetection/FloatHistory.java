/*
 * Keeps a sliding window of the most recent float samples, capped at maxSize, and computes
 * statistics over it. Callers add samples, and once the window is full each add drops the oldest
 * one. hasEnoughValues and getNeededValues tell whether the window has filled yet. Every method is
 * synchronized on the instance, so one thread can add samples while others read.
 */
package ch.welvemex.mobile.controller.movementDetection;

import java.util.ArrayList;
import java.util.List;

public class FloatHistory {

    private int maxSize;
    private List<Float> values;

    public FloatHistory(int maxSize) {
        this.maxSize = maxSize;
        values = new ArrayList<>();
    }

    /**
     * With Integer.MAX_VALUE as the cap, no sample is ever dropped and hasEnoughValues effectively
     * stays false.
     */
    public FloatHistory() {
        maxSize = Integer.MAX_VALUE;
        values = new ArrayList<>();
    }

    public synchronized float[] getMinMax() {
        float min;
        float max;
        // An empty history returns {0, 0} instead of the seed values.
        if (values.isEmpty()) {
            min = max = 0;
        } else {
            // The seeds ensure the first sample replaces both. -Float.MAX_VALUE is used because
            // Float.MIN_VALUE is the smallest positive float, not the most negative.
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;
            for (float value : values) {
                if (value < min) {
                    min = value;
                }
                if (value > max) {
                    max = value;
                }
            }
        }
        return new float[]{min, max};
    }

    public synchronized boolean hasEnoughValues() {
        return (values.size() >= maxSize);
    }

    public synchronized void add(float newValue) {
        values.add(values.size(), newValue);
        // This keeps the size at most maxSize; for example, with maxSize 3, [1, 2, 3] followed by
        // add(4) gives [2, 3, 4].
        if (values.size() > maxSize) {
            values.remove(0);
        }
    }

    public synchronized float getArithmeticMean() {
        if (values.isEmpty()) {
            return 0;
        }
        float sum = 0;
        for (Float val : values) {
            sum += val;
        }
        return sum / values.size();
    }

    /**
     * Returns the mean absolute deviation around the mean; for example, [1, 3] has mean 2 and
     * deviation (1 + 1) / 2 = 1.
     */
    public synchronized float getAverageAbsDeviation() {
        if (values.isEmpty()) {
            return 0;
        }

        // 1. Arithmetisches Mittel
        float sumDifferenceToMean = 0;
        float arithmeticMean = getArithmeticMean();

        // 2. Summe der Differenz der Mittlerer jedes Wertes
        for (float val : values) {
            sumDifferenceToMean += Math.abs(val - arithmeticMean);
        }

        // 3. Durchschnittliche Abweichung
        return sumDifferenceToMean / values.size();
    }

    /**
     * Returns the number of samples still missing; for example, maxSize 20 with 5 stored gives 15.
     */
    public synchronized int getNeededValues() {
        if (hasEnoughValues()) {
            return 0;
        } else {
            return maxSize - values.size();
        }
    }

    public synchronized void clear() {
        values.clear();
    }

    /**
     * Each sample goes through add, so the oldest values are trimmed one at a time.
     */
    public synchronized void addAll(float[] samples) {
        for (float f : samples) {
            add(f);
        }
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock and cannot change the
     * history.
     */
    public synchronized List<Float> getValues() {
        return new ArrayList<>(values);
    }
}
