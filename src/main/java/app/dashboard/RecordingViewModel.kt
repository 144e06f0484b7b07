/*
 * Holds whether recording is active and its display text as read-only LiveData, starting at false
 * and an empty string; the setters assign value, so they need the main thread.
 */
package app.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class RecordingViewModel : ViewModel() {
    private val _recording = MutableLiveData(false)
    val recording: LiveData<Boolean> = _recording
    private val _recordText = MutableLiveData("")
    val recordText: LiveData<String> = _recordText
    fun setRecording(value: Boolean) {
        _recording.value = value
    }
    fun setRecordText(recordText: String) {
        _recordText.value = recordText
    }
}
