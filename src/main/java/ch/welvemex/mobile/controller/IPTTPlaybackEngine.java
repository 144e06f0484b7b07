/*
 * Declares playback control: start, pause, skip, dispose, and queries for percent offset, playing,
 * finished and current GUID.
 */
package ch.welvemex.mobile.controller;

public interface IPTTPlaybackEngine {

    void start();

    int currentOffsetInPercent();

    void pause();

    boolean isPlaying();

    void dispose();

    void skipTo(int i);

    String getCurrentGUID();

    boolean isFinished();
}
