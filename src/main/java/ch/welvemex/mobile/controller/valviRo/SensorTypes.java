/*
 * Alert kind constants, each a separate bit, so values can be OR-ed together.
 */
package ch.welvemex.mobile.controller.valviRo;

public interface SensorTypes {
    int ALERT_NONE = 0;
    int ALERT_CORD = 1;
    int ALERT_ESCAPE = 2;
    int ALERT_MAN_DOWN = 4;
    int ALERT_NO_MOVEMENT = 8;
    int ALERT_PANIC_BUTTON = 16;
    int ALERT_MANUAL_LIFECHECK = 32;
}
