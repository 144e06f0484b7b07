package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.Timing;

/**
 * Cancels the wrapped timer task when run.
 */
class TimerCancelTask implements Runnable{

  final Timing.Task timer;
  TimerCancelTask(Timing.Task timer1){
    timer = timer1;
  }

  @Override
  public void run() {
    timer.cancel();
  }
}
