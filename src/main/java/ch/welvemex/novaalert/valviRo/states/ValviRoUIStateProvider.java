/*
 * Exposes the current UIState together with two boolean route-status queries.
 */
package ch.welvemex.novaalert.valviRo.states;

import ch.welvemex.mobile.controller.valviRo.UIState;

public interface ValviRoUIStateProvider {
    UIState getCurrentUI();

    boolean isValviRoOnRoute();
    boolean isRouteControllerActiveAndInForeground();
}
