/*
 * Closes this activity and every activity below it in the same task as soon as it is created.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.os.Bundle;

import app.diagnostics.UITrack;

public class ExitActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UITrack.logNavigate("Exit.exitActivity");
    finishAffinity();
  }
}
