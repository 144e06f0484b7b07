package ch.welvemex.mobile.controller.routeControl;

/**
 * This abstract state represents the clients control state for the available, running and stopping the routes.
 *
 * Depending on the state, the application might require a clean up before starting a service (e.g. clear a queue) or the current ui design
 * might need a complete switch of content.
 *
 *
 */
public abstract class RoutesUIState {
}
