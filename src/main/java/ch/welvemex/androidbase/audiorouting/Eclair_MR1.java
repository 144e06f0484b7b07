package ch.welvemex.androidbase.audiorouting;

import android.content.Context;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

/**
 * Class to manage audio devices.
 * 
 */
public class Eclair_MR1 extends Phone
{
  private static final Logger log = LoggerFactory.getLogger(Eclair_MR1.class);

  /**
   * Constructor.
   * 
   * @param ctx The application's context
   */
  public Eclair_MR1(Context ctx)
  {
    super(ctx);
  }

  /**
   * Force routing of all audio modes to Aux Digital.
   */
  @Override
  public void forceAuxDigitalMedia()
  {
    log.debug("forceAuxDigitalMedia()");
    // Any exception ends the sequence at the failing step, and the steps before it stay applied.
    // The error is only logged and nothing reaches the caller. The same holds for every force
    // method in this class.
    try
    {
      // Only external outputs are switched off in this method. The speaker and the earpiece keep
      // whatever state they had before.
      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);
      makeDockDigitalAvailable(false, false);
      makeDockAnalogAvailable(false, false);

      // Put the aux digital audio device in front of the speaker
      makeAuxDigitalAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.error("forceAuxDigitalMedia error - " + _e.toString());
    }
  }

  /**
   * Force routing of phone calls audio mode to Aux Digital.
   */
  @Override
  public void forceAuxDigitalPhonecall()
  {
    log.debug("forceAuxDigitalPhonecall()");
    try
    {
      // The aux device is first enabled without routing. The routed call at the end runs only
      // after every other external output has been disabled.
      makeAuxDigitalAvailable(true, false);
      makeEarpieceAvailable(true, false);

      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);
      makeDockDigitalAvailable(false, false);
      makeDockAnalogAvailable(false, false);
      // The two-argument overload is used here, so enabling the speaker leaves the speakerphone
      // flag as it was.
      makeSpeakerAvailable(true, false);

      // Put the aux digital audio device in front of the speaker
      makeAuxDigitalAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.error("forceAuxDigitalPhonecall error - " + _e.toString());
    }
  }

  /**
   * Force routing of phone calls audio mode to Wired Headset with Microphone
   */
  @Override
  public void forceWiredHeadsetWithMicPhonecall()
  {
    log.debug("forceWiredHeadsetWithMicPhonecall()");
    try
    {
      makeWiredHeadsetAvailable(true, false);
      makeEarpieceAvailable(true, false);
      // The speaker stays enabled but the speakerphone is switched off, so the call is not forced
      // onto the loudspeaker.
      makeSpeakerAvailable(true, false, false);

      makeWiredHeadphonesAvailable(false, false);
      // The headset is enabled a second time after the headphones are disabled, so it is the last
      // external output enabled. Nothing in this method requests routing.
      makeWiredHeadsetAvailable(true, false);
    }
    catch (Exception _e)
    {
      log.error("forceWiredHeadsetWithMicPhonecall error - " + _e.toString());
    }
  }

  /**
   * Force routing of all audio modes to Analog Dock.
   */
  @Override
  public void forceDockAnalogMedia()
  {
    log.debug("forceDockAnalogMedia()");
    try
    {
      makeWiredHeadsetAvailable(false, false);
      // The wired headphones are enabled here, not disabled, while the dock is selected. Only the
      // wired headset output and its microphone are turned off.
      makeWiredHeadphonesAvailable(true, false);
      makeAuxDigitalAvailable(false, false);
      makeDockDigitalAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);

      // Put the DeskDock audio device in front of the speaker
      makeDockAnalogAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.error("forceDockAnalogMedia error - " + _e.toString());
    }
  }

  /**
   * Force routing of phone calls audio mode to the Analog Dock.
   */
  @Override
  public void forceDockAnalogPhonecall()
  {
    log.debug("forceDockAnalogPhonecall()");
    try
    {
      makeWiredHeadsetAvailable(false, false);
      makeWiredHeadphonesAvailable(true, false);
      makeAuxDigitalAvailable(false, false);
      makeDockDigitalAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);
      // The phone call variant also enables the earpiece; forceDockAnalogMedia leaves it
      // unchanged.
      makeEarpieceAvailable(true, false);

      // Put the DeskDock audio device in front of the speaker
      makeDockAnalogAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.error("forceDockAnalogPhonecall error - " + _e.toString());
    }
  }

  /**
   * Force routing of all audio modes to Digital Dock.
   */
  @Override
  public void forceDockDigitalMedia()
  {
    log.debug("forceDockDigitalMedia()");
    try
    {
      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeAuxDigitalAvailable(false, false);
      makeDockAnalogAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);

      // Put the Digital Dock audio device in front of the speaker
      makeDockDigitalAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.error("forceDockDigitalMedia error - " + _e.toString());
    }
  }

  /**
   * Force routing of phone calls audio mode to Digital Dock.
   */
  @Override
  public void forceDockDigitalPhonecall()
  {
    log.debug("forceDockDigitalPhonecall()");
    try
    {
      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeAuxDigitalAvailable(false, false);
      makeDockAnalogAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);
      // The phone call variant also enables the earpiece; forceDockDigitalMedia leaves it
      // unchanged.
      makeEarpieceAvailable(true, false);

      // Put the Digital Dock audio device in front of the speaker
      makeDockDigitalAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.error("forceDockDigitalPhonecall error - " + _e.toString());
    }
  }

  /**
   * Force routing of all audio modes to Earpiece.
   */
  @Override
  public void forceEarpieceMedia()
  {
    log.debug("forceEarpieceMedia()");
    try
    {
      makeEarpieceAvailable(true, false);
      // The speaker stays enabled with the speakerphone off, so the speakerphone flag does not
      // pull audio away from the earpiece.
      makeSpeakerAvailable(true, false, false);

      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeAuxDigitalAvailable(false, false);
      makeDockDigitalAvailable(false, false);
      makeDockAnalogAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);

      // Put the Earpiece audio device in front of the speaker
      makeEarpieceAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.debug("forceEarpieceMedia error - " + _e.toString());
    }
  }

  /**
   * Force routing of phone calls audio mode to the Earpiece.
   */
  @Override
  public void forceEarpiecePhonecall()
  {
    log.debug("forceEarpiecePhonecall()");
    try
    {
      // The speaker stays enabled and the speakerphone is switched off before the external outputs
      // are disabled.
      makeSpeakerAvailable(true, false, false);
      makeEarpieceAvailable(true, false);

      // External outputs are disabled between the two earpiece calls. The second earpiece call
      // passes route false, while forceEarpieceMedia passes true.
      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeAuxDigitalAvailable(false, false);
      makeDockDigitalAvailable(false, false);
      makeDockAnalogAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);

      // Put the Earpiece audio device in front of the speaker
      makeEarpieceAvailable(true, false);
    }
    catch (Exception _e)
    {
      log.error("forceEarpiecePhonecall error - " + _e.toString());
    }
  }

  /**
   * Force routing of all audio modes to Loudspeaker.
   */
  @Override
  public void forceSpeakerMedia()
  {
    log.debug("forceSpeakerMedia()");
    try
    {
      // Put the loudspeaker audio device in front of all other output devices
      makeMicrophoneDefaultAvailable(true, false);
      makeEarpieceAvailable(true, false);
      // The speakerphone is switched on here, before the external outputs are disabled.
      makeSpeakerAvailable(true, false, true);

      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeAuxDigitalAvailable(false, false);
      makeDockDigitalAvailable(false, false);
      makeDockAnalogAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);

      // Put the Speaker audio device in front of the speaker
      makeSpeakerAvailable(true, true);
      // This runs last, after the speaker routing request.
      makeMicrophoneAvailable(true);
    }
    catch (Exception _e)
    {
      log.error("forceSpeakerMedia error - " + _e.toString());
    }
  }

  /**
   * Force routing of phone calls audio mode to the Loudspeaker.
   */
  @Override
  public void forceSpeakerPhonecall()
  {
    log.debug("forceSpeakerPhonecall()");
    try
    {
      // The sequence turns the speakerphone off, then on again. The routed speaker call passes
      // false and so clears the flag. It is only set again after all external outputs are off.
      makeEarpieceAvailable(true, false);

      // Put the loudspeaker audio device in front of all other output devices
      makeSpeakerAvailable(true, true, false);

      // The speaker is already enabled at this point, so the later enable call only changes the
      // speakerphone flag.
      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeAuxDigitalAvailable(false, false);
      makeDockDigitalAvailable(false, false);
      makeDockAnalogAvailable(false, false);
      makeUSBHostAvailable(false, false);
      makeUSBClientAvailable(false, false);

      // Notify programmatically that the loudspeaker should be used for the voice call
      makeSpeakerAvailable(true, false, true);

      // Set the specific audio mode to notify the switch
      audioManager().setSpeakerphoneOn(true);
    }
    catch (Exception _e)
    {
      log.error("forceSpeakerPhonecall error - " + _e.toString());
    }
  }

  /**
   * Force routing of all audio modes to USB Client.
   */
  @Override
  public void forceUSBClientMedia()
  {
    log.debug("forceUSBClientMedia()");
    try
    {
      // The dock and aux outputs are not touched by this method and keep their previous state.
      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeUSBHostAvailable(false, false);
      // The speaker stays enabled with the speakerphone off.
      makeSpeakerAvailable(true, false, false);

      // Put the USB Client audio device in front of all other output devices
      makeUSBClientAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.error("forceUSBClientMedia error - " + _e.toString());
    }
  }

  /**
   * Force routing of all audio modes to USB Host.
   */
  @Override
  public void forceUSBHostMedia()
  {
    log.debug("forceUSBHostMedia()");
    try
    {
      // The dock and aux outputs are not touched by this method and keep their previous state.
      makeWiredHeadphonesAvailable(false, false);
      makeWiredHeadsetAvailable(false, false);
      makeUSBClientAvailable(false, false);
      // The speaker stays enabled with the speakerphone off.
      makeSpeakerAvailable(true, false, false);

      // put the USB host audio device in front of all other output devices
      makeUSBHostAvailable(true, true);
    }
    catch (Exception _e)
    {
      log.error("forceUSBHostMedia error - " + _e.toString());
    }
  }

  /**
   * Force routing of phone calls audio mode to the Wired Headphones.
   */
  @Override
  public void forceWiredHeadphonesPhonecall()
  {
    log.debug("forceWiredHeadphonesPhonecall()");
    try
    {
      makeWiredHeadphonesAvailable(true, false);
      makeEarpieceAvailable(true, false);
      makeSpeakerAvailable(true, false, false);

      makeWiredHeadsetAvailable(false, false);
      makeWiredHeadphonesAvailable(true, false);
    }
    catch (Exception _e)
    {
      log.error("forceWiredHeadphonesPhonecall error - " + _e.toString());
    }
  }

  /**
   * @return <code>true</code> is the Aux Digital ouput device is currently available
   */
  @Override
  public boolean isAuxDigitalAvailable()
  {
    // Every availability check passes a device name to the inherited isAudioAvailable. Each name
    // has to match the one used by the corresponding make method, for example
    // DEVICE_OUT_AUX_DIGITAL here and in makeAuxDigitalAvailable.
    return isAudioAvailable("DEVICE_OUT_AUX_DIGITAL", "");
  }

  /**
   * @return <code>true</code> is the Analog Dock ouput device is currently available
   */
  public boolean isDockAnalogAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_ANLG_DOCK_HEADSET", "");
  }

  /**
   * @return <code>true</code> is the Digital Dock ouput device is currently available
   */
  public boolean isDockDigitalAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_DGTL_DOCK_HEADSET", "");
  }

  /**
   * @return <code>true</code> is the Earpiece ouput device is currently available
   */
  public boolean isEarpieceAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_EARPIECE", "");
  }

  /**
   * @return <code>true</code> is the FM ouput device is currently available
   */
  public boolean isFMAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_FM", "");
  }

  /**
   * @return <code>true</code> is the Microphone Ambient input device is currently available
   */
  public boolean isMicrophoneAmbientAvailable()
  {
    return isAudioAvailable("DEVICE_IN_AMBIENT", "");
  }

  /**
   * @return <code>true</code> is the Microphone Aux Digital input device is currently available
   */
  public boolean isMicrophoneAuxDigitalAvailable()
  {
    return isAudioAvailable("DEVICE_IN_AUX_DIGITAL", "");
  }

  /**
   * @return <code>true</code> is the Back Microphone input device is currently available
   */
  public boolean isMicrophoneBackMicAvailable()
  {
    return isAudioAvailable("DEVICE_IN_BACK_MIC", "");
  }

  /**
   * @return <code>true</code> is the Microphone Bluetooth A2DP (stereo Bluetooth) input device is
   *         currently available
   */
  public boolean isMicrophoneBluetoothA2DPAvailable()
  {
    return isAudioAvailable("DEVICE_IN_BLUETOOTH_A2DP", "");
  }

  /**
   * @return <code>true</code> is the Microphone Bluetooth Sco input device is currently available
   */
  public boolean isMicrophoneBluetoothScoAvailable()
  {
    return isAudioAvailable("DEVICE_IN_BLUETOOTH_SCO_HEADSET", "");
  }

  /**
   * @return <code>true</code> is the Built-In2 Microphone input device is currently available
   */
  public boolean isMicrophoneBuiltIn2Available()
  {
    return isAudioAvailable("DEVICE_IN_BUILTIN_MIC2", "");
  }

  /**
   * @return <code>true</code> is the Built-In Microphone input device is currently available
   */
  public boolean isMicrophoneBuiltInAvailable()
  {
    return isAudioAvailable("DEVICE_IN_BUILTIN_MIC1", "");
  }

  /**
   * @return <code>true</code> is the Microphone Communication input device is currently available
   */
  public boolean isMicrophoneCommunicationAvailable()
  {
    return isAudioAvailable("DEVICE_IN_COMMUNICATION", "");
  }

  /**
   * @return <code>true</code> is the Default Microphone input device is currently available
   */
  public boolean isMicrophoneDefaultAvailable()
  {
    return isAudioAvailable("DEVICE_IN_DEFAULT", "");
  }

  /**
   * @return <code>true</code> is the Microphone Analog Dock input device is currently available
   */
  public boolean isMicrophoneDockAnalogAvailable()
  {
    return isAudioAvailable("DEVICE_IN_ANLG_DOCK_HEADSET", "");
  }

  /**
   * @return <code>true</code> is the Microphone Digital Dock input device is currently available
   */
  public boolean isMicrophoneDockDigitalAvailable()
  {
    return isAudioAvailable("DEVICE_IN_DGTL_DOCK_HEADSET", "");
  }

  /**
   * @return <code>true</code> is the Microphone USB Client input device is currently available
   */
  public boolean isMicrophoneUSBClientAvailable()
  {
    // The USB client microphone is named DEVICE_IN_USB_ACCESSORY, which pairs with the
    // DEVICE_OUT_USB_ACCESSORY output in makeUSBClientAvailable.
    return isAudioAvailable("DEVICE_IN_USB_ACCESSORY", "");
  }

  /**
   * @return <code>true</code> is the Microphone USB Host input device is currently available
   */
  public boolean isMicrophoneUSBHostAvailable()
  {
    // The USB host microphone is named DEVICE_IN_USB_DEVICE, which pairs with the
    // DEVICE_OUT_USB_DEVICE output in makeUSBHostAvailable.
    return isAudioAvailable("DEVICE_IN_USB_DEVICE", "");
  }

  /**
   * @return <code>true</code> is the Microphone Voice Call input device is currently available
   */
  public boolean isMicrophoneVoiceCallAvailable()
  {
    return isAudioAvailable("DEVICE_IN_VOICE_CALL", "");
  }

  /**
   * @return <code>true</code> is the Microphone Wired Headset input device is currently available
   */
  public boolean isMicrophoneWiredHeadsetAvailable()
  {
    return isAudioAvailable("DEVICE_IN_WIRED_HEADSET", "");
  }

  /**
   * @return <code>true</code> is the Speaker ouput device is currently available
   */
  public boolean isSpeakerAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_SPEAKER", "");
  }

  /**
   * @return <code>true</code> is the Telephony Transmit ouput device is currently available
   */
  public boolean isTelephonyAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_TELEPHONY_TX", "");
  }

  /**
   * @return <code>true</code> is the USB Client ouput device is currently available
   */
  public boolean isUSBClientAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_USB_ACCESSORY", "");
  }

  /**
   * @return <code>true</code> is the USB Host ouput device is currently available
   */
  public boolean isUSBHostAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_USB_DEVICE", "");
  }

  /**
   * @return <code>true</code> is the WiFi (remote submix) ouput device is currently available
   */
  public boolean isWifiAudioAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_REMOTE_SUBMIX", "");
  }

  /**
   * @return <code>true</code> is the Wired Headphones ouput (Stereo) device is currently available
   */
  public boolean isWiredHeadphonesAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_WIRED_HEADPHONE", "");
  }

  /**
   * @return <code>true</code> is the Wired Headset ouput (Mono) device is currently available
   */
  public boolean isWiredHeadsetAvailable()
  {
    return isAudioAvailable("DEVICE_OUT_WIRED_HEADSET", "");
  }

  /**
   * Enable the Aux Digital ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeAuxDigitalAvailable(boolean enable, boolean route)
  {
    log.debug("makeAuxDigitalAvailable(" + enable + "," + route + ")");

    // The matching input device is switched together with the output, with the same enable and
    // route flags, input first. The same pairing holds for both docks, both USB devices and the
    // wired headset. It does not hold for the wired headphones, earpiece or speaker.
    makeMicrophoneAuxDigitalAvailable(enable, route);
    makeAudioAvailable("DEVICE_OUT_AUX_DIGITAL", enable, route, "");
  }

  /**
   * Make the bluetooth SCO device silent
   */
  public void makeBluetoothScoMonoSilent()
  {
    log.debug("makeBluetoothScoMonoSilent()");
    try
    {
      // Put an audio device in front of the phone call audio device used by bluetooth
      makeEarpieceAvailable(true, false);
      // This only enables devices and requests no routing. Nothing is disabled here, and the
      // Bluetooth devices themselves are left unchanged.
      makeWiredHeadphonesAvailable(true, false);
    }
    catch (Exception _e)
    {
      log.error("ECLAIR_MR1.makeBluetoothScoMonoSilent error - " + _e.toString());
    }
  }

  /**
   * Enable the Analog Dock ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeDockAnalogAvailable(boolean enable, boolean route)
  {
    log.debug("makeDockAnalogAvailable(" + enable + "," + route + ")");

    makeMicrophoneDockAnalogAvailable(enable, route);
    makeAudioAvailable("DEVICE_OUT_ANLG_DOCK_HEADSET", enable, route, "");
  }

  /**
   * Enable the Digital Dock ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeDockDigitalAvailable(boolean enable, boolean route)
  {
    log.debug("makeDockDigitalAvailable(" + enable + "," + route + ")");

    makeMicrophoneDockDigitalAvailable(enable, route);
    makeAudioAvailable("DEVICE_OUT_DGTL_DOCK_HEADSET", enable, route, "");
  }

  /**
   * Enable the Earpiece ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeEarpieceAvailable(boolean enable, boolean route)
  {
    log.debug("makeEarpieceAvailable(" + enable + "," + route + ")");

    // There is no input device paired with the earpiece, so only the output is switched.
    makeAudioAvailable("DEVICE_OUT_EARPIECE", enable, route, "");
  }

  /**
   * Enable the FM ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  public void makeFMAvailable(boolean enable, boolean route)
  {
    log.debug("makeFMAvailable(" + enable + "," + route + ")");
    makeAudioAvailable("DEVICE_OUT_FM", enable, route, "");
  }

  /**
   * Enable the Ambient Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  public void makeMicrophoneAmbientAvailable(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_AMBIENT", enable, route, "");
  }

  /**
   * Enable the Aux Digital Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneAuxDigitalAvailable(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_AUX_DIGITAL", enable, route, "");
  }

  /**
   * Enable the Back Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneBackMicAvailable(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_BACK_MIC", enable, route, "");
  }

  /**
   * Enable the Built-In2 Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneBuiltIn2Available(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_BUILTIN_MIC2", enable, route, "");
  }

  /**
   * Enable the Built-In Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneBuiltInAvailable(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_BUILTIN_MIC1", enable, route, "");
  }

  /**
   * Enable the Communication Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneCommunicationAvailable(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_COMMUNICATION", enable, route, "");
  }

  /**
   * Enable the Default Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneDefaultAvailable(boolean enable, boolean route)
  {
    log.debug("makeMicrophoneDefaultAvailable(" + enable + "," + route + ")");
    makeAudioAvailable("DEVICE_IN_DEFAULT", enable, route, "");
  }

  /**
   * Enable the Analog Dock Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneDockAnalogAvailable(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_ANLG_DOCK_HEADSET", enable, route, "");
  }

  /**
   * Enable the Digital Dock Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneDockDigitalAvailable(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_DGTL_DOCK_HEADSET", enable, route, "");
  }

  /**
   * Enable the USB Client Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneUSBClientAvailable(boolean enable, boolean route)
  {

    makeAudioAvailable("DEVICE_IN_USB_ACCESSORY", enable, route, "");
  }

  /**
   * Enable the USB Host Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneUSBHostAvailable(boolean enable, boolean route)
  {
    makeAudioAvailable("DEVICE_IN_USB_DEVICE", enable, route, "");
  }

  /**
   * Enable the Voice Call Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  public void makeMicrophoneVoiceCallAvailable(boolean enable, boolean route){

    makeAudioAvailable("DEVICE_IN_VOICE_CALL", enable, route, "");
  }

  /**
   * Enable the Wired Headset Microphone input device if available.
   * 
   * @param enable <code>true</code> to enable the input device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeMicrophoneWiredHeadsetAvailable(boolean enable, boolean route)
  {

    makeAudioAvailable("DEVICE_IN_WIRED_HEADSET", enable, route, "");
  }

  /**
   * Enable the Speaker ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeSpeakerAvailable(boolean enable, boolean route)
  {
    log.debug("makeSpeakerAvailable(" + enable + "," + route + ")");

    // Switch the speakerphone off when disabling the loudspeaker
    if (!enable)
    {
      // This runs on every disable, even when the speaker is already unavailable, so the
      // speakerphone flag is cleared each time.
      audioManager().setSpeakerphoneOn(false);
    }

    // Enable / Disable the audio device if needed
    if (enable != isSpeakerAvailable())
    {
      // Only a change of state is passed on. When the speaker already has the requested state,
      // nothing further happens and the route flag has no effect. For example,
      // makeSpeakerAvailable(true, true) on an available speaker does not route.
      makeAudioAvailable("DEVICE_OUT_SPEAKER", enable, route, "");
    }
  }

  /**
   * Enable the Speaker ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   * @param useSpeakerForPhoneNotification <code>true</code> to force using the loudspeaker for the
   *          communication device, <code>false</code> otherwise
   */
  @Override
  public void makeSpeakerAvailable(boolean enable, boolean route, boolean useSpeakerForPhoneNotification)
  {
    log.debug("makeSpeakerAvailable(" + enable + "," + route + "," + useSpeakerForPhoneNotification + ")");

    // Both branches go through the two-argument overload. Only the enable branch sets the
    // speakerphone flag, and passing false turns it off. Disabling clears it inside the overload,
    // so after any call with useSpeakerForPhoneNotification false the speakerphone is off.
    if (enable)
    {
      makeSpeakerAvailable(enable, route);

      // Force the loudspeaker to be used if needed, for example during a call or call
      // interruption.
      audioManager().setSpeakerphoneOn(useSpeakerForPhoneNotification);
    }
    else
    {
      makeSpeakerAvailable(enable, route);
    }
  }

  /**
   * Enable the Telephony Transmit ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  public void makeTelephonyAvailable(boolean enable, boolean route)
  {
    log.debug("makeTelephonyAvailable(" + enable + "," + route + ")");
    makeAudioAvailable("DEVICE_OUT_TELEPHONY_TX", enable, route, "");
  }

  /**
   * Enable the USB Client ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeUSBClientAvailable(boolean enable, boolean route)
  {
    log.debug("makeUSBClientAvailable(" + enable + "," + route + ")");

    makeMicrophoneUSBClientAvailable(enable, route);
    makeAudioAvailable("DEVICE_OUT_USB_ACCESSORY", enable, route, "");
  }

  /**
   * Enable the USB Host ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeUSBHostAvailable(boolean enable, boolean route)
  {
    log.debug("makeUSBHostAvailable(" + enable + "," + route + ")");

    makeMicrophoneUSBHostAvailable(enable, route);
    makeAudioAvailable("DEVICE_OUT_USB_DEVICE", enable, route, "");
  }

  /**
   * Enable the Wired Headphones ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeWiredHeadphonesAvailable(boolean enable, boolean route)
  {
    log.debug("makeWiredHeadphonesAvailable(" + enable + "," + route + ")");

    // There is no input device paired with the wired headphones, unlike makeWiredHeadsetAvailable,
    // which also switches the headset microphone.
    makeAudioAvailable("DEVICE_OUT_WIRED_HEADPHONE", enable, route, "");
  }

  /**
   * Enable the Wired Headset ouput device if available.
   * 
   * @param enable <code>true</code> to enable the ouput device, <code>false</code> to disable it
   * @param route <code>true</code> to route the audio, <code>false</code> otherwise
   */
  @Override
  public void makeWiredHeadsetAvailable(boolean enable, boolean route)
  {
    log.debug("makeWiredHeadsetAvailable(" + enable + "," + route + ")");

    makeMicrophoneWiredHeadsetAvailable(enable, route);
    makeAudioAvailable("DEVICE_OUT_WIRED_HEADSET", enable, route, "");
  }
}
