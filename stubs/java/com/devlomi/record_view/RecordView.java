// Stand-in for record-view's RecordView (library not served by any registry): the strip shown
// while recording (mic dot, elapsed time, "slide to cancel"). Its RecordButton's press starts a
// recording, release finishes it, sliding left cancels it and sliding up locks it; each is
// reported to the OnRecordListener. It plays no sounds of its own.
package com.devlomi.record_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

public class RecordView extends View {

    private static final long MIN_RECORD_MS = 1000;
    private static final long BASKET_MS = 500;
    private static final String SLIDE_TO_CANCEL = "Slide to cancel";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketAnimationEndListener;
    private RecordPermissionHandler permissionHandler;
    private RecordLockView lockView;
    private boolean lockEnabled;
    private boolean soundEnabled = true;
    private int smallMicColor = Color.RED;
    private int trashIconColor = Color.GRAY;
    private int counterTimeColor = Color.GRAY;
    private int slideToCancelTextColor = Color.GRAY;
    private int slideToCancelArrowColor = Color.GRAY;

    private boolean recording;
    private boolean locked;
    private boolean showingBasket;
    private long startTime;
    private float downX, downY, slideOffset;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (recording) {
                postDelayed(this, 1000);
            }
        }
    };

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        this.basketAnimationEndListener = listener;
    }

    public void setRecordPermissionHandler(RecordPermissionHandler permissionHandler) {
        this.permissionHandler = permissionHandler;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setRecordLockImageView(RecordLockView lockView) {
        this.lockView = lockView;
        lockView.setVisibility(recording && lockEnabled ? VISIBLE : INVISIBLE);
    }

    /** Stored only: this stand-in has no sounds to play. */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setSmallMicColor(int color) {
        this.smallMicColor = color;
        invalidate();
    }

    public void setTrashIconColor(int color) {
        this.trashIconColor = color;
        invalidate();
    }

    public void setCounterTimeColor(int color) {
        this.counterTimeColor = color;
        invalidate();
    }

    public void setSlideToCancelTextColor(int color) {
        this.slideToCancelTextColor = color;
        invalidate();
    }

    public void setSlideToCancelArrowColor(int color) {
        this.slideToCancelArrowColor = color;
        invalidate();
    }

    /** Ends a running recording as if the button had been released; idle, it does nothing. */
    public void finishRecord() {
        if (recording) {
            finish();
        }
    }

    void onActionDown(MotionEvent event) {
        if (locked) {
            // With the lock closed, the next press on the button ends the recording.
            finish();
            return;
        }
        if (recording || (permissionHandler != null && !permissionHandler.isPermissionGranted())) {
            return;
        }
        recording = true;
        showingBasket = false;
        startTime = SystemClock.elapsedRealtime();
        downX = event.getRawX();
        downY = event.getRawY();
        slideOffset = 0;
        if (lockView != null && lockEnabled) {
            lockView.setVisibility(VISIBLE);
        }
        post(tick);
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    void onActionMove(MotionEvent event) {
        if (!recording || locked) {
            return;
        }
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        slideOffset = Math.min(0, dx);
        float cancelDistance = getWidth() > 0 ? getWidth() / 3f : 100 * density;
        if (-dx > cancelDistance) {
            cancel();
        } else if (lockEnabled && -dy > 80 * density) {
            locked = true;
            if (lockView != null) {
                lockView.setLocked(true);
            }
        }
        invalidate();
    }

    void onActionUp() {
        if (recording && !locked) {
            finish();
        }
    }

    private long stop() {
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        recording = false;
        locked = false;
        slideOffset = 0;
        removeCallbacks(tick);
        if (lockView != null) {
            lockView.setLocked(false);
            lockView.setVisibility(INVISIBLE);
        }
        invalidate();
        return recordTime;
    }

    private void finish() {
        long recordTime = stop();
        if (recordListener == null) {
            return;
        }
        if (recordTime < MIN_RECORD_MS) {
            recordListener.onLessThanSecond();
        } else {
            recordListener.onFinish(recordTime, false);
        }
    }

    private void cancel() {
        stop();
        if (recordListener != null) {
            recordListener.onCancel();
        }
        // The bin is shown briefly, then the listener is told it has gone.
        showingBasket = true;
        invalidate();
        postDelayed(() -> {
            showingBasket = false;
            invalidate();
            if (basketAnimationEndListener != null) {
                basketAnimationEndListener.onAnimationEnd();
            }
        }, BASKET_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float x = 16 * density;
        paint.setStyle(Paint.Style.FILL);
        if (showingBasket) {
            paint.setColor(trashIconColor);
            float s = 8 * density;
            canvas.drawRect(x - s, cy - s, x + s, cy - s + 2 * density, paint);
            canvas.drawRect(x - s * 0.7f, cy - s * 0.6f, x + s * 0.7f, cy + s, paint);
            return;
        }
        paint.setColor(smallMicColor);
        canvas.drawCircle(x, cy, 5 * density, paint);

        paint.setTextSize(14 * density);
        paint.setColor(counterTimeColor);
        long seconds = recording ? (SystemClock.elapsedRealtime() - startTime) / 1000 : 0;
        canvas.drawText(String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60), x + 14 * density, cy + 5 * density, paint);

        float hintX = getWidth() / 2f + slideOffset;
        paint.setColor(slideToCancelArrowColor);
        canvas.drawText("\u2039", hintX - 12 * density, cy + 5 * density, paint);
        paint.setColor(slideToCancelTextColor);
        canvas.drawText(SLIDE_TO_CANCEL, hintX, cy + 5 * density, paint);
    }
}
