/*
 * Draws a movement sample window as a line scaled to the view, in one of two layouts. setData
 * feeds the threshold layout and invalidates the view. setValviroData feeds the valviro layout,
 * whose alarmed flag picks the line colour. Both setters write the same data and limit fields that
 * onDraw reads.
 */
package ch.welvemex.novaalert.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.movement2.MovementDetector;
import app.movement2.SampleWindow;

import ch.welvemex.novaalert.MobileClientApplication;

import connection.StringResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots a sample window against lower and upper thresholds. Valviro mode uses a separate,
 * folded plot.
 */
public class MovementGraphView extends View {
	private final Paint lowPaint = new Paint();
	private final Paint highPaint = new Paint();
	private final Paint linePaint = new Paint();
	private final Paint alarmLinePaint = new Paint();
	private final Paint normalLinePaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	private final Paint labelPaint = new Paint();
	private final StringResources labels;
	/**
	 * Null until a setter runs; onDraw draws nothing until then.
	 */
	private SampleWindow data;
	private float lowerLimit;
	private float upperLimit;
	private boolean alarmed;
	private boolean valviroMode = false;

	public MovementGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaints();

		// In the layout editor labels stays null. onDraw reads it only after data has been set.
		labels = isInEditMode() ? null : MobileClientApplication.getStartedInstance().getStringResources();
	}

	private void initPaints() {
		lowPaint.setColor(Color.RED);
		lowPaint.setStrokeWidth(10);

		highPaint.setColor(Color.CYAN);
		highPaint.setStrokeWidth(10);

		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(3);
		linePaint.setStrokeCap(Cap.ROUND);

		labelPaint.setTextSize(30);
		labelPaint.setColor(Color.BLACK);

		alarmLinePaint.setColor(Color.RED);
		alarmLinePaint.setStrokeWidth(6);

		normalLinePaint.setColor(Color.BLACK);
		normalLinePaint.setStrokeWidth(6);

		backgroundPaint.setColor(Color.WHITE);
	}

	/**
	 * data must be non-null, because its samples are logged before anything is stored.
	 */
	public void setData(SampleWindow data, boolean alarmed, boolean valviro, float upperLimit, float lowerLimit) {
		this.data = data;
		Log.e("ABCDE", "new Data" + this.data.getSamples());
		this.upperLimit = upperLimit;
		this.lowerLimit = lowerLimit;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(data == null) {
			return;
		}

		if(valviroMode) {
			drawValviroGraph(canvas);
			return;
		}
		// The bottom of the plot is the smallest of lowerLimit−1, the sample minimum and 0; the
		// top is the larger of the sample maximum and upperLimit+1. For samples 2–8 with limits 3
		// and 6, the bottom is 0 and the range is 8.
		float[] bounds = data.range();
		float minValue = Math.min(lowerLimit - 1, bounds[0]);
		minValue = Math.min(minValue, 0); // always draw from zero
		float range = Math.max(bounds[1], upperLimit + 1) - minValue;

		float height = getHeight();
		float width = getWidth();

		canvas.drawRect(0, 0, width, height, backgroundPaint);

		// Both are measured upward from the bottom, so the labels are placed at height minus these
		// values.
		float lowY = height * (lowerLimit - minValue) / range;
		float highY = height * (upperLimit - minValue) / range;

		float lx = -1;
		float ly = -1;

		int x = 0;
		int count = data.getSamples().size();

		// Iterates over a copy, so this pass is not affected if the window's list changes.
		List<Float> samples = new ArrayList<>(data.getSamples());
		for (float v : samples) {
			// Samples are spread evenly, with the last one at width·(count−1)/count.
			float px = width / count * x++;
			float py = height - height * (v - minValue) / range;

			// Samples outside the thresholds get a 10 px dot: cyan above, red below.
			if (v > upperLimit) {
				canvas.drawPoint(px, py, highPaint);
			} else if (v < lowerLimit) {
				canvas.drawPoint(px, py, lowPaint);
			}
			if (ly != -1) {
				canvas.drawLine(lx, ly, px, py, linePaint);
			}
			ly = py;
			lx = px;
		}

		// Limits are rounded to two decimals, e.g. 0.12345 shows as 0.12.
		canvas.drawText(labels.getLowerThresholdLabel() + " " + (Math.round(lowerLimit * 100.0) / 100.0), 10, height - lowY - 10, labelPaint);

		canvas.drawText(labels.getUpperThresholdLabel() + " " + (Math.round(upperLimit * 100.0) / 100.0), 10, height - highY + 30, labelPaint);

	}

	private void drawValviroGraph(Canvas canvas) {
		float[] bounds = data.range();
		// The span is at least 50, so small variations stay flat.
		float range = Math.max(bounds[1] - bounds[0], 50);

		float height = getHeight();
		float width = getWidth();

		canvas.drawRect(0, 0, width, height, backgroundPaint);

		float lx = -1;
		float ly = -1;

		int x = 0;
		int count = data.getSamples().size();
		for (float v : (List<Float>) data.getSamples()) {
			float px = width / count * x++;
			// Offsets below half the span go down from the middle; larger ones fold back upward.
			// With height 400 and range 100, offset 20 lands at 280 and offset 70 at 120.
			float py = v - bounds[0];
			if (py < range / 2) {
				py = height / 2 + py * (height / range);
			} else {
				py = height / 2 - (py - range / 2) * (height / range);
			}

			if (ly != -1) {
				canvas.drawLine(lx, ly, px, py, alarmed ? alarmLinePaint : normalLinePaint);
			}
			ly = py;
			lx = px;
		}
	}

	/**
	 * Switches to valviro mode for good. There is no invalidate, so the change shows on the
	 * next redraw.
	 */
	public void setValviroData(MovementDetector.DetectionState detectionState) {
		this.data = detectionState.getSampleWindow();
		this.alarmed = detectionState.isMovementDetected();
		this.lowerLimit = detectionState.getMovementThresholdLow();
		this.upperLimit = detectionState.getMovementThresholdHigh();
		this.valviroMode = true;
	}
}
