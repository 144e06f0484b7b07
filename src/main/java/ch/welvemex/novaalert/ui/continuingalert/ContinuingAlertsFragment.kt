/*
 * Shows continuing alerts in a Compose list and lets the user remove them with a delayed commit
 * that can be undone. A removed alert moves from visibleAlerts into hiddenAlerts, the list is
 * redrawn without it, and a snackbar with an undo action appears. When that snackbar is dismissed,
 * or the fragment pauses, the hidden set goes to the controller's removeAlerts. The controller
 * exists only between onResume and onPause and pushes lists through setContinuingAlerts, which
 * filters out hidden alerts by process ID. appConfig.modifyAccess "AdminOnly" puts a createChild
 * password dialog in front of every removal path, while "None" or an empty value hides the clear
 * menu item and refuses swipes.
 */
package ch.welvemex.novaalert.ui.continuingalert

import alert.ui.AlertTab
import alert.ui.alertList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.alarm.BookmarksView
import app.alert3.Alarm
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.ContinuingAlertController
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.BaseFragment
import app.ui.AppScaffold
import com.google.android.material.snackbar.Snackbar
import app.diagnostics.Logger2
import app.diagnostics.LoggerFactory2
import app.diagnostics.UITrack

class ContinuingAlertsFragment : BaseFragment(), BookmarksView {

    /**
     * Set in onResume and nulled in onPause; all uses except getServiceController go through ?.,
     * so calls outside that window have no effect on the controller.
     */
    private var controller: ContinuingAlertController? = null
    private var snackbar: Snackbar? = null
    private var composeView: ComposeView? = null
    // Alerts removed in the UI; handed to the controller once the undo snackbar is gone
    private val hiddenAlerts: MutableSet<Alarm> = HashSet()
    /**
     * Rows currently drawn; setContinuingAlerts rebuilds this list and renders it in the same
     * call.
     */
    private var visibleAlerts: MutableList<Alarm> = ArrayList()

    companion object {
        private val LOG: Logger2 = LoggerFactory2.getLogger(ContinuingAlertsFragment::class.java)
    }

    /**
     * Does nothing until onViewCreated has built the snackbar; later removals reuse the same
     * snackbar and refresh its count before showing it again.
     */
    private fun updateSnackbar() {
        val snackbar = this.snackbar
        if (snackbar != null) {
            val size: Int = hiddenAlerts.size
            // Zero or one hidden alert shows the single-item text. With 3 hidden, alertsDeleted
            // receives "3".
            if (size < 2) {
                snackbar.setText(stringResources.alertDeleted())
            } else {
                snackbar.setText(stringResources.alertsDeleted("" + size))
            }
            snackbar.show()
        }
    }


    /**
     * Sends a copy, so clearing the set right after cannot empty the list the controller received;
     * an empty set makes no call.
     */
    private fun commitRemovals() {
        if (hiddenAlerts.isNotEmpty()) {
            controller?.removeAlerts(ArrayList(hiddenAlerts))
            hiddenAlerts.clear()
        }
    }

    /**
     * Both dialogs end in hideAllAlerts: "AdminOnly" asks for the admin password, "All" asks a
     * plain confirm or cancel. Any other value opens nothing, yet the click is still reported as
     * handled.
     */
    private fun onClearMenuClicked(item: MenuItem): Boolean {
        UITrack.logUserAction("ContinuingAlerts.clearMenuItem")
        if (appConfig.modifyAccess == "AdminOnly") {
            createChild(stringResources.clearTitle(), resources.getString(R.string.continuingAlarmsClearSubTitle), stringResources.getConfirm(), appConfig.defaultPassword)
                    .addSuccessCallback { _ -> onAdminClearConfirmed() }
        } else if (appConfig.modifyAccess == "All") {
            createSubItem(stringResources.clearTitle(), stringResources.getConfirm(), stringResources.getCancel()).addSuccessCallback { _ -> onClearConfirmed() }
        }
        return true
    }

    private fun onAdminClearConfirmed() {
        hideAllAlerts()
    }

