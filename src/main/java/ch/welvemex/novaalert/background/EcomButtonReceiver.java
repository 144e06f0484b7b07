/*
 * Forwards an SOS button broadcast to the application's alert service, but only while the
 * application is running and that service is a UIBackgroundService; otherwise the intent is
 * dropped.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import connection.DeviceCallbacks;
import ch.welvemex.novaalert.MobileClientApplication;

public class EcomButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!MobileClientApplication.isRunning()){
			System.out.println("Ignoring ecom button event because novaalert mobileAPP is not running!");
			return;
		}
		UIBackgroundService backgroundService = null;
		// make sure that we use the correct background service
		MobileClientApplication application = MobileClientApplication.getInstanceOrNull();
		if (application != null) {
			DeviceCallbacks ibackgroundService = application.getAlertService();
			 // Other DeviceCallbacks implementations leave backgroundService null, so nothing is
			 // forwarded.
			 if(ibackgroundService instanceof  UIBackgroundService)
				 backgroundService = (UIBackgroundService) ibackgroundService;
		}
		
		if(backgroundService != null) {
			backgroundService.onSOSButtonIntentReceived(intent);
		}

	}
}
