package ch.welvemex.novaalert.ui.about;

import java.util.TimerTask;

/**
 * Resets the logo tap counter of the about screen.
 */
class ResetTapCountTask extends TimerTask {
  final AboutFragment aboutFragment;

  ResetTapCountTask(AboutFragment aboutFragment) {
    this.aboutFragment = aboutFragment;
  }

  @Override
  public void run() {
    // With the timer cleared, the next logo tap opens a fresh window instead of counting toward
    // the old one.
    AboutFragment.setTapTimer(aboutFragment, null);
    AboutFragment.setTapCount(aboutFragment, 0);
  }
}
