/*
 * Shows a list of macros that can be triggered by hand, followed by active groups that match none
 * of those macros, and reacts to the macro results the controller reports back. The controller is
 * created in onResume and set to null in onPause. The adapter is created in onCreateView and is
 * filled through the MakroUI callbacks. A group macro whose config data holds IS_USER_LOGGED_IN
 * shows a switch. Toggling it asks for confirmation, then may show a biometric prompt, then runs
 * the macro. doMacroFinished then stores the new login flag and redraws the list.
 */
package ch.welvemex.novaalert.ui.makros;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.androidbase.controller.MakroController;
import ch.welvemex.androidbase.ui.MakroUI;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.domain.ActiveGroup;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.MakroFragmentBinding;
import ch.welvemex.novaalert.databinding.MakroListItemBinding;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.util.BiometricAuthenticator;
import ch.welvemex.novaalert.util.BiometricPromptCallback;

import java.util.ArrayList;
import java.util.List;

public class MakroFragment extends BaseFragment implements MakroUI {

	private final static Logger log = LoggerFactory.getLogger(MakroFragment.class);

	/**
	 * View binding set in onCreateView; updateItems uses it to switch between the list and the
	 * empty view, so the adapter must not be updated before the view exists.
	 */
	private MakroFragmentBinding b;
	/**
	 * Set in onResume and cleared to null in onPause.
	 */
	private MakroController makroController;
	private MacroListAdapter macroListAdapter;

