/*
 * Feeds accelerometer readings from the Android sensor service into the movement detector, and
 * keeps the device awake while detection runs. startAccelerometerListener and
 * stopAccelerometerListener set the running flag and then call updateWakeLock, so the wake lock
 * always follows the current state. A screen-off receiver, registered in the constructor, reacts
 * only while running. It either raises an alarm notification telling the user not to lock the
 * screen, or briefly unregisters the sensor listener and registers it again. setMovementDetector
 * must be called before starting, because starting reads the sampling interval from the detector.
 */
package ch.welvemex.novaalert.providers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.background.BaseBackgroundService;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.mobile.controller.movementDetection.IMovementValuesProvider;
import ch.welvemex.novaalert.R;

/**
 * Provider that collect the values from the SensorManager.
 * This will register on the Accelerometer values and on Screen-Off
 */
public class AndroidMovementValuesProvider implements IMovementValuesProvider
{
	private static final Logger log = LoggerFactory.getPriviledgedLogger(AndroidMovementValuesProvider.class);

	private static final int LOCK_NOTIFICATION_ID = -1556785036;
	/**
	 * Delay in milliseconds between dropping and restoring the sensor listener after the screen
	 * turns off.
	 */
	private static final int REREGISTER_TIMEOUT = 500;

	private Configuration  config;
	private IMovementDetector detector;

	private static final int X_AXIS = 0;
	private static final int Y_AXIS = 1;
	private static final int Z_AXIS = 2;

	private SensorManager manager;
	private PowerManager  power;
	private boolean          running;

	private PowerManager.WakeLock wakeLock;
	private Context  context;

	/**
	 * Passes the three acceleration axes to the detector only while isRunning holds, so readings
	 * that arrive after a stop are logged and dropped.
	 */
	private SensorEventListener listener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(final SensorEvent event)
		{
			if(isRunning())
			{
				detector.updateAccelerometerValues(event.values[X_AXIS], event.values[Y_AXIS], event.values[Z_AXIS]);
			}
			else
			{
				log.info("There is no one listening to the values...");
			}
		}

