/*
 * Drives the route screen. It turns route states from the background service into view updates,
 * and it runs the start, resume, stop, checkpoint-confirm and time-extension requests. Each
 * request runs on a worker thread through AsyncRunner and usually calls tryReconnect first.
 * Failures are shown in dialogs only while view.isReady() holds. Confirmation dialogs return
 * ResultFutures, and their success callbacks chain into the next step: for a stop that is the
 * question, then an optional biometric or PIN check, then the PIN dialog, then stopRouteAsync.
 * Stop and resume loop on a retry dialog whose blocking get() decides whether to try again.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.SettingsView;
import app.alert3.AlertItem;
import app.alert3.AlertResult;
import app.alert3.TriggerInfo;
import app.alert3.TriggerKind;
import app.beacon2.LocationCollector;
import app.beacon2.QrCodeLocation;
import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;
import app.media.ResultFuture;
import app.route2.CheckpointMissedState;
import app.route2.CheckpointState;
import app.route2.ReadyState;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import app.route2.StartingState;
import app.route2.StoppedState;
import app.route2.StoppingState;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.ValueLatch;

/**
 * Controller for route-start / route-stop
 */
public class RouteController extends BackgroundServiceController {
    private static final Logger2 LOG = LoggerFactory2.getLogger(RouteController.class);

    /**
     * The one view that receives every dialog, page switch and route-state update; worker threads
     * and dialog callbacks both call it.
     */
    private final SettingsView view;

    public RouteController(final SettingsView view) {
        this.view = view;
    }

    /**
     * Shows the confirmation step that fits the trigger's primary kind. Only the button-press and
     * PIN branches attach callbacks that go on to send the confirmation. The other kinds show a
     * message or check a scanned code here.
     */
    class CheckpointConfirmTask implements Runnable {
        private final TriggerInfo trigger;
        private final AlertItem item;
        private final RouteController controller;

        public CheckpointConfirmTask(TriggerInfo trigger, AlertItem item) {
            // Holds the enclosing controller so the nested result task can reach its view and
            // messages through owner.controller.
            controller = RouteController.this;
            this.trigger = trigger;
            this.item = item;
        }

        /**
         * Moves the server call to another worker thread, so the dialog callback that calls this
         * returns without waiting on the network.
         */
        private void sendCheckpoint() {
            AsyncRunner.runAsync("sendCheckpoint", new CheckpointResultTask(this));
        }

        /**
         * Success callback of the question dialog; its result value is not used.
         */
        class CheckpointButtonCallback implements ResultFuture.Callback {


            @Override
            public void onResult(Object o) {
                sendCheckpoint();
            }
        }

        /**
         * Success callback of the PIN dialog, which was given trigger.getText(); only its success
         * path sends the confirmation.
         */
        class CheckpointPinCallback implements ResultFuture.Callback {


            @Override
            public void onResult(Object o) {
                sendCheckpoint();
            }
        }

        class CheckpointResultTask implements Runnable {

            private final CheckpointConfirmTask owner;

            public CheckpointResultTask(CheckpointConfirmTask owner) {
                this.owner = owner;
            }

            @Override
            public void run() {
                // Reconnects and switches to the active-status page before the blocking
                // confirmRouteCheckpoint call. The reconnect result is not checked, so the request
                // is sent either way.
                owner.controller.tryReconnect();
                owner.controller.view.setPage(R.id.page_status_active);
                AlertResult result = service.confirmRouteCheckpoint(owner.item, owner.trigger, true );

                // Once the view has gone, the outcome is only logged.
                if (!view.isReady()) {
                    LOG.info("There is no more ui to show the checkpoint confirm result " + result.getCode() + " " + result.getMessage());
                    return;
                }

                // close dialog
                view.showCancel();
                // Success needs no dialog; only a failure shows the server's message with an OK
                // button.
                if (!result.isSuccess()) {
                    owner.controller.view.createItem(result.getMessage(), owner.controller.messages.getOkText());
                }
            }
        }