	@Override
	public void setMakroItems(List<Macro> macros) {
		macroListAdapter.updateMacros(macros);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, @NonNull final MenuInflater inflater) {
		// The item gets no id, so onPrepareOptionsMenu finds it again by comparing its title with
		// the same message string.
		menu.add(msg.getQRCodeScanner()).setOnMenuItemClickListener(item -> {
			UITrack.trackUserAction("Makro.scan_qr");
			// The scan only starts while the fragment is in the foreground, but the click is
			// consumed either way by returning true.
			if (isInForeground()) {
				makroController.scanForQRLocation();
			}
			return true;
		});
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull final Menu menu) {
		// Only the first menu item is checked; its enabled state follows the QR localisation
		// config flag each time the menu is prepared.
		if (menu.size() > 0) {
			final MenuItem item = menu.getItem(0);
			if (msg.getQRCodeScanner().equals(item.getTitle())) {
				item.setEnabled(config.isQRCodeLocalisationEnabled());
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void doMacroFinished(final MacroResult macroResult, final Macro m) {
		// A result can arrive after the fragment has left its activity; toasts and redraws are
		// skipped then.
		if (getActivity() == null) {
			return;
		}

		// A missing key counts as false; the value is compared ignoring case, so "true" and "True"
		// both give true. It is read before the result updates the config below.
		boolean oldLoginInfo = false;
		if (m.getConfigData().containsKey("IS_USER_LOGGED_IN")) {
			oldLoginInfo = m.getConfigData().get("IS_USER_LOGGED_IN").toUpperCase().equals("TRUE");
		}

		// The toast depends on three things: success or failure, group or plain macro, and, for
		// groups, the login flag read above.
		if (macroResult.wasSuccessful()) {
			if (m.isGroupMacro()) {
				if (oldLoginInfo) {
					showToast(msg.getSuccessfullyLoggedIn());
				}
				else {
					showToast(msg.getSuccessfullyLoggedOut());
				}
			}
			else {
				showToast(msg.getMacroSuccess());
			}
		}
		else {
			if (m.isGroupMacro()) {
				if (oldLoginInfo) {
					showToast(msg.getLogOutFailed());
				}
				else {
					showToast(msg.getLogInFailed());
				}
			}
			else {
				showToast(msg.getMacroFailed());
			}
		}

		// The stored flag changes only when the result carries the key. Rebuilding from a copy
		// makes onBindViewHolder reread the flag and reset the switch and text colour. A copy is
		// needed because updateMacroItems clears datasetMacros before adding its argument, so
		// passing the list itself would empty it.
		if (macroResult.getAdditionalData().containsKey("IS_USER_LOGGED_IN")) {
			m.getConfigData().put("IS_USER_LOGGED_IN", macroResult.getAdditionalData().get("IS_USER_LOGGED_IN"));
		}
		macroListAdapter.updateMacroItems(new ArrayList<>(macroListAdapter.getMacroDataset()));
	}

	@Override
	public void setActiveGroupsDefinition(final ArrayList<ActiveGroup> activeGroups) {
		activeGroupsChanged(activeGroups);
	}

	@Override
	public void activeGroupsChanged(final ArrayList<ActiveGroup> activeGroups) {
		macroListAdapter.updateActiveGroups(activeGroups);
	}

	@Override
	public void macrosChanged(final List<Macro> macros) {
		// New MacroItems start inactive and the active-group rows are not recomputed, so
		// highlights appear again only on the next activeGroupsChanged.
		macroListAdapter.updateMacros(macros);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
	                         @Nullable final Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu is called and adds the scanner item.
		setHasOptionsMenu(true);
		b = MakroFragmentBinding.inflate(inflater, container, false);
		setupRecyclerView(b.rcMacrosList);

		macroListAdapter = new MacroListAdapter();
		b.rcMacrosList.setAdapter(macroListAdapter);
		return b.getRoot();
	}

	@Override
	public void onResume() {
		// Created before super.onResume.
		this.makroController = createController(MakroController.class, MakroUI.class, this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The controller is detached before the field is cleared.
		makroController.detachBackgroundServiceAndUI();
		makroController = null;
	}


	/**
	 * Rows are the manually triggerable macros followed by active groups that match no macro id.
	 * All rows share one view holder type, and onBindViewHolder picks the layout by item type.
	 */
	private class MacroListAdapter extends RecyclerView.Adapter<NewMacroItem> {

		private final List<MacroListItem> dataset = new ArrayList<>();
		private final List<MacroItem> datasetMacros = new ArrayList<>();
		private final List<ActiveGroupItem> datasetActiveGroups = new ArrayList<>();

		public List<MacroItem> getMacroDataset() {
			return datasetMacros;
		}

		@NonNull
		@Override
		public NewMacroItem onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			return new NewMacroItem(MakroListItemBinding.inflate(inflater, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull final NewMacroItem viewHolder, final int position) {
			final MacroListItem item = dataset.get(position);
			switch (item.getMacroListItemType()) {
				case MacroListItem.MacroType:
					final MacroItem itemM = (MacroItem) item;
					final Macro m = itemM.macro;
					viewHolder.b.tvMacroDescription.setText(m.getTitle());
					final MacroItem macroEntry = itemM;
					// The switch layout needs both a group macro and the login key; otherwise the
					// row is drawn as a plain macro.
					if (m.isGroupMacro() && m.getConfigData().containsKey("IS_USER_LOGGED_IN")) {
						viewHolder.b.ivMacroIcon.setVisibility(View.GONE);
						viewHolder.b.sGroupSwitch.setVisibility(View.VISIBLE);
						viewHolder.b.ivGroupInfo.setVisibility(View.VISIBLE);
						final boolean isUserLoggedIn = m.getConfigData().get("IS_USER_LOGGED_IN").toUpperCase()
								.equals("TRUE");
						// only update the switch when necessary
						if (viewHolder.b.sGroupSwitch.isChecked() != isUserLoggedIn) {
							// Posted via gui, so it runs after the listener below is attached.
							// That listener then sees a value equal to the stored flag and does
							// nothing.
							gui.post(() -> viewHolder.b.sGroupSwitch.setChecked(isUserLoggedIn));
						}
						if (!isUserLoggedIn) {
							viewHolder.b.tvMacroDescription.setTextColor(
									getResources().getColor(R.color.disabledTextColor));
						}
						else {
							viewHolder.b.tvMacroDescription.setTextColor(
									getResources().getColor(R.color.androidTextColor));
						}
						// Replaces any listener left from an earlier bind of this recycled holder.
						viewHolder.b.sGroupSwitch.setOnCheckedChangeListener((buttonView, switchIsChecked) -> {
							UITrack.trackUserAction("Makro.groupSwitchChanged(" + switchIsChecked + ")");
							boolean oldLoginInfo = false;
							if (m.getConfigData().containsKey("IS_USER_LOGGED_IN")) {
								oldLoginInfo = m.getConfigData().get("IS_USER_LOGGED_IN").toUpperCase().equals("TRUE");
							}
							// Programmatic changes also reach here: the posted setChecked in bind
							// and the flip-back after a cancel or failure. They match the stored
							// flag, so no dialog opens.
							if (switchIsChecked != oldLoginInfo) {
								final String message;
								final String title;
								if (oldLoginInfo) {
									message = msg.getLogOutFrom(m.getTitle());
									title = msg.getLogOutTitle();
								}
								else {
									message = msg.getLogInTo(m.getTitle());
									title = msg.getLogInTitle();
								}

								// The stored flag decides the direction: logged in means the
								// switch asks to log out, otherwise to log in.
								final BiometricAuthenticator.InternalBioAuthType type;

								if (oldLoginInfo) { // log out macro
									type = BiometricAuthenticator.InternalBioAuthType.MacroLogOut;
								}
								else { // log in macro
									type = BiometricAuthenticator.InternalBioAuthType.MacroLogIn;
								}

								// The user confirms first. The biometric step runs only if the
								// fragment is still in the foreground.
								confirmWithUser(message, title, msg.getAbort())
										.onSuccess(result -> {
											UITrack.trackUserAction("MakroDetail.triggerSuccess");
											if (isInForeground()) {
												BiometricAuthenticator.executeBiometricPromptIfNeeded(type,
														MakroFragment.this, config, false,
														new BiometricPromptCallback() {
															@Override
															public void success(final boolean retry) {
																// The result comes back through doMacroFinished,
																// which updates the flag and redraws the row.
																makroController.doMacro(m);
															}

															@Override
															public void onCancel(final boolean retry) {
																// The switch is flipped back on the gui thread; that
																// change matches the stored flag again and triggers
																// no new request.
																gui.post(() -> {
																	UITrack.trackUserAction(
																			"MakroDetail.triggerCanceled");
																	viewHolder.b.sGroupSwitch.setChecked(
																			!viewHolder.b.sGroupSwitch.isChecked());
																});
															}
														});
											}
										})
										.onFailure(() -> {
											UITrack.trackUserAction("MakroDetail.triggerFailure");
											// Declining the confirmation likewise flips the switch
											// back to the stored state.
											viewHolder.b.sGroupSwitch.setChecked(!viewHolder.b.sGroupSwitch.isChecked());
										});
							}
						});
					}
					else {
						viewHolder.b.ivMacroIcon.setVisibility(View.VISIBLE);
						viewHolder.b.ivMacroIcon.setImageDrawable(
								ContextCompat.getDrawable(requireContext(), R.drawable.small_icon_macros));
						viewHolder.b.sGroupSwitch.setVisibility(View.GONE);
						viewHolder.b.ivGroupInfo.setVisibility(View.INVISIBLE);
						viewHolder.b.tvMacroDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.androidTextColor));
					}

					// Opens the detail screen with the macro id under the extra key below,
					// animating the row as the shared element "makro-item".
					viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							UITrack.trackUserAction("MakroDetail.viewDetail");
							final Intent intent = new Intent(getActivity(), MakroDetailActivity.class);
							final String macroIDString = "ch.welvemex.macro-id";
							intent.putExtra(macroIDString, m.getId());

							getActivity().startActivity(intent,
									ActivityOptionsCompat.makeSceneTransitionAnimation(
											getActivity(),
											viewHolder.itemView, "makro-item")
											.toBundle());
						}
					});

					// isActive is set by updateActiveGroups when an active group has this macro's
					// id.
					if (macroEntry.isActive) {
						viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.active_group_color));
					}
					else {
						viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.androidBackgroundColor));
					}
					break;
				// Active-group rows show the group name and an info icon with no switch, and they
				// are always highlighted.
				case MacroListItem.ActiveGroupType:
					final ActiveGroup activeGroupI = ((ActiveGroupItem) item).activeGroup;
					viewHolder.b.sGroupSwitch.setVisibility(View.GONE);
					viewHolder.b.ivMacroIcon.setVisibility(View.VISIBLE);
					viewHolder.b.ivMacroIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.small_info_outline));
					viewHolder.b.tvMacroDescription.setText(activeGroupI.name);
					viewHolder.b.ivGroupInfo.setVisibility(View.GONE);
					viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.active_group_color));
					break;
			}
		}

		@Override
		public int getItemCount() {
			return dataset.size();
		}

		/**
		 * Items are kept as given, including their isActive flags, unlike updateMacros, which
		 * builds new inactive items.
		 */
		private void updateMacroItems(final List<MacroItem> macroList) {
			datasetMacros.clear();
			datasetMacros.addAll(macroList);
			updateItems();
		}

		private void updateMacros(final List<Macro> macroList) {
			datasetMacros.clear();
			for (final Macro m : macroList) {
				// Macros that cannot be triggered by hand are left out of the list.
				if (m.canTriggerMacroManually()) {
					datasetMacros.add(new MacroItem(m));
				}
			}
			updateItems();
		}

		/**
		 * All highlights are reset, then each group marks every macro with its id. A group that
		 * matches no macro becomes its own row. Example: macros A and B with groups B and C give
		 * rows A, B (highlighted) and C.
		 */
		private void updateActiveGroups(final List<ActiveGroup> activeGroups) {
			datasetActiveGroups.clear();
			for (final MacroItem i : datasetMacros) {
				i.setActive(false);
			}
			for (final ActiveGroup g : activeGroups) {
				boolean add = true;
				for (final MacroItem i : datasetMacros) {
					if (g.id.equals(i.getID())) {
						add = false;
						i.setActive(true);
					}
				}
				if (add) {
					datasetActiveGroups.add(new ActiveGroupItem(g));
				}
			}
			updateItems();
		}

		/**
		 * The list is always rebuilt in full with notifyDataSetChanged. An empty result hides the
		 * RecyclerView and shows the empty view instead.
		 */
		private void updateItems() {
			dataset.clear();
			dataset.addAll(datasetMacros);
			dataset.addAll(datasetActiveGroups);
			if (dataset.isEmpty()) {
				b.rcMacrosList.setVisibility(View.GONE);
				b.vEmptyView.emptyList.setVisibility(View.VISIBLE);
			}
			else {
				b.rcMacrosList.setVisibility(View.VISIBLE);
				b.vEmptyView.emptyList.setVisibility(View.GONE);
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * The two type constants are the values onBindViewHolder switches on.
	 */
	private interface MacroListItem {
		int MacroType = 1;
		int ActiveGroupType = 2;

		String getID();

		int getMacroListItemType();

		boolean isActive();
	}

	/**
	 * Holds the row binding so onBindViewHolder can reach the row's views without looking them up.
	 */
	private static class NewMacroItem extends RecyclerView.ViewHolder {
		private final MakroListItemBinding b;

		private NewMacroItem(@NonNull final MakroListItemBinding b) {
			super(b.getRoot());
			this.b = b;
		}
	}

	/**
	 * Wraps a macro together with a mutable highlight flag that updateActiveGroups sets.
	 */
	private static class MacroItem implements MacroListItem {
		public Macro macro;
		boolean isActive = false;

		private MacroItem(final Macro macro) {
			this.macro = macro;
		}

		@Override
		public String getID() {
			return macro.getId();
		}

		public void setActive(final boolean active) {
			this.isActive = active;
		}

		@Override
		public boolean isActive() {
			return isActive;
		}

		@Override
		public int getMacroListItemType() {
			return MacroType;
		}
	}


	private static class ActiveGroupItem implements MacroListItem {

		private final ActiveGroup activeGroup;

		private ActiveGroupItem(final ActiveGroup activeGroup) {
			this.activeGroup = activeGroup;
		}

		@Override
		public String getID() {
			return activeGroup.id;
		}

		@Override
		public boolean isActive() {
			// Always true, since an item of this kind is only created for an active group.
			return true;
		}

		@Override
		public int getMacroListItemType() {
			return ActiveGroupType;
		}
	}
}
