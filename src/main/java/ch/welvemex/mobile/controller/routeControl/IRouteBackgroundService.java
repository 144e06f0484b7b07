/*
 * Callbacks that route-control classes use to publish route report lists and RoutesUIState
 * changes; to start, notify, stop and query ValviRo supervision; to run a Macro with a map of
 * default values; and to upload a file stream with a progress object and attachment type.
 */
package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * This API of the RouteBackgroundService is used by classes of the routeControl package.
 */
public interface IRouteBackgroundService {

    void fireRouteReportsChanged(List<RouteReport> routeReports);

    /**
     * Takes any RoutesUIState subclass, such as AvailableRoutesState or CheckpointMissedState.
     */
    void fireRoutesStateChanged(RoutesUIState state);

    void ensureValviRoSupervisionStarted(ValviroStartReason reason, boolean isRouteSupervision);

    void onValviroRoutesStateChanged();

    void stopValviRoSupervision();

    ValviRoState getCurrentValviroState();

    MacroResult runMacro(Macro macro, HashMap<String, String> findDefaultValues);

    void uploadFileBulk(InputStream fis, String fileName, IStoppableProgress runningTaskProgress, AttachmentType type);

}
