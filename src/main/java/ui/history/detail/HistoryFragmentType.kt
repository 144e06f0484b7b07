package ui.history.detail

/**
 * The child fragments a history or alert detail screen hosts; the screen keeps each one to remove
 * it again when its view goes away.
 */
enum class HistoryFragmentType {

    AlertAttachment, TriggerState, AlertReport

}
