// Stand-in for record-view's OnRecordListener (library not served by any registry): what
// RecordView reports about one press of its RecordButton.
package com.devlomi.record_view;

public interface OnRecordListener {

    /** The button was pressed and recording begins. */
    void onStart();

    /** The user slid the button away to discard the recording. */
    void onCancel();

    /** The button was released (or the recording ended) after recordTime ms. */
    void onFinish(long recordTime, boolean limitReached);

    /** The button was released less than a second after it was pressed. */
    void onLessThanSecond();
}
