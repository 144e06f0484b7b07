package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.util.List;

/**
 * Base for configuration checkers: each helper appends a message to the caller's errors list
 * instead of throwing, so one run collects every violation.
 */
public abstract class BaseConformityChecker {
    protected final MessageProvider msg;

    protected BaseConformityChecker(MessageProvider msg) {
	this.msg = msg;
    }

    public abstract List<String> checkConfiguration(Configuration conf);

    /**
     * Validate for integers if value is inside given min and max
     */
    protected void ValidateIntegerKey(String keyName, int value, int min, int max, List<String> errors) {
	// Both bounds are inclusive; min 5 and max 100 accept 5 and 100.
	if ((value > max) || (value < min)) {
	    errors.add(msg.getConformityIntegerRangeError(keyName, min, max));
	}
    }

    /**
     * Validate for integers if value is not a given value
     */
    protected void ValidateIntegerKeyIsNotValue(String keyName, int value, int notValue, List<String> errors) {
	if (value == notValue) {
	    errors.add(msg.getConflictValueIsInvalid(keyName, value + ""));
	}
    }

    /**
     * Validate for booleans if value is not a given value
     */
    protected void ValidateBooleanKeyIsNotValue(String keyName, boolean value, boolean notValue, List<String> errors) {
	if (value == notValue) {
	    errors.add(msg.getConflictValueIsInvalid(keyName, value + ""));
	}
    }

    /**
     * Validate for alert classes if value is inside given min and max
     */
    protected boolean ValidatePreAlertOfKey(String keyName, int value, int min, int max, List<String> errors) {
	// The result lets callers skip the dependent silent pre-alert check when the pre-alert itself
	// is out of range.
	boolean valid = (value <= max) && (value >= min);
	if (!valid) {
	    errors.add(msg.getConformityPreAlertRangeError(keyName, min, max));
	}
	return valid;
    }

    /**
     * Validate for alert classes with preAlert time, if silent preAlert time is
     * between min and (max - preAlertTime)
     */
    protected void ValidateSilentPreAlertOfKey(String keyName, int silentTime, int preAlertTime, int min, int max,
	    List<String> errors) {
	// The silent time plus the pre-alert time must fit within max; with max 30 and pre-alert 10,
	// silent may be at most 20.
	if ((silentTime < min) || (silentTime > max - preAlertTime)) {
	    int maxSilentTime = max - preAlertTime;
	    // The reported upper bound is clamped to 0, so pre-alert 40 with max 30 reports 0 rather
	    // than -10.
	    errors.add(msg.getConformitySilentPreAlertRangeError(keyName, min, maxSilentTime < 0 ? 0 : maxSilentTime));
	}
    }
}
