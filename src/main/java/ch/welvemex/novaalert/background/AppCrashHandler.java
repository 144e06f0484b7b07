/*
 * Handles uncaught exceptions for a thread. It logs and reports the crash to Crashlytics. If the
 * application is running, it writes a crash log, shuts the application down and schedules the
 * activity class to be relaunched two seconds later through an alarm, then kills the process.
 * Otherwise it only reports and kills. Every path ends in killApp.
 */
package ch.welvemex.novaalert.background;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import ch.welvemex.androidbase.providers.FileLoggerProvider;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.novaalert.MobileClientApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String EXTRA_APP_CRASHED = "EXTRA_APP_CRASHED";

	private static final Logger log = LoggerFactory.getLogger(AppCrashHandler.class);

	/**
	 * Used only as the context of the relaunch Intent.
	 */
	private Activity activity;

	public AppCrashHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		log.fatal("Uncaught Exception: " + thread.getName() + " " + exception.toString(), exception);
		try {
			// Waits half a second after the fatal log entry before reporting and shutting down.
			Thread.sleep(500);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
		instance.log("AppCrashHandler: Fatal exception - trying to restart App");
		instance.recordException(exception);
		
		if (MobileClientApplication.isRunning()) {
			try {

				log.error("AppCrashHandler: Unexpected app crash - try to restart NovaAlert", exception);
				MobileClientApplication application = MobileClientApplication.getStartedInstance();

				try {
					String logLevels = application.getConfiguration().getLogLevels();
					// A crash log file is written unless logging is configured as "OFF". Any
					// failure here, including a null level string, is caught so that shutdown and
					// restart still run.
					if (!logLevels.equals("OFF")) {
						FileLoggerProvider.createCrashLog();
					}
				}
				catch (Exception e) {
					log.error("AppCrashHandler: Failed to create crash file", e);
				}

				// Shutdown runs before the relaunch is scheduled, so the new instance starts after
				// the old one was told why it disconnected.
				application.shutdown(false, DisconnectReason.UNCAUGHT_CLIENTSIDE_EXCEPTION);

				log.info("AppCrashHandler: NovaAlert has finished successfully -  Try to restart NovaAlert");

				// restart the app automatically
				Intent intent = new Intent(activity, MobileClientApplication.activityClass);
				// The relaunched activity receives the exception message, which may be null, under
				// EXTRA_APP_CRASHED.
				intent.putExtra(EXTRA_APP_CRASHED, exception.getMessage());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// FLAG_ONE_SHOT lets the alarm fire the intent once; request code 0 identifies it.
				PendingIntent activityPendingIntent = PendingIntent.getActivity(application.getBaseContext(), 0,
						intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

				AlarmManager manager = (AlarmManager)application.getBaseContext().getSystemService(Context.ALARM_SERVICE);
				// RTC uses wall-clock time and does not wake a sleeping device. The activity
				// starts about 2000 ms after this call, after the process below is gone.
				manager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, activityPendingIntent);

				killApp();
			}
			catch (Exception e) {
				log.error("AppCrashHandler: Failed to shutdown and restart Application!", e);
				killApp();
			}
		}
		else {
			log.error("AppCrashHandler: Exception while App was not running!");
			instance.log("AppCrashHandler: Exception while App is not running!");
			instance.recordException(exception);
			
			killApp();
		}

	}

	/**
	 * System.exit(2) is reached only if killProcess on the own pid returns.
	 */
	private void killApp() {
		log.info("AppCrashHandler: Kill Process and exit Application");
		Process.killProcess(Process.myPid());
		System.exit(2);
	}
}
