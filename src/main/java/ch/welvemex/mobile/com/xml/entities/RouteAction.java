/*
 * Four constants naming actions that can be applied to a route.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum RouteAction {
    START,

    STOP,

    RESUME,

    EXTEND_TIME
}
