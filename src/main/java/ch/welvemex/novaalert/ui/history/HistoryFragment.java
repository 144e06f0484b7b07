/*
 * Shows the alert history list and lets the user delete entries, with an undo window.
 * setHistoryItems removes entries that are waiting for deletion and passes the list to a Compose
 * helper, along with callbacks for tapping, swiping and multi-select removal. Removals are checked
 * against the history modify access setting, and for "AdminOnly" also against an admin password
 * dialog, then move from items into pendingItems and show the snackbar. Undo reloads the history
 * from the controller, while dismissing the snackbar or pausing sends pendingItems to
 * controller.removeAlerts. A deletion therefore reaches the service only once the snackbar window
 * closes.
 */
package ch.welvemex.novaalert.ui.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;

import app.alert.AlertApplication;
import app.alarm.PhotosView;
import app.alert3.HistoryItem;
import app.alert3.TriggerEvent;
import app.media.ResultFuture;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.HistoryController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;

/**
 * The fragment responsible for showing the history
 */
public class HistoryFragment extends BaseFragment implements PhotosView {
    private static final Logger2 logger = LoggerFactory2.getLogger(HistoryFragment.class);
    private HistoryController controller;
    private ComposeView composeView;
    private Snackbar snackbar;

    /**
     * Entries currently shown, minus pending ones and never including baseline sample entries.
     */
    private List<HistoryItem> items = new ArrayList<>();
    /**
     * Entries taken out of view but not yet sent to the controller; emptied by undo or by
     * deletePendingItems.
     */
    private final Set<HistoryItem> pendingItems = new HashSet<>();

    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    @Override
    public void setHistoryItems(List historyItems) {
        List<HistoryItem> items = historyItems;
        // this.items is cleared before the argument is read, so callers pass a copy; passing
        // this.items itself would render an empty list.
        this.items.clear();
        // The service hands new copies on every update, so pending entries are matched by id.
        for (HistoryItem item : items) {
            if (pendingItems.stream().noneMatch(pending -> TextUtils.equals(pending.getId(), item.getId()))) {
                this.items.add(item);
            }
        }
        items = new ArrayList<>(this.items);

        // Sample entries are added only to the displayed copy, never to this.items.
        if (AlertApplication.isBaselineLaunch()) {
            items.addAll(SampleHistoryFactory.Companion.createSampleList());
            // Adds five more sample lists (at i = 0, 10, 20, 30, 40) and 45 random items, for six
            // sample lists in total plus 45 random entries.
            for (int i = 0; i < 50; i++) {
                if (i % 10 == 0) {
                    items.addAll(SampleHistoryFactory.Companion.createSampleList());
                } else {
                    items.add(SampleHistoryFactory.Companion.createRandomItem());
                }
            }
        }

        // onSwipeRemove returns true only when the item moved to pending at once; the other two
        // callbacks return nothing useful.
        HistoryDetailComposeHelper.Companion.setHistoryList(composeView, items, appConfig, stringResources, item -> openItem(item), // Gets called when tapping an item
                item -> onSwipeRemove(item),
                listOfHistoryItems -> onRemoveAlerts(listOfHistoryItems));
    }

    private kotlin.Unit openItem(HistoryItem item) {
        UITrack.logUserAction("History.historyItem");
        // Add which historyItem was pressed to bundle
        Bundle bundle = new Bundle();
        // Passes the entry id and its self-triggered flag on to the show_alert destination.
        bundle.putString("ch.welvemex.alert-guid", item.getItemId());
        bundle.putBoolean("ch.welvemex.alert-self-triggered", item.isSelfTriggered());
        navigateWithArgs(R.id.show_alert, bundle);
        return null;
    }

