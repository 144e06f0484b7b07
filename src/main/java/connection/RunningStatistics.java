/*
 * Tracks min, max, count, running mean and summed squared deviations of int samples, updated one
 * sample at a time.
 */
package connection;

class RunningStatistics
{
    private int min = Integer.MAX_VALUE;

    // Initialize to the smallest possible value
    private int max = Integer.MIN_VALUE;

    private int count = 0;

    private double mean = 0;

    private double sumSquares = 0;

    private void addSample(int x)
    {
		this.count++;
        double delta = x - this.mean;

        this.mean += delta / this.count; // Delta from the old mean divided by the new count

        double delta2 = x - this.mean;

        // Mixing the deltas before and after the mean update accumulates the squared deviations
        // without storing samples.
        this.sumSquares += delta * delta2;
    }

    public int getMax()
    {
        return this.max;
    }

    public double getMean()
    {
        return this.mean;
    }

    public int getMin()
    {
        return this.min;
    }

    public double getStdDev()
    {
        // Population deviation; -1 with fewer than two samples. Samples 4, 4, 8 give mean 5.33,
        // sumSquares 10.67 and about 1.89.
        if(this.count < 2)
        {
            return -1;
        }

        return Math.sqrt(this.sumSquares / this.count);
    }

    public long getCount()
    {
        return this.count;
    }

    public void reset()
    {
        this.min = Integer.MAX_VALUE;
        this.max = Integer.MIN_VALUE;
        this.count = 0;
        this.mean = 0;
        this.sumSquares = 0;
    }

    public void addRepeated(int sample, long samples)
    {
		// min and max change once per call, even when samples is 0.
		if(sample < min)
		{
			min = sample;
		}

		if (sample > max)
		{
			max = sample;
		}

		for(int count = 0; count < samples; ++count)
		{
			this.addSample(sample);
		}
    }
}
