/*
 * Drives the device's alert feedback: short one-off sounds with vibration, a repeating pre-alert
 * attention notification, and a localization tone replayed on a background thread. A subclass
 * brackets a pre-alert with startAttentionNotification and stopAttentionNotification. The
 * vibration task and a stopper runnable for the sound are kept in fields so the later stop call
 * can undo them. The tone thread replays while localizationToneThread is non-null, and
 * stopLocalizationTone ends it by clearing that field, interrupting the thread and running the
 * current stopper. Both features share one wake lock, guarded by hasWakeLock.
 */
package ch.welvemex.androidbase.background;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.novaalert.R;

import java.io.IOException;

/**
 * Handles audio, vibration and wake lock for alarm beeps and notification sounds.
 *
 */
public abstract class BaseAndroidUI {

	private static final Logger log = LoggerFactory.getPriviledgedLogger(BaseAndroidUI.class);

	protected final Handler gui;
	protected Context context;
	protected MessageProvider messages;
	protected Configuration config = BaseMobileClientApplication.getBaseApplication().getConfiguration();

	protected Vibrator vibratorManager;

	/**
	 * Set only while doErrorNotification holds the vibrator monitor; calls arriving in that window
	 * return without playing.
	 */
	protected boolean isDoingErrorNotification;
	protected PowerManager.WakeLock wakeLock;
	/**
	 * Tracks whether this object holds the wake lock, so repeated acquire or release calls change
	 * the reference count at most once.
	 */
	protected boolean hasWakeLock;
	protected Timing.Task preAlertVibrateTask;
	/**
	 * Set by startPreAlert once its player exists; running it stops and frees the player and
	 * closes its descriptors. While non-null it also blocks a second pre-alert sound.
	 */
	private Runnable preAlertSoundStopper;
	/**
	 * Non-null while the tone should keep playing; the tone loop polls it and ends once it is
	 * cleared.
	 */
	protected Thread localizationToneThread;
	/**
	 * Stops the tone currently playing in playLocalizationTone; null between plays.
	 */
	public Runnable localizationToneStopper;



	protected NotificationManager notificationManager;


