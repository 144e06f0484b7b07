/*
 * Last step of the tilt chain: takes over the typed tilt value and accepts only -90 to 90
 * inclusive. It then logs, shows and saves the man-down profile before stopping profiling.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import app.media.ResultFuture;

import app.diagnostics.UITrack;

class TiltConfirmCallback implements ResultFuture.Callback {

  final TiltValueCallback outer;

  TiltConfirmCallback(TiltValueCallback callback) {
    outer = callback;
  }

  @Override
  public void onResult(Object result) {
    handleSuccess((Void) result);
  }

  void handleSuccess(Void result) {
    if (outer.outer.outer.fragment.pendingWrite) {
      outer.outer.outer.fragment.tiltValue = outer.outer.outer.fragment.editedValue;
      outer.outer.outer.fragment.pendingWrite = false;
    }
    // Both ends are allowed, so -90 and 90 pass while 90.5 shows the range error.
    if (
        Float.parseFloat(outer.outer.outer.fragment.tiltValue) < -90
            || Float.parseFloat(outer.outer.outer.fragment.tiltValue) > 90
    ) {
      outer.outer.outer.fragment.showMessage(outer.outer.outer.fragment.stringResources.getTiltRangeErrorText());
    } else {
      UITrack.logUserAction("DebugSensorProfile.tiltConfig Set"
          + outer.outer.outer.fragment.sensorId + " " + outer.outer.outer.fragment.sensorRange
          + " " + outer.outer.outer.fragment.tiltValue);
      // The third field is written as the fixed -135, whatever the stored profile held there. For
      // example, id 5, range 250 and tilt -30 give 5;250;-135;-30.
      outer.outer.outer.fragment.binding.valueThree
          .setText(outer.outer.outer.fragment.sensorId + ";" + outer.outer.outer.fragment.sensorRange
              + ";-135" + ";" + outer.outer.outer.fragment.tiltValue);
      outer.outer.outer.fragment.appConfig
          .setManDownConfig(outer.outer.outer.fragment.sensorId + ";" + outer.outer.outer.fragment.sensorRange
              + ";-135" + ";" + outer.outer.outer.fragment.tiltValue);
      outer.outer.outer.fragment.controller.stopProfiling();
    }
  }
}
