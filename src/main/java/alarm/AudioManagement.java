/*
 * Drives the alarm-stream sound, vibration and screen wake lock used for alerts, in two paths. In
 * the pre-alert path, startAlert holds the wake lock, schedules repeating vibration and starts a
 * looping or two-stage sound through playSound. The cleanup closure for that sound is kept in
 * preAlertTask until stopAlert runs it. In the localization path, startLocalizationTone runs a
 * background thread that replays a tone through playLocalizationTone, optionally ramping the
 * volume, until stopLocalizationTone clears and interrupts that thread. Both paths share the wake
 * lock guarded by wakeLockHeld, and subclasses drive them through the protected methods.
 */
package alarm;

import ch.welvemex.novaalert.R;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import java.io.IOException;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.ValueLatch;

import connection.StringResources;

import app.config.AppConfig;
import app.alert.AlertApplication;

public abstract  class AudioManagement {

    private static final Logger2 log = LoggerFactory2.getCheckedLogger(AudioManagement.class);
    /**
     * Tracks whether this object holds the reference-counted wake lock, so acquireWakeLock and
     * releaseWakeLock each change the count at most once and stay balanced.
     */
    protected boolean wakeLockHeld;
    protected PowerManager.WakeLock wakeLock;
    protected Vibrator vibrator;
    /**
     * Handle of the repeating vibration task from startAlert; non-null means vibration is
     * scheduled, and stopAlert cancels it and resets it to null.
     */
    protected Timing2.TimingTaskHandle pendingCancelable;
    protected NotificationManager notificationManager;
    /**
     * Cleanup closure made by playSound that stops and releases the pre-alert player and closes
     * its descriptors; while it is set, startAlert starts no further sound.
     */
    private Runnable preAlertTask;
    protected StringResources config;
    /**
     * Descriptor of the current localization tone; playLocalizationTone closes any previous one
     * before opening the next, and the localization task closes and clears it.
     */
    private AssetFileDescriptor alertDescriptor;
    /**
     * Stops and releases the tone currently playing in playLocalizationTone; stopLocalizationTone
     * runs it from another thread to cut a tone short.
     */
    public Runnable localizationTask;
    /**
     * Set by startLocalizationTone and cleared by stopLocalizationTone; the localization loop
     * keeps replaying the tone while it is non-null.
     */
    protected Thread localizationThread;
    protected final Handler handler;
    protected Context context;
    /**
     * Raised while playGuardedTone is inside its synchronized block, so callers that see it return
     * at once instead of waiting.
     */
    protected boolean guardActive;
    protected AppConfig settings = AlertApplication.getInstance().getAppSettings();

    /**
     * Sets the alarm stream volume for a tone; callers pass 100 as the target percentage, and the
     * ramp in startLocalizationTone scales it by elapsed time.
     */
    interface VolumeRamp {
        void applyVolume(AudioManager audioManager, int initialVolume);
    }

    protected AudioManagement(Context appContext, Handler handler, String wakeLogTag) {
        this.vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        this.notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = appContext;
        this.config = AlertApplication.getInstance().getMessages();
        this.pendingCancelable = null;
        this.handler = handler;
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on, and ACQUIRE_CAUSES_WAKEUP turns it on at the moment
        // the lock is acquired.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wakeLogTag);
        // With reference counting, each acquire needs a matching release, which the wakeLockHeld
        // flag enforces.
        wakeLock.setReferenceCounted(true);
    }

    static Logger2 getLog() {
        return log;
    }

    /**
     * Reorders the arguments so the call fits the callback passed to getRisingTone in startAlert.
     */
    private void playVolumeSound(int volume, int soundResource, int soundResource2) {
        playSound(soundResource, soundResource2, volume);
    }

