/*
 * Shows push-to-talk channels as pages of two-by-two grids, with speaker, mute, info and call
 * controls. The controller created in onResume reports back through the DetailView callbacks: the
 * channel list, the selected channel, the busy state and the users who are talking. The selected
 * channel lives in chatInfo. While its PTT is not yet expired, a one-second repeating task keeps
 * the call button hidden and shows it again once expiry is reached. Unselected cells with a recent
 * unanswered PTT blink through 300 ms tasks owned by each GridItemAdapter. onPause cancels those
 * tasks, the retry task and any pending press.
 */
package ch.welvemex.novaalert.ui.ptt;

import app.alarm.DetailView;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import app.floater.PttService;
import ch.welvemex.novaalert.databinding.PttDashboardFragmentBinding;

import alert.ui.EmptyStateHelper;
import alert.ui.IconResolver;
import alert.ui.NavigationScreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.PttDashboardController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import connection.NovaAnalytics;
import ch.welvemex.mobile.controller.IPttCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

/**
 * Push-to-talk dashboard with a paged grid of channels, a hold-to-talk button and a status strip.
 * controller is set in onResume and null after onPause, so every click handler first checks
 * canInteract().
 */
public class PttDashboardFragment extends BaseFragment implements DetailView {
    private static final Logger2 LOG = LoggerFactory2.getLogger(PttDashboardFragment.class);
    @Nullable
    private PttDashboardController controller;
    private PttDashboardFragmentBinding binding;
    private GridPagerAdapter pagerAdapter;
    /**
     * Currently selected channel, or null when none is selected; grid cells compare ids against it
     * for highlighting and for toggling on click.
     */
    @Nullable private ChatChannel chatInfo;
    /**
     * Repeating task started by schedulePttUpdate; a non-null value means one is already running,
     * so no second one is started.
     */
    @Nullable private Timing2.TimingTaskHandle retryTask;
    /**
     * Delayed start-talking task set by the touch listener on press; when it is non-null, a
     * release or onPause cancels it and calls stopTalking.
     */
    @Nullable private Timing2.TimingTaskHandle pttDownTask;
    /**
     * Last MotionEvent action seen by the touch listener; a release stops talking only when the
     * previous action was ACTION_DOWN.
     */
    private int lastAction;

    // accessors for the touch listener and its callback
    static PttDashboardFragmentBinding getBinding(PttDashboardFragment fragment) {
        return fragment.binding;
    }

    static PttDashboardController getController(PttDashboardFragment fragment) {
        return fragment.controller;
    }

    static int getLastAction(PttDashboardFragment fragment) {
        return fragment.lastAction;
    }

    static Timing2.TimingTaskHandle getPttDownTask(PttDashboardFragment fragment) {
        return fragment.pttDownTask;
    }

    static ChatChannel getChatInfo(PttDashboardFragment fragment) {
        return fragment.chatInfo;
    }

    static void setLastAction(PttDashboardFragment fragment, int action) {
        fragment.lastAction = action;
    }

    static void setPttDownTask(PttDashboardFragment fragment, Timing2.TimingTaskHandle task) {
        fragment.pttDownTask = task;
    }

    static void clearStatusOf(PttDashboardFragment fragment) {
        fragment.clearStatus();
    }

    static void showStatusOf(PttDashboardFragment fragment, String status) {
        fragment.showStatus(status);
    }

    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    @Override
    public void setBusy(boolean busy) {
        // Posted through the handler like the other view updates from the controller; the busy
        // flag restyles the widget button.
        this.handler.post(() -> setLoadingVisible(busy));
    }

    @Override
    public void pttChannelChanged(ChatChannel item) {
        // The posted update works from the item it was given, while the field below is assigned at
        // once so that schedulePttUpdate reads the new channel.
        this.handler.post(() -> updateChatInfo(item));
        this.chatInfo = item;
        schedulePttUpdate();
    }