        @Override
        public void run() {
            // The reconnect result is ignored here as well, so the dialogs below appear even when
            // offline.
            tryReconnect();

            switch (trigger.getPrimaryKind()) {
                case BUTTON_PRESS:
                    view.createSubItem(messages.getButtonCheckpointQuestion(trigger.getLabel()), messages.getOkText(), messages.getCancel())
                        .addSuccessCallback(new CheckpointButtonCallback());
                    break;
                case PIN:
                    view.createChild(messages.getCheckpointPinTitle(), messages.getOkText(), messages.getCancel(), trigger.getText())
                        .addSuccessCallback(new CheckpointPinCallback());
                    break;
                case QR_CODE:
                    // Blocks on a QR scan with reason MACRO_EXECUTION. A result that is not a
                    // QrCodeLocation ends the task with no message.
                    LocationCollector.Location2 loc = service.scanForNewLocation(LocationCollector.LocationType.QRCODE, TriggerReason.MACRO_EXECUTION);
                    if (loc instanceof QrCodeLocation) {
                        QrCodeLocation qrLoc = (QrCodeLocation) loc;
                        // Exact, case-sensitive match against trigger.getText(), unlike
                        // startRoute, which ignores case.
                        if (!trigger.getText().equals(qrLoc.getCode())) {
                            LOG.info("Expected QR-Code " + trigger.getText() + " but got " + qrLoc.getCode());
                            view.createItem(messages.getWrongQrCodeText(), messages.getOkText());
                            return;
                        }
                    } else {
                        return;
                    }
                    break;
                case BTLE_BEACON:
                    view.createItem(messages.getBeaconCheckpointText(trigger.getLabel()), messages.getOkText());
                    break;
                case NFC_TAG:
                    view.createItem(messages.getNfcCheckpointText(trigger.getLabel()), messages.getOkText());
                    break;
                case WIFI_ACCESS_POINT:
                    view.createItem(messages.getWifiCheckpointText(trigger.getLabel()), messages.getOkText());
                    break;
                // Any other kind shows the unsupported text followed by the kind's name, e.g. "...
                // GPS" for a hypothetical GPS kind.
                default:
                    view.createItem(messages.getUnsupportedCheckpointText() + " " + trigger.getPrimaryKind(), messages.getOkText());
            }
        }
    }


    /**
     * Sends the stop request on a worker thread and repeats it until it succeeds, the reconnect is
     * aborted, the view goes away, or the failure dialog's future yields false. Each pass shows
     * the stopping text, calls service.stopRoute, then shows progress.
     */
    private void stopRouteAsync(final AlertItem item) {
        AsyncRunner.runAsync("async stop Route", new Runnable() {

            @Override
            public void run() {
                // Null stands for "no result", which is also what a thrown exception leaves
                // behind. It counts as a failure and puts an empty message into the failure
                // dialog.
                AlertResult result = null;
                do {
                    if (!tryReconnect()) {
                        return; // connection attempt aborted - don't show an error to the user!
                    }
                    view.showMessage(messages.getStoppingRouteText());

                    // send stop route request
                    try {
                        result = service.stopRoute(item);
                    } catch (Exception ignored) {
                    }

                    // Runs after every attempt, successful or not, but only while a view is there
                    // to show it.
                    if (view.isReady()) {
                        view.showProgress();
                    }
                    if (result != null && result.isSuccess()) {
                        return;
                    }
                    // show retry option

                    if (!view.isReady()) {
                        LOG.debug("No more UI here, so we quit retrying");
                        return;
                    }
                } while (view.createItem(messages.getStopRouteFailedText(result != null ? result.getMessage() : ""), messages.getOkText()).get());

            }
        });
    }


    /**
     * All dialog and network work for the confirmation happens in CheckpointConfirmTask, off the
     * caller's thread.
     */
    public void confirmCheckpoint(final AlertItem item, final TriggerInfo trigger) {
        AsyncRunner.runAsync("confirming checkpoint", new CheckpointConfirmTask(trigger, item));
    }

    /**
     * Pulls the service's current route state again and pushes it through onRouteState, as
     * onAttached does.
     */
    public void showCheckpoint() {
        onRouteState(service.getRouteState());
    }