    private fun onClearConfirmed() {
        hideAllAlerts()
    }

    private fun onUndoClicked(view: View) {
        UITrack.logUserAction("ContinuingAlerts.restoreItems")
        if (canInteract()) {
            restoreAlerts()
        }
    }

    private fun moveToHidden(item: Alarm) {
        visibleAlerts.remove(item)
        hiddenAlerts.add(item)
        // Pass a copy, because setContinuingAlerts clears visibleAlerts before reading its argument.
        // Passing the list itself would empty what it iterates.
        setContinuingAlerts(ArrayList(visibleAlerts))
        updateSnackbar()
    }

    /**
     * Same steps as moveToHidden for several alerts; removeAll drops every visible alert equal to
     * one in items.
     */
    private fun moveAllToHidden(items: List<Alarm>) {
        visibleAlerts.removeAll(items)
        hiddenAlerts.addAll(items)
        setContinuingAlerts(ArrayList(visibleAlerts))
        updateSnackbar()

    }

    /**
     * Hides the controller's whole current list rather than only the drawn rows. Nothing happens
     * when no rows are visible or canInteract is false.
     */
    private fun hideAllAlerts() {
        if (visibleAlerts.isNotEmpty() && canInteract()) {
            controller?.let { hiddenAlerts.addAll(it.continuingAlerts) }
            visibleAlerts.clear()
            setContinuingAlerts(ArrayList(visibleAlerts))
            updateSnackbar()
        }
    }

    /**
     * hiddenAlerts is cleared before the snackbar is dismissed, because the dismissal runs
     * commitRemovals, which then finds an empty set and removes nothing. Without a controller the
     * list stays empty.
     */
    private fun restoreAlerts() {
        hiddenAlerts.clear()
        visibleAlerts.clear()
        controller?.let { visibleAlerts = it.continuingAlerts }
        setContinuingAlerts(ArrayList(visibleAlerts))
        snackbar?.dismiss()
    }

    /**
     * The cast throws while controller is null, that is before onResume or after onPause.
     */
    override fun getServiceController(): BackgroundServiceController {
        return controller as ContinuingAlertController
    }