    private Boolean onSwipeRemove(final HistoryItem removal) {
        if (!canInteract()) {
            return false;
        }

        UITrack.logUserAction("History.swipe.remove.alert");

        // An access value of "None" or empty disables swipe deletion entirely.
        if (appConfig.getHistoryModifyAccess().equals("None") || appConfig
                .getHistoryModifyAccess().isEmpty()) {
            showMessage(stringResources.alertDeletionDisabled());
            return false;
        }

        // An entry cannot be removed while its self-triggered event is unsuccessful and the
        // controller still reports it available.
        if (!isRemovable(removal)) {
            showMessage(stringResources.alertDeletionDenied());
            UITrack.logUserAction("History.swipe.denied-alerting");
            return false;
        }

        // With "AdminOnly" the swipe returns false at once and the item moves to pending only
        // after the password dialog succeeds; a failed dialog leaves the list unchanged.
        if ("AdminOnly".equals(appConfig.getHistoryModifyAccess())) {
            showAdminConfirmDialog(getResources().getString(R.string.delete_alert_title), getResources().getString(R.string.admin_password_message), stringResources.getConfirm(), appConfig.getDefaultPassword())
                    .addSuccessCallback(result -> confirmSwipeRemove(removal, (Void) result))
                    .addFailureCallback(() -> doNothing());
        } else {
            // Any other non-empty value, such as "All", removes at once without confirmation.
            moveToPending(removal);
            return true;
        }

        return false;
    }

    private static void doNothing() {
    }

    private void confirmSwipeRemove(HistoryItem removal, Void result) {
        UITrack.logUserAction("History.swipe.admin-ok");
        moveToPending(removal);
    }

    private Unit onRemoveAlerts(final List<HistoryItem> items /*Gets list of selected items*/) {
        if (!canInteract()) {
            return null;
        }

        UITrack.logUserAction("History.remove.alerts");

        if ("AdminOnly".equals(appConfig.getHistoryModifyAccess())) {
            showAdminConfirmDialog(getResources().getString(R.string.delete_alerts_title), getResources().getString(R.string.admin_password_message), stringResources.getConfirm(), appConfig.getDefaultPassword())
                    .addSuccessCallback(result -> removeAlertsConfirmed(items, (Void) result))
                    .addFailureCallback(() -> ignoreConfirmation());
        } else {
            // The selection is copied before it is handed on, so later changes to the caller's
            // list do not affect this removal.
            moveAllToPending(new ArrayList<>(items));
        }

        return null;
    }

    private void removeAlertsConfirmed(List<HistoryItem> historyItems, Void result) {
        UITrack.logUserAction("History.swipe.admin-ok");
        moveAllToPending(new ArrayList<>(historyItems));
    }

    private static void ignoreConfirmation() {
    }

    private boolean isRemovable(HistoryItem item) {
        TriggerEvent alert = (item.getSelfTriggered());
        // Example: a self-triggered event that failed and is still available blocks removal; a
        // successful event, or none at all, allows it.
        boolean unremovable = alert != null && !alert.isSuccessful() && controller.isAlertAvailable(alert);
        return !unremovable;
    }

    private void moveAllToPending(List<HistoryItem> items) {
        if (!canInteract()) {
            return;
        }

        // Unremovable entries are skipped with one message each, so selecting three of them shows
        // the denial three times while the others are still removed.
        List<HistoryItem> removable = new ArrayList<>();
        for (HistoryItem i : items) {
            if (!isRemovable(i)) {
                showMessage(stringResources.alertDeletionDenied());
                UITrack.logUserAction("History.swipe.denied-alerting");
                continue;
            }
            removable.add(i);
        }

        this.items.removeAll(removable);
        pendingItems.addAll(removable);
        // Re-rendering through setHistoryItems filters by id again, so copies of pending entries
        // handed in later stay hidden as well.
        setHistoryItems(new ArrayList<>(this.items));
        updateSnackbar();
    }

    private void moveToPending(HistoryItem item) {
        items.remove(item);
        pendingItems.add(item);
        setHistoryItems(new ArrayList<>(items));
        updateSnackbar();
    }

    private void updateSnackbar() {
        final int size = pendingItems.size();
        // Counts everything pending, not just the latest batch: one entry gives the singular text,
        // three give the plural text with "3".
        if (size < 2) {
            snackbar.setText(stringResources.alertDeleted());
        } else {
            snackbar.setText(stringResources.alertsDeleted(size + ""));
        }
        snackbar.show();
    }

    private void restoreAll() {
        // Undo restores all pending entries together, since the set is not split by batch.
        pendingItems.clear();
        items.clear();
        // Reloads from the controller, so entries appear as the service currently holds them.
        items = controller.getHistory();
        setHistoryItems(new ArrayList<>(items));
        snackbar.dismiss();
    }