    /**
     * Only asks the question; nothing is sent until the user accepts and ResumeRouteCallback runs.
     */
    public void resumeRoute(final AlertItem item) {
        // show confirmation dialog
        view.createSubItem(messages.getResumeRouteQuestion(item.getDescription()), messages.getResumeText(), messages.getCancel())
            .addSuccessCallback(new ResumeRouteCallback(item));
    }

    /**
     * Success callback of the resume question; it starts the resume loop on a worker thread.
     */
    class ResumeRouteCallback implements ResultFuture.Callback {
        private final AlertItem item;
        private final RouteController controller;

        public ResumeRouteCallback(AlertItem item) {
            controller = RouteController.this;
            this.item = item;
        }


        @Override
        public void onResult(Object o) {
            startResume((Void) o);
        }

        public void startResume(Void aVoid) {
            AsyncRunner.runAsync("async resume Route", new ResumeRouteTask(this));
        }

        class ResumeRouteTask implements Runnable {
            private final ResumeRouteCallback owner;

            public ResumeRouteTask(ResumeRouteCallback owner) {

                this.owner = owner;
            }

            /**
             * Same retry shape as stopRouteAsync: reconnect, show the resuming text, call
             * resumeRoute, and on failure ask "Retry?" with Yes/No. The loop continues while that
             * dialog's future yields true.
             */
            @Override
            public void run() {
                AlertResult result;
                do {
                    if (!owner.controller.tryReconnect()) {
                        return; // connection attempt aborted - don't show an error to the user!
                    }
                    owner.controller.view.showMessage(owner.controller.messages.getResumingRouteText());

                    // The labeled block lets an exception skip the success check with result still
                    // null. The failure path below then handles a thrown call and an unsuccessful
                    // one alike.
                    launch_it:
                    {
                        result = null;
                        try {
                            result = service.resumeRoute(item);
                        } catch (Exception ex) {
                            break launch_it;
                        }
                        if (result.isSuccess()) return;
                    }

                    // Without a view the outcome is only logged. The log shows null in place of
                    // code and message when the call threw.
                    if (!view.isReady()) {
                        LOG.info("There is no more ui avaliable to show result of resume route " + (result != null ? result.getCode() + " " + result.getMessage() : null));
                        return;
                    }
                    owner.controller.view.showProgress();

                    if (result != null && result.isSuccess()) return;
                } while (owner.controller.view.createSubItem(owner.controller.messages.getRetryText() + "?", owner.controller.messages.getYesText(), owner.controller.messages.getNoText()).get());
            }
        }
    }

    /**
     * Starts a route on a worker thread by one of two paths. With a QR-code start type, the
     * scanned code must equal item.getAdditionalStartValue() ignoring case (e.g. "ab12" matches
     * "AB12"), and a match gets no direct response here. Otherwise the route is started through
     * service.startRoute and failures are shown.
     */
    public void startRoute(final AlertItem item) {
        AsyncRunner.runAsync("Starting Route", new Runnable() {
            @Override
            public void run() {
                if (item.getAdditionalStartType() == TriggerKind.QR_CODE) {
                    // start using QR-Code and reason "manual"
                    LocationCollector.Location2 loc = service.scanForNewLocation(LocationCollector.LocationType.QRCODE, TriggerReason.MANUAL_QR_SCAN);

                    // check if we used the correct QR-Code
                    if (!(loc instanceof QrCodeLocation)
                            || !((QrCodeLocation) loc).getCode().equalsIgnoreCase(item.getAdditionalStartValue())) {
                        if (view.isReady()) {
                            view.createItem(messages.getWrongQrCodeText(), messages.getOkText());
                        }
                    } // else: result will be processed via connection manager
                } else {
                    // Only the direct path reconnects first; the QR path scans without it.
                    if (!tryReconnect()) {
                        return; // connection attempt aborted - don't show an error to the user!
                    }
                    AlertResult result = service.startRoute(item);
                    if (!result.isSuccess()) {
                        if (result.getCode() == AlertResult.ResultCode.FAILED_VALVIRO_ABORTED) {
                            LOG.debug("Not showing message because we are in the valviro view");
                        } else {
                            if (view.isReady()) {
                                view.createItem(messages.getStartRouteFailedText(result.getMessage()), messages.getOkText());
                            }
                        }

                    }
                }
            }
        });
    }


