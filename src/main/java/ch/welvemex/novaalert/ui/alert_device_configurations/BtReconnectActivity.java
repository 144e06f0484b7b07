/*
 * Bluetooth reconnect test screen that reuses the alert device configuration title and runs
 * without a toolbar.
 */
package ch.welvemex.novaalert.ui.alert_device_configurations;

import android.os.Bundle;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;

public class BtReconnectActivity extends BaseActivity {
    public BtReconnectActivity() {
        super(R.layout.bt_reconnect_test_activity, R.id.menu_footer_item_setting, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle( BaseMobileClientApplication.getBaseApplication().getMessages().getAlertDeviceConfigurationTitle());
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the toolbar set up by the base class exists and can be
        // hidden.
        hideToolBar();
    }
}
