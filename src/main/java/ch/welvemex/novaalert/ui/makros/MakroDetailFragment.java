/*
 * Shows one macro: its title, the users who are logged in and out, and a button that triggers it
 * after biometric authentication. onCreateView reads macroId from the fragment arguments. onResume
 * creates a controller with that id and this fragment as the OfflineView, and onPause drops it
 * again. The view callbacks fill the screen: setMakro stores the session, showSummaryCard shows a
 * loading shimmer, showLoggedInUsers shows users or a count card, doMacroFinished shows the
 * result, and setUnknownMakro shows a not-found state. showLoggedInUsers and doMacroFinished read
 * the stored session's IS_USER_LOGGED_IN trigger, so setMakro must run before them.
 */
package ch.welvemex.novaalert.ui.makros;

import app.ui.binding.ShimmerListBinding;

import arguments.RouteListContent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ch.welvemex.androidbase.controller.MakroDetailController;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alarm.OfflineView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;

import app.diagnostics.UITrack;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

import connection.StringResources;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;

public class MakroDetailFragment extends BaseFragment implements OfflineView {
    private static final Logger2 LOG = LoggerFactory2.getLogger(MakroDetailFragment.class);
    private String macroId;

    private TriggerHandler session;

    private ShimmerListBinding binding;
    private MakroDetailController controller;

    /**
     * One list row: a user name and whether that user is logged in.
     */
    private static class MacroItem {
        private final String name;
        private final boolean loggedIn;

        private MacroItem(String name, boolean loggedIn) {
            this.name = name;
            this.loggedIn = loggedIn;
        }

        public String getName() {
            return name;
        }

        private boolean isLoggedIn() {
            return loggedIn;
        }
    }

    /**
     * Passes resource id -1 to the superclass because getView inflates makro_user_list_item
     * itself. getView ignores rowView, so every call inflates a fresh row.
     */
    private class UserListAdapter extends ArrayAdapter<MacroItem> {
        private final Context context;
        private final List<MacroItem> items;

        private UserListAdapter(Context context, List<MacroItem> items) {
            super(context, -1, items);
            this.context = context;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, View rowView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.makro_user_list_item, parent, false);
            TextView textView = view.findViewById(R.id.name);
            ImageView imageView = view.findViewById(R.id.logged_in);
            MacroItem item = items.get(position);
            String s = item.getName();
            textView.setText(s);

