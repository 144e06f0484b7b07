/*
 * Names the user actions of the Valviro screens; entries wraps values() as a Kotlin EnumEntries
 * list.
 */
package valviro.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ValviroAction {
    EmergencyButton,
    ToggleMonitoringSuspension,
    EnterManualPosition,
    ToggleUnsupervisedArea,
    RepeatSensorTest,
    MutePreAlert;

    private static final EnumEntries<ValviroAction> entries = EnumEntriesKt.enumEntries(values());
}
