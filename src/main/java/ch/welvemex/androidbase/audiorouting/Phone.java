/*
 * Abstract base that drives Android audio routing through an AudioSystem helper and the
 * AudioManager. Device constants are referred to by their AudioSystem names, and the helper turns
 * each name into its integer value. A value of 0 stands for an unknown device, so queries report
 * it as unavailable and setters skip it. Availability is read and written through the helper's
 * device connection state calls. Subclasses supply the many per-device make and force routing
 * methods. onDestroy drops the context and the helper, so manager getters need a fresh instance
 * afterwards.
 */
package ch.welvemex.androidbase.audiorouting;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;

public abstract class Phone 
{

	/* ---------------------------------------------------------*/
	private static final String TAG = "Phone";
	/* ---------------------------------------------------------*/

	/* Constants */

	public static final int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;

	/* AudioSystem constant names */

	public static final String DEVICE_IN_AMBIENT = "DEVICE_IN_AMBIENT";
	/**
	 * Input-device names handed to getAudioConstantIntValue; any name that resolves to 0 makes
	 * isAudioAvailable return false and makeAudioAvailable return without acting.
	 */
	public static final String DEVICE_IN_ANLG_DOCK_HEADSET = "DEVICE_IN_ANLG_DOCK_HEADSET";
	public static final String DEVICE_IN_AUX_DIGITAL = "DEVICE_IN_AUX_DIGITAL";
	public static final String DEVICE_IN_BACK_MIC = "DEVICE_IN_BACK_MIC";
	public static final String DEVICE_IN_BLUETOOTH_A2DP = "DEVICE_IN_BLUETOOTH_A2DP";
	public static final String DEVICE_IN_BLUETOOTH_SCO_HEADSET = "DEVICE_IN_BLUETOOTH_SCO_HEADSET";
	public static final String DEVICE_IN_BUILTIN_MIC = "DEVICE_IN_BUILTIN_MIC";
	public static final String DEVICE_IN_BUILTIN_MIC1 = "DEVICE_IN_BUILTIN_MIC1";
	public static final String DEVICE_IN_BUILTIN_MIC2 = "DEVICE_IN_BUILTIN_MIC2";
	public static final String DEVICE_IN_COMMUNICATION = "DEVICE_IN_COMMUNICATION";
	public static final String DEVICE_IN_DEFAULT = "DEVICE_IN_DEFAULT";
	public static final String DEVICE_IN_DGTL_DOCK_HEADSET = "DEVICE_IN_DGTL_DOCK_HEADSET";
	public static final String DEVICE_IN_REMOTE_SUBMIX = "DEVICE_IN_REMOTE_SUBMIX";
	public static final String DEVICE_IN_TELEPHONY_RX = "DEVICE_IN_TELEPHONY_RX";
	public static final String DEVICE_IN_USB_ACCESSORY = "DEVICE_IN_USB_ACCESSORY";
	public static final String DEVICE_IN_USB_DEVICE = "DEVICE_IN_USB_DEVICE";
	public static final String DEVICE_IN_VOICE_CALL = "DEVICE_IN_VOICE_CALL";
	public static final String DEVICE_IN_WIRED_HEADSET = "DEVICE_IN_WIRED_HEADSET";

	public static final String DEVICE_OUT_AUX_LINE = "DEVICE_OUT_AUX_LINE";
	public static final String DEVICE_OUT_DGTL_DOCK_HEADSET = "DEVICE_OUT_DGTL_DOCK_HEADSET";

	public static final String DEVICE_OUT_REMOTE_SUBMIX = "DEVICE_OUT_REMOTE_SUBMIX";

	public static final String DEVICE_OUT_USB_ACCESSORY = "DEVICE_OUT_USB_ACCESSORY";
	public static final String DEVICE_OUT_USB_DEVICE = "DEVICE_OUT_USB_DEVICE";

	public static final String DEVICE_OUT_TELEPHONY_TX = "DEVICE_OUT_TELEPHONY_TX";

	public static final String DEVICE_OUT_HDMI_ARC = "DEVICE_OUT_HDMI_ARC";
	/**
	 * Holds the same string as DEVICE_OUT_AUX_DIGITAL, so both names resolve to the same
	 * AudioSystem constant.
	 */
	public static final String DEVICE_OUT_HDMI = "DEVICE_OUT_AUX_DIGITAL";
	public static final String DEVICE_OUT_SPDIF = "DEVICE_OUT_SPDIF";
	public static final String DEVICE_OUT_FM =	"DEVICE_OUT_FM";
	public static final String DEVICE_OUT_LINE = "DEVICE_OUT_LINE";
	public static final String DEVICE_OUT_AUX_DIGITAL =	"DEVICE_OUT_AUX_DIGITAL";
	public static final String DEVICE_OUT_BLUETOOTH_A2DP =	"DEVICE_OUT_BLUETOOTH_A2DP";

