/*
 * Describes how one broadcast action is treated as a button press and whether it is delivered as
 * push-to-talk. A bundle is accepted either by a filter or by a fixed fallback result, and
 * shouldDeliver combines that result with the PTT settings in AppConfig.
 */
package ch.welvemex.novaalert.background;

import android.content.Intent;
import android.os.Bundle;

import app.config.AppConfig;

public class MediaButtonHandler {
    private final String action;
    private final boolean persistent;
    private MediaButtonFilter filter;
    private boolean fallbackResult;

    /**
     * This is the only constructor that marks the handler persistent; it has no filter and falls
     * back to false.
     */
    public MediaButtonHandler(String action) {
        this.fallbackResult = false;
        this.action = action;
        persistent = true;
    }

    public MediaButtonHandler(String action, boolean fallbackResult) {
        this.fallbackResult = fallbackResult;
        this.action = action;
        persistent = false;
    }

    /**
     * With a filter the fallback result is not consulted, because acceptsBundle asks the filter
     * instead.
     */
    public MediaButtonHandler(String action, MediaButtonFilter filter) {
        this.action = action;
        this.filter = filter;
        persistent = false;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean matchesFilter(Bundle extras) {
        return filter.matches(extras);
    }

    public boolean hasFilter() {
        return filter != null;
    }

    public boolean isMediaButton() {
        return Intent.ACTION_MEDIA_BUTTON.equals(action);
    }

    public boolean acceptsBundle(Bundle extras) {
        if (filter != null) {
            return filter.consumes(extras);
        }
        return fallbackResult;
    }

    /**
     * Nothing is delivered while PTT is disabled; an accepted bundle is delivered unless
     * isPttButtonNotAlarm is set, and any other bundle unless isAlarmButtonNotPtt is set.
     */
    public boolean shouldDeliver(AppConfig appConfig, Bundle extras) {
        if (!appConfig.isPttEnabled()) return false;
        if (acceptsBundle(extras)) {
            return !appConfig.isPttButtonNotAlarm();
        }
        return !appConfig.isAlarmButtonNotPtt();
    }

    public interface MediaButtonFilter {
        boolean matches(Bundle extras);

        boolean consumes(Bundle extras);
    }
}