            // A logged-in user gets the connected icon with the selected tint; anyone else gets
            // the disconnected icon with the plain icon tint.
            if (item.isLoggedIn()) {
                imageView.setImageResource(R.drawable.ic_status_bluetooth_connected);
                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.dashboard_card_selected_color));
            } else {
                imageView.setImageResource(R.drawable.ic_status_bluetooth_disconnected);
                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.shortcut_icon_tint));
            }

            // highlight the row of the current user
            if (s.equals(appConfig.getUsername())) {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.macro_current_user_background));
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            } else {
                // Every other row gets the normal background and a normal typeface.
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
                textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
            }

            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ShimmerListBinding.inflate(inflater, container, false);

        // Read here so macroId is already set when onResume creates the controller with it.
        macroId = RouteListContent.fromBundle(getArguments()).getMacroId();

        animateEnter(binding.layoutA);

        setupClickHandler(binding.firstButton);

        setupClickHandler(binding.secondButton);

        binding.thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is logged before the canInteract check, so taps that are then ignored
                // are still recorded.
                UITrack.logUserAction("MakroDetail.trigger");

                if (!canInteract()) {
                    return;
                }

                BiometricAuth.authenticateFromFragment(
                        BiometricAuth.AuthAction.Macros,
                        MakroDetailFragment.this,
                        appConfig,
                        false,
                        new AuthCallback() {
                            @Override
                            public void onFailure(boolean refetched) {

                            }

                            @Override
                            public void onSuccess(boolean refetched) {
                                // Only a successful authentication reaches the controller. A
                                // failure does nothing.
                                controller.reconnectAsync();
                                binding.layoutA.shouldDelayChildPressedState();
                            }
                        });
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, getServiceController returns null.
        controller = null;
    }

    @Override
    public void onResume() {
        // Assigned before super.onResume(), so getServiceController already returns the new
        // controller during the base call.
        controller = (MakroDetailController) createController(MakroDetailController.class, OfflineView.class, this, macroId);
        super.onResume();
    }

    private void populateUsers(AlertContext alertContext, Activity activity) {
        // If the result has no text or lacks either user list extra, nothing on screen changes.
        if (!alertContext.hasText() ||
                !alertContext.getExtras().containsKey("LOGGED_IN_USERS") ||
                !alertContext.getExtras().containsKey("LOGGED_OUT_USERS")) {
            return;
        }

        List<MacroItem> result = new ArrayList<>();
        boolean oneCard = appConfig.isAnonymized();

        boolean loggedIn;
        String[] loggedInUsersCombined = {};
        String[] loggedOutUsers = {};

        // The logged-in flag is true only if the extra reads TRUE in any letter case, such as
        // "true" or "True".
        loggedIn = ((String) alertContext
                .getExtras()
                .get("IS_USER_LOGGED_IN"))
                .toUpperCase()
                .equals("TRUE");

        String s = (String) alertContext.getExtras().get("LOGGED_IN_USERS");
        // Each list is a semicolon-separated string. For example, "anna;ben" gives two names,
        // while a null or empty string leaves the empty array.
        if (!StringUtils.isNullOrEmpty(s)) {
            loggedInUsersCombined = s.split(";");
        }

        s = (String) alertContext.getExtras().get("LOGGED_OUT_USERS");
        if (!StringUtils.isNullOrEmpty(s)) {
            loggedOutUsers = s.split(";");
        }

        StringResources strings = this.stringResources;

        // When anonymized, the name list is hidden and a single card shows the current user's
        // state plus counts. For example, with "a;b" logged in, "c" logged out and the current
        // user logged in, the counts are 3 logged in out of 4 in total.
        if (oneCard) {
            binding.textD.setVisibility(View.GONE);
            binding.listView.setVisibility(View.GONE);

            // the current user is not part of the transmitted lists
            int loggedInCount = loggedInUsersCombined.length + (loggedIn ? 1 : 0);
            int loggedOutCount = loggedOutUsers.length + (!loggedIn ? 1 : 0);
            int totalCount = loggedInCount + loggedOutCount;

            binding.textB.setText(loggedIn ? strings.getActiveGroupTitle() : strings.loggedOutStatusText());

            binding
                    .iconView.setImageResource(
                            loggedIn
                                    ? R.drawable.ic_status_bluetooth_connected
                                    : R.drawable.ic_status_bluetooth_disconnected);

            ImageView icon = binding.iconView;
            icon.setColorFilter(
                    ContextCompat.getColor(getContext(),
                            loggedIn
                                    ? R.color.dashboard_card_selected_color
                                    : R.color.shortcut_icon_tint));

            binding.layoutE.setVisibility(View.VISIBLE);
            binding.textC.setText(strings.userCountText(loggedInCount, totalCount));
        } else {
            binding.textD.setText(strings.usersTitle());

            // Each group is sorted with String.compareTo, which is case-sensitive. Logged-in users
            // come first, then logged-out users.
            Arrays.sort(loggedInUsersCombined, String::compareTo);
            for (String s1 : loggedInUsersCombined) {
                result.add(new MacroItem(s1, true));
            }

            Arrays.sort(loggedOutUsers, String::compareTo);
            for (String s1 : loggedOutUsers) {
                result.add(new MacroItem(s1, false));
            }

            // The current user is inserted at index 0 after sorting, so that user always heads the
            // list whatever the name.
            result.add(0, new MacroItem(appConfig.getUsername(), loggedIn));
            binding.listView.setAdapter(new UserListAdapter(activity, result));
        }
    }

    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    @Override
    public void setMakro(TriggerHandler eventSession) {
        // Stored for showLoggedInUsers and doMacroFinished, which read and update its triggers.
        session = eventSession;
        binding.textA.setText(session.getSourceLabel());
    }

    @Override
    public void showSummaryCard() {
        // Returns early when no view binding exists yet.
        if (binding == null) {
            return;
        }

        binding.textD.setText(stringResources.usersTitle());
        binding.shimmerLayout.startShimmer();
        binding.shimmerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoggedInUsers(AlertContext alertContext) {
        if (binding == null) {
            return;
        }

        // The shimmer stops on every call, even when the context or activity is missing.
        binding.shimmerLayout.setVisibility(View.GONE);
        binding.shimmerLayout.stopShimmer();

        Activity activity = getActivity();
        if (alertContext == null || activity == null) {
            return;
        }

        boolean hasUserInformation = alertContext.getExtras().containsKey("IS_USER_LOGGED_IN");

        // Only a confirmed result that carries login information fills the user section. textC is
        // cleared first, so no old text remains if populateUsers returns early.
        if (alertContext.isConfirmed() && hasUserInformation) {
            binding.textC.setText("");
            populateUsers(alertContext, activity);
            binding.textC.setVisibility(View.VISIBLE);

            boolean loggedIn = ((String) alertContext
                    .getExtras()
                    .get("IS_USER_LOGGED_IN"))
                    .toUpperCase()
                    .equals("TRUE");

            // An existing IS_USER_LOGGED_IN trigger is updated to the reported state, so
            // doMacroFinished later sees the state as it was before the trigger ran. A session
            // without that key is left without it.
            if (session.getTriggers().containsKey("IS_USER_LOGGED_IN")) {
                session.getTriggers().put("IS_USER_LOGGED_IN", loggedIn + "");
            }

            if (loggedIn) {
                binding.thirdButton.setText(stringResources.getLogOutTitle());
            } else {
                binding.thirdButton.setText(stringResources.getLogInTitle());
            }

            // The trigger button is hidden for sessions that are not manually triggered.
            if (!session.isManualTrigger()) {
                binding.thirdButton.setVisibility(View.GONE);
            }
        } else {
            binding.textD.setText(R.string.alert_unconfirmed_title);

            if (alertContext.isConfirmed() && !hasUserInformation) {
                // Throwing and catching at once gives an exception with a stack trace, which is
                // logged and reported to Crashlytics without leaving this method.
                try {
                    throw new Exception("Macro result does not contain user information");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void doMacroFinished(AlertContext alertContext) {
        if (getActivity() == null) {
            return;
        }

        binding.layoutA.setVisibility(View.GONE);
        binding.layoutC.setVisibility(View.VISIBLE);

        // For a group session, the message shows the opposite of the stored state. For example, a
        // stored "TRUE" leads to the logged-out message. The key missing counts as logged out.
        if (session.isGroup()) {
            // state before the trigger was executed
            boolean loggedIn = false;
            if (session.getTriggers().containsKey("IS_USER_LOGGED_IN")) {
                loggedIn = ((String) session
                        .getTriggers()
                        .get("IS_USER_LOGGED_IN"))
                        .toUpperCase()
                        .equals("TRUE");
            }

            if (alertContext.isConfirmed()) {
                if (loggedIn) {
                    showMessage(stringResources.confirmedLoggedOutMessage());
                } else {
                    showMessage(stringResources.confirmedLoggedInMessage());
                }

                // The new state from the result is stored, then the fragment navigates back and
                // returns, so none of the result text below is shown.
                if (alertContext.getExtras().containsKey("IS_USER_LOGGED_IN")) {
                    session.getTriggers().put("IS_USER_LOGGED_IN", (String) alertContext.getExtras().get("IS_USER_LOGGED_IN"));
                }
                navigateBack();
                return;
            } else {
                binding.listView.setVisibility(View.GONE);
            }
        } else {
            binding.listView.setVisibility(View.GONE);
        }

        // Reached by non-group sessions and by unconfirmed group results.
        if (alertContext.isConfirmed()) {
            binding.textD.setText(R.string.alert_confirmed_title);
        } else {
            binding.textD.setText(R.string.alert_unconfirmed_title);
        }

        if (alertContext.hasText()) {
            binding.textC.setText(alertContext.getText());
            binding.textC.setVisibility(View.VISIBLE);
        } else {
            binding.textC.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUnknownMakro() {
        // With no macro found, the trigger button is hidden and the not-found title and text take
        // the place of the user section.
        binding.thirdButton.setVisibility(View.GONE);

        binding.textA.setText(R.string.macro_not_found_title);
        binding.textD.setVisibility(View.GONE);
        binding.textC.setVisibility(View.VISIBLE);
        binding.textC.setText(R.string.macro_not_found_text);
    }

}
