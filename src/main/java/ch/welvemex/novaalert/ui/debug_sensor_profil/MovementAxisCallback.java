/*
 * Third step of the movement chain: takes over the typed sensor range and rejects one that is not
 * above 0. It then asks for the axis value, seeded from field 2 of the stored movement profile,
 * with 0.2 offered when that field is empty.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import app.media.ResultFuture;

import app.diagnostics.StringUtils;

class MovementAxisCallback implements ResultFuture.Callback {

  final MovementSensorCallback outer;

  MovementAxisCallback(MovementSensorCallback callback) {
    outer = callback;
  }

  @Override
  public void onResult(Object result) {
    handleSuccess((Void) result);
  }

  void handleSuccess(Void result) {
    if (outer.outer.fragment.pendingWrite) {
      outer.outer.fragment.sensorRange = outer.outer.fragment.editedValue;
      outer.outer.fragment.pendingWrite = false;
    }
    // confirmedSensorRange turns a blank into 250 and a non-number into 0, so text such as abc is
    // rejected here.
    if (outer.outer.fragment.confirmedSensorRange() <= 0) {
      outer.outer.fragment.showMessage(outer.outer.fragment.stringResources.getInvalidValueText());
    } else {
      outer.outer.fragment.axisValue = outer.config.split(";")[2];
      outer.outer.fragment
          .showInputDialog(outer.outer.fragment.stringResources.getAxisValueTitle(), outer.outer.fragment.stringResources.getOkText(),
              StringUtils.isEmpty(outer.outer.fragment.axisValue) ? "0.2" : outer.outer.fragment.axisValue)
          .addSuccessCallback(new MovementThresholdCallback(this));
    }
  }
}
