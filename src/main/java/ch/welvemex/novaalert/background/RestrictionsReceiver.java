/*
 * Applies managed app restrictions when their change broadcast arrives. The restriction bundle is
 * scanned for seven known keys. Missing string keys stay null, and missing boolean keys default to
 * true. If any key is present, a background task either reconnects the running background service
 * with the new address, credentials, certificates and flags, or, when the application is not
 * running, writes them to the default shared preferences for the next start.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Threading;
import connection.DeviceCallbacks;
import ch.welvemex.novaalert.MobileClientApplication;

public class RestrictionsReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(RestrictionsReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        // RestrictionsManager exists only from API 21, so older devices ignore the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            RestrictionsManager myRestrictionsMgr = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);

            if (myRestrictionsMgr != null) {

                final Bundle appRestrictions = myRestrictionsMgr.getApplicationRestrictions();
                checkAndUseRecivedConfig(appRestrictions);
            }
        }
    }

    /**
     * containsData turns true if any of the seven keys is present, and a bundle with none of them
     * changes nothing. A key that is present but empty still counts.
     */
    private void checkAndUseRecivedConfig(Bundle appRestrictions) {

        boolean containsData = false;

        String masterUri = null;
        if (appRestrictions.containsKey("master_uri")) {
            masterUri = appRestrictions.getString("master_uri", null);
            containsData = true;
        }

        String username = null;
        if (appRestrictions.containsKey("username")) {
            username = appRestrictions.getString("username", null);
            containsData = true;
        }

        String password = null;
        if (appRestrictions.containsKey("password")) {
            password = appRestrictions.getString("password", null);
            containsData = true;
        }

        boolean breakThroughDnD = true;
        if (appRestrictions.containsKey("breakThroughDnD")) {
            breakThroughDnD = appRestrictions.getBoolean("breakThroughDnD", true);
            containsData = true;
        }

        boolean canWhitelistAutoRevokePermissions = true;
        if (appRestrictions.containsKey("canWhitelistAutoRevokePermissions")) {
            canWhitelistAutoRevokePermissions = appRestrictions.getBoolean("canWhitelistAutoRevokePermissions", true);
            containsData = true;
        }

        String clientCertificate = null;
        if (appRestrictions.containsKey("clientCertificate")) {
            clientCertificate = appRestrictions.getString("clientCertificate", null);
            containsData = true;
        }

        String serverCertificate = null;
        if (appRestrictions.containsKey("serverCertificate")) {
            serverCertificate = appRestrictions.getString("serverCertificate", null);
            containsData = true;
        }

        if (containsData) {
            // The values are copied into final locals so the async runnable can capture them.
            final String newUsername = username;
            final String newPassword = password;
            final String newMasterUri = masterUri;
            final boolean newBreakThroughDnD = breakThroughDnD;
            final boolean canWhitelistAutoRevokePermissionsFinal = canWhitelistAutoRevokePermissions;
            final String newClientCertificate = clientCertificate;
            final String newServerCertificate = serverCertificate;

            // The work runs on an async task instead of in onReceive, which runs on the main
            // thread.
            Threading.executeAsync("set new userdata", new Runnable() {

                @Override
                public void run() {
                    if (MobileClientApplication.isRunning()) {
                        System.out.println("NovaAlert is running -> reconnect with new userdata");

                        //reconnect with new user data
                        DeviceCallbacks backgroundService = MobileClientApplication.getStartedInstance().getAlertService();

                        // The restriction calls below are made only on UIBackgroundService. Any
                        // other or missing service is logged and gets no changes.
                        if (backgroundService != null && backgroundService instanceof UIBackgroundService) {
                            boolean reconnect = false;

                            // we can ignore certificates if user login data is not set (e.g. if api endpoint certificate is provisioned but user config not)
                            if (!StringUtilities.isNullOrEmpty(newUsername)) {
                                log.debug("Updating certificate config because there is a username");
                                // The result of changeCertificates is passed on to connect as its
                                // last argument.
                                reconnect = backgroundService.changeCertificates(newClientCertificate, newServerCertificate);
                            } else {
                                log.debug("Skip updating certificate config because there is no username set");
                            }

                            // connect is called with the new values even when some are null or
                            // empty, including when no username was given.
                            backgroundService.connect(newMasterUri, newUsername, newPassword, true, reconnect);

                            backgroundService.changeDnDRestriction(newBreakThroughDnD);
                            backgroundService.changeWhitelistAutoRevokePermissionsRestriction(canWhitelistAutoRevokePermissionsFinal);
                        } else {
                            log.error("Could not change restrictions because the Background service is " + (backgroundService == null ? "not initialized" : "not an android backgroundService but " + backgroundService.getClass().getName()));
                        }
                    } else {
                        //set data to preferences to use it when user starts client the next time
                        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MobileClientApplication.getInstance());
                        final SharedPreferences.Editor editor = prefs.edit();

                        // Missing or empty strings leave the stored values untouched, while both
                        // booleans are always written, as true when their keys were absent.
                        if (!StringUtilities.isNullOrEmpty(newMasterUri)) {
                            editor.putString("MASTER_URI", newMasterUri);
                        }

                        if (!StringUtilities.isNullOrEmpty(newUsername)) {
                            editor.putString("USERNAME", newUsername);
                        }

                        if (!StringUtilities.isNullOrEmpty(newPassword)) {
                            editor.putString("PASSWORD", newPassword);
                        }

                        editor.putBoolean("CAN_BREAK_THROUGH_DND", newBreakThroughDnD);

                        editor.putBoolean("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS", canWhitelistAutoRevokePermissionsFinal);

                        //change certificate data only when it differs from the stored one
                        String currentClientCertificate = prefs.getString("TLS_CLIENT_CERTIFICATE", "");
                        // A missing key leaves the new certificate null. Null never equals a
                        // stored string, so it is written, and putString with null removes the
                        // entry.
                        if (!currentClientCertificate.equals(newClientCertificate)) {
                            editor.putString("TLS_CLIENT_CERTIFICATE", newClientCertificate);
                            // The stored alias is reset whenever the client certificate changes,
                            // so it never stays paired with a different certificate.
                            editor.putString("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__", "");
                        }

                        String currentServerCertificate = prefs.getString("TLS_SERVER_CERTIFICATE", "");
                        if (!currentServerCertificate.equals(newServerCertificate)) {
                            editor.putString("TLS_SERVER_CERTIFICATE", newServerCertificate);
                        }

                        // commit writes synchronously, which blocks only this background thread.
                        editor.commit();
                    }
                }
            });
        }
    }
}
