/*
 * Starts the tilt chain on a button click: reads the stored man-down profile, seeds sensorId from
 * its first field and asks for the sensor id, offering 5 when empty. The profile string travels on
 * to the later steps.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import android.view.View;

import app.diagnostics.UITrack;
import app.diagnostics.StringUtils;

class TiltClickListener implements View.OnClickListener {

  final DebugSensorProfilFragment fragment;

  TiltClickListener(DebugSensorProfilFragment frag) {
    fragment = frag;
  }

  @Override
  public void onClick(View v) {
    UITrack.logUserAction("DebugSensorProfile.tiltButton");
    String prof = fragment.appConfig.getManDownConfig();
    fragment.sensorId = prof.split(";")[0];
    fragment
        .showInputDialog(fragment.stringResources.getTiltSensorIdTitle(), fragment.stringResources.getOkText(),
            StringUtils.isEmpty(fragment.sensorId) ? "5" : fragment.sensorId)
        .addSuccessCallback(new TiltSensorCallback(this, prof));
  }
}
