/*
 * Backs a TileView grid of runnable macros and active groups, and runs a chosen macro on request.
 * The grid is filled on attach and updated whenever the service reports new targets or loaded
 * items. reconnect and scanForQrLocation both do their service work on a background thread, so the
 * view calls made from them happen off the caller's thread.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.TileView;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;

import app.beacon2.LocationCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

import ch.welvemex.mobile.com.xml.entities.TriggerReason;

public class MakroController extends BackgroundServiceController {

    private static final Logger2 logger = LoggerFactory2.getLogger(MakroController.class);

    private final TileView view;

    public MakroController(TileView view) {
        this.view = view;
    }

    private void scanQrCode() {
        service.scanForNewLocation(LocationCollector.LocationType.QRCODE, TriggerReason.MANUAL_QR_SCAN);
    }


    @Override
    public void onTargets(List workgroups) {
        view.macrosChanged(workgroups);
    }

    @Override
    protected void onAttached() {
        view.showGrid(service.getRunnableMacros(), service.getActiveGroups());
    }

    public void reconnect(final TriggerHandler group) {
        AsyncRunner.runAsync("async reconnect", new Runnable() {
            @Override
            public void run() {
                // Stops silently when reconnecting fails; the view then gets no progress and no
                // message.
                if (!tryReconnect())
                    return;
                view.showProgress();
                // The <x> placeholder in the reconnect message is replaced by the group's label,
                // so "Reconnect <x>" with label A becomes "Reconnect A".
                view.showMessage(StringUtils.replace(messages.getReconnectMessage(), "<x>", group.getSourceLabel()));
                HashMap<String, String> params = new HashMap<>();
                // The macro runs with an empty parameter map; success is shown only if the
                // returned context is confirmed, but doMacroFinished is called either way.
                AlertContext context = service.runMacro(group, params);
                view.hideProgress();
                if (context.isConfirmed()) {
                    view.showSuccess();
                }
                view.doMacroFinished(context, group);
            }
        });
    }


    @Override
    public void onItemsLoaded(ArrayList workgroups, boolean andRefresh) {
        view.activeGroupsChanged(workgroups, andRefresh);
    }


    public void scanForQrLocation() {
        AsyncRunner.runAsync("scanning for QR-Location", () -> scanQrCode());
    }
}
