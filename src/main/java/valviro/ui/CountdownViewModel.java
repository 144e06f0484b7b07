/*
 * Publishes the whole seconds left until a fixed end time as LiveData, starting at 0. Each tick
 * recomputes the value from the current clock, so late or skipped ticks do not cause drift.
 */
package valviro.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import app.diagnostics.Timing2;

public final class CountdownViewModel extends ViewModel {
    private final long endTimeMillis;
    private final int totalSeconds;
    private final MutableLiveData<Integer> mutableRemaining;
    private final LiveData<Integer> remaining;

    public CountdownViewModel(long endTimeMillis, int totalSeconds) {
        this.endTimeMillis = endTimeMillis;
        this.totalSeconds = totalSeconds;

        this.mutableRemaining = new MutableLiveData<>(0);
        this.remaining = mutableRemaining;
    }

    public LiveData<Integer> getRemaining() {
        return remaining;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }
    
    public void tick() {
        final long remainingMillis = endTimeMillis - Timing2.currentTimeMillis();
        // Integer division truncates toward zero: 2999 ms left gives 2, and -1500 ms gives -1.
        final long remainingSeconds = remainingMillis / 1000;
        
        // setValue is the main-thread LiveData setter, so tick must be called on the main thread.
        mutableRemaining.setValue((int) remainingSeconds);
    }
}