	/**
	 * Creates a full wake lock that also turns the screen on when acquired. It is reference
	 * counted, so every acquire needs a matching release, which hasWakeLock keeps balanced.
	 */
	protected BaseAndroidUI(Context context, Handler gui, String wakeLockTag) {
		this.vibratorManager = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
		this.messages = BaseMobileClientApplication.getBaseApplication().getMessages();
		this.preAlertVibrateTask = null;
		this.gui = gui;

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, wakeLockTag);
		this.wakeLock.setReferenceCounted(true);
	}

	/**
	 * Always vibrates for 500 ms; the vibrate flag is only passed on to AndroidUtils, and the
	 * returned runnable comes from there.
	 */
	protected Runnable playShortSound(int res, boolean vibrate) {
		vibratorManager.vibrate(500);
		return AndroidUtils.playSoundFromResource(context, res, vibrate, AudioManager.STREAM_ALARM);
	}

	public void doAcknowledgeNotification() {
		playShortSound(R.raw.acknowledge, true);
	}

	/**
	 * Undoes startAttentionNotification and nulls each field so the next start creates fresh ones.
	 * Fields already null are skipped, so a repeated call does nothing more.
	 */
	protected void stopAttentionNotification() {
		releaseWakeLock();
		if (preAlertVibrateTask != null) {
			preAlertVibrateTask.cancel();
			preAlertVibrateTask = null;
		}
		if (preAlertSoundStopper != null) {
			preAlertSoundStopper.run();
			preAlertSoundStopper = null;
		}
	}

	protected void releaseWakeLock() {
		if (hasWakeLock) {
			wakeLock.release();
			hasWakeLock = false;
		}
	}

	/**
	 * Acquires the wake lock, then starts a vibration task repeating every second unless one
	 * already runs: the two-pulse pattern for the manual lifecheck, otherwise a 500 ms pulse.
	 */
	protected void startAttentionNotification(final boolean playManualLifecheckSound) {
		aquireWakeLock();

		if (config.isVibrateOnPreAlert() && preAlertVibrateTask == null) {
			preAlertVibrateTask = Timing.createRepetitiveTask(1000, new Runnable() {
				@Override
				public void run() {
					if (playManualLifecheckSound) {
						vibratorManager.vibrate(new long[]{200, 100, 200, 100}, -1);
					} else {
						vibratorManager.vibrate(500);
					}

				}
			}, false);
		}

		final int audioVolume = config.getAudioVolume();

		// Sound is skipped when disabled or at volume 0, but the vibration and wake lock started
		// above stay active.
		if (!config.isSoundOnPreAlert() || audioVolume == 0) {
			log.debug("AudioManagement: No need to play sound - Audio volume is set to 0");
			return;
		}

		// A pre-alert sound already plays; starting another would overwrite the stopper and leave
		// the first player unreachable.
		if (preAlertSoundStopper != null) {
			return;
		}

		if (playManualLifecheckSound) {
			startPreAlert(R.raw.lifecheck_notification, -1, audioVolume);
		} else {
			// The tone and its optional follow-up are chosen by AndroidUtils and handed back
			// through this callback.
			AndroidUtils.getPreAlertTone(context, config, (soundId, secondingSoundId) -> startPreAlert(soundId, secondingSoundId, audioVolume));
		}
	}

	/**
	 * Plays soundId on the alarm stream at audioVolume percent. When secondingSoundId is not -1
	 * the first sound plays once and the second then loops; otherwise the first sound loops.
	 */
	private void startPreAlert(int soundId, int secondingSoundId, int audioVolume) {
		boolean secondingSound = secondingSoundId != -1;
		final AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(soundId);
		final AssetFileDescriptor secondingDescriptor = secondingSound ? context.getResources().openRawResourceFd(secondingSoundId) : null;

		final MediaPlayer player = new MediaPlayer();
		AndroidUtils.handleDnDMode(context);
		AndroidUtils.setAlarmAudioVolumeInPercentage(context, audioVolume);
		AndroidUtils.setAudioStreamType(context, player, AudioManager.STREAM_ALARM);
		// Only a lone sound loops, because a looping MediaPlayer never reports completion and the
		// switch to the follow-up sound would never happen.
		player.setLooping(!secondingSound);

		if (secondingSound) {
			// On completion the same player is reset and reloaded with the follow-up sound,
			// looping. The listener is removed first so this switch happens once.
			player.setOnCompletionListener(completedPlayer -> {
				player.setOnCompletionListener(null);
				player.reset();
				player.setLooping(true);

				try {
					player.setDataSource(secondingDescriptor.getFileDescriptor(), secondingDescriptor.getStartOffset(), secondingDescriptor.getDeclaredLength());
					player.prepare();

				} catch (IOException e) {
					e.printStackTrace();
				}
				player.start();
			});
		}

		// Failures are only printed; the stopper below is still installed, so a later stop still
		// releases the player and descriptors.
		try {
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getDeclaredLength());
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Captures this player and both descriptors, so each start owns its resources until
		// stopAttentionNotification runs this.
		preAlertSoundStopper = () -> {
			try {
				player.stop();
				player.release();
				AndroidUtils.resetDnDMode(context);
			} catch (Exception e) {
				log.error("Unexpected exception while stopping pre alert sound! ", e);
			}
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (IOException e) {
					log.error("Unexpected exception while closing pre alert sound file descriptor!", e);
				}
			}

			if (secondingDescriptor != null) {
				try {
					secondingDescriptor.close();
				} catch (IOException e) {
					log.error("Unexpected exception while closing second pre alert sound file descriptor!", e);
				}
			}
		};
	}

	protected void aquireWakeLock() {
		if (!hasWakeLock) {
			wakeLock.acquire();
			hasWakeLock = true;
		}
	}

	public boolean isLocalizationTonePlaying() {
		return localizationToneThread != null;
	}

	/**
	 * Plays the error sound with the vibrate flag off, though playShortSound still vibrates for
	 * 500 ms.
	 */
	public void doErrorNotification() {
		if (isDoingErrorNotification) {
			return;
		}

		synchronized (vibratorManager) {
			isDoingErrorNotification = true;

			playShortSound(R.raw.error, false);

			isDoingErrorNotification = false;
		}
	}

	public void doInServiceNotification() {
		playShortSound(R.raw.in_service, true);
	}

	public void doOutOfServiceNotification() {
		playShortSound(R.raw.out_of_service, true);
	}

	private AssetFileDescriptor localisationToneFileDescriptor;

	/**
	 * Synchronized with stopLocalizationTone so start and stop cannot interleave; a start while
	 * the tone plays is ignored.
	 */
	public synchronized void startLocalizationTone() {
		if (isLocalizationTonePlaying()) {
			log.debug("AudioManagement: LocalizationTone is already playing!");
			return;
		}

		log.debug("AudioManagement: Start localization tone");

		aquireWakeLock();

		localizationToneThread = new Thread(new Runnable() {
			@Override
			public void run() {
				AudioMixer mixer = null;
				try {
					int timeTillMax = config.getLocalisationToneDurationTillMax() * 1000;

					final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					int delay = config.getLocalisationToneDelay() * 1000;
					boolean hasDelay = delay > 0;

					final long startedAt = Timing.currentMilliseconds();

					// With a ramp time the volume starts at 0 and climbs; without one,
					// playLocalizationTone sets the alarm stream to its maximum.
					if (timeTillMax > 0) {
						log.debug("AudioManagement: localization tone - time till 100% " + timeTillMax);

						// Ramps the volume up linearly until the configured time has passed
						mixer = new AudioMixer() {
							@Override
							public void setAudio(AudioManager audioManager, int volume) {
								// Linear ramp over the ramp time plus any delay. With timeTillMax
								// 10000, delay 5000 and volume 100, after 6000 ms: 100 / 15000 *
								// 6000 = 40 percent. Results are capped at 100, and only multiples
								// of 5 are applied, so the volume moves in steps.
								long timeSinceStart = (Timing.currentMillisSinceJanuary1970() - startedAt);
								long time = hasDelay ? timeTillMax + delay : timeTillMax;
								double volPercent = (double) volume / time;
								int currentVol = (int) (volPercent * timeSinceStart);
								if (currentVol > 100) {
									currentVol = 100;
								}
								if(currentVol % 5 == 0) {
									AndroidUtils.setAudioVolumeInPercentage(audioManager,currentVol);
								}
							}
						};

						if (audioManager != null) {
							AndroidUtils.setAudioVolumeInPercentage(audioManager, 0);
						}
					}

					if (hasDelay) {
						log.debug("AudioManagement: Delay localisation tone by "+delay+"s");
					}


					// Each pass blocks in playLocalizationTone until one playback ends, then
					// sleeps 100 ms; until the delay has passed it only sleeps.
					while (isLocalizationTonePlaying()) {
						if (!hasDelay || Timing.currentMillisSinceJanuary1970() - startedAt >= delay ) {
							log.debug("AudioManagement: Play localization tone. Volume: "+mixer);

							playLocalizationTone(mixer, audioManager);
						}

						Thread.sleep(100);
					}

					log.debug("AudioManagement: LocalizationToneThread ended by set to null...");
				} catch (InterruptedException e) {
					e.printStackTrace();
					log.debug("AudioManagement: LocalizationToneThread was interrupted...",e);
				}
			}
		});
		localizationToneThread.start();
	}

	/**
	 * Plays the tone once, blocks until it ends, then runs its own stopper. The previous
	 * descriptor is closed first, since the field holds only one.
	 */
	protected void playLocalizationTone(AudioMixer mixer, final AudioManager audioManager) throws InterruptedException {
		if (audioManager != null) {
			AndroidUtils.handleDnDMode(context);
			audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
			if (mixer != null) {
				mixer.setAudio(audioManager, 100);
			} else {
				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			}
		}

		final ManualResetEvent<Boolean> ended = new ManualResetEvent<>(false);

		if (localisationToneFileDescriptor != null) {
			try {
				localisationToneFileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		localisationToneFileDescriptor = context.getResources().openRawResourceFd(AndroidUtils.getLocalizationTone(context, config));
		final MediaPlayer localisationTonePlayer = new MediaPlayer();
		if (mixer != null) {
			localisationTonePlayer.setAudioStreamType(AndroidUtils.getAudioStream(AudioManager.STREAM_ALARM));
		} else {
			AndroidUtils.setAudioStreamType(context, localisationTonePlayer, AudioManager.STREAM_ALARM, 100);
		}
		localisationTonePlayer.setLooping(false);
		// Completion frees the player and signals ended, which unblocks the wait below.
		localisationTonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				ended.set();
			}
		});


		try {
			localisationTonePlayer.setDataSource(localisationToneFileDescriptor.getFileDescriptor(), localisationToneFileDescriptor.getStartOffset(), localisationToneFileDescriptor.getDeclaredLength());
			localisationTonePlayer.prepare();
			localisationTonePlayer.start();


		} catch (Exception e) {
			// On setup failure the method returns without waiting, and the caller's loop retries
			// after its 100 ms sleep.
			e.printStackTrace();
			return;
		}

		// Published so stopLocalizationTone can stop this playback from another thread. Stop and
		// release run only while playing, since after completion the listener has already released
		// the player.
		localizationToneStopper = new Runnable() {

			@Override
			public void run() {
				try {
					if (localisationTonePlayer.isPlaying()) {
						localisationTonePlayer.stop();
						localisationTonePlayer.release();
					}
				} catch (Exception e) {
					log.error("AudioManagement: Unexpected exception while stopping localisation tone", e);
				}

				try {
					localisationToneFileDescriptor.close();
					localisationToneFileDescriptor = null;
				} catch (IOException e) {
					log.error("AudioManagement: Unexpected exception while closing localisation tone file descriptor", e);
				}
			}
		};


		// With a ramp the volume is updated every 250 ms while waiting; otherwise the thread just
		// blocks until completion.
		if (mixer != null && audioManager != null) {
			while (!ended.isSet()) {
				Thread.sleep(250);
				mixer.setAudio(audioManager, 100);
			}
		} else {
			ended.waitOne();
		}

		try {
			localizationToneStopper.run();
			localizationToneStopper = null;
		} catch (Exception e) {
			log.error("AudioManagement: Unexpected exception while stopping localisation tone", e);

		}
	}


	/**
	 * Clears localizationToneThread so the loop ends, interrupts any sleep or wait, then stops the
	 * current playback and restores the configured alarm volume and do-not-disturb state.
	 */
	public synchronized void stopLocalizationTone() {
		if (localizationToneThread == null) {
			return;
		}

		log.debug("AudioManagement: " + " Stop localization tone");
		releaseWakeLock();

		localizationToneThread.interrupt();
		localizationToneThread = null;

		try {
			if (localizationToneStopper != null) {
				localizationToneStopper.run();
				localizationToneStopper = null;
			}
		} catch (Exception e) {
			log.error("AudioManagement: Unexpected exception stopping localisation tone", e);
		}

		log.debug("AudioManagement: Reset audio volume");
		AndroidUtils.setAlarmAudioVolumeInPercentage(context, config.getAudioVolume());
		AndroidUtils.resetDnDMode(context);

	}

	public void runOnUI(Runnable runnable) {
		gui.post(runnable);
	}

	protected boolean isAttentionNotificationPlaying() {
		return (preAlertVibrateTask != null);
	}

	/**
	 * Applies a volume percentage; startLocalizationTone uses it for the ramp, with volume as the
	 * target.
	 */
	interface AudioMixer {
		void setAudio(AudioManager audioManager, int volume);
	}
}
