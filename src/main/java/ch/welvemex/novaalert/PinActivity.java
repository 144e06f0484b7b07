/*
 * Asks the watch wearer for a PIN before answering an alert with a preset reaction. onCreate
 * splits the launching message into server GUID, expected PIN and reaction, wires a digit keypad
 * once the WatchViewStub layout is inflated, and registers for Wearable messages. A correct PIN
 * sends the answer to the phone through WearCommunication, and the activity finishes when that
 * send reports its outcome. Messages from the phone about connection state, timeout or an answered
 * alert either swap in a status screen or open StateActivity. The Handler gui is created on the
 * main thread and carries every view change that starts from a message callback.
 */
package ch.welvemex.novaalert;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.welvemex.mobile.domain.AlertReaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.UnsupportedEncodingException;

public class PinActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        MessageApi.MessageListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Milliseconds the status screen stays visible before finishActivityDelayed closes the
     * activity.
     */
    public static final int FINISH_ACTITIVTY_DELAY = 3000;
    /**
     * Intent extra holding the pin-required message in the form serverGUID|pin|reaction, as built
     * by WatchCommunication.createPinRequiredMsg.
     */
    public static final String EXTRA_MESSAGE = "message";


    /**
     * Stays null until the stub's layout has been inflated; the keypad handlers that use it are
     * attached only at that point.
     */
    private EditText pin;

    /**
     * Used here only to carry the message listener; outgoing answers go through WearCommunication
     * instead.
     */
    private GoogleApiClient myClient;

    private String expectedPin;

    private String serverGUID;

    private AlertReaction reaction;

    private Handler gui;

    /**
     * Set once the correct PIN was entered here, so a later alertAnswered message for the same
     * alert does not show the "already answered" text.
     */
    private boolean answeredFromWatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra(EXTRA_MESSAGE);

        // The result needs at least three entries; a null message or fewer parts throws here,
        // before any layout is set.
        String[] pinRequiredMessage = WatchCommunication.getPartsFromPinRequiredMsg(message);

        expectedPin = pinRequiredMessage[1];

        serverGUID = pinRequiredMessage[0];

        // valueOf needs the exact constant name and throws IllegalArgumentException for any other
        // text.
        reaction = AlertReaction.valueOf(pinRequiredMessage[2]);

        gui = new Handler();

        setContentView(R.layout.activity_pin);

        myClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // The listener is registered before the client connects in onStart and is removed again in
        // onDestroy.
        Wearable.MessageApi.addListener(myClient, this);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

        // WatchViewStub inflates its round or rectangular layout later, so the keypad views can
        // only be looked up inside this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                try {

                    setOnCharClick(R.id.bt0, "0");
                    setOnCharClick(R.id.bt1, "1");
                    setOnCharClick(R.id.bt2, "2");
                    setOnCharClick(R.id.bt3, "3");
                    setOnCharClick(R.id.bt4, "4");
                    setOnCharClick(R.id.bt5, "5");
                    setOnCharClick(R.id.bt6, "6");
                    setOnCharClick(R.id.bt7, "7");
                    setOnCharClick(R.id.bt8, "8");
                    setOnCharClick(R.id.bt9, "9");


                    ((Button)findViewById(R.id.btC)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackCharEntered();
                        }
                    });

                    ((Button)findViewById(R.id.btOk)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOk();
                        }
                    });

                    pin = (EditText)findViewById(R.id.pin);
                } catch (Exception e){
                    // Any failure here is only logged, which can leave pin null and the keypad
                    // partly wired.
                    Log.e("NA_SOS", "Exception" + e.toString());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the client is connected only while the activity
        // is started.
        myClient.connect();
    }

    @Override
    protected void onStop() {
        if (null != myClient && myClient.isConnected()) {
            myClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Wearable.MessageApi.removeListener(myClient, this);
        super.onDestroy();
    }

    private void onOk(){

        // Exact string match against the PIN from the launch message; an empty entry matches only
        // an empty expected PIN.
        if(pin.getText().toString().equals(expectedPin)){

            // Set before the answer is sent, so an alertAnswered message the phone sends back for
            // this alert already finds it true.
            answeredFromWatch = true;

            FutureAction watchResultReceived = WearCommunication.sendMessageToPhone(WatchCommunication.KEY_ANSWER_ALERT,
                    WatchCommunication.createAnswerAlertMsg(serverGUID, reaction), PinActivity.this);

            // The activity closes whether the send succeeds or fails; on failure the no-connection
            // status screen is opened first.
            watchResultReceived.onSuccess(new FutureAction.SuccessCallback() {
                @Override
                public void run(Object result) {
                    finish();
                }
            }).onFailure(new Runnable() {
                @Override
                public void run() {
                    showStatusGui(getApplication().getString(R.string.no_connection));
                    finish();
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), R.string.wrong_pin, Toast.LENGTH_SHORT).show();
            // A wrong PIN clears the whole field so the wearer starts over.
            pin.setText("");
        }
    }

    /**
     * Wires one keypad button to append its digit; botton is a view id from the inflated layout.
     */
    private void setOnCharClick(int botton, final String digit){

        Button bt = (Button)findViewById(botton);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCharEntered(digit);
            }
        });
    }

    private void onBackCharEntered(){
        // For example "123" becomes "12", while an empty field is left as it is; setSelection
        // keeps the cursor at the end.
        if(pin.length() != 0) {
            pin.setText(pin.getText().subSequence(0, pin.getText().length() - 1));
            pin.setSelection(pin.getText().length());
        }
    }

    private void onCharEntered(String c){
        // The concatenation turns the Editable into text, so each press rebuilds the whole field,
        // for example "12" plus "3" gives "123".
        pin.setText(pin.getText() + c);
        pin.setSelection(pin.getText().length());
    }


    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection opens StateActivity with the no-connection text, without
        // finishing this activity.
        showStatusGui(getApplication().getString(R.string.no_connection));
    }

    private void showStatusGui(String status){
        // Passing ongoing false hides the progress bar, and the state screen is not told to end by
        // itself.
        StateActivity.showStateView(this.getApplicationContext(), status, false);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // The key is the path with the "/novaalert/" prefix cut off; any key other than the three
        // handled below is ignored.
        final String msgKey = WatchCommunication.getKeyFromPath(messageEvent.getPath());

        switch (msgKey){

            case WatchCommunication.KEY_CONNECTION_STATE:
                try {
                    // Every connection state message stops the vibration first; only a payload
                    // other than "connected" then shows the no-connection screen.
                    stopAnswerTimer();
                    String msg = new String(messageEvent.getData(), "UTF-8");

                    if(!WatchCommunication.MSG_CONNECTION_STATE_CONNECTED.equals(msg))
                        showStatusGui(getApplication().getString(R.string.no_connection));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case WatchCommunication.KEY_TIMEOUT:
                // fall through
            case WatchCommunication.KEY_ALERT_ANSWERED:
                try {

                    // The payload is serverGUID|subject; a payload without '|' throws and ends in
                    // the error toast below.
                    Pair<String, String> res = WatchCommunication.getAlertAnsweredFromMsg(new String(messageEvent.getData(), "UTF-8"));
                    final String serverGUID = res.first;
                    final String subject = res.second;

                    // Only messages for the alert this activity asks about change the screen; any
                    // other GUID shows the unknown alert toast.
                    if(this.serverGUID.equals(serverGUID)){

                        // Posted to gui because setContentView and the view lookups have to run on
                        // the main thread.
                        gui.post(new Runnable() {
                            @Override
                            public void run() {
                                setContentView(R.layout.status);

                                WatchViewStub stub = (WatchViewStub) findViewById(R.id.status_view);

                                stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(WatchViewStub stub) {

                                        TextView view = (TextView)findViewById(R.id.statusText);

                                        switch (msgKey){

                                            case WatchCommunication.KEY_ALERT_ANSWERED:
                                                // When the answer came from this watch, the status
                                                // text is left as the layout defines it.
                                                if(!answeredFromWatch)
                                                    view.setText( subject + " " + getApplicationContext().getString(R.string.alert_already_answered));
                                                break;

                                            case WatchCommunication.KEY_TIMEOUT:
                                                view.setText(getApplicationContext().getString(R.string.alert_timeout));
                                        }

                                        // Both cases close the activity FINISH_ACTITIVTY_DELAY
                                        // milliseconds after the status is shown.
                                        finishActivityDelayed();
                                    }
                                });
                            }
                        });

                    } else
                       showErrorToast(getApplication().getString(R.string.unknown_alert));

                } catch (Exception e) {
                    showErrorToast("unexpected exception " + messageEvent.getPath());
                }
                break;
        }
    }

    private void finishActivityDelayed(){
        // Runs on the thread that owns gui, so finish is called on the main thread 3000 ms later.
        gui.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, FINISH_ACTITIVTY_DELAY);
    }


    private void showErrorToast(final String errorMsg) {

        // Posted so that a toast can also be requested from the message callback.
        gui.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void stopAnswerTimer() {
        // Cancelling the vibrator ends any vibration still running for the alert.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if(vibrator != null)
            vibrator.cancel();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
