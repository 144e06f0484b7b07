/*
 * Shows one macro, chosen by its source name, on an OfflineView and runs it. On attach a
 * background task searches the runnable macros, stores the match in the macro field and shows it,
 * or else reports an unknown macro. A group macro starts right away through a summary trigger that
 * asks for the logged-in users. reconnectAsync reruns the stored macro, so it needs the attach
 * lookup to have found one.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.OfflineView;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;

import java.util.HashMap;
import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class MakroDetailController extends BackgroundServiceController {

    private static final Logger2 logger = LoggerFactory2.getLogger(MakroDetailController.class);

    private final OfflineView view;
    private final String macroId;
    /**
     * Set by the attach task on a background thread; it stays null if no macro matches the id.
     */
    private TriggerHandler macro;

    public MakroDetailController(OfflineView view, String macroId) {
        this.view = view;
        this.macroId = macroId;
    }

    private void executeMacro() {
        if (!tryReconnect())
            return;

        // The group macro is not run itself: a fixed summary trigger runs instead, with the
        // macro's source name passed as MACRO_ID in its payload.
        TriggerHandler offlineSummaryTrigger = new TriggerHandler("__LOGGED_IN_USERS__", "", new HashMap<>());
        HashMap<String, String> macroPayload = new HashMap<>();
        macroPayload.put("MACRO_ID", macro.getSourceName());

        view.showSummaryCard();
        AlertContext currentContext = service.runMacro(offlineSummaryTrigger, macroPayload);
        view.showLoggedInUsers(currentContext);
    }

    @Override
    protected void onAttached() {
        AsyncRunner.runAsync("load macro", new Runnable() {
            @Override
            public void run() {
                for (TriggerHandler trigger : (List<TriggerHandler>) service.getRunnableMacros()) {
                    if (trigger.getSourceName().equals(macroId)) {
                        view.setMakro(trigger);
                        macro = trigger;

                        //If present, Group Macros are started automatically
                        if (macro.getTriggers().containsKey("TYPE")) {
                            if (macro.getTriggers().get("TYPE").equals(TriggerHandler.TriggerGroupType.Group.toString())) {
                                executeMacro();
                            }
                        }
                        // The first match ends the search, so later macros with the same source
                        // name are ignored.
                        return;
                    }
                }

                view.setUnknownMakro();
            }
        });
    }

    public void reconnectAsync() {
        AsyncRunner.runAsync("async reconnect", new Runnable() {
            @Override
            public void run() {
                if (!tryReconnect())
                    return;
                HashMap<String, String> params = new HashMap<>();
                view.showProgress();
                view.showMessage(StringUtils.replace(messages.getReconnectMessage(), "<x>", macro.getSourceLabel()));
                // Unlike the group case, the stored macro runs directly with empty parameters;
                // success shows only on a confirmed context, while doMacroFinished always runs.
                AlertContext context = service.runMacro(macro, params);
                view.hideProgress();
                if (context.isConfirmed()) {
                    view.showSuccess();
                }
                view.doMacroFinished(context);
            }
        });
    }

}
