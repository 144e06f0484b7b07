package connection;

import java.util.List;

import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;

/**
 * Gives every PageEventListener callback an empty body, so subclasses override only the events
 * they handle and ignore all others.
 */
public abstract class AbstractAlarmListener implements PageEventListener {


    @Override
    public void onMenuItemsChanged(final List menuItems) {
    }

    @Override
    public void onShortcutsChanged(List shortcuts) {
    }

    @Override
    public void onEditModeChanged(boolean goInEditmode) {
    }

    @Override
    public void onAlertsChanged(List alerts) {
    }

    @Override
    public void onThemeChanged(ChatChannel theChatChannel) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPagesLoaded(List pages) {
    }

    @Override
    public void onFavoritesChanged(final List theFavorites) {
    }

    @Override
    public void onPageSelected(ChatMessage message) {

    }

    @Override
    public void onBottomItemsChanged(final List bottomItems) {

    }

    @Override
    public void onPageScrolled(final int position, final int positionOffset) {

    }

}
