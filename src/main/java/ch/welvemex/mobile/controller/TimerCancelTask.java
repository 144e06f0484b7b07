/*
 * Runnable that cancels the Timing.Task it was built with whenever run.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.Timing;

class TimerCancelTask implements Runnable{

  final Timing.Task timer;
  TimerCancelTask(Timing.Task task){
    timer = task;
  }

  @Override
  public void run() {
    timer.cancel();
  }
}
