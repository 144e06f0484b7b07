/*
 * Declares thirteen navigation destinations; entries holds them as a Kotlin EnumEntries list built
 * from values().
 */
package alert.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NavigationScreen {

    NewAlerts,
    ContinuingAlerts,
    History,
    HistoryFilter,
    Route,
    Chat,
    TriggerableAlerts,
    SystemNotification,
    SystemNotificationHistory,
    Macros,
    AlertList,
    RouteReports,
    PttDashboard;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

}
