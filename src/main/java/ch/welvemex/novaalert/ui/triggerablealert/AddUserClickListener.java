/*
 * Handles the Add button of one contact group on the alert detail screen. For a group of type "2"
 * it adds a copy holding only the group's first entry (or no entries) straight to the fragment's
 * adapter. For other types it builds a dialog with one radio button per entry. On save, the chosen
 * name is matched to an entry, and a one-entry copy is added unless an existing group already
 * starts with an entry of the same id. The fragment keeps the dialog, so both button handlers
 * reach it through the binder.
 */
package ch.welvemex.novaalert.ui.triggerablealert;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.alert2.AudioManagement;

import ch.welvemex.novaalert.R;

import dialog.AlertDialogBuilder;

import app.diagnostics.UITrack;

import java.util.ArrayList;
import java.util.List;

class AddUserClickListener implements View.OnClickListener {
    /**
     * Group whose Add button this listener serves; its entries become the dialog choices and the
     * source of the copied group.
     */
    final TriggerableAlertsDetailFragment.ContactGroup contactGroup;
    /**
     * Gives access to the owning fragment, which holds the adapter, the shared add-user dialog,
     * the strings and the active check.
     */
    final TriggerableAlertsDetailFragment.ContactRowBinder binder;

    AddUserClickListener(TriggerableAlertsDetailFragment.ContactRowBinder binder, TriggerableAlertsDetailFragment.ContactGroup contactGroup) {
        this.binder = binder;
        this.contactGroup = contactGroup;
    }

    /**
     * Does nothing once the fragment reports it is not active; otherwise logs the action and
     * cancels the dialog the fragment stored.
     */
    private void cancelClicked(DialogInterface dialog, int which) {
        if (!binder.fragment.isFragmentActive()) return;
        UITrack.logUserAction("AddUserToAlertList.addUserCancel");
        if (binder.fragment.getAddUserDialog() != null) {
            binder.fragment.getAddUserDialog().cancel();
        }
    }

