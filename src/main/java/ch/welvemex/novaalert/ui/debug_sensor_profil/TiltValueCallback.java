/*
 * Third step of the tilt chain: takes over the typed range and rejects one not above 0. It then
 * asks for the tilt value, seeded from field 3 of the man-down profile, with -30 offered when
 * empty.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import app.media.ResultFuture;

import app.diagnostics.StringUtils;

class TiltValueCallback implements ResultFuture.Callback {

  final TiltSensorCallback outer;

  TiltValueCallback(TiltSensorCallback callback) {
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
    if (outer.outer.fragment.confirmedSensorRange() <= 0) {
      outer.outer.fragment.showMessage(outer.outer.fragment.stringResources.getInvalidValueText());
    } else {
      // Field 2 is skipped here, because the confirm step writes -135 there instead.
      outer.outer.fragment.tiltValue = outer.config.split(";")[3];
      outer.outer.fragment
          .showInputDialog(outer.outer.fragment.stringResources.getTiltValueTitle(), outer.outer.fragment.stringResources.getOkText(),
              StringUtils.isEmpty(outer.outer.fragment.tiltValue) ? "-30" : outer.outer.fragment.tiltValue)
          .addSuccessCallback(new TiltConfirmCallback(this));
    }
  }
}
