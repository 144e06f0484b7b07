package ui.history.detail

import androidx.compose.runtime.Stable
import app.alert3.HistoryItem

/**
 * The history item shown by the history detail composables, marked stable so the cards drawn from
 * it recompose only when a new holder is passed.
 */
@Stable
class StableHistory(private val item: HistoryItem) {

    fun get(): HistoryItem = item
}
