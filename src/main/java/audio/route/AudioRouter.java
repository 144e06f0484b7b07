/*
 * Base class for routers that set the platform's audio device states by name through an
 * AudioPolicy created on first use. A device name is turned into an integer constant by
 * getDeviceId. For a constant of 0, the name-based query reports inactive and the setters do
 * nothing. A state change passes the policy's own available or unavailable constant, also looked
 * up by name. Subclasses supply forcePhonecallRoute, built from these setters.
 */
package audio.route;

import android.content.Context;
import android.media.AudioManager;

public abstract class AudioRouter {
    private AudioPolicy policy = null;
    private Context appContext = null;

    public abstract void forcePhonecallRoute();

    /**
     * Stores the application context rather than the context the caller passed in.
     */
    public AudioRouter(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public AudioManager getAudioManager() {
        return (AudioManager) getContext().getSystemService("audio");
    }

    /**
     * Created on the first call and reused by every later lookup.
     */
    public AudioPolicy getPolicy() {
        if (this.policy == null) {
            this.policy = new AudioPolicy();
        }
        return this.policy;
    }

    public int getDeviceId(String name) {
        return getPolicy().getConstant(name);
    }

    public Context getContext() {
        if (this.appContext == null) {
            return null;
        }
        Context applicationContext = this.appContext.getApplicationContext();
        return applicationContext != null ? applicationContext : this.appContext;
    }

    public boolean isDeviceEnabled(int device, String address) {
        // True only when the policy reports state 1 for this device and address.
        if (getPolicy().getDeviceConnectionState(device, address) == 1) {
            return true;
        }
        return false;
    }

    public boolean isDeviceActive(String name, String address) {
        // A constant of 0 is treated as an unknown device, so it reads as inactive without asking
        // the policy.
        if (getDeviceId(name) == 0) {
            return false;
        }
        return isDeviceEnabled(getDeviceId(name), address);
    }

    public void setDeviceState(int device, boolean available, boolean flag, String address) {
        if (device == 0) {
            return;
        }
        // The state value is itself looked up by name, so the policy supplies the numbers for
        // available and unavailable.
        if (available) {
            getPolicy().setDeviceConnectionState(device, getDeviceId("DEVICE_STATE_AVAILABLE"), address);
        } else {
            getPolicy().setDeviceConnectionState(device, getDeviceId("DEVICE_STATE_UNAVAILABLE"), address);
        }
    }

    public void setDeviceStateByName(String name, boolean available, boolean flag, String address) {
        if (getDeviceId(name) == 0) {
            return;
        }
        setDeviceState(getDeviceId(name), available, flag, address);
    }
}
