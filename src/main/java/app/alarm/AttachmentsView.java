/*
 * Adds a single callback to BaseView that receives an untyped report list.
 */
package app.alarm;

import java.util.List;

public interface AttachmentsView extends BaseView {

    void setReportList(List routeReportList);
}
