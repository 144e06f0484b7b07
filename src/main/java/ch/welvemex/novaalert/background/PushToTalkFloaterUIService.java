/*
 * Draws a draggable overlay window above other apps that shows the active push-to-talk channel, a
 * talk button and a settings button. startFloater builds the window layout params and then, on the
 * main thread, inflates the view, adds it to the window manager and wires three touch listeners;
 * calling it again first removes the previous view. Holding the talk button starts a debounce
 * thread that fills a progress bar and, if the button is still held when the configured time has
 * passed, asks the push-to-talk service to start streaming, whose callbacks restyle the view.
 * Dragging the background moves the window, and releasing it snaps it to the left or right edge.
 * The public setters post channel, mute and talker updates to the main thread, and
 * stopPushToTalkFloat removes the view.
 */
package ch.welvemex.novaalert.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.IPttServiceListener;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.NovachatFloatingPttHeaderBinding;
import ch.welvemex.novaalert.ui.ptt.PttDashboardActivity;
import ch.welvemex.novaalert.ui.util.AlertIconHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles logic to create and manage floater over other apps for push to talk stream
 */
public class PushToTalkFloaterUIService extends BackgroundEventAdapter {

    private static final Logger log = LoggerFactory.getLogger(PushToTalkFloaterUIService.class);

    /**
     * Fade animators for the talker overlay and the channel name. They are kept in fields so
     * setTalker can cancel the running pair before it starts the next one.
     */
    ViewPropertyAnimator talkingTextAnimation = null;
    ViewPropertyAnimator chatTextAnimation = null;

    private final PushToTalkService pttService;
    private final Service androidBackgroundService;
    private final Configuration config;
    private final MessageProvider messages;

    /**
     * Root of the overlay. Null means no overlay is shown, and isFloaterVisible relies on that.
     */
    private View pttHeaderView;
    private WindowManager windowManager;

    /**
     * The last value passed to setMuted. startFloater applies it again because each call inflates
     * a new binding.
     */
    private boolean muted = false;
    /**
     * The last action the talk button listener recorded. DOWN is stored only when a channel was
     * active, and UP or CANCEL stops a stream only when it follows such a DOWN.
     */
    private int lastAction;
    /**
     * Window offsets captured at the start of a drag. moveView computes the new position from
     * these plus the finger's movement.
     */
    private int initialX;
    private int initialY;
    /**
     * Raw screen coordinates of the finger at the start of a drag.
     */
    private float initialTouchX;
    private float initialTouchY;
    private View pttHeaderSettingsView;
    private NovachatFloatingPttHeaderBinding binding;
    /**
     * Set to true after a snap to an edge and to false while dragging. orientationChanged snaps
     * the view again only when it is true.
     */
    private final AtomicBoolean isOnScreenBorder = new AtomicBoolean(false);
    /**
     * Created inside startFloater so it can reach the window params and the binding captured
     * there.
     */
    private Runnable putOnScreenBorderRunnable;

    public PushToTalkFloaterUIService(PushToTalkService pttService, Service androidBackgroundService, Configuration config) {
        this.pttService = pttService;
        this.androidBackgroundService = androidBackgroundService;
        this.config = config;
        this.messages = BaseMobileClientApplication.getBaseApplication().getMessages();
    }

    public void startFloater() {

        // TYPE_PHONE is used below Android O. From O on, overlays over other apps must use
        // TYPE_APPLICATION_OVERLAY.
        int layoutType = WindowManager.LayoutParams.TYPE_PHONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // NOT_FOCUSABLE because we don't want to interrupt other apps
        // LAYOUT_NO_LIMITS because we want to position our view anywhere on the screen (also outside app bounds)
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            layoutType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT);

        // With BOTTOM|RIGHT gravity, x and y are offsets from the right and bottom screen edges,
        // so (0,0) is the bottom right corner and a larger x moves the view left.
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // Views and the window manager are touched on the main thread, so the whole setup is
        // posted there.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // An existing overlay is removed before a new one is inflated, so repeated starts
                // never stack windows.
                if (pttHeaderView != null) {
                    log.info("Changing push to talk channel.");
                    windowManager.removeViewImmediate(pttHeaderView);
                }

