/*
 * Wraps the hidden platform audio-system class behind typed methods: each public call names one of
 * its static methods with exact parameter types, and a private helper looks the method up by
 * reflection through ReflectionUtil and invokes it. Failures are logged rather than thrown, so
 * getters fall back to 0 or false and setters silently do nothing. The resolved class is cached in
 * one instance field on first use and dropped by onDestroy, after which the next call resolves it
 * again. The STREAM constants are fixed values, while getConstantIntValue reads other constants
 * from the hidden class at run time.
 */
package ch.welvemex.androidbase.audiorouting;

import android.os.Build;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

import java.lang.reflect.Method;

/**
 * Accesses the hidden android.media.AudioSystem class via reflection.
 */
public class AudioSystem {
    public static final int STREAM_ALARM = 4;
    public static final int STREAM_SYSTEM = 1;
    public static final int STREAM_RING = 2;
    public static final int STREAM_NOTIFICATION = 5;
    public static final int STREAM_BLUETOOTH_SCO = 6;
    public static final int STREAM_DTMF = 8;
    public static final int STREAM_TTS = 9;
    public static final int STREAM_MUSIC = 3;
    public static final int STREAM_VOICE_CALL = 0;
    private static final Logger log = LoggerFactory.getLogger(AudioSystem.class);
    public static final int STREAM_SYSTEM_ENFORCED = 7;
    /**
     * Cached class handle: null before the first lookup, after a failed lookup and after
     * onDestroy.
     */
    private Class<?> _audioSystem = null;

    public Class<?> getAudioSystem() {
        try {
            // Only a missing handle triggers a lookup; if it throws, null is returned and the
            // field stays null, so every later call retries the lookup.
            if (_audioSystem == null) {
                _audioSystem = ReflectionUtil.getClass("android.media.AudioSystem");
            }
            return _audioSystem;
        } catch (Exception e) {
            log.error("getAudioSystem failed: " + e.toString());
            return null;
        }
    }

    /**
     * A result of 0 means either that the field really holds 0 or that the read failed, so callers
     * cannot tell the two apart without checking the log.
     */
    public int getConstantIntValue(String fieldName) {
        try {
            return (int) ReflectionUtil.getDeclaredField(getAudioSystem(), fieldName, 0, int.class);
        } catch (Exception e) {
            log.error("getConstantValue failed: " + e.toString());
            return 0;
        }
    }

    public int getDeviceConnectionState(final int device, final String deviceAddress) {
        return callAudioSystemInt("getDeviceConnectionState", new Class[]{int.class, String.class}, new Object[]{device, deviceAddress}, 0);
    }

    public void setDeviceConnectionState(final int type, final int state, final String address) {
        // From API 23 on the hidden method takes an additional device name argument
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            callAudioSystemVoid("setDeviceConnectionState", new Class[]{int.class, int.class, String.class, String.class}, new Object[]{type, state, address, ""});
        } else {
            callAudioSystemVoid("setDeviceConnectionState", new Class[]{int.class, int.class, String.class}, new Object[]{type, state, address});
        }
    }

    public int getForceUse(final int forUse) {
        return callAudioSystemInt("getForceUse", new Class[]{int.class}, new Object[]{forUse}, 0);
    }

    public void setForceUse(final int forUse, final int config) {
        callAudioSystemVoid("setForceUse", new Class[]{int.class, int.class}, new Object[]{forUse, config});
    }

    public boolean getMasterMute() {
        return callAudioSystemBoolean("getMasterMute", new Class[]{}, new Object[]{}, false);
    }

    public void setMasterMute(final boolean state) {
        callAudioSystemVoid("setMasterMute", new Class[]{boolean.class}, new Object[]{state});
    }

    public int getStreamVolumeIndex(final int stream) {
        return callAudioSystemInt("getStreamVolumeIndex", new Class[]{int.class}, new Object[]{stream}, 0);
    }

    /**
     * Overloads are told apart only by the type array, so it must list int.class entries matching
     * the hidden method exactly.
     */
    public int getStreamVolumeIndex(final int stream, final int device) {
        return callAudioSystemInt("getStreamVolumeIndex", new Class[]{int.class, int.class}, new Object[]{stream, device}, 0);
    }

    public void initStreamVolume(final int stream, final int indexMin, final int indexMax) {
        callAudioSystemVoid("initStreamVolume", new Class[]{int.class, int.class, int.class}, new Object[]{stream, indexMin, indexMax});
    }

    public void setPhoneState(final int state) {
        callAudioSystemVoid("setPhoneState", new Class[]{int.class}, new Object[]{state});
    }

    public void setRingerMode(final int ringerMode, final int stream) {
        callAudioSystemVoid("setRingerMode", new Class[]{int.class, int.class}, new Object[]{ringerMode, stream});
    }

    public void setStreamVolumeIndex(final int stream, final int index) {
        callAudioSystemVoid("setStreamVolumeIndex", new Class[]{int.class, int.class}, new Object[]{stream, index});
    }

    public void setStreamVolumeIndex(final int stream, final int index, final int device) {
        callAudioSystemVoid("setStreamVolumeIndex", new Class[]{int.class, int.class, int.class}, new Object[]{stream, index, device});
    }

    /**
     * Lookup and invocation share one try block, so a missing method, a null class handle or an
     * exception from the invoked method all end in the same log line.
     */
    private void callAudioSystemVoid(final String methodName, final Class[] types, final Object[] args) {
        try {
            Method method = ReflectionUtil.getMethod(getAudioSystem(), methodName, types);
            ReflectionUtil.invoke(getAudioSystem(), 0, method, args);
        } catch (Exception e) {
            log.error(methodName + " failed: " + e.toString());
        }
    }

    /**
     * The (int) cast unboxes the returned object; if it comes back null, the resulting
     * NullPointerException is caught and the default is returned, as for any other failure.
     */
    private int callAudioSystemInt(final String methodName, final Class[] types, final Object[] args, final int defaultReturnValue) {
        try {
            Method method = ReflectionUtil.getMethod(getAudioSystem(), methodName, types);
            return (int) ReflectionUtil.invoke(getAudioSystem(), defaultReturnValue, method, args);
        } catch (Exception e) {
            log.error(methodName + " failed: " + e.toString());
        }
        return defaultReturnValue;
    }

    /**
     * Same pattern as callAudioSystemInt, unboxing to boolean with the given default on any
     * failure.
     */
    private boolean callAudioSystemBoolean(final String methodName, final Class[] types, final Object[] args, final boolean defaultReturnValue) {
        try {
            Method method = ReflectionUtil.getMethod(getAudioSystem(), methodName, types);
            return (boolean) ReflectionUtil.invoke(getAudioSystem(), defaultReturnValue, method, args);
        } catch (Exception e) {
            log.error(methodName + " failed: " + e.toString());
        }
        return defaultReturnValue;
    }

    /**
     * Drops only the cached handle; the object stays usable and looks the class up again on its
     * next call.
     */
    public void onDestroy() {
        _audioSystem = null;
    }
}
