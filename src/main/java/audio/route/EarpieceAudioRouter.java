/*
 * Puts a phone call on the earpiece by marking audio devices available or unavailable through the
 * base router's name-based setters. forcePhonecallRoute drives the sequence. It makes the speaker
 * available with speakerphone switched off and enables the earpiece. It then disables each wired,
 * dock, aux digital and USB device, and enables the earpiece once more. Most make...Available2
 * methods set a device's input side before its output side; the earpiece and wired headphones have
 * only an output. Each step logs its arguments at debug level.
 */
package audio.route;

import android.content.Context;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class EarpieceAudioRouter extends AudioRouter {
    private static final Logger2 LOG = LoggerFactory2.getLogger(EarpieceAudioRouter.class);

    public EarpieceAudioRouter(Context context) {
        super(context);
    }

    @Override
    public void forcePhonecallRoute() {
        LOG.debug("forceEarpiecePhonecall()");
        // An exception stops the remaining steps and is only logged, so the route can be left
        // partly applied and the caller gets no signal.
        try {
            // The last argument is false, so the speaker stays registered as available while
            // speakerphone is switched off.
            forceSpeakerAvailable(true, false, false);
            makeEarpieceAvailable2(true, false);
            makeWiredHeadphonesAvailable2(false, false);
            makeWiredHeadsetAvailable2(false, false);
            makeAuxDigitalAvailable2(false, false);
            makeDockDigitalAvailable2(false, false);
            makeDockAnalogAvailable2(false, false);
            makeUsbHostAvailable(false, false);
            makeUsbClientAvailable(false, false);
            // Sets the earpiece again after all other outputs have been marked unavailable, so the
            // sequence ends with it enabled.
            makeEarpieceAvailable2(true, false);
        } catch (Exception e) {
            LOG.error("forceEarpiecePhonecall error - " + e.toString());
        }
    }

    public boolean isSpeakerOn() {
        // Queries with an empty address, the same address every setter in this class passes.
        return isDeviceActive("DEVICE_OUT_SPEAKER", "");
    }

    public void makeAuxDigitalAvailable2(boolean available, boolean flag) {
        LOG.debug("makeAuxDigitalAvailable(" + available + "," + flag + ")");
        makeAuxDigitalInputAvailable(available, flag);
        setDeviceStateByName("DEVICE_OUT_AUX_DIGITAL", available, flag, "");
    }

    public void makeDockAnalogAvailable2(boolean available, boolean flag) {
        LOG.debug("makeDockAnalogAvailable(" + available + "," + flag + ")");
        makeDockAnalogInputAvailable(available, flag);
        setDeviceStateByName("DEVICE_OUT_ANLG_DOCK_HEADSET", available, flag, "");
    }

    public void makeDockDigitalAvailable2(boolean available, boolean flag) {
        LOG.debug("makeDockDigitalAvailable(" + available + "," + flag + ")");
        makeDockDigitalInputAvailable(available, flag);
        setDeviceStateByName("DEVICE_OUT_DGTL_DOCK_HEADSET", available, flag, "");
    }

    public void makeEarpieceAvailable2(boolean available, boolean flag) {
        LOG.debug("makeEarpieceAvailable(" + available + "," + flag + ")");
        setDeviceStateByName("DEVICE_OUT_EARPIECE", available, flag, "");
    }

    public void makeAuxDigitalInputAvailable(boolean available, boolean flag) {
        setDeviceStateByName("DEVICE_IN_AUX_DIGITAL", available, flag, "");
    }

    public void makeDockAnalogInputAvailable(boolean available, boolean flag) {
        setDeviceStateByName("DEVICE_IN_ANLG_DOCK_HEADSET", available, flag, "");
    }

    public void makeDockDigitalInputAvailable(boolean available, boolean flag) {
        setDeviceStateByName("DEVICE_IN_DGTL_DOCK_HEADSET", available, flag, "");
    }

    public void makeUsbAccessoryInputAvailable(boolean available, boolean flag) {
        setDeviceStateByName("DEVICE_IN_USB_ACCESSORY", available, flag, "");
    }

    public void makeUsbDeviceInputAvailable(boolean available, boolean flag) {
        setDeviceStateByName("DEVICE_IN_USB_DEVICE", available, flag, "");
    }

    public void makeWiredHeadsetInputAvailable(boolean available, boolean flag) {
        setDeviceStateByName("DEVICE_IN_WIRED_HEADSET", available, flag, "");
    }

    public void makeSpeakerAvailable2(boolean available, boolean flag) {
        LOG.debug("makeSpeakerAvailable(" + available + "," + flag + ")");
        // Switching speakerphone off first means a disable request still clears speakerphone even
        // when the policy state already matches.
        if (!available) {
            getAudioManager().setSpeakerphoneOn(false);
        }
        // Writes the policy only when the wanted state differs from the current one; for example,
        // available=true with the speaker already active makes no policy call.
        if (available != isSpeakerOn()) {
            setDeviceStateByName("DEVICE_OUT_SPEAKER", available, flag, "");
        }
    }

    /**
     * With available=true the speaker state is set first and speakerphone is then set to
     * speakerphoneOn. With false, makeSpeakerAvailable2 alone switches speakerphone off and
     * disables the speaker.
     */
    public void forceSpeakerAvailable(boolean available, boolean flag, boolean speakerphoneOn) {
        LOG.debug("makeSpeakerAvailable(" + available + "," + flag + "," + speakerphoneOn + ")");
        if (available) {
            makeSpeakerAvailable2(available, flag);
            getAudioManager().setSpeakerphoneOn(speakerphoneOn);
            return;
        }
        makeSpeakerAvailable2(available, flag);
    }

    public void makeUsbClientAvailable(boolean available, boolean flag) {
        LOG.debug("makeUSBClientAvailable(" + available + "," + flag + ")");
        // The input side is set before the output side, as in the other paired methods.
        makeUsbAccessoryInputAvailable(available, flag);
        setDeviceStateByName("DEVICE_OUT_USB_ACCESSORY", available, flag, "");
    }

    public void makeUsbHostAvailable(boolean available, boolean flag) {
        LOG.debug("makeUSBHostAvailable(" + available + "," + flag + ")");
        makeUsbDeviceInputAvailable(available, flag);
        setDeviceStateByName("DEVICE_OUT_USB_DEVICE", available, flag, "");
    }

    public void makeWiredHeadphonesAvailable2(boolean available, boolean flag) {
        LOG.debug("makeWiredHeadphonesAvailable(" + available + "," + flag + ")");
        setDeviceStateByName("DEVICE_OUT_WIRED_HEADPHONE", available, flag, "");
    }

    public void makeWiredHeadsetAvailable2(boolean available, boolean flag) {
        LOG.debug("makeWiredHeadsetAvailable(" + available + "," + flag + ")");
        makeWiredHeadsetInputAvailable(available, flag);
        setDeviceStateByName("DEVICE_OUT_WIRED_HEADSET", available, flag, "");
    }
}