    /**
     * The fragment is carried along to BiometricAuth.authenticateFromFragment in case a PIN check
     * is needed.
     */
    public void confirmRouteStop(final AlertItem item, BaseFragment fragment) {
        // show confirmation dialog
        view.createSubItem(messages.getStopRouteQuestion(item.getDescription()),
                        messages.getStopRouteText(),
                        messages.getCancel())
                .addSuccessCallback(new RouteStopCallback(item, fragment));
    }

    /**
     * Runs after the user accepts the stop question and decides whether an authentication step
     * comes before stopRouteAsync.
     */
    class RouteStopCallback implements ResultFuture.Callback {
        private final AlertItem item;
        private final BaseFragment fragment;
        private final RouteController controller;

        public RouteStopCallback(final AlertItem item, final BaseFragment fragment) {
            controller = RouteController.this;
            this.item = item;
            this.fragment = fragment;
        }

        @Override
        public void onResult(Object o) {
            onStopChecked((Void) o);
        }

        public void onStopChecked(Void aVoid) {
            // Authentication is needed only when PIN auth isn't disabled and a stored alert PIN
            // exists. For example, disabled=false with a PIN set leads to authentication, while an
            // empty PIN sends the stop straight away.
            if (!store.isPinAuthDisabled() && !StringUtils.isEmpty(store.getValviRoAlertPin())) {
                Runnable afterAuth = () -> RouteStopCallback.this.confirmStop(RouteStopCallback.this.item);
                // Request local biometric/PIN authentication before requesting the user to enter their PIN again
                BiometricAuth.authenticateFromFragment(BiometricAuth.AuthAction.RouteStop, fragment, store, true, new RouteStopDialogListener(this, afterAuth));
            } else {
                stopRouteAsync(item);
            }
        }

        /**
         * Shows the PIN dialog with the stored alert PIN; only its success path stops the route.
         */
        private void confirmStop(AlertItem item) {
            controller.view.createChild(controller.messages.getStopRouteText(), controller.messages.getOkText(), controller.messages.getCancel(), controller.store.getValviRoAlertPin())
                    .addSuccessCallback(new RouteStopDoneCallback(this, item));
        }

        /**
         * Maps the authentication outcome to the next step. Authenticated by PIN stops the route
         * at once. Biometric success or a user cancel opens the PIN dialog through afterAuth. Any
         * other failure does nothing, so the route keeps running.
         */
        class RouteStopDialogListener implements AuthCallback {
            private final RouteStopCallback owner;
            private final Runnable afterAuth;

            RouteStopDialogListener(RouteStopCallback owner, Runnable afterAuth) {
                this.owner = owner;
                this.afterAuth = afterAuth;
            }

            @Override
            public void onSuccess(boolean authByPin) {
                if (authByPin) {
                    owner.controller.stopRouteAsync(RouteStopCallback.this.item); // Invoke if pin entered. In the biometric case, this happens after pin entry on next step
                } else {
                    afterAuth.run(); // Invoke if biometric auth was successful
                }
            }

            @Override
            public void onFailure(boolean wasCanceled) {
                if (wasCanceled) {
                    afterAuth.run(); // Invoke if canceled by user
                }
            }
        }

        /**
         * Last link of the stop chain: the PIN dialog succeeded, so the stop request goes out.
         */
        class RouteStopDoneCallback implements ResultFuture.Callback {
            private final RouteStopCallback owner;
            private final AlertItem item;
            RouteStopDoneCallback(RouteStopCallback owner, AlertItem item) {
                this.owner = owner;
                this.item = item;
            }
            @Override
            public void onResult(Object o) {
                owner.controller.stopRouteAsync(item);
            }
        }
    }

