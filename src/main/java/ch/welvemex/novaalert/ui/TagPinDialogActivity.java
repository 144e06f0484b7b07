/*
 * Shows a PIN dialog and reports the outcome as a TagPinDialog.Result broadcast limited to this
 * app's package. The broadcast carries every extra of the starting intent plus
 * TagPinDialog.Extra.Pin. The PIN is empty when the user cancels or a TagPinDialog.Cancel
 * broadcast arrives. Confirm, cancel and Enter share one flag, so only the first of them submits.
 * The static putLocation and getLocation pack a location into a string extra and rebuild it with a
 * supplied code.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import alert.ui.ViewUtils;

import app.alert2.AlertComponents;

import ch.welvemex.novaalert.R;

import app.beacon2.LocationCollector.Location2;
import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;

/**
 * Asks for the PIN of a scanned tag and broadcasts the result.
 */
public class TagPinDialogActivity extends Activity
{
    private static final Logger2 LOG = LoggerFactory2.getLogger(TagPinDialogActivity.class);

    private AlertDialog dialog;
    /**
     * Listens for TagPinDialog.Cancel while the dialog is open. It is set to null once
     * unregistered, so it is never unregistered twice.
     */
    private BroadcastReceiver cancelReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UITrack.logNavigate("Dialog.Activity");

        showPinDialog();

