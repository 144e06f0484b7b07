package connection;

import java.util.List;

import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;

/**
 * Callbacks for page, menu and theme changes; the list parameters are raw types.
 */
public interface PageEventListener {
    void onMenuItemsChanged(List menuItems);

    void onShortcutsChanged(List shortcuts);

    void onEditModeChanged(boolean enabled);

    void onAlertsChanged(List alerts);

    void onThemeChanged(ChatChannel theme);

    void onRefresh();

    void onPagesLoaded(List pages);

    void onFavoritesChanged(List favorites);

    void onPageSelected(ChatMessage page);

    void onBottomItemsChanged(List bottomMenuItems);

    void onPageScrolled(final int pos, final int posOffsetPx);
}
