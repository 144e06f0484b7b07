package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.controller.routeControl.RouteReport;

import java.util.List;

/**
 * UI für den RouteReportController
 */
public interface RouteReportUI extends BaseUI {

    /**
     * Setzt die Routenberichte
     * @param routeReportList
     *          Liste der routeReports
     */
    void setReportList(List<RouteReport> routeReportList);

}
