/*
 * Pairs a DashboardElement with a string id and exposes its selection flag and count as read-only
 * LiveData backed by private mutable fields, starting at false and 0.
 */
package app.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardItemViewModel(val dashboardItem: DashboardElement, override val id: String) : ViewModel(),
    Identifiable<String> {
    private val _selected = MutableLiveData(false)
    val selected: LiveData<Boolean> = _selected
    private val _count = MutableLiveData(0)
    val count: LiveData<Int> = _count

    fun setSelected(value: Boolean) {
        // Setting value directly means this must be called on the main thread.
        _selected.value = value
    }


    fun setCount(value: Int) {
        _count.value = value
    }
}
