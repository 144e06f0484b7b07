/*
 * Playback callback, told of progress as an int percent and of the end.
 */
package ch.welvemex.mobile.controller;

public interface IPlaybackEngineProgress {
  void hasFinished();
  void progressChanged(int percent);
}