    /**
     * Fed by service pushes, onAttached and showCheckpoint, and ignores null. The instanceof
     * checks are independent of each other, so a state matching several of these types would
     * update the view once for each.
     */
    @Override
    public void onRouteState(final RoutesUIState state) {
        if (state == null) {
            return;
        }

        if(state instanceof ReadyState){
            view.stateAvailableRoutes((ReadyState) state);
        }
        if(state instanceof StartingState){
            view.stateStartingRoute((StartingState) state);
        }
        if(state instanceof CheckpointState){
            view.stateNextCheckpoint((CheckpointState) state);
        }
        if(state instanceof CheckpointMissedState){
            view.stateCheckpointMissed((CheckpointMissedState) state);
        }
        if(state instanceof StoppedState){
            view.stateRouteFinished((StoppedState) state);
        }
        if(state instanceof StoppingState){
            view.stateStoppingRoute((StoppingState) state);
        }

        // Tracking is on only while a route is starting, waiting on a checkpoint (missed or not)
        // or stopping. Ready and stopped states turn it off.
        if (service != null) service.setTracking(state instanceof StartingState || state instanceof CheckpointState || state instanceof CheckpointMissedState || state instanceof StoppingState);
    }

    /**
     * Brings the view up to date with the current route state as soon as a service is attached.
     */
    @Override
    protected void onAttached() {
        onRouteState(service.getRouteState());
    }

    /**
     * Ends any tracking that onRouteState switched on, together with the controller's attachment.
     */
    @Override
    protected void onDetaching() {
        if (service != null) service.setTracking(false);
    }

    public void finishRoute() {
        service.confirmRouteFinished();
    }

    /**
     * Chooses how long to extend a checkpoint and sends the request, all on a worker thread. A
     * ValueLatch carries the choice from the dialog callbacks to this thread, which blocks in
     * awaitValue.
     */
    public void extendCheckpointTime(final AlertItem item, final TriggerInfo trigger) {

        AsyncRunner.runAsync("extendRouteCheckpointTime", new Runnable() {
            @Override
            public void run() {
                // show progress page
                view.setPage(R.id.page_status_signaling);
                tryReconnect();

                // if we have more than 5 minutes left for checkpoint confirmation get time to extend
                final ValueLatch<Integer> latch = new ValueLatch<Integer>(false);
                // For example, 3 remaining extends by 3 without asking, while 12 remaining offers
                // slots built by buildTimeSlots from the list 5 to 300.
                if (trigger.getRemaining() > 5) {
                    view.askUserTime(messages.getExtendTimeTitle(),  buildTimeSlots(trigger.getRemaining(), new int[]{5, 10, 20, 30, 45, 60, 90, 120, 180, 300}))
                            .addSuccessCallback(new ResultFuture.Callback() {
                                @Override
                                public void onResult(Object integer) {
                                    storeValue((Integer) integer);
                                }

                                public void storeValue(Integer integer) {
                                    latch.setValue(integer);
                                }
                            })
                            .addFailureCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // go back to normal page
                                    latch.setValue(-1);
                                }
                            });
                } else {
                    // less time then 5 minutes
                    latch.setValue(trigger.getRemaining());
                }
                try {
                    // Blocks until a dialog callback or the else branch has set the value.
                    int additionalTime = latch.awaitValue();

                    // cancel if additional time is smaller 1

                    if (additionalTime <= 0) {
                        view.showCancel();
                        return;
                    }
                    // send checkpoint extension request
                    AlertResult response = service.extendRouteCheckpointTime(item, trigger, additionalTime);

                    if (!view.isReady()) {
                        LOG.info("There is no more ui to show the result of time extension " + response.getCode() + " " + response.getMessage());
                        return;
                    }
                    view.showCancel();
                    if (!response.isSuccess()) {
                        // show response message
                        view.createItem(messages.getExtendTimeFailedText(response.getMessage()), messages.getOkText());
                    }
                } catch (InterruptedException ex) {
                    // An interrupted wait ends the task without sending a request.
                    LOG.error("ignoring InterruptedException");
                }
            }

        });
    }

    public boolean isRouteActive() {
        return service.isRegisteredWithServer();
    }

    public boolean isCheckpointPending() {
        return service.isRegistering();
    }

    public void cancelRouteWait(){
        service.onLowPriority();
    }

    public boolean hasRoute() {
        return service.isRouteActive();
    }
}
