/*
 * Runs a debug screen for editing two sensor profiles held in appConfig as semicolon-separated
 * strings. The movement button and the tilt button each start a chain of numeric input dialogs.
 * Each dialog returns a ResultFuture whose success callback stores the entered value in a field
 * here, checks it and opens the next dialog, until the last callback saves the assembled profile.
 * Both chains share sensorId and sensorRange. Sensor sample windows arrive through the MapView
 * methods and are drawn by refreshSensorValues.
 */
package ch.welvemex.novaalert.ui.debug_sensor_profil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.DebugSensorProfilController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import app.alarm.MapView;
import app.alert2.AlertComponents;
import app.media.ResultFuture;
import app.movement2.MovementDetectionService;
import app.movement2.SampleWindow;
import app.ui.binding.MovementBinding;

import app.diagnostics.Logger2;
import app.diagnostics.StringUtils;
import app.diagnostics.LoggerFactory2;

public class DebugSensorProfilFragment extends BaseFragment implements MapView {

  private static final Logger2 LOG = LoggerFactory2.getLogger(DebugSensorProfilFragment.class);

  /**
   * Created on each resume and dropped on pause, so it is null while the fragment is paused.
   */
  DebugSensorProfilController controller;
  MovementBinding binding;
  /**
   * Profile fields gathered one dialog at a time. Each step seeds its field from the stored
   * profile before showing the dialog, and the following callback checks it.
   */
  String axisValue;
  String sensorId;
  // last text typed into the input dialog, taken over when pendingWrite is set
  String editedValue;
  /**
   * Set by the input dialog's text watcher on any edit, and cleared by the callback that takes the
   * typed text over. While it is false, confirming a dialog keeps the value seeded from the stored
   * profile.
   */
  boolean pendingWrite;
  private SampleWindow tiltSample;
  private SampleWindow movementSample;
  String sensorRange;
  String thresholdValue;
  String tiltValue;

  /**
   * The range taken over from the range dialog: an empty one becomes the offered 250, and one that
   * is no number reads as 0.
   */
  float confirmedSensorRange() {
    // Writes the default back into the field, so a range confirmed empty is later saved as 250,
    // not blank.
    if (StringUtils.isEmpty(sensorRange)) {
      sensorRange = "250";
    }
    try {
      return Float.parseFloat(sensorRange);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MovementDetectionService.reset();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState
  ) {
    binding = MovementBinding.inflate(inflater, container, false);
    binding.valueThree.setText(appConfig.getManDownConfig());
    binding.valueOne.setText(appConfig.getMovementDetectionConfig());
    scheduleTask(250, this::refreshSensorValues);

    binding.secondaryActionButton.setOnClickListener(new TiltClickListener(this));
    binding.primaryActionButton.setOnClickListener(new MovementClickListener(this));

    return binding.getRoot();
  }

  @Override
  public void onResume() {
    // Assigned before super.onResume() runs, so any call to getServiceController() made there sees
    // this controller instead of null.
    controller = (DebugSensorProfilController) createController(DebugSensorProfilController.class,
        MapView.class, this);
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    controller = null;
  }

  @Override
  protected BackgroundServiceController getServiceController() {
    return controller;
  }

  private void refreshSensorValues() {
    if (binding == null) {
      return;
    }
    if (tiltSample != null) {
      // The mean angle is rounded to whole units for the text, and the icon turns by the mean plus
      // 90. For example, a mean of -30 rotates it to 60.
      binding.valueFour.setText(stringResources.formatAngle(Math.round(tiltSample.mean())));
      binding.iconImage.setRotation(tiltSample.mean() + 90);
    } else {
      binding.valueFour.setText(R.string.noSensorValue);
    }
    if (movementSample != null) {
      // Rounds the mean to two decimals: 1.23456 gives 123.456, which rounds to 123 and divides
      // back to 1.23.
      binding.valueTwo.setText(stringResources.formatDecimal(Math.round(movementSample.mean() * 100.0) / 100.0));
    } else {
      binding.valueTwo.setText(R.string.noSensorValue);
    }
  }

  @Override
  public void setMovementData(SampleWindow data, boolean isMovingActive, boolean thresholdZone, float axis,
      float threshold
  ) {
    binding.movementGraph.setData(data, isMovingActive, thresholdZone, axis, threshold);
    movementSample = data;
  }

  @Override
  public void setRotation(float rotation, SampleWindow data, boolean accelFail) {
    tiltSample = data;
  }

  @Override
  public void setValviroRunningError() {
    LOG.error("Debug sensor profil is not available while lone worker!");
    showMessage(stringResources.getValviRoRunning());
    if (isViewAvailable()) {
      getActivity().onBackPressed();
    }
  }

  @Override
  public void setSensorNotAvailableError() {
    LOG.error("Sensors not available!");
    if (isViewAvailable()) {
      getActivity().onBackPressed();
    }
  }

  public ResultFuture showInputDialog(String title, String positiveButtonText, String input) {
    final ResultFuture future = new ResultFuture();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();

    builder.setTitle(title);

    final View dialogLayout = inflater.inflate(R.layout.dialog_input, null);

    EditText inputField = dialogLayout.findViewById(R.id.userInput);

    inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
        | InputType.TYPE_NUMBER_FLAG_SIGNED);

    // Prefilled before the text watcher is added below, so the prefill does not set pendingWrite;
    // only user edits do.
    inputField.setText(input);
    inputField.setHint("");

    builder.setView(dialogLayout);

    builder.setCancelable(false);
    final EditText editText = dialogLayout.findViewById(R.id.userInput);
    builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // An empty entry fails the future and shows the mandatory message, so the chain's next
        // step is not started. Any text completes the future with null and closes the dialog.
        if (editText.getText() == null || editText.getText().toString().equals("")) {
          future.setFailure();
          showMessage(getString(R.string.mandatory_message));
        } else {
          future.setSuccess(null);
          dialog.cancel();
        }

      }
    });
    Dialog alert = builder.create();

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        editedValue = s.toString();
        pendingWrite = true;

      }
    });

    AlertComponents.prepareDialog(alert, getContext());
    alert.show();
    addDialog(alert);

    return future;
  }

}
