/*
 * Starts the movement chain on a button click: reads the stored movement profile, seeds sensorId
 * from its first field and asks for the sensor id, offering 5 when that field is empty.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import android.view.View;

import app.diagnostics.UITrack;
import app.diagnostics.StringUtils;

class MovementClickListener implements View.OnClickListener {

  final DebugSensorProfilFragment fragment;

  MovementClickListener(DebugSensorProfilFragment frag) {
    fragment = frag;
  }

  @Override
  public void onClick(View v) {
    UITrack.logUserAction("DebugSensorProfile.movementButton");
    String prof = fragment.appConfig.getMovementDetectionConfig();
    fragment.sensorId = prof.split(";")[0];
    fragment
        .showInputDialog(fragment.stringResources.getMovementSensorIdTitle(), fragment.stringResources.getOkText(),
            StringUtils.isEmpty(fragment.sensorId) ? "5" : fragment.sensorId)
        .addSuccessCallback(new MovementSensorCallback(this, prof));
  }
}
