package app.floater;

import android.content.Context;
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

import alert.ui.IconResolver;

import app.alert.AlertApplication;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.mobile.domain.ChatMessage;
import app.config.AppConfig;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.UITrack;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.databinding.NovachatFloatingPttHeaderBinding;
import ch.welvemex.novaalert.ui.BaseActivity;

import connection.DeviceListener;
import connection.StringResources;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The push-to-talk header floating over other apps: channel name and icon, the talking user,
 * a hold-to-talk button (held for the PTT debounce time before the stream starts) and a button
 * that opens the PTT dashboard. Written after the older PushToTalkFloaterUIService, for
 * PttService.
 */
public class PttFloater {

    private static final Logger2 log = LoggerFactory2.getLogger(PttFloater.class);

    private ViewPropertyAnimator talkingTextAnimation = null;
    private ViewPropertyAnimator chatTextAnimation = null;

    private final PttService pttService;
    private final UIBackgroundService androidBackgroundService;
    private final AppConfig config;
    private final StringResources messages;

    private View pttHeaderView;
    private WindowManager windowManager;

    private boolean muted = false;
    private int lastAction;
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    private NovachatFloatingPttHeaderBinding binding;
    private final AtomicBoolean isOnScreenBorder = new AtomicBoolean(false);
    private Runnable putOnScreenBorderRunnable;

    public PttFloater(PttService pttService, UIBackgroundService androidBackgroundService, AppConfig config) {
        this.pttService = pttService;
        this.androidBackgroundService = androidBackgroundService;
        this.config = config;
        this.messages = AlertApplication.getInstance().getMessages();
    }

    /**
     * Builds the overlay window parameters, then does all view work on the main thread. Calling
     * this while a header is shown replaces it, which is how a channel change is applied.
     */
    public void show() {
        // Android O and later only accept TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps, so TYPE_PHONE is used only on older versions.
        int layoutType = WindowManager.LayoutParams.TYPE_PHONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // NOT_FOCUSABLE so other apps keep the input; LAYOUT_NO_LIMITS so the header can be
        // placed anywhere on the screen.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            layoutType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT);

        // With BOTTOM|RIGHT gravity, x and y are offsets from the right and bottom edges.
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Removes the previous header first so only one overlay exists.
                if (pttHeaderView != null) {
                    log.info("Changing push to talk channel.");
                    windowManager.removeViewImmediate(pttHeaderView);
                }

                binding = NovachatFloatingPttHeaderBinding.inflate(LayoutInflater.from(androidBackgroundService), null, false);
                pttHeaderView = binding.getRoot();
                windowManager = (WindowManager) androidBackgroundService.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    log.error("Could not get windowmanager for ptt float header!");
                }
                windowManager.addView(pttHeaderView, params);

                initPttChannelView(pttService.getChatChannel());
                binding.ivCurrentTalkingUserMuted.setVisibility(muted ? View.VISIBLE : View.GONE);

                // The talker area starts hidden; setLabel fades it in and out.
                binding.clCurrentTalkingLayout.setAlpha(0);

                final AtomicReference<AtomicBoolean> shouldStreamPTT = new AtomicReference<>(new AtomicBoolean(false));
                // The dashboard opens only when an up follows a down this listener saw.
                final AtomicBoolean down = new AtomicBoolean(false);

                putOnScreenBorderRunnable = () -> putViewToScreenBorder(binding.clBackground);

