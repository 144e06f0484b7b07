/*
 * Second step of the tilt chain: takes over the typed sensor id, falls back to 5 when blank and
 * rejects an id not above 0. It then asks for the range, seeded from field 1 of the profile, with
 * 250 offered when empty.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import app.media.ResultFuture;

import app.diagnostics.StringUtils;

class TiltSensorCallback implements ResultFuture.Callback {

  final TiltClickListener outer;
  final String config;

  TiltSensorCallback(TiltClickListener listener, String profile) {
    outer = listener;
    config = profile;
  }

  @Override
  public void onResult(Object result) {
    handleSuccess((Void) result);
  }

  void handleSuccess(Void result) {
    // Stops the chain quietly once the fragment's view is gone, before any field is touched or a
    // dialog is built.
    if (!outer.fragment.isViewAvailable()) {
      return;
    }
    if (outer.fragment.pendingWrite) {
      outer.fragment.sensorId = outer.fragment.editedValue;
      outer.fragment.pendingWrite = false;
    }
    if (StringUtils.isEmpty(outer.fragment.sensorId)) {
      outer.fragment.sensorId = "5";
    }
    if (Float.parseFloat(outer.fragment.sensorId) <= 0) {
      outer.fragment.showMessage(outer.fragment.stringResources.getInvalidValueText());
    } else {
      outer.fragment.sensorRange = config.split(";")[1];
      outer.fragment
          .showInputDialog(outer.fragment.stringResources.getSensorRangeTitle(), outer.fragment.stringResources.getOkText(),
              StringUtils.isEmpty(outer.fragment.sensorRange) ? "250" : outer.fragment.sensorRange)
          .addSuccessCallback(new TiltValueCallback(this));
    }
  }
}