    /**
     * Adds at most one one-entry group to the adapter, then closes the dialog, or shows a message
     * when nothing was added.
     */
    private void saveClicked(View root, RadioGroup radioGroup, TriggerableAlertsDetailFragment.ContactGroup contactGroup, DialogInterface dialog, int which) {
        if (!binder.fragment.isFragmentActive()) return;
        UITrack.logUserAction("AddUserToAlertList.addUserSave");
        if (binder.fragment.getAddUserDialog() == null) {
            return;
        }
        // With no radio button checked the lookup finds no view, so the method returns without
        // adding anything or showing the message.
        if (root.findViewById(radioGroup.getCheckedRadioButtonId()) == null) {
            return;
        }
        // The label of the checked button is the key, so entries are matched by name, not by id.
        String newName = ((RadioButton) root.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString();

        boolean added = false;
        for (TriggerableAlertsDetailFragment.ContactEntry entry : TriggerableAlertsDetailFragment.ContactGroup.getEntries(contactGroup)) {
            if (TriggerableAlertsDetailFragment.ContactEntry.getName(entry).equals(newName)) {
                // The copy keeps the original title and type but holds only the matched entry.
                TriggerableAlertsDetailFragment.ContactGroup aux = binder.fragment.new ContactGroup(TriggerableAlertsDetailFragment.ContactGroup.getTitle(contactGroup), TriggerableAlertsDetailFragment.ContactGroup.getType(contactGroup), new SelectedContactList(this, entry));
                // an entry whose id is already in the list is not added again
                boolean alreadyListed = false;
                for (TriggerableAlertsDetailFragment.ContactGroup existingEntry : binder.fragment.getExistingGroups()) {
                    if (!TriggerableAlertsDetailFragment.ContactGroup.getEntries(existingEntry).isEmpty() && TriggerableAlertsDetailFragment.ContactEntry.getId(TriggerableAlertsDetailFragment.ContactGroup.getEntries(existingEntry).get(0)).equals(TriggerableAlertsDetailFragment.ContactEntry.getId(entry))) {
                        alreadyListed = true;
                    }
                }
                // A match whose id is already listed does not stop the loop, so a later entry with
                // the same name can still be added; the break stops after the first one added.
                if (!alreadyListed) {
                    binder.fragment.getAdapter().add(aux);
                    added = true;
                    break;
                }
            }
        }

        binder.fragment.getAddUserDialog().cancel();

        // Example: the user picks "B", and an existing group's first entry has B's id; nothing is
        // added, and the formatted text of the title, a space and "B" is shown.
        if (!added) {
            String message = binder.fragment.strings.formatMessage(TriggerableAlertsDetailFragment.ContactGroup.getTitle(contactGroup) + " " + newName);
            binder.fragment.showMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (!binder.fragment.isFragmentActive()) return;
        UITrack.logUserAction("AddUserToAlertList.addUserToList");
        // Type "2" skips the dialog; the new group keeps only the first entry, or an empty list
        // when the group has none.
        if (TriggerableAlertsDetailFragment.ContactGroup.getType(contactGroup).equals("2")) {
            TriggerableAlertsDetailFragment.getLogger().debug("Add group " + TriggerableAlertsDetailFragment.ContactGroup.getTitle(contactGroup));
            TriggerableAlertsDetailFragment.ContactEntry firstContactEntry = TriggerableAlertsDetailFragment.ContactGroup.getEntries(contactGroup).stream().findFirst().orElse(null);
            List aux;
            if (firstContactEntry != null) {
                aux = new FirstContactList(this, firstContactEntry);
            } else {
                aux = new ArrayList();
            }
            TriggerableAlertsDetailFragment.ContactGroup newGroup = binder.fragment.new ContactGroup(TriggerableAlertsDetailFragment.ContactGroup.getTitle(contactGroup), TriggerableAlertsDetailFragment.ContactGroup.getType(contactGroup), aux);
            binder.fragment.getAdapter().add(newGroup);
        } else {
            AlertDialogBuilder b = new AlertDialogBuilder(
                    binder.fragment.getActivity());
            LayoutInflater inflater = LayoutInflater.from(
                    binder.fragment.getActivity());
            View root = inflater.inflate(R.layout.contact_selection_dialog, null);
            b.setView(root);
            // Type "1" gets the group prompt; any type other than "1" or "2" gets the user prompt.
            b.setMessage(TriggerableAlertsDetailFragment.ContactGroup.getType(contactGroup).equals("1") ? binder.fragment.strings.getGroupMessage() : binder.fragment.strings.getUserMessage());
            RadioGroup radioGroup = root.findViewById(R.id.contact_radio_group);
            final AddUserClickListener specificParent = this;

            b.setNegativeButton(
                    binder.fragment.strings.getCancelLabel(),
                    (dialog, which) -> specificParent.cancelClicked(dialog, which));

            b.setPositiveButton(
                    binder.fragment.strings.getSaveLabel(),
                    (dialog, which) -> specificParent.saveClicked(root, radioGroup, contactGroup, dialog, which));

            // The dialog is stored in the fragment before it is shown, so cancelClicked and
            // saveClicked find it through getAddUserDialog.
            binder.fragment.setAddUserDialog(b.create());
            AudioManagement.prepareDialog(binder.fragment.getAddUserDialog(), binder.fragment.getContext());
            binder.fragment.getAddUserDialog().show();
            // Only a group with exactly one entry gets its button pre-checked; with several
            // entries the user must choose, or save does nothing.
            boolean first = (TriggerableAlertsDetailFragment.ContactGroup.getEntries(contactGroup).size() == 1);

            for (TriggerableAlertsDetailFragment.ContactEntry entry : TriggerableAlertsDetailFragment.ContactGroup.getEntries(contactGroup)) {
                RadioButton button = new RadioButton(b.getContext());
                button.setText(TriggerableAlertsDetailFragment.ContactEntry.getName(entry));
                button.setTextColor(binder.fragment.resolveColor(R.color.titlecolor));
                button.setTextSize(18);
                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, here 20 above each button; the text size of 18 is in
                // scaled pixels.
                buttonLayoutParams.setMargins(0, 20, 0, 0);
                button.setLayoutParams(buttonLayoutParams);
                radioGroup.addView(button);
                if (first) {
                    button.setChecked(true);
                }
            }
            radioGroup.setVisibility(View.VISIBLE);
        }
    }
}
