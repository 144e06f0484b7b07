/*
 * Last step of the movement chain: takes over the typed threshold and rejects a negative one.
 * Otherwise it logs, shows and saves the profile, then stops profiling through the controller.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import app.media.ResultFuture;

import app.diagnostics.UITrack;

class MovementConfirmCallback implements ResultFuture.Callback {

  final MovementThresholdCallback outer;

  MovementConfirmCallback(MovementThresholdCallback movementThresholdCallback) {
    outer = movementThresholdCallback;
  }

  @Override
  public void onResult(Object result) {
    handleSuccess((Void) result);
  }

  void handleSuccess(Void result) {
    if (outer.outer.outer.outer.fragment.pendingWrite) {
      outer.outer.outer.outer.fragment.thresholdValue = outer.outer.outer.outer.fragment.editedValue;
      outer.outer.outer.outer.fragment.pendingWrite = false;
    }
    // 0 is accepted here, unlike the sensor id and range, which must be above 0.
    if (Float.parseFloat(outer.outer.outer.outer.fragment.thresholdValue) < 0.0f) {
      outer.outer.outer.outer.fragment.showMessage(outer.outer.outer.outer.fragment.stringResources.getInvalidValueText());
    } else {
      UITrack.logUserAction("DebugSensorProfile.movementConfig"
          + " " + outer.outer.outer.outer.fragment.sensorId + " " +
          outer.outer.outer.outer.fragment.sensorRange + " " +
          outer.outer.outer.outer.fragment.axisValue + " " +
          outer.outer.outer.outer.fragment.thresholdValue);
      // The same string goes to the screen and to appConfig in the order id;range;axis;threshold.
      // For example, id 5, range 250, axis 0.2 and threshold 4.5 give 5;250;0.2;4.5.
      outer.outer.outer.outer.fragment.binding.valueOne
          .setText(
              outer.outer.outer.outer.fragment.sensorId + ";" + outer.outer.outer.outer.fragment.sensorRange
                  + ";"
                  + outer.outer.outer.outer.fragment.axisValue + ";" + outer.outer.outer.outer.fragment.thresholdValue);
      outer.outer.outer.outer.fragment.appConfig.setMovementConfig(
          outer.outer.outer.outer.fragment.sensorId + ";" + outer.outer.outer.outer.fragment.sensorRange
              + ";"
              + outer.outer.outer.outer.fragment.axisValue + ";" + outer.outer.outer.outer.fragment.thresholdValue);
      // Uses the controller created in the fragment's onResume.
      outer.outer.outer.outer.fragment.controller.stopProfiling();

    }
  }
}