                binding.ivSettingsButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (down.get()) {
                                BaseActivity.navigateTo(androidBackgroundService.getApplicationContext(), R.id.menu_ptt);
                            }
                            down.set(false);
                        }

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            down.set(true);
                        }
                        return false;
                    }
                });

                binding.ivPttButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View view, final MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                UITrack.logUserAction("PttFloater.Down");
                                if (pttService.getChatChannel() != null) {
                                    lastAction = motionEvent.getAction();

                                    // The stream starts only after the button has been held for
                                    // this many milliseconds; the progress bar fills meanwhile.
                                    final int pushToTalkDebounceTime = config.getPttDebounceTime();
                                    final AtomicBoolean pressActive = new AtomicBoolean(true);
                                    shouldStreamPTT.set(pressActive);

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

                                        // Released before the debounce ran out: no stream.
                                        if (!pressActive.get()) {
                                            return;
                                        }

                                        binding.pgHeaderProgress.setProgress(0);
                                        runOnUIThread(() -> binding.pgHeaderProgress.setVisibility(View.INVISIBLE));

                                        pttService.startStream(new DeviceListener() {
                                            @Override
                                            public void onOpened() {
                                                // The active background appears once the stream is
                                                // ready, not when the button is pressed.
                                                runOnUIThread(() -> binding.clBackground.setBackground(
                                                    androidBackgroundService.getApplicationContext().getResources().getDrawable(R.drawable.floating_ptt_background_active)));
                                            }

                                            @Override
                                            public void onClosed() {
                                                runOnUIThread(() -> resetFloaterView());
                                            }

                                            @Override
                                            public void onMessage(String errorMessage, ChatMessage lastSendChatMessage) {
                                                runOnUIThread(() -> resetFloaterView());
                                            }
                                        });

                                        // Released while the stream was being started.
                                        if (!pressActive.get()) {
                                            pttService.stopStreaming();
                                        }
                                    });

                                    debounceThread.start();
                                    return true;
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                UITrack.logUserAction("PttFloater.Up");
                                binding.pgHeaderProgress.setProgress(0);
                                runOnUIThread(() -> binding.pgHeaderProgress.setVisibility(View.INVISIBLE));

                                // Releasing a press that started the debounce cancels it and
                                // stops a running stream.
                                if (lastAction == MotionEvent.ACTION_DOWN) {
                                    shouldStreamPTT.get().set(false);
                                    pttService.stopStreaming();
                                }
                                lastAction = motionEvent.getAction();
                                return true;
                        }

                        return false;
                    }
                });

                // The header is moved by dragging its background.
                binding.clBackground.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                rememberInitialState(event);
                                return true;
                            case MotionEvent.ACTION_UP:
                                putViewToScreenBorder(binding.clBackground);
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                moveView(event);
                                return true;
                        }
                        return false;
                    }
                });
            }

            private void moveView(MotionEvent event) {
                // Subtracted because of the right/bottom gravity.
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

                binding.ivSettingsButton.setEnabled(true);
                binding.ivSettingsButton.setClickable(true);
                binding.ivPttButton.setEnabled(true);
                binding.ivPttButton.setClickable(true);
            }

            // Snaps to the nearer side; x is the distance from the right edge.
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

                // Dragged past an edge: five sixths of the header go off-screen and the buttons
                // are disabled until the background is touched again.
                if (params.x < 0) {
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

                // Vertically the header is always kept fully on-screen.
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

    /**
     * Shows the given channel in a visible header; without a header there is nothing to update.
     */
    public void onPttChannelChanged(ChatChannel channel) {
        if (!isShowing()) {
            return;
        }

        runOnUIThread(() -> initPttChannelView(channel));
    }

    public boolean isShowing() {
        // True as long as the header view exists; hide clears it.
        return pttHeaderView != null;
    }

    private void initPttChannelView(ChatChannel channel) {
        PttService.setupPttButton(binding.ivPttButton, androidBackgroundService.getApplicationContext(), channel != null, 6);

        if (channel == null) {
            binding.tvChannelName.setText(messages.getNoChannelSelectedText());
            binding.ivChannelImage.setVisibility(View.INVISIBLE);
        } else {
            binding.tvChannelName.setText(channel.getName());
            binding.ivChannelImage.setImageResource(IconResolver.getIconResId(channel.getIconID(), false));
            binding.ivChannelImage.setVisibility(View.VISIBLE);
        }
    }

    private void resetFloaterView() {
        binding.pgHeaderProgress.setProgress(0);
        binding.pgHeaderProgress.setVisibility(View.INVISIBLE);
        binding.clBackground.setBackground(androidBackgroundService.getApplicationContext().getResources().getDrawable(R.drawable.floating_ptt_background));
    }

    /**
     * Shows or hides the muted icon of the talking user. The value is kept without a header.
     */
    public void setVisible(boolean muted) {
        this.muted = muted;

        runOnUIThread(() -> {
            if (binding != null) {
                binding.ivCurrentTalkingUserMuted.setVisibility(this.muted ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void hide() {
        if (windowManager != null && pttHeaderView != null) {
            windowManager.removeViewImmediate(pttHeaderView);
        }

        // Cleared even when no window manager was obtained, so isShowing reports false afterwards.
        pttHeaderView = null;
    }

    private void runOnUIThread(final Runnable runnable) {
        // Always posts to the main looper, so the runnable runs later and never inline.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    /**
     * Shows the user who is talking (fading the channel name out), or the channel name again
     * when user is null.
     */
    public void setLabel(ChatUser user) {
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
     * Snaps the header to the screen border again after an orientation change, if it was snapped.
     */
    public void runPendingProgress() {
        if (isOnScreenBorder.get() && putOnScreenBorderRunnable != null) {
            putOnScreenBorderRunnable.run();
        }
    }
}
