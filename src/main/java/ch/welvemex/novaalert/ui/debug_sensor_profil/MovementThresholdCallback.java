/*
 * Fourth step of the movement chain: takes over the typed axis value and rejects a negative one.
 * It then asks for the threshold, seeded from field 3 of the profile, with 4.5 offered when empty.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import app.media.ResultFuture;

import app.diagnostics.StringUtils;

class MovementThresholdCallback implements ResultFuture.Callback {

  final MovementAxisCallback outer;

  MovementThresholdCallback(MovementAxisCallback movementAxisProfilCallback) {
    outer = movementAxisProfilCallback;
  }

  @Override
  public void onResult(Object result) {
    handleSuccess((Void) result);
  }

  void handleSuccess(Void result) {
    if (outer.outer.outer.fragment.pendingWrite) {
      outer.outer.outer.fragment.axisValue = outer.outer.outer.fragment.editedValue;
      outer.outer.outer.fragment.pendingWrite = false;
    }
    if (Float.parseFloat(outer.outer.outer.fragment.axisValue) < 0.0f) {
      outer.outer.outer.fragment.showMessage(outer.outer.outer.fragment.stringResources.getInvalidValueText());
    } else {
      // The field comes from the config string this chain was started with, reached through the
      // axis and sensor callbacks, not from a fresh read of appConfig.
      outer.outer.outer.fragment.thresholdValue = outer.outer.config.split(";")[3];
      outer.outer.outer.fragment
          .showInputDialog(outer.outer.outer.fragment.stringResources.getThresholdValueTitle(),
              outer.outer.outer.fragment.stringResources.getOkText(),
              StringUtils.isEmpty(outer.outer.outer.fragment.thresholdValue) ? "4.5"
                  : outer.outer.outer.fragment.thresholdValue)
          .addSuccessCallback(new MovementConfirmCallback(this));
    }
  }
}