    @Override
    public void currentlyTalkingPttUsersChanged(List<ChatUser> allUsers) {
        ChatUser lastNotSelf = null;
        // Scans from the end and takes the last user who is not the own user. Example: [A, self,
        // B] gives B, and [self] gives no speaker.
        for (int i = allUsers.size() - 1; i >= 0; i--) {
            ChatUser user = allUsers.get(i);
            if (!user.isOwnUser()) {
                lastNotSelf = user;
                break;
            }
        }

        if (lastNotSelf == null) {
            // The status strip is cleared only when a speaker was showing, so a status set while
            // nobody was speaking stays visible.
            if (binding.vCurrentSpeakerContainer.getVisibility() == View.VISIBLE) {
                clearStatus();
            }
            binding.vCurrentSpeakerContainer.setVisibility(View.GONE);
            return;
        }
        binding.tvCurrentSpeakerText.setText(lastNotSelf.getName());
        binding.vCurrentSpeakerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = PttDashboardFragmentBinding.inflate(inflater, container, false);
        // Starts with no pages; setChannels fills them once the controller delivers channels.
        pagerAdapter = new GridPagerAdapter(getContext());
        binding.vpDashboardPager.setAdapter(pagerAdapter);

        binding.vCurrentSpeakerContainer.setVisibility(View.GONE);
        binding.vErrorView.setVisibility(View.GONE);

        // Press and release on the speak button are handled entirely by PttTouchListener.
        binding.ibSpeakButton.setOnTouchListener(new PttTouchListener(this));
        binding.ivWidgetButton.setVisibility(appConfig.isPttFloatEnabled() ? View.VISIBLE : View.GONE);
        binding.ivWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canInteract()) {
                    return;
                }
                UITrack.logUserAction("PttDashboard.widget");
                controller.toggleMute();
            }
        });
        // info
        binding.ivInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canInteract()) {
                    return;
                }
                if (chatInfo != null) {
                    UITrack.logUserAction("PttDashboard.info");
					// Opens the chat screen for the selected channel with IsPtt set to true.
					navigateWithArguments(ActionToChatDirections.create().setChatId(chatInfo.getId()).setPtt(true));
                }
            }
        });
        binding.ivMutedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canInteract()) {
                    return;
                }
                UITrack.logUserAction("PttDashboard.unMute");
                controller.unmuteCurrentChannel();
            }
        });
        binding.ivCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canInteract() || chatInfo == null) {
                    return;
                }
                UITrack.logUserAction("PttDashboard.pttRequest");
                // While the channel's PTT is not expired the request is refused with a message;
                // only an expired channel sends the settings update.
                if (!chatInfo.isPttExpired()) {
                    showMessage(stringResources.getPttNotReadyText(15));
                    return;
                }
                controller.updateChannelSettings(new IPttCallListener() {
                    @Override
                    public void onError() {
                        showMessage(stringResources.getPttRequestFailedText());
                    }

                    @Override
                    public void onSend() {
                        // Re-runs the expiry check after a sent request so the call button and
                        // retry task follow the channel's new state.
                        schedulePttUpdate();
                        showMessage(stringResources.getPttRequestSentText());
                    }
                });
            }
        });
        NovaAnalytics.trackCountable("Push-To-Talk");
        return binding.getRoot();
    }

    /**
     * Runs on the handler with the channel passed to pttChannelChanged; a null channel disables
     * the speak button and shows the no-channel text.
     */
    private void updateChatInfo(@Nullable ChatChannel chatInfo) {
        clearStatus();
        PttService.setupPttButton(binding.ibSpeakButton, getContext(), chatInfo != null, 12);

        // The call button becomes INVISIBLE and keeps its layout space, while the info and mute
        // buttons collapse with GONE.
        binding.ivCallButton.setVisibility(chatInfo == null ? View.INVISIBLE : View.VISIBLE);
        binding.ivInfoButton.setVisibility(chatInfo == null ? View.GONE : View.VISIBLE);
        binding.ivMutedButton.setVisibility(chatInfo != null && chatInfo.isMuted() ? View.VISIBLE : View.GONE);

        if (chatInfo == null) {
            binding.vErrorView.setVisibility(View.VISIBLE);
            binding.tvErrorText.setText(stringResources.getNoChannelSelectedText());
        }

        // Rebinds every grid cell so the selection highlight follows the new channel.
        pagerAdapter.notifyGridChanged();
    }

    private void setLoadingVisible(boolean busy) {
        PttService.applyPttButtonStyle(binding.ivWidgetButton, getContext(), busy, 10);
    }

    private void showPttButton() {
        PttService.applyPttButtonStyle(binding.ivCallButton, getContext(), true, 12);
    }

    private void hidePttButton() {
        PttService.applyPttButtonStyle(binding.ivCallButton, getContext(), false, 12);
    }

    private void showPttButtonNow() {
        PttService.applyPttButtonStyle(binding.ivCallButton, getContext(), true, 12);
    }

    @Override
    public void onPause() {
        // Must run before controller is cleared below, since stopping an active press calls into
        // the controller.
        if (pttDownTask != null) {
            pttDownTask.cancel();
            pttDownTask = null;
            controller.stopTalking();
        }
        super.onPause();
        controller = null;
        // Stops every blinking task and drops the grid adapters so that notifyGridChanged no
        // longer reaches them.
        pagerAdapter.clearGridAdapters();
        cancelPttTask();
    }

    @Override
    public void onResume() {
        // Assigned before super.onResume, so getServiceController returns the new controller from
        // then on.
        controller = (PttDashboardController) createController(PttDashboardController.class, DetailView.class, this);
        super.onResume();
        // Re-arms the retry task that onPause cancelled, if the selected channel still needs it.
        schedulePttUpdate();
    }

    private void onPttDelayElapsed() {
        // Reads the field once into a local variable so the null check and the expiry check use
        // the same channel.
        ChatChannel current = chatInfo;
        if (current == null || !current.isPttExpired()) {
            return;
        }

        this.handler.post(() -> showPttButtonNow());
        // Once expiry is reached, the repeating task stops itself.
        cancelPttTask();
    }

    private void clearStatus() {
        binding.tvErrorText.setText("");
        binding.vErrorView.setVisibility(View.GONE);
    }

    private void selectChat(@Nullable ChatChannel chat) {
        binding.vCurrentSpeakerContainer.setVisibility(View.GONE);
        controller.switchChannel(chat);
    }

    private void showStatus(String status) {
        binding.tvErrorText.setText(status);
        binding.vErrorView.setVisibility(View.VISIBLE);
    }

    private void schedulePttUpdate() {
        // Three cases: with no channel, only the task is cancelled; with an expired channel, the
        // call button is shown and the task is cancelled; otherwise the button is hidden and a
        // one-second repeating check starts unless one already runs.
        if (chatInfo == null || chatInfo.isPttExpired()) {
            if (chatInfo != null) {
                this.handler.post(() -> showPttButton());
            }
            cancelPttTask();
            return;
        }

        this.handler.post(() -> hidePttButton());

        if (retryTask != null) {
            return;
        }
        // Each tick calls onPttDelayElapsed, which shows the button and cancels this task once the
        // channel reports expiry.
        retryTask = Timing2.runRepeatingNow(1000, () -> onPttDelayElapsed(), true);
    }

    private void cancelPttTask() {
        if (retryTask == null) {
            return;
        }
        retryTask.cancel();
        retryTask = null;
    }

    @Override
    public void setChannels(List<ChatChannel> pages) {
        // The page index is read before the adapter is swapped so the same page can be selected
        // again on the rebuilt pager.
        int selectedTab = binding.vpDashboardPager.getCurrentItem();

        // Detaching the adapter before setPages makes the pager rebuild from the new page views
        // when it is attached again.
        binding.vpDashboardPager.setAdapter(null);
        pagerAdapter.setPages(pages);
        binding.vpDashboardPager.setAdapter(pagerAdapter);

        try {
            // Any exception from restoring the page is printed and ignored.
            binding.vpDashboardPager.setCurrentItem(selectedTab);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pages.size() == 0) {
            // An empty list shows the empty-state view and leaves the tab strip as it was.
            EmptyStateHelper.INSTANCE.showEmpty(binding.composeView, NavigationScreen.PttDashboard, () -> null);
            binding.composeView.setVisibility(View.VISIBLE);
			return;
		}
        binding.composeView.setVisibility(View.GONE);

        // everything fits on one page, no tabs needed
        if (pages.size() <= GridItemAdapter.COLUMNS * GridItemAdapter.ROWS) {
            binding.tlDashboardTab.setVisibility(View.GONE);
            return;
        }

        // more than one page, show tabs
        binding.tlDashboardTab.setVisibility(View.VISIBLE);
        binding.tlDashboardTab.setupWithViewPager(binding.vpDashboardPager);
	}

    /**
     * Binds one page's channels to grid cells and runs a blinking task per card view for
     * unselected channels with a recent unanswered PTT.
     */
    private class GridItemAdapter extends BaseAdapter {
        private static final int ROWS = 2;
        private static final int COLUMNS = 2;
        /**
         * Four channels per page; GridPagerAdapter slices the channel list by this size.
         */
        private static final int PAGE_SIZE = ROWS * COLUMNS;
        /**
         * Holds a subList view of the list passed to setPages.
         */
        private final List items;
        /**
         * Guards pendingTasks, which getView, cancelAllTasks and the repeating task's own run
         * method all change.
         */
        private final Object lock = new Object();
        /**
         * Keyed by the card view, so a recycled convertView carries its blinking task with it; the
         * presence of a key means that card is blinking.
         */
        private final Map pendingTasks = new HashMap<View, Timing2.TimingTaskHandle>();
        private final Context context;

        public GridItemAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatChannel chat = (ChatChannel) items.get(position);

            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.ptt_chat_info_item, parent, false);
            }

            final View borderView = view.findViewById(R.id.ptt_chat_card_view);
            final ImageView iconView = view.findViewById(R.id.ptt_chat_icon_default);
            final View iconRedContainerView = view.findViewById(R.id.ptt_chat_icon_red_container);
            final TextView titleView = view.findViewById(R.id.ptt_chat_item_title);
            final ImageView iconMutedView = view.findViewById(R.id.ptt_chat_icon_muted);

            iconMutedView.setVisibility(chat.isMuted() ? View.VISIBLE : View.GONE);

            titleView.setText(chat.getName());

            Drawable background = ContextCompat.getDrawable(context, R.drawable.selector_grid_item_bg_unselected);
            int titleTextColor = ContextCompat.getColor(context, R.color.gridItemIconSecondary);
            // Selection is compared by channel id, not by object identity.
            boolean isSelected = chatInfo != null && chat.getId() == chatInfo.getId();
            boolean animate = false;
            boolean autoSwitchTextColors = false;

            synchronized (lock) {
                // Starts as true when a task is already registered for this card view, so a rebind
                // does not start a second task.
                animate = pendingTasks.containsKey(borderView);
            }

            // default is off for red icon
            iconRedContainerView.setVisibility(View.GONE);
            if (isSelected) {
                // visual selection
                background = ContextCompat.getDrawable(context, R.drawable.selector_grid_item_bg_selected);

                // white title and light icon unless the dark theme is active
                if (!isDarkTheme()) {
                    titleTextColor = ContextCompat.getColor(context, R.color.colorWhite);
                    autoSwitchTextColors = true;
                }

                // selected chats do not blink
                if (animate) {
                    cancelTask(borderView);
                    animate = false;
                    // hide red icon
                    iconRedContainerView.setVisibility(View.GONE);
                }
            } else {

                // occasional PTT => start blinking
                if (chat.hasRecentUnansweredPtt() && !animate) {
                    animate = true;
                    startAnimation(borderView, titleView, iconView, chat, iconRedContainerView);
                }
                // turn off PTT => stop blinking
                else if (!chat.hasRecentUnansweredPtt() && animate) {
                    animate = false;
                    cancelTask(borderView);
                }

                // show red icon with unanswered calls
                iconRedContainerView.setVisibility(chat.hasUnAnsweredPttCalls() && !chat.hasRecentUnansweredPtt() ? View.VISIBLE : View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!canInteract()) {
                        return;
                    }

                    // Clicking the channel that is already selected passes null to the controller
                    // and deselects it.
                    if ((chatInfo != null) && (chatInfo.getId() == chat.getId())) {
                        selectChat(null);
                    } else {
                        selectChat(chat);
                    }
                }
            });

            // for animated elements automatic color switch on selected & unselected
            if (animate) {
                // Skips the static colors below so they do not fight the blinking task.
                return view;
            }

            // set background & text color
            borderView.setBackground(background);
            titleView.setTextColor(titleTextColor);
            // icon colors are based on actual text color
            iconView.setImageResource(IconResolver.getIconResId(chat.getIconID() > 0 ? chat.getIconID() : 48, isDarkTheme() || autoSwitchTextColors));
            iconView.setColorFilter(isDarkTheme() || autoSwitchTextColors ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.gridItemIconSecondary));
            return view;
        }

        private void startAnimation(View borderView, TextView titleView, ImageView iconView, ChatChannel chat, View iconRedContainerView) {
            // Cancels any task already tied to this card, then computes the colors, drawables and
            // icon ids once, because every tick compares against these exact instances.
            cancelTask(borderView);
            int defaultColor = ContextCompat.getColor(context, R.color.colorWhite);
            int selectedColor = ContextCompat.getColor(context, R.color.gridItemIconSecondary);
            Drawable backgroundSelected = ContextCompat.getDrawable(context, R.drawable.ptt_channel_selected_bg);
            Drawable backgroundDefault = ContextCompat.getDrawable(context, R.drawable.selector_grid_item_bg_unselected);
            int iconResId = chat.getIconID() > 0 ? chat.getIconID() : 48;
            int defaultResId = IconResolver.getIconResId(iconResId, false);
            int selectedResId = IconResolver.getIconResId(iconResId, true);

            Timing2.TimingTaskHandle task = Timing2.runRepeatingNow(300, new Runnable() {

                @Override
                public void run() {
                    // Keeps toggling while the channel has unanswered calls that are also recent;
                    // otherwise the task removes itself and restores the default style once.
                    if (chat.hasUnAnsweredPttCalls() && chat.hasRecentUnansweredPtt()) {
                        handler.post(() -> applySelectedStyle(borderView, backgroundSelected, backgroundDefault, titleView, selectedColor, iconView, selectedResId, defaultColor, defaultResId));
                    } else {
                        GridItemAdapter.this.cancelTask(borderView);
                        handler.post(() -> applyDefaultStyle(borderView, backgroundDefault, titleView, selectedColor, iconView, defaultResId, chat, iconRedContainerView));
                    }
                }

                private void applySelectedStyle(View borderView, Drawable backgroundSelected, Drawable backgroundDefault,
                                                TextView titleView, int selectedColor, ImageView iconView, int selectedResId,
                                                int defaultColor, int defaultResId) {
                    // Compares by identity with the drawable fetched in startAnimation. The first
                    // tick finds a different background and applies the selected style; the next
                    // tick matches it and switches back, alternating every 300 ms.
                    if (borderView.getBackground() == backgroundSelected) {
                        borderView.setBackground(backgroundDefault);
                        titleView.setTextColor(selectedColor);
                        iconView.setImageResource(defaultResId);
                        iconView.setColorFilter(ContextCompat.getColor(PttDashboardFragment.this.getContext(), R.color.gridItemIconSecondary));
                    } else {
                        borderView.setBackground(backgroundSelected);
                        titleView.setTextColor(defaultColor);
                        iconView.setImageResource(selectedResId);
                        iconView.setColorFilter(Color.WHITE);
                    }
                }

                private void applyDefaultStyle(View borderView, Drawable backgroundDefault, TextView titleView, int selectedColor,
                                               ImageView iconView, int defaultResId, ChatChannel chat, View iconRedContainerView) {
                    borderView.setBackground(backgroundDefault);
                    titleView.setTextColor(selectedColor);
                    iconView.setImageResource(defaultResId);
                    // Same red-icon rule as in getView: shown only for unanswered calls that are
                    // not recent.
                    if (chat.hasUnAnsweredPttCalls() && !chat.hasRecentUnansweredPtt()) {
                        iconRedContainerView.setVisibility(View.VISIBLE);
                    } else {
                        iconRedContainerView.setVisibility(View.GONE);
                    }
                }
            }, true);

            synchronized (lock) {
                // The handle is registered after scheduling, under the lock, so getView and
                // cancelTask can find it.
                pendingTasks.put(borderView, task);
            }
        }

        private void cancelTask(View borderView) {
            synchronized (lock) {
                if (pendingTasks.containsKey(borderView)) {
                    ((Timing2.TimingTaskHandle)pendingTasks.get(borderView)).cancel();
                    pendingTasks.remove(borderView);
                }
            }
        }

        private void cancelAllTasks() {
            // Cancels every blinking task on this page; the map is cleared after the loop so
            // iteration does not conflict with removal.
            synchronized (lock) {
                for (Map.Entry<View, Timing2.TimingTaskHandle> stringTimingTaskHandleEntry : (Iterable<Map.Entry<View, Timing2.TimingTaskHandle>>) pendingTasks.entrySet()) {
                    stringTimingTaskHandleEntry.getValue().cancel();
                }

                pendingTasks.clear();
            }
        }
    }

    /**
     * Serves prebuilt GridView pages: instantiateItem attaches the existing view and destroyItem
     * detaches it, so the pages themselves are never recreated here.
     */
    private class GridPagerAdapter extends PagerAdapter {
        private final Context context;
        private List<View> pages; // the list of views to display
        private List<GridItemAdapter> gridAdapters = new ArrayList<>();

        public GridPagerAdapter(Context context) {
            this.context = context;
            this.pages = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page object is its own view, so pages match by equals.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = pages.get(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void clearGridAdapters() {
            // Stops blinking on every page before the adapters are dropped; setPages and onPause
            // both rely on this.
            for (GridItemAdapter gridAdapter : gridAdapters) {
                gridAdapter.cancelAllTasks();
            }
            gridAdapters = new ArrayList<>();
        }

        public void notifyGridChanged() {
            for (GridItemAdapter gridAdapter : gridAdapters) {
                gridAdapter.notifyDataSetChanged();
            }
        }

        public void setPages(List visibleItems) {
            pages = new ArrayList<>();
            // stop the blinking tasks of the old adapters
            clearGridAdapters();
            // create visible pages
            for (int i = 0, pageSize = GridItemAdapter.PAGE_SIZE, pageCount = (int) Math.ceil((double) visibleItems.size() / pageSize); i < pageCount; i++) {
                GridView gridView = new GridView(context);
                gridView.setNumColumns(GridItemAdapter.COLUMNS);
                gridView.setVerticalSpacing(20);
                gridView.setHorizontalSpacing(20);
                pages.add(gridView);

                // Calculate the start and end indices for the current page, ensuring the end index does not exceed the list size
                int startIndex = i * pageSize;
                int endIndex = Math.min(startIndex + pageSize, visibleItems.size());
                List pageItems = visibleItems.subList(startIndex, endIndex);
                GridItemAdapter gridItemAdapter = new GridItemAdapter(context, pageItems);
                gridView.setAdapter(gridItemAdapter);
                gridAdapters.add(gridItemAdapter);

            }
            // update views
            notifyDataSetChanged();
        }
    }

    /**
     * True while the app shows its night (dark) theme.
     */
    private boolean isDarkTheme() {
        // Only the night bits of uiMode are compared, so an undefined night mode counts as light.
        return (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }
}
