package valviro.ui;

import androidx.lifecycle.M_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.u_2;
import app.diagnostics.Timing2;

/**
 * Counts whole seconds toward a fixed end time; the value stays 0 until the first tick.
 */
public final class CountdownViewModel extends M_2 {
    private final long endTimeMillis;
    private final int totalSeconds;
    private final u_2 mutableRemaining;
    private final s_2 remaining;

    public CountdownViewModel(long endTimeMillis, int totalSeconds) {
        this.endTimeMillis = endTimeMillis;
        this.totalSeconds = totalSeconds;

        this.mutableRemaining = new u_2(0);
        this.remaining = mutableRemaining;
    }

    public s_2 getRemaining() {
        return remaining;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }
    
    public void tick() {
        final long remainingMillis = endTimeMillis - Timing2.now();
        // Integer division truncates toward zero, so 1999 ms left reports 1; once the end time has
        // passed the value turns negative.
        final long remainingSeconds = remainingMillis / 1000;
        
        mutableRemaining.m((int) remainingSeconds);
    }
}