    private void deletePendingItems() {
        // Called from the snackbar dismissal and from onPause; undo empties pendingItems first, so
        // the dismissal that follows it sends nothing.
        if (pendingItems.isEmpty() || !canInteract()) {
            return;
        }

        // Without a controller the pending entries are still dropped from pendingItems below.
        if (controller != null) {
            controller.removeAlerts(new ArrayList<>(pendingItems));
        }
        pendingItems.clear();
    }

    // Create the option menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The clear-all entry is added only when the access value is neither null, empty nor
        // "None".
        if (!StringUtils.isNullOrEmpty(appConfig.getHistoryModifyAccess()) && !appConfig.getHistoryModifyAccess()
                .equals("None")) {
            MenuItem clearMenuItem = menu.add(stringResources.clearAll());
            clearMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    UITrack.logUserAction("History.clearMenuItem");

                    if (appConfig.getHistoryModifyAccess().equals(
                            "AdminOnly")) {
                        showAdminConfirmDialog(stringResources.clearAllTitle(), getResources().getString(R.string.really_clear_history), stringResources.getConfirm(), appConfig.getDefaultPassword())
                                .addSuccessCallback(new ResultFuture.Callback() {
                                    @Override
                                    public void onResult(Object result) {
                                        onClearMenuConfirmed(HistoryFragment.this);
                                    }
                                });
                    } else if (appConfig.getHistoryModifyAccess().equals("All")) {
                        showConfirmDialog(getResources().getString(R.string.really_clear_history), stringResources.clearAllTitle(), stringResources.getConfirm())
                                .addSuccessCallback(new ResultFuture.Callback() {
                                    @Override
                                    public void onResult(Object unused) {
                                        onClearMenuConfirmed(HistoryFragment.this);
                                    }
                                });
                    }
                    // For access values other than "AdminOnly" and "All", no dialog is shown, yet
                    // the click is still reported as handled.
                    return true;
                }
            });
        }
    }

    private static void onClearMenuConfirmed(HistoryFragment historyFragment) {
        historyFragment.hideUnremovable();
    }

    private void hideUnremovable() {
        if (items.isEmpty() || !canInteract()) {
            return;
        }

        // Clear-all moves every removable entry to pending, using the same test as isRemovable;
        // unremovable ones stay visible.
        for (HistoryItem item : items) {
            TriggerEvent alert = (item.getSelfTriggered());
            boolean unremovable = alert != null && !alert.isSuccessful() && controller.isAlertAvailable(alert);
            if (!unremovable) {
                pendingItems.add(item);
            }
        }
        // Removal happens after the first loop so that items is not changed while it is being
        // iterated.
        for (HistoryItem item : pendingItems) {
            items.remove(item);
        }
        setHistoryItems(new ArrayList<>(items));
        updateSnackbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        composeView = new ComposeView(this.requireContext());

        return composeView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending deletions are committed before the controller is dropped, because
        // deletePendingItems needs it.
        deletePendingItems();
        snackbar.dismiss();
        controller = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu.size() > 0) {
            MenuItem menuItem = menu.getItem(0);
            // Only the clear-all entry, matched by its title, is toggled; it is disabled while no
            // entries are shown.
            if (stringResources.clearAll().equals(menuItem.getTitle())) {
                menuItem.setEnabled(!items.isEmpty());
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        controller = (HistoryController) super.createController(HistoryController.class, PhotosView.class, this);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The five-second duration replaces LENGTH_LONG; undo within that window restores pending
        // entries, and any other dismissal commits them.
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
                .setDuration(5000)
                .setAction(stringResources.undo(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UITrack.logUserAction("History.restoreItems");
                        if (canInteract()) {
                            restoreAll();
                        }
                    }
                })
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        UITrack.logUserAction("History.deleteTempItems");
                        // This also fires after the undo action, when restoreAll has already
                        // emptied pendingItems.
                        onSnackbarDismissed(HistoryFragment.this);
                    }
                });

        registerSnackbar(snackbar);

        super.onViewCreated(view, savedInstanceState);
    }

    private static void onSnackbarDismissed(HistoryFragment historyFragment) {
        historyFragment.deletePendingItems();
    }
}
