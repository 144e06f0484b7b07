/*
 * Shows route reports in a view and sends or re-sends them. The list is replaced from
 * service.getReports() on attach and again on every onRoutes push. sendReport wraps
 * service.addRouteReport in an AlertResponder, whose callbacks handle connectivity, status text,
 * retry prompts and cleanup. reuploadImage sends the stored attachment of an existing report
 * again.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.AttachmentsView;
import app.alert3.AlertResult;
import app.route2.RouteReport;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import app.diagnostics.AppFiles;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class RouteReportController extends BackgroundServiceController {
    private static final Logger2 LOG = LoggerFactory2.getLogger(RouteReportController.class);

    private final AttachmentsView view;

    public RouteReportController(AttachmentsView view) {
        this.view = view;
    }

    @Override
    public void onRoutes(List routeReports) {
        // The base class handles the push first, then the view's list is replaced with the new
        // reports.
        super.onRoutes(routeReports);
        view.setReportList(routeReports);
    }

    @Override
    protected void onAttached() {
        view.setReportList(service.getReports());
    }


    public File getReportFile(final String guid) {
        return service.getFileByGuid(guid);
    }

    public void reuploadImage(final RouteReport report) {
        AsyncRunner.runAsync("Re upload Route Report", new Runnable() {
            @Override
            public void run() {
                LOG.debug("RouteReport: Re upload image with guid " + report.getGuid());
                // The local copy is looked up by guid. If it no longer exists there is nothing to
                // send, and only an error is logged.
                File fileToSend = AppFiles.getAttachment(report.getGuid());
                if (!fileToSend.exists()) {
                    LOG.error("RouteReport: Unable to re upload image - file douse not exists on disk!");
                    return;
                }
                // Sends with null as the stream argument and the file's length in bytes as the
                // size.
                service.uploadRouteReportImage(report, null, fileToSend.length());
            }
        });
    }

    public void sendReport(final String text, final String path, final InputStream is, final long size, final ReportSentListener listener) {
        LOG.debug("RouteReport: Send route report clicked. Text: " + text + (StringUtils.isEmpty(path) ? "" : ", Image: " + path + ", Size: " + size));

        // The maximum resend count from store.getMaxResendTries() is handed to AlertResponder
        // together with the callbacks below.
        final AlertResponder responder = new AlertResponder(store.getMaxResendTries(), new AlertResponder.RetryCallback() {
            @Override
            public boolean tryOnce() {
                // try to send route report
                AlertResult sendResult = service.addRouteReport(text, path, is, size);
                // If sending a report was successful, give the user some feedback
                final boolean success = sendResult.isSuccess();
                // Progress is hidden here only on success with a live view; otherwise cleanUp
                // hides it.
                if (success && view.isReady()) {
                    view.hideProgress();
                }
                listener.onReportSent(success);
                // Returns true even when sending failed; the outcome reaches the caller through
                // the listener call above.
                return true;
            }

            // Blocks on the Retry/Discard dialog and returns its boolean result.
            @Override
            public boolean shouldRetry() {
                // otherwise show an option to retry
                return view.createSubItem(messages.getReportFailedText(), messages.getRetryText(), messages.getDiscardText()).get();
            }

            @Override
            public void cleanUp() {
                view.hideProgress();
            }

            @Override
            public void setStatus(String status) {
                view.showMessage( messages.getSendingReportText() + status);
            }

            @Override
            public boolean isActive() {
                // Each activity check attempts a reconnect and reports whether it got through.
                return tryReconnect();
            }
        });

        // A failed responder future is reported to the listener as false.
        responder.respondToAlert().addFailureCallback(new Runnable() {
            @Override
            public void run() {
                listener.onReportSent(false);
            }
        });
    }

    public interface ReportSentListener {
        void onReportSent(boolean success);
    }
}