    /**
     * Reuses the finished player for the second stage: it drops the completion listener so this
     * stage is not started again, resets the player to idle and loops the second descriptor
     * indefinitely.
     */
    private static void playLooping(final MediaPlayer lmp, final AssetFileDescriptor endSoundDescriptor, MediaPlayer firstPlayer) {
        lmp.setOnCompletionListener(null);
        lmp.reset();
        lmp.setLooping(true);
        try {
            lmp.setDataSource(endSoundDescriptor.getFileDescriptor(), endSoundDescriptor.getStartOffset(), endSoundDescriptor.getDeclaredLength());
            lmp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        lmp.start();
    }

    /**
     * Stops and releases the player and resets do-not-disturb, then closes each descriptor that
     * was opened; each step logs its own failure, so a failed stop still lets the descriptors be
     * closed.
     */
    private void releaseSound(MediaPlayer player, AssetFileDescriptor preAlertDescriptor, AssetFileDescriptor endPreAlertDescriptor) {
        try {
            player.stop();
            player.release();
            app.alert2.AlertComponents.resetDnd(context);
        } catch ( Exception e){
            log.error("Unexpected exception while stopping pre alert sound! ",e);
        }
        if (preAlertDescriptor != null) {
            try {
                preAlertDescriptor.close();
            } catch (IOException e2) {
                log.error("Unexpected exception while closing pre alert sound file descriptor!",e2);
            }
        }
        if (endPreAlertDescriptor != null) {
            try {
                endPreAlertDescriptor.close();
            } catch (IOException e2) {
                log.error("Unexpected exception while closing second pre alert sound file descriptor!",e2);
            }
        }
    }

    /**
     * A second resource of -1 means one looping sound; any other value plays the first resource
     * once and then loops the second, so a pair (A, B) plays A and then B repeatedly.
     * Do-not-disturb and alarm volume are set before the player starts. The release closure is
     * stored even if starting fails, so stopAlert can still clean up.
     */
    private void playSound(int resourceID, int resourceIdSecond, int volume) {
        boolean isEndingSound = resourceIdSecond != -1;
        AssetFileDescriptor preAlertDescriptor = context.getResources().openRawResourceFd(resourceID);
        AssetFileDescriptor endPreAlertDescriptor = null;
        if (isEndingSound) {
            endPreAlertDescriptor = context.getResources().openRawResourceFd(resourceIdSecond);
        }
        MediaPlayer player = new MediaPlayer();
        app.alert2.AlertComponents.enableDndForAlarm(context);
        app.alert2.AlertComponents.setAlarmVolume(context, volume);
        app.alert2.AlertComponents.configurePlayerDefault(context,player,AudioManager.STREAM_ALARM);
        player.setLooping(!isEndingSound);
        if (isEndingSound) {
            AssetFileDescriptor finalEndPreAlertDescriptor = endPreAlertDescriptor;
            player.setOnCompletionListener(mediaPlayer -> playLooping(player, finalEndPreAlertDescriptor, mediaPlayer));
        }
        try {
            player.setDataSource(preAlertDescriptor.getFileDescriptor(), preAlertDescriptor.getStartOffset(), preAlertDescriptor.getDeclaredLength());
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AssetFileDescriptor releaseEndDescriptor = endPreAlertDescriptor;
        preAlertTask = () -> releaseSound(player, preAlertDescriptor, releaseEndDescriptor);
    }

    /**
     * Acquires only when not already held, so repeated calls from startAlert and
     * startLocalizationTone add one reference in total.
     */
    protected void acquireWakeLock() {
        if (!wakeLockHeld) {
            wakeLock.acquire();
            wakeLockHeld = true;
        }
    }

    protected boolean hasPendingAlert(){
        return pendingCancelable != null;
    }

    /**
     * Plays one localization tone and blocks the calling thread until it finishes, then stops it
     * and closes its descriptor. With a ramp, the ramp sets the volume and reapplies it every 250
     * ms while the tone plays; without one, the stream is set to its maximum. A null audio manager
     * skips all volume and do-not-disturb changes. InterruptedException comes from the sleep when
     * the localization thread is interrupted.
     */
    protected void playLocalizationTone(final VolumeRamp ramp, final AudioManager audioManager) throws InterruptedException {
        if (audioManager != null) {
            app.alert2.AlertComponents.enableDndForAlarm(context);
            audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
            if (ramp != null) {
                ramp.applyVolume(audioManager, 100);
            } else {
                // Without a ramp, the tone plays at full alarm volume.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            }
        }
        final ValueLatch latch = new ValueLatch(false);
        // Closes a descriptor still open from an earlier call, such as one whose start failed and
        // returned before cleanup.
        if (alertDescriptor != null) {
            try {
                alertDescriptor.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        this.alertDescriptor = context.getResources().openRawResourceFd(app.alert2.AlertComponents.getLocalizationToneRes(context,settings));
        final MediaPlayer tonePlayer = new MediaPlayer();
        // With a ramp, the player gets only the stream type so the ramp controls the volume;
        // otherwise the player is configured at 100.
        if (ramp != null) {
            tonePlayer.setAudioStreamType(app.alert2.AlertComponents.resolveAudioStream(AudioManager.STREAM_ALARM));
        } else {
            app.alert2.AlertComponents.configurePlayerWithVolume(context,tonePlayer,AudioManager.STREAM_ALARM,100);
        }
        tonePlayer.setLooping(false);
        // Releasing on completion and signalling the latch lets the waiting code below move on.
        tonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
                latch.signal();
            }
        });
        try {
            tonePlayer.setDataSource(alertDescriptor.getFileDescriptor(), alertDescriptor.getStartOffset(), alertDescriptor.getDeclaredLength());
            tonePlayer.prepare();
            tonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed start the method returns without waiting, so the loop in
            // startLocalizationTone tries again after its 100 ms sleep.
            return;
        }
        this.localizationTask = new Runnable() {
            public void run() {
                try {
                    // Stops and releases only a player that is still playing; a finished tone was
                    // already released by its completion listener.
                    if (tonePlayer.isPlaying()) {
                        tonePlayer.stop();
                        tonePlayer.release();
                    }
                } catch (Exception e) {
                    getLog().error("AudioManagement: Unexpected exception while stopping localisation tone", e);
                }
                try {
                    alertDescriptor.close();
                    alertDescriptor = null;
                } catch (IOException e2) {
                    getLog().error("AudioManagement: Unexpected exception while closing localisation tone file descriptor", e2);
                }
            }
        };
        // Without a ramp or an audio manager, this blocks until completion; with both, it polls
        // every 250 ms and reapplies the ramp so the volume keeps rising during the tone.
        if (ramp == null || audioManager == null) {
            latch.awaitValue();
        } else {
            while (!latch.isReady()) {
                Thread.sleep(250);
                ramp.applyVolume(audioManager, 100);
            }
        }
        try {
            // Runs the cleanup here too, so each completed tone closes its descriptor before the
            // loop plays the next one.
            this.localizationTask.run();
            this.localizationTask = null;
        } catch (Exception e) {
            log.error("AudioManagement: Unexpected exception while stopping localisation tone", e);
        }
    }

    public Runnable playSoundAndVibrate(int resourceId, boolean loop) {
        // Vibrates for 500 ms and hands playback of the raw resource on the alarm stream to
        // AlertComponents, returning its Runnable.
        vibrator.vibrate(500L);
        return app.alert2.AlertComponents.playRawResource(context,resourceId, loop, AudioManager.STREAM_ALARM);
    }

    protected void releaseWakeLock() {
        if (wakeLockHeld){
            wakeLock.release();
            wakeLockHeld = false;
        }
    }

    public void postToHandler(Runnable r) {
        this.handler.post(r);
    }

    /**
     * Holds the wake lock and starts repeating vibration if it is enabled and not already running.
     * It then starts the pre-alert sound unless sound pre-alert is off, the default volume is 0 or
     * a sound is already playing. A pattern alert plays R.raw.tone4s looping; otherwise
     * getRisingTone supplies the resource pair for playSound.
     */
    protected void startAlert(boolean patternAlert) {
        acquireWakeLock();
        if (settings.isVibrateEnabled() && pendingCancelable == null) {
            pendingCancelable = Timing2.runRepeatingNow(1000, new Runnable() {
                public void run() {
                    if (patternAlert) {
                        // Android vibration pattern: wait 200 ms, vibrate 100, pause 200, vibrate
                        // 100; the -1 means the pattern itself does not repeat.
                        vibrator.vibrate(new long[]{200, 100, 200, 100}, -1);
                    } else {
                        vibrator.vibrate(500L);
                    }
                }
            }, false);
        }
        int volume = settings.getDefaultVolume();
        if (!this.settings.isSoundPreAlert() || volume == 0) {
            log.debug("AudioManagement: No need to play sound - Audio volume is set to 0");
            return;
        }
        // Keeps a second call from starting another player while one is still playing.
        if (this.preAlertTask != null) {
            return;
        }
        if (patternAlert) {
            playSound(R.raw.tone4s, -1, volume);
            return;
        }
        app.alert2.AlertComponents.getRisingTone(context, this.settings, (resourceID, resourceIdSecond) -> playVolumeSound(volume,resourceID,resourceIdSecond));
    }

    protected void stopAlert() {
        // Releases the wake lock, cancels vibration and runs the sound cleanup; clearing both
        // fields lets a later startAlert start fresh.
        releaseWakeLock();
        if (pendingCancelable != null) {
            pendingCancelable.cancel();
            pendingCancelable = null;
        }
        if (this.preAlertTask != null) {
            this.preAlertTask.run();
            this.preAlertTask = null;
        }
    }


    public void playPrimaryTone() {
        playSoundAndVibrate(R.raw.tone_p, false);
    }

    public void playSecondaryTone() {
        playSoundAndVibrate(R.raw.tone_arv, false);
    }

    public void playTertiaryTone() {
        playSoundAndVibrate(R.raw.tone_mowas_warning, false);
    }

    public void playGuardedTone(){
        // Skips the call while another thread is inside the guarded block instead of waiting for
        // the vibrator monitor.
        if (guardActive) {
            return;
        }
        synchronized (vibrator) {
            this.guardActive = true;
            playSoundAndVibrate(R.raw.mirs_test, false);
            this.guardActive = false;
        }
    }

    /**
     * Clears and interrupts the localization thread so its sleep throws and the loop ends, stops
     * the current tone through localizationTask, and restores the default alarm volume and
     * do-not-disturb. It is synchronized with startLocalizationTone so a start and a stop do not
     * interleave.
     */
    public synchronized void stopLocalizationTone() {
        if (localizationThread == null){
            return;
        }
        log.debug("AudioManagement:  Stop localization tone");
        releaseWakeLock();
        localizationThread.interrupt();
        localizationThread = null;
        try {
            if (localizationTask != null) {
                localizationTask.run();
                localizationTask = null;
            }
        } catch (Exception e) {
            log.error("AudioManagement: Unexpected exception stopping localisation tone", e);
        }

        log.debug("AudioManagement: Reset audio volume");
        app.alert2.AlertComponents.setAlarmVolume(context,settings.getDefaultVolume());
        app.alert2.AlertComponents.resetDnd(context);
    }

    /**
     * Starts at most one localization thread; the thread reads both localisation settings as
     * seconds.
     */
    public synchronized void startLocalizationTone() {
        if(isLocalizationPlaying()){
            log.debug("AudioManagement: LocalizationTone is already playing!");
            return;
        }
        log.debug("AudioManagement: Start localization tone");
        acquireWakeLock();

        localizationThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Milliseconds until full volume; zero or less disables the ramp, and the tone
                    // then plays at maximum.
                    int timeTillMax = settings.getLocalisationToneFirst() * 1000;
                    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Delay before the first tone, in milliseconds; the ramp's span also includes
                    // this delay.
                    int reducedSound = settings.getLocalisationToneSecond() * 1000;
                    final boolean reducedVolume = reducedSound > 0;
                    long start = Timing2.currentTimeMillis();

                    VolumeRamp ramp = null;
                    if (timeTillMax > 0) {
                        getLog().debug("AudioManagement: localization tone - time till 100% " + timeTillMax);
                        // Raises the alarm volume in proportion to the time elapsed since the start
                        ramp = new VolumeRamp() {
                            public void applyVolume(AudioManager audioManager, int volume) {
                                long elapsedTime = Timing2.currentTimeMillis() - start;
                                // Volume rises linearly over the delay plus the ramp time. With a
                                // 5 s delay and a 10 s ramp the span is 15000 ms, so at 7500 ms
                                // the volume is 100 / 15000 * 7500 = 50. Because the first tone
                                // waits out the delay, it begins at about 33.
                                int newVolume = (int) ((((double) volume) / (reducedVolume ? reducedSound + timeTillMax : timeTillMax)) * elapsedTime);
                                if (newVolume > 100) {
                                    newVolume = 100;
                                }
                                // Only multiples of 5 are written; for example 53 at 8000 ms is
                                // skipped, and the stream keeps its last written value.
                                if (newVolume % 5 == 0) {
                                    app.alert2.AlertComponents.setAlarmStreamVolume(audioManager, newVolume);
                                }
                            }
                        };
                        if (audioManager != null) {
                            // Starts the stream silent so the ramp rises from zero.
                            app.alert2.AlertComponents.setAlarmStreamVolume(audioManager, 0);
                        }
                    }
                    if (reducedVolume) {
                        getLog().debug("AudioManagement: Delay localisation tone by " + reducedSound + "s");
                    }
                    // Each pass plays a full tone once the delay has passed and then sleeps 100
                    // ms; the interrupt from stopLocalizationTone ends the loop through
                    // InterruptedException.
                    while (isLocalizationPlaying()) {
                        if (!reducedVolume || Timing2.currentTimeMillis() - start >= reducedSound) {
                            getLog().debug("AudioManagement: Play localization tone. Volume: " + ramp);
                            playLocalizationTone(ramp, audioManager);
                        }
                        Thread.sleep(100);
                    }
                    getLog().debug("AudioManagement: LocalizationToneThread ended by set to null...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    getLog().info("AudioManagement: LocalizationToneThread was interrupted...",e);
                }
            }
        });
        localizationThread.start();
    }

    public boolean isLocalizationPlaying() {
        return localizationThread != null;
    }
}
