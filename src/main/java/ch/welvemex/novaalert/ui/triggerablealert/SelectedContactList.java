/*
 * One-element list holding the chosen contact entry, which it also keeps as a field along with the
 * listener.
 */
package ch.welvemex.novaalert.ui.triggerablealert;

import java.util.ArrayList;

class SelectedContactList extends ArrayList {

    final AddUserClickListener listener;
    final TriggerableAlertsDetailFragment.ContactEntry entry;

    SelectedContactList(AddUserClickListener listener, TriggerableAlertsDetailFragment.ContactEntry entry) {
        this.entry = entry;
        add(entry);
        this.listener = listener;
    }
}