                // init the android ui
                binding = NovachatFloatingPttHeaderBinding.inflate(LayoutInflater.from(androidBackgroundService), null, false);
                pttHeaderView = binding.getRoot();
                windowManager = (WindowManager) androidBackgroundService.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    log.error("Could not get windowmanager for ptt float header!");
                }
                windowManager.addView(pttHeaderView, params);

                // init the state of chat channel etc.
                initPttChannelView(pttService.getCurrentActivePTTChannel());
                // Applies the mute state stored by setMuted before this view existed.
                binding.ivCurrentTalkingUserMuted.setVisibility(muted ? View.VISIBLE : View.GONE);

                // The talker layout starts fully transparent until setTalker fades it in.
                binding.clCurrentTalkingLayout.setAlpha(0);

                // set up listeners for gestures and button press
                final AtomicReference<AtomicBoolean> shouldStreamPTT = new AtomicReference<>(new AtomicBoolean(false));
                // Set by a DOWN on the settings button, so an UP opens the dashboard only when the
                // press started on that button.
                final AtomicBoolean down = new AtomicBoolean(false);

                final Point screenPixel = new Point();
                windowManager.getDefaultDisplay().getSize(screenPixel);

                // create runnable that snaps float header to screen border (left or right fixed)
                putOnScreenBorderRunnable = () -> putViewToScreenBorder(binding.clBackground);

                binding.ivSettingsButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (down.get()) {
                                final Intent intent = new Intent(androidBackgroundService.getApplicationContext(), PttDashboardActivity.class);
                                // NEW_TASK is required to start an activity from a non-activity
                                // context. SINGLE_TOP reuses the dashboard if it is already on
                                // top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                androidBackgroundService.getApplicationContext().startActivity(intent);
                            }
                            down.set(false);
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            down.set(true);
                        }
                        // Returning false leaves the event to the view's normal handling.
                        return false;
                    }
                });

                binding.ivPttButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View view, final MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                UITrack.trackUserAction("PttFloater.Down");
                                // Without an active channel, the DOWN falls through to return
                                // false and lastAction is not set to DOWN, so the matching UP
                                // stops nothing.
                                if (pttService.getCurrentActivePTTChannel() != null) {

                                    lastAction = motionEvent.getAction();

                                    final int pushToTalkDebounceTime = config.getPushToTalkDebounceTime();
                                    final AtomicBoolean pressActive = new AtomicBoolean(true);
                                    shouldStreamPTT.set(pressActive);

                                    // Polls every 25 ms until the debounce time passes or the
                                    // press ends. For example, with 500 ms configured and 200 ms
                                    // elapsed, progress is 200*100/500 = 40.
                                    final Thread debounceThread = new Thread(() -> {
                                        long startTimestamp = System.currentTimeMillis();
                                        long waitUntil = startTimestamp + pushToTalkDebounceTime;
                                        runOnUIThread(() -> binding.pgHeaderProgress.setVisibility(View.VISIBLE));

                                        while (System.currentTimeMillis() < waitUntil && pressActive.get()) {
                                            long waitTimeLeft = waitUntil - System.currentTimeMillis();
                                            long waitTimeExceeded = pushToTalkDebounceTime - waitTimeLeft;

                                            binding.pgHeaderProgress.setProgress((int) (((float) waitTimeExceeded * (float) 100) / (float) pushToTalkDebounceTime));

                                            try {
                                                Thread.sleep(25);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                        }

                                        // The button was released before the debounce time ended,
                                        // so no stream is started.
                                        if (!pressActive.get()) {
                                            return;
                                        }

                                        binding.pgHeaderProgress.setProgress(0);
                                        runOnUIThread(() -> binding.pgHeaderProgress.setVisibility(View.INVISIBLE));

                                        // start push to talk stream once the button was held for the configured debounce time
                                        pttService.startPushToTalkStream(new IPttServiceListener() {
                                            @Override
                                            public void onError(String errorMessage, ChatMessage lastSendChatMessage) {
                                                // Errors and normal ends both return the view to its
                                                // idle look through resetFloaterView.
                                                runOnUIThread(() -> resetFloaterView());
                                            }

                                            @Override
                                            public void onReadyToStart() {
                                                // Switches to the active background once the service
                                                // reports that streaming can begin.
                                                runOnUIThread(() -> binding.clBackground.setBackground(
                                                    androidBackgroundService.getApplicationContext().getResources().getDrawable(R.drawable.floating_ptt_background_active)));
                                            }

                                            @Override
                                            public void onFinished() {
                                                runOnUIThread(() -> resetFloaterView());
                                            }
                                        });

                                        // Released while the stream was being started.
                                        if (!pressActive.get()) {
                                            // An UP that arrives while the stream is being started
                                            // may already have called stop before the stream
                                            // existed, so the stream is stopped again here.
                                            pttService.stopPushToTalkStream();
                                        }
                                    });

                                    debounceThread.start();

                                    // The DOWN is consumed so the button receives the matching UP
                                    // or CANCEL.
                                    return true;
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                UITrack.trackUserAction("PttFloater.Up");
                                binding.pgHeaderProgress.setProgress(0);
                                runOnUIThread(() -> binding.pgHeaderProgress.setVisibility(View.INVISIBLE));

                                // shouldStreamPTT.get() is the newest press's flag. Clearing it
                                // ends that press's debounce loop or triggers the stop after
                                // startPushToTalkStream.
                                if (lastAction == MotionEvent.ACTION_DOWN) {
                                    shouldStreamPTT.get().set(false);
                                    pttService.stopPushToTalkStream();
                                }
                                lastAction = motionEvent.getAction();
                                return true;
                        }

                        return false;
                    }
                });

                //move float header on touch
                binding.clBackground.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // remember initial view position on action down
                                rememberInitialState(event);
                                // The DOWN is consumed so that MOVE and UP events keep coming to
                                // this listener.
                                return true;
                            case MotionEvent.ACTION_UP:
                                // just put view on border to keep clean look
                                ConstraintLayout clBackground = binding.clBackground;
                                putViewToScreenBorder(clBackground);
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                // move view around while moving
                                clBackground = binding.clBackground;
                                moveView(event, clBackground);
                                return true;
                        }
                        return false;
                    }
                });
            }

            // Uses raw screen coordinates so the delta stays correct while the window moves under
            // the finger. The delta is subtracted because offsets count from the right and bottom:
            // dragging 30 px right gives diffX = 30 and params.x = initialX - 30, nearer the right
            // edge.
            private void moveView(MotionEvent event, ConstraintLayout clBackground) {
                final float diffX = Math.round(event.getRawX() - initialTouchX);
                final float diffY = Math.round(event.getRawY() - initialTouchY);
                params.x = initialX - (int) diffX;
                params.y = initialY - (int) diffY;

                isOnScreenBorder.set(false);

                windowManager.updateViewLayout(pttHeaderView, params);
            }

            private void rememberInitialState(MotionEvent event) {
                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();

                // Re-enables the buttons that a snap past an edge disabled.
                binding.ivSettingsButton.setEnabled(true);
                binding.ivSettingsButton.setClickable(true);
                binding.ivPttButton.setEnabled(true);
                binding.ivPttButton.setClickable(true);
            }

            // width is the largest x that keeps the view fully on screen. An x at or beyond half
            // of it snaps to the left edge (x = width), otherwise to the right edge (x = 0). For
            // example, screen 1080 and view 300 give width 780 and half 390, so x = 500 snaps to
            // 780.
            private void putViewToScreenBorder(ConstraintLayout clBackground) {
                Display display = windowManager.getDefaultDisplay();

                Point screenPixel = new Point();
                display.getSize(screenPixel);
                int screenwidth = screenPixel.x;

                int width = screenwidth - clBackground.getMeasuredWidth();
                int borderWidth = width / 2;
                float borderX;
                if (params.x >= borderWidth) {
                    borderX = width;
                } else {
                    borderX = 0;
                }

                // only show part of float header when outside of border view
                if (params.x < 0) {
                    // Dragged past the right edge: from x = 0 the view is pushed off screen by
                    // five sixths of its width, leaving a tab it can be dragged back by. With
                    // width 300, 300/6 = 50 times 5 gives x = -250. The buttons are disabled while
                    // it is tucked away.
                    params.x = (int) borderX;
                    params.x -= ((clBackground.getMeasuredWidth() / 6) * 5);
                    binding.ivSettingsButton.setEnabled(false);
                    binding.ivSettingsButton.setClickable(false);
                    binding.ivPttButton.setEnabled(false);
                    binding.ivPttButton.setClickable(false);
                } else if (params.x > screenwidth - clBackground.getMeasuredWidth()) {
                    params.x = (int) borderX;
                    params.x += ((clBackground.getMeasuredWidth() / 6) * 5);
                    binding.ivSettingsButton.setEnabled(false);
                    binding.ivSettingsButton.setClickable(false);
                    binding.ivPttButton.setEnabled(false);
                    binding.ivPttButton.setClickable(false);
                } else {
                    params.x = (int) borderX;
                }

                // y is clamped between 0 (bottom edge) and the screen height minus the view
                // height, so the view stays vertically visible.
                if (params.y < 0) {
                    params.y = 0;
                }

                if (params.y > screenPixel.y - clBackground.getMeasuredHeight()) {
                    params.y = screenPixel.y - clBackground.getMeasuredHeight();
                }

                isOnScreenBorder.set(true);

                windowManager.updateViewLayout(pttHeaderView, params);
            }
        });
    }

    @Override
    public void pttChannelChanged(ChatChannel channel) {
        // When no overlay is shown the change is ignored; startFloater reads the current channel
        // itself when it next runs.
        if (!isFloaterVisible()) {
            return;
        }

        runOnUIThread(() -> initPttChannelView(channel));
    }

    public boolean isFloaterVisible() {
        return pttHeaderView != null;
    }

    private void initPttChannelView(ChatChannel channel) {
        // The talk button is styled as usable only when a channel is given.
        PushToTalkService.setRoundButtonStyle(binding.ivPttButton, androidBackgroundService.getApplicationContext(), channel != null, 6);

        if (channel == null) {
            binding.tvChannelName.setText(messages.getNoChannelSelected());
            binding.ivChannelImage.setVisibility(View.INVISIBLE);
        } else {
            binding.tvChannelName.setText(channel.getName());
            binding.ivChannelImage.setImageResource(AlertIconHelper.getAlertIcon(channel.getIconID(), false));
            binding.ivChannelImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the view to its idle look: progress hidden and the inactive background restored.
     */
    private void resetFloaterView() {
        binding.pgHeaderProgress.setProgress(0);
        binding.pgHeaderProgress.setVisibility(View.INVISIBLE);
        binding.clBackground.setBackground(androidBackgroundService.getApplicationContext().getResources().getDrawable(R.drawable.floating_ptt_background));
    }

    /**
     * The value is stored before posting, so a later startFloater also picks it up. The binding
     * check covers calls made before any overlay was inflated.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;

        runOnUIThread(() -> {
            if (binding != null) {
                binding.ivCurrentTalkingUserMuted.setVisibility(this.muted ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void closeRadialSettingsMenu() {
        if (pttHeaderSettingsView != null && windowManager != null) {
            windowManager.removeViewImmediate(pttHeaderSettingsView);
            pttHeaderSettingsView = null;
        }
    }

    public ChatChannel getCurrentOverlayChatChannel() {
        return pttService.getCurrentActivePTTChannel();
    }

    /**
     * Only the root reference is cleared. The binding and window manager stay, and
     * isFloaterVisible reports false afterwards.
     */
    public void stopPushToTalkFloat() {
        if (windowManager != null && pttHeaderView != null) {
            windowManager.removeViewImmediate(pttHeaderView);
            closeRadialSettingsMenu();
        }

        pttHeaderView = null;
    }

    /**
     * Always posts to the main looper, even from the main thread, so the runnable runs later
     * rather than inline.
     */
    public void runOnUIThread(final Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    /**
     * A non-null user fades the talker layout in over 500 ms and the channel name out over 200 ms,
     * and shows the user's name. Null reverses both fades in 200 ms. Any running pair is cancelled
     * first so fades never overlap.
     */
    public void setTalker(ChatUser user) {
        if (user != null) {
            runOnUIThread(() -> {
                if (binding != null) {
                    if (talkingTextAnimation != null) {
                        chatTextAnimation.cancel();
                        talkingTextAnimation.cancel();
                        binding.tvCurrentTalkingUserText.clearAnimation();
                    }
                    talkingTextAnimation = binding.clCurrentTalkingLayout.animate().alpha(1).setDuration(500);
                    chatTextAnimation = binding.tvChannelName.animate().alpha(0).setDuration(200);
                    binding.tvCurrentTalkingUserText.setText(user.getName());
                    chatTextAnimation.start();
                    talkingTextAnimation.start();
                }
            });
        } else {
            runOnUIThread(() -> {
                if (binding != null) {
                    if (talkingTextAnimation != null) {
                        chatTextAnimation.cancel();
                        talkingTextAnimation.cancel();
                        binding.tvCurrentTalkingUserText.clearAnimation();
                    }
                    talkingTextAnimation = binding.clCurrentTalkingLayout.animate().alpha(0).setDuration(200);
                    chatTextAnimation = binding.tvChannelName.animate().alpha(1).setDuration(200);

                    chatTextAnimation.start();
                    talkingTextAnimation.start();
                }
            });
        }
    }

    /**
     * Rotation changes the screen width, so a snapped view is snapped again to recompute x. A view
     * that is mid-drag is left alone.
     */
    public void orientationChanged() {
        if (isOnScreenBorder.get()) {
            putOnScreenBorderRunnable.run();
        }
    }
}
