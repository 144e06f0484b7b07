// Stand-in for record-view's RecordPermissionHandler (library not served by any registry): asked
// on each press whether recording may start.
package com.devlomi.record_view;

public interface RecordPermissionHandler {
    boolean isPermissionGranted();
}
