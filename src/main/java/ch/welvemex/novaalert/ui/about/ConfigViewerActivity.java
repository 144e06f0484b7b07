/*
 * Shows the app's system information, built by AlertApplication.buildSysInfo, in a text view that
 * scrolls, with a button that closes the screen. AboutFragment opens it after three logo taps.
 */
package ch.welvemex.novaalert.ui.about;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.alert.AlertApplication;

import ch.welvemex.novaalert.R;

/**
 * Bildschirmausgabe der Systeminformationen der App
 */
public class ConfigViewerActivity extends Activity {

    public ConfigViewerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // Configtext mit Scrolling-Funktion anzeigen
        final TextView tc = findViewById(R.id.configviewer_textc);
        tc.setMovementMethod(new ScrollingMovementMethod());
        // Keeps long lines unwrapped; together with ScrollingMovementMethod the text view itself
        // scrolls both ways, without a ScrollView.
        tc.setHorizontallyScrolling(true);

        // Built once per onCreate, so the text does not update while the screen stays open.
        String settings = AlertApplication.getInstance().buildSysInfo(getApplicationContext());
        tc.setText(settings);
        Button bc = findViewById(R.id.configviewer_finish);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
