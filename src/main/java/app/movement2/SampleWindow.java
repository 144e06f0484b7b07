/*
 * Fixed-capacity sliding window of floats whose methods are synchronized, so timer threads adding
 * samples and callers reading statistics do not interleave. Past capacity the oldest sample is
 * dropped; statistics cover whatever is held, even before the window is full.
 */
package app.movement2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SampleWindow {

    private List samples;
    private int capacity;

    public SampleWindow(int capacity) {
        this.capacity = capacity;
        this.samples = new ArrayList();
    }

    public synchronized void add(float f) {
        // Appending and then trimming one from the front keeps at most capacity samples.
        samples.add(samples.size(), f);
        if (samples.size() > capacity) {
            samples.remove(0);
        }
    }

    public synchronized float mean() {
        if (samples.isEmpty()) {
            return 0f;
        }
        float acc = 0f;
        for (Iterator<Float> iterator = samples.iterator(); iterator.hasNext(); ) {
            acc += iterator.next();
        }
        return acc / samples.size();
    }

    /**
     * Mean absolute deviation: for 1, 2, 3 the mean is 2 and the result is (1 + 0 + 1) / 3, about
     * 0.67.
     */
    public synchronized float meanDeviation() {
        if (samples.isEmpty()) {
            return 0f;
        }
        float mean = mean();
        float acc = 0f;
        for (Iterator<Float> iterator = samples.iterator(); iterator.hasNext(); ) {
            acc += Math.abs(iterator.next() - mean);
        }
        return (acc / samples.size());
    }

    /**
     * Returns {min, max}, or {0, 0} when empty.
     */
    public synchronized float[] range() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;

        if (samples.isEmpty()) {
            min = 0f;
            max = 0f;
        } else {
            for (Iterator<Float> iterator = samples.iterator(); iterator.hasNext(); ) {
                float next = iterator.next();
                if (next < min) {
                    min = next;
                }
                if (next > max) {
                    max = next;
                }
            }
        }
        return new float[] { min, max };
    }

    public synchronized List getSamples() {
        // Callers get a copy, so later adds do not change their list.
        return new ArrayList(samples);
    }

    public synchronized boolean isFull() {
        return samples.size() >= capacity;
    }
}
