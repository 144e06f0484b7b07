package connection;

import java.util.List;

import app.alert3.ChatChannel;
import app.alert3.Message;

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

    void onPageSelected(Message page);

    void onBottomItemsChanged(List bottomMenuItems);

    void onPageScrolled(final int pos, final int posOffsetPx);
}
