/*
 * Shows one route's details before it starts. The start button may first require a biometric check
 * that falls back to a PIN dialog, then hands over to startRoute, which either starts the route
 * through the activity or tells the user to scan an NFC tag. Cancel and header taps ask the
 * activity to reload its current state, which replaces this screen. The route comes from setRoute;
 * without it, the fragment only triggers a reload.
 */
package ch.welvemex.novaalert.ui.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.novaalert.databinding.RouteDetailFragmentBinding;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.util.BiometricAuthenticator;
import ch.welvemex.novaalert.util.BiometricPromptCallback;

public class StartRouteFragment extends BaseFragment {

    private Route route;
    private RouteDetailFragmentBinding b;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        b = RouteDetailFragmentBinding.inflate(inflater, container, false);

        if (route == null) {
            ((IRouteActivity) getActivity()).reload();
            return b.getRoot();
        }
        
        b.btStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UITrack.trackUserAction("StartRoute.startPressed");

                // For routes that need a PIN, biometric success starts the route. A biometric
                // failure, or a cancel that asks for the PIN, opens the PIN dialog, which is given
                // route.getPin() and starts the route only on success. A cancel without a PIN
                // request does nothing.
                if (route.needsPIN()) {
                    // Posted to the gui handler so the dialog is shown through it, whichever
                    // thread the biometric callback arrives on.
                    final Runnable showRoutePinDialog = () -> gui.post(() -> {
                        confirmWithUser(msg.getPIN(), msg.getStartRoute(), msg.getAbort(), route.getPin())
                                .onSuccess(o -> startRoute());
                    });
                    BiometricAuthenticator.executeBiometricPromptIfNeeded(BiometricAuthenticator.InternalBioAuthType.RouteStart, StartRouteFragment.this, config, true,
                            new BiometricPromptCallback() {
                                @Override
                                public void success(boolean success) {
                                    if (success) {
                                        gui.post(() -> startRoute());
                                    } else {
                                        showRoutePinDialog.run();
                                    }
                                }

                                @Override
                                public void onCancel(boolean showPin) {
                                    if (!showPin) {
                                        return;
                                    }
                                    showRoutePinDialog.run();
                                }
                            }
                    );
                } else {
                    startRoute();
                }
            }
        });

        b.btCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UITrack.trackUserAction("StartRoute.cancel");
                if (!isInForeground()) {
                    return;
                }
                ((IRouteActivity) getActivity()).reload();
            }
        });

        b.llHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UITrack.trackUserAction("StartRoute.header");
                if (!isInForeground()) {
                    return;
                }
                ((IRouteActivity) getActivity()).reload();
            }
        });

        b.vShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UITrack.trackUserAction("StartRoute.shadow");
                // consume the event
            }
        });

        b.tvDescription.setText(route.getDescription());

        return b.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        b = null;
    }

    /**
     * Routes startable from the list are started directly, but only in the foreground. Otherwise
     * the additional start type decides: NFC_TAG only shows a message asking the user to scan the
     * tag and does not start the route here; QR_CODE starts it; any other type shows a message
     * naming that type. After a start request the header is enabled so a tap on it can reload.
     */
    private void startRoute() {
        if (route.isStartFromList()) {
            UITrack.trackUserAction("StartRoute.start");
            if (!isInForeground()) {
                return;
            }
            ((IRouteActivity) getActivity()).onStartRoute(route);
            b.llHeader.setEnabled(true);
        } else {
            switch (route.getAdditionalStartType()) {
                case NFC_TAG:
                    confirmWithUser(msg.getScanNFCTagToStartRoute(route.getDescription()), msg.getOk());
                    break;
                case QR_CODE:
                    ((IRouteActivity) getActivity()).onStartRoute(route);
                    b.llHeader.setEnabled(true);
                    break;
                default:
                    confirmWithUser("Unknown route start type: " + route.getAdditionalStartType(), msg.getOk());
            }
        }
    }

    public void setRoute(final Route route) {
        this.route = route;
    }
}
