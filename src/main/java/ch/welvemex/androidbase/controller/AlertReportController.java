/*
 * Loads one alert report by guid in the background and keeps reloading it until a complete report
 * arrives or the controller detaches. Each attempt marks the view as loading, fetches the report
 * from the service and hands it to the view. A missing or incomplete report, or a
 * ChainedException, schedules another one-shot loadReport through Timing2, and its handle is kept
 * in loadTask.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.SourceView;
import app.alert3.AlarmReport;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

import connection.ChainedException;

public class AlertReportController extends BackgroundServiceController {

	private static final Logger2 logger = LoggerFactory2	.getLogger(AlertReportController.class);

	/**
	 * Checked at the start of loadReport, so a retry that still fires after detaching stops there.
	 */
	private boolean destroyed;
	private Timing2.TimingTaskHandle loadTask;
	private final SourceView view;
	private final String guid;

	public AlertReportController(SourceView view, String guid) {
		this.view = view;
		this.guid = guid;
	}

	@Override
	protected void onAttached() {
		loadReport();

	}

	@Override
	protected void onDetaching() {
		// Set before the pending task is cancelled, so a retry already running or queued finds
		// destroyed true.
		destroyed = true;
		super.onDetaching();
		synchronized (this) {
			if (loadTask != null) {
				loadTask.cancel();
				loadTask = null;
			}
		}
	}

	public void loadReport() {
		if (destroyed) return;
		view.setLoading(true);
		AsyncRunner.runAsync("Async AlertReport Loading", new Runnable() {
			@Override
			public void run() {
				try {
					AlarmReport report = null;
					// The guid "-42" skips the request; report stays null, so a retry is still
					// scheduled below.
					if (!guid.equals("-42"))
					{
						logger.debug("AlertReport: Request alert report with guid " + guid);
						report = service.getAlertReport(guid);
						logger.debug("AlertReport: Set report=" + report.toString());
						view.setReport(report);
					}
					else
					{
						logger.debug("AlertReport: Skip requesting alert report - Alert is not yet triggered");
					}

					// A missing or incomplete report is retried after getReportUpdateInterval() *
					// 1000, e.g. 30 gives 30000.
					if (report == null || !report.isPendingEmpty()) {
						// try later
						synchronized (AlertReportController.this) {
							loadTask = Timing2.runOnce(store.getReportUpdateInterval() * 1000, new Runnable() {
								@Override
								public void run() {
									loadReport();
								}
							}, false);
						}
					}
				} catch (ChainedException e) {
					logger.error("AlertReport: Failed to get alert report! " + e.getMessage());
					view.setLoadingError();
					synchronized (AlertReportController.this) {
						// Errors retry after a fixed 3000 ms, independent of the configured report
						// interval.
						loadTask = Timing2.runOnce(3000, new Runnable() {
							@Override
							public void run() {
								loadReport();
							}
						}, false);
					}
				} finally {
					// Runs on every path, so the loading set above is always cleared again.
					view.setLoading(false);
				}
			}
		});
	}
}