		@Override
		public void onAccuracyChanged(final Sensor sensor, final int accuracy)
		{
			log.debug("Ignore onAccuracyChanged...");
		}
	};

	public AndroidMovementValuesProvider(final Configuration config, final SensorManager manager, final PowerManager power, final Context context)
	{
		this.manager = manager;
		this.power = power;
		this.context = context;
		this.config = config;
		// Registered for the provider's whole lifetime; it checks isRunning on each event, so
		// screen-off while idle does nothing.
		BroadcastReceiver screenOffReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				if(!isRunning())
				{
					log.debug("No Sensor-Listener is running, so we do not need to show notification/re-register anything!");
					return;
				}

				// With screen locking disallowed, a screen-dim wake lock is held, so the user is
				// warned instead of the listener being cycled.
				if(config.isAndroidDisallowScreenLocked())
				{
					showDoNotLockNotification();
				}
				else
				{
					reregisterSensorListeners();
				}
			}

			private void reregisterSensorListeners()
			{
				log.info("Screen turned off, so we unregister our listeners and reregister them in " + REREGISTER_TIMEOUT + "ms again.");
				// Captured before stopping, because stopAccelerometerListener clears running and
				// isRunning would then report false inside the delayed task.
				final boolean hadRunning = isRunning();
				if(hadRunning)
				{
					stopAccelerometerListener();
				}

				// After REREGISTER_TIMEOUT (500 ms) the listener is registered again, but only if
				// it was running when the screen went off.
				Timing.createOnetimeTask(REREGISTER_TIMEOUT, new Runnable()
				{
					@Override
					public void run()
					{
						log.debug("reregister previously unregistered listener");
						if(hadRunning)
						{
							log.debug("Starting Accelerometer listener");
							startAccelerometerListener();
						}
					}
				}, true);
			}

			private void showDoNotLockNotification()
			{
				NotificationManager notificationManager = (NotificationManager) AndroidMovementValuesProvider.this.context.getSystemService(Context.NOTIFICATION_SERVICE);

				// Tapping the notification brings the application back to the foreground.
				PendingIntent pi = PendingIntent.getActivity(AndroidMovementValuesProvider.this.context, 0, BaseMobileClientApplication.createBringToForegroundIntent(AndroidMovementValuesProvider.this.context), PendingIntent.FLAG_MUTABLE);

				Notification notification = new NotificationCompat.Builder(AndroidMovementValuesProvider.this.context,
																			  BaseBackgroundService.ALERT_NOTIFICATION_CHANNEL_ID)
										   .setSmallIcon(R.drawable.icon)
										   .setContentTitle(AndroidMovementValuesProvider.this.context.getString(R.string.warning))
										   .setContentText(AndroidMovementValuesProvider.this.context.getString(R.string.do_not_lock))
										   .setContentIntent(pi)
										   .setWhen(Timing.currentMilliseconds())
										   .build();

				// Vibration, the default alarm sound on the alarm stream, and FLAG_INSISTENT make
				// the warning repeat its sound. The fixed LOCK_NOTIFICATION_ID makes repeated
				// screen-off events replace one notification instead of stacking them.
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.sound = Settings.System.DEFAULT_ALARM_ALERT_URI;
				notification.audioStreamType = AudioManager.STREAM_ALARM;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_INSISTENT;

				notificationManager.notify(LOCK_NOTIFICATION_ID, notification);
			}
		};

		context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void setMovementDetector(final IMovementDetector detector)
	{
		this.detector = detector;
	}

	/**
	 * Always releases the current lock first, then acquires a new one only while running. Calling
	 * it after every change of running therefore leaves exactly zero or one lock held.
	 */
	private void updateWakeLock()
	{
		if(wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
		wakeLock = null;


		if(!isRunning())
		{
			return;
		}

		// A screen-dim lock keeps the display on when screen locking is disallowed; otherwise a
		// partial lock keeps only the CPU running.
		if(config.isAndroidDisallowScreenLocked())
		{
			wakeLock = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "novaalert:MovementValuesScreenDimLock");
			log.debug("Need to use ScreenDimWakeLock because ANDROID_DISALLOW_SCREEN_LOCK is set!");
		}
		else
		{
			wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "novaalert:MovementValuesLock");
			log.debug("Using normal PartialWakeLock because ");
		}
		// Not reference counted, so the single release in the next call frees it however often it
		// was acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
	}

	/**
	 * True only when a detector is set, the detector reports its detection as configured, and the
	 * listener was started successfully.
	 */
	private boolean isRunning()
	{
		return detector != null && detector.isDetectionConfigured() && running;
	}

	@Override
	public boolean startAccelerometerListener()
	{
		// The detector's interval is in milliseconds and is clamped to at least 5 ms. For example,
		// 20 gives 20000 µs, and 2 is raised to 5, giving 5000 µs.
		int interval = detector.getAccelerometerInterval();
		if(interval < 5)
		{
			log.warn("Accelerometer listener is limited to a 200 Hz (5ms) sampling rate!");
			interval = 5;
		}
		// registerListener expects the sampling period in microseconds
		int samplingPeriodInMicros = interval * 1000;

		log.info("starting accelerometer listener. SamplingPeriod: " + samplingPeriodInMicros);
		// If registration fails, running is set to false and false is returned without touching
		// the wake lock.
		if(!manager.registerListener(listener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), samplingPeriodInMicros))
		{
			log.warn("Could not start accellerometerSensor!");
			running = false;
			return false;
		}
		else
		{
			running = true;
			updateWakeLock();
			return true;
		}
	}

	@Override
	public void stopAccelerometerListener()
	{
		// The wake lock is updated after running is cleared, so updateWakeLock releases the lock
		// and returns without acquiring a new one.
		manager.unregisterListener(listener);
		running = false;
		updateWakeLock();
	}
}