	public static final String DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES = 
			"DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES";

	public static final String DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER = 
			"DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER";

	public static final String DEVICE_OUT_WIRED_HEADSET =	"DEVICE_OUT_WIRED_HEADSET";
	public static final String DEVICE_OUT_WIRED_HEADPHONE =	"DEVICE_OUT_WIRED_HEADPHONE";
	public static final String DEVICE_OUT_BLUETOOTH_SCO = 	"DEVICE_OUT_BLUETOOTH_SCO";
	public static final String DEVICE_OUT_BLUETOOTH_SCO_HEADSET ="DEVICE_OUT_BLUETOOTH_SCO_HEADSET";
	public static final String DEVICE_OUT_BLUETOOTH_SCO_CARKIT =	"DEVICE_OUT_BLUETOOTH_SCO_CARKIT";
	public static final String DEVICE_OUT_EARPIECE =	"DEVICE_OUT_EARPIECE";
	public static final String DEVICE_OUT_SPEAKER =	"DEVICE_OUT_SPEAKER";
	public static final String DEVICE_OUT_ANLG_DOCK_HEADSET =	"DEVICE_OUT_ANLG_DOCK_HEADSET";

	public static final String DEVICE_OUT_ALL_HDMI_SYSTEM_AUDIO =
			"DEVICE_OUT_ALL_HDMI_SYSTEM_AUDIO";
	
	public static final String DEVICE_OUT_ALL_A2DP	= 	"DEVICE_OUT_ALL_A2DP";

	public static final String DEVICE_OUT_ALL_SCO =	"DEVICE_OUT_ALL_SCO";
	public static final String DEVICE_OUT_ALL_USB =	"DEVICE_OUT_ALL_USB";

	/* audio names */

	public static final String DEVICE_OUT_EARPIECE_NAME =	"earpiece";
	/**
	 * Lower-case route labels, a separate set of strings from the AudioSystem constant names
	 * above.
	 */
	public static final String DEVICE_OUT_AUX_DIGITAL_NAME = "aux_digital";
	public static final String DEVICE_OUT_BLUETOOTH_SCO_NAME = 	"bt_sco";
	public static final String DEVICE_OUT_DEVICE_ONLY = "device_only";
	public static final String DEVICE_OUT_DEVICE_ONLY_WITH_PHONE_CONTROL = "device_only_with_phone_control";
	public static final String DEVICE_OUT_DEVICE_AND_SPEAKER = "device_and_speaker";

	public static final String DEVICE_OUT_USB_ACCESSORY_NAME = "usb_accessory";
	public static final String DEVICE_OUT_HDMI_ARC_NAME = "hmdi_arc";
	public static final String DEVICE_OUT_FM_NAME = "fm_transmitter";
	public static final String DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES_NAME = "bt_a2dp_hp";
	public static final String DEVICE_OUT_BLUETOOTH_A2DP_SPEAKER_NAME = "bt_a2dp_spk";

	public static final String DEVICE_OUT_SPEAKER_ONLY_WITH_PHONE_CONTROL =	"speaker_with_phone_control";
	public static final String DEVICE_OUT_LET_APP_DECIDE = "default";
	/**
	 * Same value as DEVICE_OUT_LET_APP_DECIDE, so a string comparison cannot tell these two apart.
	 */
	public static final String DEVICE_OUT_PHONE_CONTROL = "default";
	public static final String DEVICE_OUT_DEVICE_AND_SPEAKER_WITH_PHONE_CONTROL	 = "device_and_speaker_with_phone_control";
	public static final String DEVICE_OUT_SPDIF_NAME =	"spdif";
	public static final String DEVICE_OUT_BLUETOOTH_SCO_HEADSET_NAME =	"bt_sco_hs";
	public static final String DEVICE_OUT_BLUETOOTH_SCO_DYNAMIC_NAME = 	"bt_sco_dynamic";
	public static final String DEVICE_OUT_WIRED_HEADSET_NAME = "headset";
	public static final String DEVICE_OUT_WIRED_HEADPHONE_NAME = "headphone";
	public static final String DEVICE_OUT_REMOTE_SUBMIX_NAME =	"remote_submix";
	public static final String DEVICE_OUT_DGTL_DOCK_HEADSET_NAME = "digital_dock";
	public static final String DEVICE_OUT_USB_DEVICE_NAME = "usb_device";
	public static final String DEVICE_OUT_SPEAKER_NAME =	"speaker";
	public static final String DEVICE_OUT_BLUETOOTH_SCO_MEDIA_NAME = "bt_sco_media";
	public static final String DEVICE_OUT_BLUETOOTH_SCO_CARKIT_NAME = 	"bt_sco_carkit";
	public static final String DEVICE_OUT_AUX_LINE_NAME =	"aux_line";
	public static final String DEVICE_OUT_SILENT = "silent";
	public static final String DEVICE_OUT_VIBRATE = "vibrate";
	public static final String DEVICE_OUT_BLUETOOTH_A2DP_NAME = "bt_a2dp";
	public static final String DEVICE_OUT_ANLG_DOCK_HEADSET_NAME ="analog_dock";
	public static final String DEVICE_OUT_TELEPHONY_TX_NAME = "telephony_tx";
	public static final String DEVICE_OUT_LINE_NAME =	"line";