        // An external cancel submits an empty PIN through the same path as the cancel button.
        cancelReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Close everything if AlarmPinDialog was closed externally
                submitPin("");
            }
        };
        // From Android 13 a receiver needs an export flag. RECEIVER_NOT_EXPORTED accepts only
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(cancelReceiver, new IntentFilter("TagPinDialog.Cancel"), Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(cancelReceiver, new IntentFilter("TagPinDialog.Cancel"));
        }

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unregisters here in case the activity ends without passing through submitPin.
        unregisterCancelReceiver();
        dismissDialog();
    }

    private void confirmPin(AtomicBoolean scheduled, EditText pinText)
    {
        // Do not schedule more than one pin dialog
        if (!scheduled.get())
        {
            // Setting the flag before submitting makes any later confirm, cancel or Enter do
            // nothing.
            scheduled.set(true);
            submitPin(pinText.getText().toString());
        }
    }

    private void cancelPin(AtomicBoolean scheduled)
    {
        // Do not schedule more than one pin dialog
        if (!scheduled.get())
        {
            scheduled.set(true);
            submitPin("");
        }
    }

    private static void onConfirmClick(final EditText pinText, final Runnable commit, DialogInterface dialogInterface, int id)
    {
        pinText.clearFocus();
        commit.run();
    }

    private static void onCancelClick(final EditText pinText, final Runnable cancel, DialogInterface dialogInterface, int id)
    {
        pinText.clearFocus();
        cancel.run();
    }

    private static boolean onEnterKey(final Runnable commit, View v, int keyCode, KeyEvent event)
    {
        // Only the key-down of Enter commits. Returning true consumes it, while other keys return
        // false and reach the EditText normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
        {
            ViewUtils.hideKeyboard(v);
            commit.run();
            return true;
        }
        return false;
    }


    private void submitPin(String pin)
    {
        // Unregistering first means a later Cancel broadcast cannot submit a second time.
        unregisterCancelReceiver();
        Intent intent = new Intent("TagPinDialog.Result");
        intent.setPackage(getPackageName());
        Intent original = getIntent();
        // The PIN is written into the starting intent and then all its extras are copied, so the
        // result repeats title, location and any other keys the caller sent.
        original.putExtra("TagPinDialog.Extra.Pin", pin);
        intent.putExtras(original.getExtras());
        sendBroadcast(intent);
        dismissDialog();
        finish();
    }

    private void showPinDialog()
    {
        try
        {
            // A null or empty title falls back to R.string.pin_dialog_title.
            final String title = getIntent().getStringExtra("TagPinDialog.Extra.Title");

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final LayoutInflater inflater = this.getLayoutInflater();
            builder.setTitle(StringUtils.isEmpty(title) ? getString(R.string.pin_dialog_title) : title);

            final View layout = inflater.inflate(R.layout.dialog_enter_pin, null);

            final EditText pinText = (EditText) layout.findViewById(R.id.new_eventText);
            // The password variation masks the typed characters.
            pinText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            builder.setView(layout);
            builder.setCancelable(false); // Cannot be canceled (except with the internal cancel button)

            // Use a flag to avoid a double selection
            final AtomicBoolean commandIssued = new AtomicBoolean(false);
            // Both runnables share commandIssued, which is why a double tap or Enter after a click
            // submits only once.
            final Runnable commit = () -> confirmPin(commandIssued, pinText);
            final Runnable cancel = () -> cancelPin(commandIssued);

            builder.setPositiveButton(getString(R.string.dialog_pin_commit), (d, id) ->
                              onConfirmClick(pinText, commit, d, id));

            builder.setNegativeButton(getString(R.string.dialog_cancel),
                      (d, id) ->
                      {
                          onCancelClick(pinText, cancel, d, id);
                      });

            // Bind ENTER on the keyboard to the same behavior
            pinText.setOnKeyListener((v, keyCode, event) -> onEnterKey(commit, v, keyCode, event));

            builder.setCancelable(false);
            builder.setView(layout);
            dialog = builder.create();
            AlertComponents.setDialogBackground(dialog, this);
            dialog.show();
        }
        catch (Exception e)
        {
            // Any exception while building the dialog is logged with its message and not rethrown.
            LOG.error("TagPinDialog: Unexpected exception while showing dialog - " + e.getMessage());
        }
    }

    private void unregisterCancelReceiver()
    {
        if (cancelReceiver != null)
        {
            unregisterReceiver(cancelReceiver);
            cancelReceiver = null;
        }
    }

    public void dismissDialog()
    {
        // Skipped while the activity is finishing. submitPin calls this before finish(), so the
        // dialog is dismissed on that path.
        if (dialog != null && dialog.isShowing() && !isFinishing())
        {
            dialog.dismiss();
        }
    }

    public static void putLocation(Intent intent, Location2 location)
    {
        // Encoding: "0:" plus describe() for other types, "1:" plus the QR type,
        // "2:timestamp:tagId" for NFC. For example, an NfcLocation with timestamp 1700 and tag id
        // AB becomes "2:1700:AB".
        String value = "0:" + location.describe();
        if (location instanceof QrCodeLocation)
        {
            value = "1:" + ((QrCodeLocation) location).getType();
        }
        else if (location instanceof NfcLocation)
        {
            value = "2:" + location.getTimestamp() + ":" + ((NfcLocation) location).getTagId();
        }
        intent.putExtra("TagPinDialog.Extra.Location", value);
    }

    /**
     * The cryptCode replaces the code in each rebuilt location. Only the type, timestamp and tag
     * id come from the string.
     */
    public static Location2 getLocation(Intent data, String cryptCode)
    {
        String valueString = data.getStringExtra("TagPinDialog.Extra.Location");

        try
        {
            // "2:1700:AB" splits into ["2","1700","AB"] and becomes NfcLocation(1700, "AB",
            // cryptCode). "1:T" gives QrCodeLocation(cryptCode, "T").
            String[] rawData = valueString.split(":");
            int type = Integer.parseInt(rawData[0]);
            if (type == 0) // Manual
            {
                // Neither QR code nor NFC: fake a manual location (the original value is only logged)
                LOG.warn("TagPinDialog: Got a CRYPT: NA:Tag which is neither QRCode nor NFC; fake a ManualLocation. The original location was " + rawData[1]);
                // The describe() text is only logged. The result is a ManualLocation built from
                // cryptCode.
                return new ManualLocation(cryptCode);
            }
            else if (type == 1) // QR
            {
                return new QrCodeLocation(cryptCode, rawData[1]);
            }
            else if (type == 2) // NFC
            {
                return new NfcLocation(Long.parseLong(rawData[1]), rawData[2], cryptCode);
            }
        }
        catch (Exception e)
        {
            // A missing extra or malformed parts (a bad number or too few fields) end here, and
            // null is returned. An unknown type also falls through to null.
            LOG.error("TagPinDialog: Failed to get location info from tag dialog result! " + e.getMessage(), e);
        }
        return null;
    }
}