    /**
     * Rebuilds visibleAlerts from the incoming list minus hiddenAlerts. Alerts awaiting commit
     * stay out even when the controller pushes a fresh list (new copies, matched by process ID).
     */
    override fun setContinuingAlerts(continuingAlerts: List<Alarm>) {
        visibleAlerts.clear()
        for (alert in continuingAlerts) {
            if (hiddenAlerts.none { it.processID == alert.processID }) {
                visibleAlerts.add(alert)
            }
        }

        // Before onCreateView has set composeView, only the lists change and nothing is drawn.
        composeView?.let { view ->
            view.setContent {
                AppScaffold {
                    // The fourth argument enables editing unless modifyAccess is exactly "None";
                    // an empty value still enables it, but onSwipe then refuses the swipe.
                    alertList(
                            ArrayList(visibleAlerts),
                            appConfig,
                            stringResources,
                            !appConfig.modifyAccess.equals("None"),
                            AlertTab.ContinuingAlerts,
                            onClick = { alertToOpen ->
                                if (canInteract()) {
                                    UITrack.logUserAction("ContinuingAlerts.continuingAlert")
                                    val bundle = Bundle()
                                    bundle.putString("ch.welvemex.alert-process-id", (alertToOpen as Alarm).processID)
                                    navigateWithArgs(R.id.id_continuing_alert_details_fragment, bundle)
                                }
                            },
                            onSwipe = { alertToDelete ->
                                if (!canInteract()) {
                                    false
                                } else {
                                    // Returns true only when the alert was hidden at once. In
                                    // "AdminOnly" it returns false and moveToHidden runs later
                                    // from the password dialog's success callback, while a failure
                                    // leaves the alert in place.
                                    UITrack.logUserAction("ContinuingAlerts.removealert")
                                    val accessType = appConfig.modifyAccess
                                    if (accessType == "None" || accessType.isEmpty()) {
                                        showMessage(stringResources.getNoPermission())
                                        false
                                    } else if ("AdminOnly" == appConfig.modifyAccess) {
                                        createChild(view.resources.getString(R.string.alarmRemoveText), view.resources.getString(R.string.adminPasswordError), stringResources.getConfirm(), appConfig.defaultPassword)
                                                .addSuccessCallback { _ ->
                                                    UITrack.logUserAction("ContinuingAlerts.swipe.admin-ok")
                                                    moveToHidden(alertToDelete as Alarm)
                                                }
                                                .addFailureCallback { }
                                        false
                                    } else {
                                        moveToHidden(alertToDelete as Alarm)
                                        true
                                    }
                                }
                            },
                            onDeleteAlerts = { list ->
                                if (canInteract()) {
                                    // Only "AdminOnly" adds a password step here; with any other
                                    // access value the list is hidden at once, and a null list
                                    // does nothing.
                                    UITrack.logUserAction("ContinuingAlerts.removealerts")
                                    if ("AdminOnly" == appConfig.modifyAccess) {
                                        createChild(view.resources.getString(R.string.alarmRemoveAllText), view.resources.getString(R.string.adminPasswordError), stringResources.getConfirm(), appConfig.defaultPassword)
                                                .addSuccessCallback { _ ->
                                                    UITrack.logUserAction("ContinuingAlerts.swipe.admin-ok")
                                                    if (list != null) {
                                                        moveAllToHidden(list.map { it as Alarm })
                                                    }
                                                }
                                                .addFailureCallback { }
                                    } else {
                                        if (list != null) {
                                            moveAllToHidden(list.map { it as Alarm })
                                        }
                                    }
                                }
                            },
                    )
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The item is added only when modifyAccess is neither "None" nor empty;
        // onPrepareOptionsMenu later finds it at index 0 by its title.
        if (appConfig.modifyAccess != "None" && appConfig.modifyAccess.isNotEmpty()) {
            menu.add(stringResources.clearMenuTitle())
                    .setOnMenuItemClickListener { item: MenuItem -> return@setOnMenuItemClickListener onClearMenuClicked(item) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu get called for this
        // fragment.
        setHasOptionsMenu(true)

        // The ComposeView is the whole view, and it is kept so that setContinuingAlerts can render
        // into it.
        val composeView = ComposeView(requireContext())
        this.composeView = composeView
        return composeView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The order matters: removals are committed while controller is still set. The dismiss
        // below triggers onDismissed, whose commitRemovals then finds an empty set.
        commitRemovals()
        snackbar?.dismiss()
        controller = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (menu.size() > 0) {
            val item = menu.getItem(0)
            // Matching the title leaves the item alone when index 0 holds a different item; the
            // clear item is enabled only while rows are visible.
            if (stringResources.clearMenuTitle() == item.title) {
                item.isEnabled = visibleAlerts.isNotEmpty()
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        // Passes this fragment to the controller as its BookmarksView, the interface through which
        // setContinuingAlerts is called.
        controller = createController(ContinuingAlertController::class.java, BookmarksView::class.java, this) as ContinuingAlertController
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // One snackbar is made per view, with empty text that updateSnackbar fills in;
        // setDuration(5000) replaces LENGTH_LONG with five seconds.
        val snack = Snackbar
                .make(view, "", Snackbar.LENGTH_LONG)
                .setDuration(5000)
                .setAction(stringResources.undo()) { item: View -> onUndoClicked(item) }
        snack.addCallback(object : Snackbar.Callback() {
            // Runs on every kind of dismissal: timeout, swipe, undo click or dismiss(). After an
            // undo click, restoreAlerts has already cleared hiddenAlerts, so nothing is committed.
            // After a timeout with 2 hidden alerts, both go to removeAlerts.
            override fun onDismissed(snackbar: Snackbar, event: Int) {
                super.onDismissed(snackbar, event)
                UITrack.logUserAction("History.deleteItems")
                commitRemovals()
            }
        })
        snackbar = snack
        registerSnackbar(snack)
        super.onViewCreated(view, savedInstanceState)
    }
}