	/* PhoneState */

	public final static int PHONE_STATE_OFFCALL = 0;
	/**
	 * Call states run 0 to 2, from no call through ringing to an active call.
	 */
	public final static int PHONE_STATE_RINGING = 1;
	public final static int PHONE_STATE_INCALL = 2;

	/* headset constants */


	public final static String HEADSET_WIDGET_OFF = "OFF"; // Headset widget is  OFF
	public final static String HEADSET_WIDGET_ON = "ON"; // Headset widget is ON
	/**
	 * Third widget state, used when the widget is set neither on nor off.
	 */
	public final static String HEADSET_WIDGET_DETECT = "DETECT"; // Headset widget is neither ON nor OFF


	/* End Constants */

	public int getAudioManagerVoiceMode() 
	{
		// Subclasses can override this to report a different AudioManager mode for voice.
		return AudioManager.MODE_IN_CALL;
	}

	/**
	 * Created on first use by audioSystem() and set back to null by onDestroy.
	 */
	private AudioSystem _audioSystem = null;

	private Context _context = null;

	/* Constructor */

	public Phone(Context context) 
	{
		// Keeps the application context rather than the one passed in; a null argument throws
		// NullPointerException here.
		_context = context.getApplicationContext();
	}

	/* Context */

	public Context getContext() 
	{
		// Prefers the application context and falls back to the stored one; after onDestroy this
		// returns null.
		if (_context != null && _context.getApplicationContext() != null) 
		{
			return _context.getApplicationContext();
		} 
		else 
		{
			return _context;
		}
	}

	/* Managers */

