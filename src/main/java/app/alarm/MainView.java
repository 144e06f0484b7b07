package app.alarm;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alert3.Alert;
import app.alert3.AlertContext;
import app.alert3.AlertNotice;
import app.alert3.ChatChannel;
import app.alert3.TriggerHandler;
import app.beacon2.Beacon;

public interface MainView extends BaseView {

    void setSyncing(boolean busy);

    void showMenu();

	void setMuted(boolean muted);

	void hideMenu();

	void setMainEnabled(boolean filtered);

	void showSummary();

	void setHighlighted(boolean filtered);

	void setSelectable(boolean filtered);

	void showSections(AlertNotice left, List section, List serverNames2);

	void setCompact(boolean animate);

	void refreshAll();

	void setColumns(int i);

	/**
	 * The AtomicBoolean is shared and mutable, so either side may change it after the call.
	 */
	void showSelection(List selection, AtomicBoolean showInfo);

	void setLocked(boolean isEdit);

	void setPinned(boolean checked);

	void setOpen(boolean show);

	void showFormat(Beacon alert);

	void scrollToTop();

	/**
	 * Three boolean flags in one call; argument order matters because the types cannot catch a
	 * swap.
	 */
	void setToggles(boolean isOwner, boolean isUnlockEnabled, boolean isBatonPickup);

	void setChecked(boolean isUnlockEnabled);

	void showInfoPanel(ChatChannel alert);

	void setDimmed(boolean dimmed);

	void showProfile(AlertNotice alarm);

	void setProgress(int progress);

	void clearAll();

	void setRequired(boolean noImages);

	void showHelp();

	void setRange(int offset, int length);

	void setTabIndex(int i);

	/**
	 * Like showSelection, this passes a shared AtomicBoolean rather than a plain boolean.
	 */
	void showConfirm(Alert alarm, AtomicBoolean isOwnerUnlocked);

	void setBorder(boolean enabled);

	void showTagline(String alertType);

	void reset();

	void showTransfer(AlertContext alert, TriggerHandler alarmList);

	void setBusyState(boolean e);

    void showIntro();

	void setHidden(boolean hidden);

    void showReport();

	void setFocus(boolean busy);

	void setSelected(boolean describingsUser);
}