	public AlarmManager alarmManager() 
	{
		// Looks up the service on every call; after onDestroy getContext is null and this throws
		// NullPointerException.
		AlarmManager alarmManager =  (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		return alarmManager;
	}

	public AudioManager audioManager() 
	{
		// Fetched anew on each call, with the same NullPointerException after onDestroy as
		// alarmManager.
		AudioManager audioManager =  (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		return audioManager;
	}

	public AudioSystem audioSystem() 
	{
		// Lazy creation; a call after onDestroy builds a new AudioSystem, since onDestroy only
		// clears the field.
		if (_audioSystem == null) 
		{
			_audioSystem = new AudioSystem();
		}

		return _audioSystem;
	}

	public boolean isAuxDigitalAvailable() 
	{
		// The base class reports no aux digital output; subclasses may override it.
		return false;
	}

	/* get constant value by name */
	
	public int getAudioConstantIntValue(String constantName)
	{
		// Resolution is left to AudioSystem; callers here read a result of 0 as an unknown
		// constant.
		return audioSystem().getConstantIntValue(constantName);
	}

	/* Phone-Call */

	public int getRingerMode() 
	{
		return audioManager().getRingerMode();
	}
	
	/* isAvailable */
	
	public boolean isAudioAvailable(int audioDevice, String audioName) 
	{
		// Only a state of exactly 1 counts as available; every other value, including 0, gives
		// false.
		int state = audioSystem().getDeviceConnectionState(audioDevice, audioName);

		if (state == 1)// Device is now
						// available
		{
			return true;
		} 
		else // Device is not available
		{
			return false; 
		
		}
	}

	/* isAvailable AudioDevice*/
	
	public boolean isAudioAvailable(String audioDeviceConstant, String audioName) 
	{
		// Resolves the name twice, once to test it and once to pass it on; for example, a name
		// that resolves to 0 returns false without querying the connection state.
		if (getAudioConstantIntValue(audioDeviceConstant) != 0) 
		{
			return isAudioAvailable(getAudioConstantIntValue(audioDeviceConstant), audioName);
		} 
		else 
		{
			return false;
		}
	}
	
	/* make Audio available */
	
	public void makeAudioAvailable(int audioDevice, boolean available, boolean out, String audioName) 
	{
		// Device 0 means an unresolved constant, so the call does nothing.
		if ( audioDevice == 0)
			return;
			
		if ( available == true)
		{
			// The state values are also looked up by name, so the meaning of available comes from
			// AudioSystem rather than from a literal here.
			audioSystem().setDeviceConnectionState(audioDevice, getAudioConstantIntValue("DEVICE_STATE_AVAILABLE"), audioName);
		}
		else
		{
			audioSystem().setDeviceConnectionState(audioDevice, getAudioConstantIntValue("DEVICE_STATE_UNAVAILABLE"), audioName);
		}
		
	}

	/* make Audio available*/
	
	public void makeAudioAvailable(String audioDeviceConstant, boolean inCall, boolean out, String audioName)
	{
		// The inCall argument is forwarded as the available flag, so true marks the device
		// available and false unavailable.
		if ( getAudioConstantIntValue(audioDeviceConstant) == 0)
				return;
		
	    makeAudioAvailable(getAudioConstantIntValue(audioDeviceConstant), inCall, out, audioName);
				
	}

	public void makeMicrophoneAvailable(boolean in) 
	{
		// Unmutes the microphone whatever value is passed in.
		audioManager().setMicrophoneMute(false);
	}

	/**
	 * Per-device routing hooks; each subclass decides how inCall and out map onto make and force
	 * calls for its device.
	 */
	abstract public void makeAuxDigitalAvailable(boolean inCall, boolean out);
	abstract public void forceAuxDigitalMedia();

	abstract public void makeWiredHeadsetAvailable(boolean inCall, boolean out);
	abstract public void makeWiredHeadphonesAvailable(boolean inCall, boolean out);

	abstract public void makeDockAnalogAvailable(boolean inCall, boolean out);

	abstract public void makeDockDigitalAvailable(boolean inCall, boolean out);

	abstract public void makeEarpieceAvailable(boolean inCall, boolean out);

	abstract public void makeMicrophoneAuxDigitalAvailable(boolean inCall, boolean out);

	abstract public void makeMicrophoneBackMicAvailable(boolean inCall, boolean out);

	abstract public void makeMicrophoneBuiltInAvailable(boolean inCall, boolean out);

	abstract public void makeMicrophoneBuiltIn2Available(boolean inCall, boolean out);

	abstract public void makeMicrophoneCommunicationAvailable(boolean inCall, boolean out);

	abstract public void makeMicrophoneDefaultAvailable(boolean inCall, boolean out);

	abstract public void makeMicrophoneDockAnalogAvailable(boolean inCall, boolean out);

	abstract public void makeMicrophoneDockDigitalAvailable(boolean inCall, boolean out);

	abstract public void makeMicrophoneUSBHostAvailable(boolean inCall, boolean out);
	abstract public void forceUSBHostMedia();

	abstract public void makeMicrophoneUSBClientAvailable(boolean inCall, boolean out);
	abstract public void forceUSBClientMedia();

	abstract public void makeMicrophoneWiredHeadsetAvailable(boolean inCall, boolean out);

	abstract public void makeSpeakerAvailable(boolean inCall, boolean out);
	abstract public void forceSpeakerMedia();
	abstract public void forceSpeakerPhonecall();

	/**
	 * Variant of makeSpeakerAvailable whose extra flag chooses whether a broadcast is sent.
	 */
	abstract public void makeSpeakerAvailable(boolean inCall, boolean out, boolean sendBroadcast);

	abstract public void makeUSBClientAvailable(boolean inCall, boolean out);


	abstract public void makeUSBHostAvailable(boolean inCall, boolean out);
	/**
	 * The force methods pin media or phone-call audio to one output, kept apart from the
	 * availability setters above.
	 */
	abstract public void forceDockAnalogMedia();
	abstract public void forceDockAnalogPhonecall();

	abstract public void forceDockDigitalMedia();
	abstract public void forceDockDigitalPhonecall();

	abstract public void forceAuxDigitalPhonecall();
	abstract public void forceWiredHeadphonesPhonecall();
	abstract public void forceWiredHeadsetWithMicPhonecall();

	abstract public void forceEarpiecePhonecall();
	abstract public void forceEarpieceMedia();

	/* destroy */

	public void onDestroy()
	{
		// After this, getContext returns null and the manager getters fail, while audioSystem()
		// would create a new helper.
		_context = null;
		_audioSystem = null;
	}
}
