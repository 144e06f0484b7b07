/*
 * Shows a full-screen dialog that hosts either a caller-supplied view or a child fragment under a
 * toolbar title, with an optional action button, an optional footer and a status bar that follows
 * the alert service's connection state. A static factory fills the fields, optional setters may
 * follow, and show() comes last, because onCreateDialog reads showOnLockScreen and onViewCreated
 * applies actionText and actionEnabled. Between onResume and onPause the fragment listens to the
 * connection, and each state change is posted through the handler to updateStatus. The toolbar's
 * navigation button goes through onDismissClicked, which either asks the DismissCallback or
 * dismisses, and onDismiss then marks the dialog dismissed and drops the callback and the action
 * listener.
 */
package alert.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alert.AlertApplication;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.ui.util.SuccessView;

import connection.ConnectionState;
import connection.ConnectionStateAdapter;
import connection.DeviceCallbacks;

public class FullScreenDialogFragment
        extends DialogFragment
        implements ConnectionStateAdapter.StateListener {

    private static final Logger2 logger = LoggerFactory2.getLogger(FullScreenDialogFragment.class);

    /**
     * Pixel height of 5 dp, recomputed in every onCreate; because it is static, all instances
     * share the last value, and it sets the height of the thin connected-status strip.
     */
    private static int dialogHeight;

    private Button actionButton;
    private View.OnClickListener actionListener;
    private Fragment contentFragment;
    private View customView;
    /**
     * Read once when the fragment object is created; onDestroy sets it to null, and from then on
     * onResume and onPause skip their listener work.
     */
    private DeviceCallbacks connection = MobileClientApplication.getInstance().getAlertService();
    private FullScreenDialogFragment.DismissCallback callback;
    private FragmentManager fragmentManager;
    private DialogInterface.OnDismissListener dismissListener;
    private String actionText;
    private String title;
    private TextView titleView;
    private Toolbar toolbar;
    private View statusBar;
    private View footerContainer;
    private TextView statusText;
    private ImageView statusIcon;
    private TextView footerText;
    private SuccessView successView;
    /**
     * Set by the first accepted action click; from then on onDismissClicked dismisses directly
     * instead of asking the callback.
     */
    private boolean actionClicked = false;
    private boolean dismissed;
    /**
     * Holds the value from setActionEnabled while no button exists yet; onViewCreated applies it
     * to the button.
     */
    private boolean actionEnabled = true;
    private boolean showOnLockScreen;
    /**
     * Created in onCreateView, so posted status updates and the 2000 ms delayed check run on the
     * looper of the thread that inflated the view.
     */
    private Handler handler;
    /**
     * The adapter gets this fragment as its StateListener; when the adapter calls onName, the
     * dialog logs the given origin and dismisses itself, but only if no DismissCallback is set.
     */
    private final ConnectionStateAdapter connectionListener = new ConnectionStateAdapter(this) {
        @Override
        public void onName(String origin) {
            if (FullScreenDialogFragment.this.callback == null) {
                FullScreenDialogFragment.logger.debug("FullScreenDialog: Dismiss dialog. Reason: " + origin);
                FullScreenDialogFragment.this.dismiss();
            }

        }
    };

    /**
     * Defers updateStatus through the handler, so connection callbacks that arrive on another
     * thread touch the views only on the handler's thread.
     */
    private void postStatus(ConnectionState state) {
        this.handler.post(() -> {
            this.updateStatus(state);
        });
    }

    /**
     * Sets no actionText, so onViewCreated hides the action button; newInstanceWithFragment
     * behaves the same way.
     */
    public static FullScreenDialogFragment newInstanceWithView(FragmentManager fragmentManager, String title, View view) {
        FullScreenDialogFragment instance = new FullScreenDialogFragment();
        instance.customView = view;
        instance.fragmentManager = fragmentManager;
        instance.title = title;
        return instance;
    }

    public static FullScreenDialogFragment newInstanceWithFragment(FragmentManager fragmentManager, String title, Fragment fragment) {
        FullScreenDialogFragment instance = new FullScreenDialogFragment();
        instance.contentFragment = fragment;
        instance.fragmentManager = fragmentManager;
        instance.title = title;
        return instance;
    }

    /**
     * The only factory that sets actionText, which is what makes the action button visible and
     * clickable.
     */
    public static FullScreenDialogFragment newInstanceWithViewAndText(FragmentManager fragmentManager, String title, String actionText, View view) {
        FullScreenDialogFragment instance = new FullScreenDialogFragment();
        instance.customView = view;
        instance.fragmentManager = fragmentManager;
        instance.title = title;
        instance.actionText = actionText;
        return instance;
    }

    /**
     * Runs 2000 ms after a CONNECTED update and checks the state again; if the connection dropped
     * in the meantime, the bar keeps the look updateStatus last drew. The collapse runs for 700 ms
     * and is given the same dialogHeight that showConnectedStatus uses for its strip.
     */
    private void hideStatusIfConnected() {
        if (this.connection != null && this.connection.getConnectionState() == ConnectionState.CONNECTED) {
            this.statusIcon.setVisibility(View.INVISIBLE);
            this.statusText.setVisibility(View.INVISIBLE);
            ViewUtils.collapseAnimated(this.statusBar, 700L, dialogHeight);
        }

    }

    /**
     * Returns early when the fragment has no context, since the colors and strings need one.
     */
    private void updateStatus(ConnectionState state) {
        Context context = this.getContext();
        if (context != null) {
            switch(state) {
                // Both in-progress states share one look; the bar expands only when the icon was
                // hidden, so repeated in-progress or failure states do not expand it again.
                case CONNECTING:
                case AUTHENTICATING:
                    int inProgressColor = ContextCompat.getColor(context, 2131099748);
                    this.statusBar.setBackgroundColor(inProgressColor);
                    this.statusText.setText(this.getString(2131886416));
                    this.statusIcon.setImageResource(2131231063);
                    this.statusBar.setVisibility(View.VISIBLE);
                    if (this.statusIcon.getVisibility() != View.VISIBLE) {
                        this.statusIcon.setVisibility(View.VISIBLE);
                        this.statusText.setVisibility(View.VISIBLE);
                        ViewUtils.expand(this.statusBar);
                    }
                    break;
                case CONNECTED:
                    int color = ContextCompat.getColor(context, 2131100526);
                    this.statusBar.setBackgroundColor(color);
                    this.statusText.setText(this.getString(2131886414));
                    this.statusIcon.setImageResource(2131231061);
                    this.statusBar.setVisibility(View.VISIBLE);
                    final var self = this;
                    // The connected look stays for about two seconds, after which
                    // hideStatusIfConnected hides the icon and text and collapses the bar.
                    this.handler.postDelayed(() -> {
                        self.hideStatusIfConnected();
                    }, 2000L);
                    break;
                // Every state other than CONNECTING, AUTHENTICATING and CONNECTED gets this third
                // look, with the same expand-once rule.
                default:
                    int otherStateColor = ContextCompat.getColor(context, 2131099747);
                    this.statusBar.setBackgroundColor(otherStateColor);
                    this.statusText.setText(this.getString(2131887124));
                    this.statusIcon.setImageResource(2131231062);
                    this.statusBar.setVisibility(View.VISIBLE);
                    if (this.statusIcon.getVisibility() != View.VISIBLE) {
                        this.statusIcon.setVisibility(View.VISIBLE);
                        this.statusText.setVisibility(View.VISIBLE);
                        ViewUtils.expand(this.statusBar);
                    }
            }
        }

    }

    /**
     * Draws the bar as a strip dialogHeight pixels tall in the connected color, with icon and text
     * hidden, so onResume shows no two-second banner when the connection is already up;
     * requestLayout is needed because the height is changed directly on the layout params.
     */
    private void showConnectedStatus() {
        Context context = this.getContext();
        if (context != null) {
            int backgroundColor = ContextCompat.getColor(context, 2131100526);
            this.statusBar.setBackgroundColor(backgroundColor);
            this.statusIcon.setVisibility(View.INVISIBLE);
            this.statusText.setVisibility(View.INVISIBLE);
            this.statusBar.getLayoutParams().height = dialogHeight;
            this.statusBar.setVisibility(View.VISIBLE);
            this.statusBar.requestLayout();
        }

    }

    private void onNavigationClick(View view) {
        this.onDismissClicked();
    }

    /**
     * Clicks after dismissal are only logged; otherwise actionClicked is set before the listener
     * runs, so a listener that calls onDismissClicked gets a direct dismiss.
     */
    private void onActionClick(View view) {
        if (this.dismissed) {
            logger.warn("FullScreenDialog: Action clicked - dialog already dismissed");
        } else {
            logger.debug("FullScreenDialog: Action clicked");
            this.actionClicked = true;
            if (this.actionListener != null) {
                this.actionListener.onClick(view);
            }

        }
    }

    /**
     * Mirrors the enabled state: enabled gives full opacity and clicks, disabled gives half
     * opacity and no clicks.
     */
    private void updateActionButton() {
        if (this.actionButton.isEnabled()) {
            this.actionButton.setAlpha(1.0F);
            this.actionButton.setClickable(true);
        } else {
            this.actionButton.setAlpha(0.5F);
            this.actionButton.setClickable(false);
        }

    }

    @Override
    public void onStateChanged(ConnectionState state) {
        this.postStatus(state);
    }

    public void showSuccessAnimation() {
        if (this.successView != null) {
            this.successView.playSuccessAnimation();
        }

    }

    public void cancelDialog() {
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.cancel();
        }

    }

    public View getCustomView() {
        return this.customView;
    }

    /**
     * Only hides the window: onDismiss does not run and dismissed stays false, whereas
     * cancelDialog cancels and thereby dismisses.
     */
    public void hideDialog() {
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.hide();
        }

    }

    public boolean isDismissed() {
        return this.dismissed;
    }

    public boolean isDialogShowing() {
        Dialog dialog = this.getDialog();
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * Before any action click and with a callback set, the callback decides and the dialog stays
     * open until it acts; otherwise the dialog dismisses itself.
     */
    public void onDismissClicked() {
        if (this.dismissed) {
            logger.warn("FullScreenDialog: Dismiss button clicked - already dismissed");
        } else {
            logger.debug("FullScreenDialog: Dismiss button clicked");
            if (!this.actionClicked && this.callback != null) {
                this.callback.onDismissRequested(this);
            } else {
                this.dismiss();
            }

        }
    }

    /**
     * With no button, either before onCreateView or after onDestroy, the value is only stored;
     * with a button it takes effect at once and actionEnabled is left unchanged.
     */
    public void setActionEnabled(boolean enabled) {
        if (this.actionButton != null) {
            this.actionButton.setEnabled(enabled);
            this.updateActionButton();
        } else {
            this.actionEnabled = enabled;
        }

    }

    public void setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
    }

    /**
     * Works only while the views exist; called before onCreateView or after onDestroy it does
     * nothing, and the text is not kept for later.
     */
    public void setFooter(boolean visible, String text) {
        if (this.footerText != null && this.footerContainer != null) {
            this.footerText.setText(text);
            this.footerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    public void setCallback(FullScreenDialogFragment.DismissCallback callback) {
        this.callback = callback;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setShowOnLockScreen(boolean showOnLockScreen) {
        this.showOnLockScreen = showOnLockScreen;
    }

    /**
     * Uses the manager given to the factory, under the tag fullscreen_dialog; if that manager is
     * destroyed, the dialog is not shown and an error is logged.
     */
    public void show() {
        if (!this.fragmentManager.isDestroyed()) {
            this.show(this.fragmentManager, "fullscreen_dialog");
        } else {
            logger.error("FullScreenDialog: Failed to show dialog - fragment manager was destroyed");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, 2131951629);
        // The pixel value depends on this context's display density, and the dialog created last
        // sets it for all instances.
        dialogHeight = ViewUtils.dpToPx(this.getContext(), 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.handler = new Handler();
        View view = inflater.inflate(2131492962, container, false);
        FrameLayout contentLayout = view.findViewById(2131296568);
        // customView takes priority if both are set; a fragment goes through the child manager
        // into the same container the view would use.
        if (this.customView != null) {
            contentLayout.addView(this.customView);
        } else if (this.contentFragment != null) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.add(2131296568, this.contentFragment);
            transaction.commit();
        }

        this.toolbar = view.findViewById(2131297388);
        this.actionButton = view.findViewById(2131296460);
        this.titleView = view.findViewById(2131297540);
        this.statusBar = view.findViewById(2131296561);
        // The bar stays hidden until onResume posts the first status.
        this.statusBar.setVisibility(View.GONE);
        this.statusText = view.findViewById(2131296560);
        this.statusIcon = view.findViewById(2131296559);
        this.footerText = view.findViewById(2131297267);
        this.footerContainer = view.findViewById(2131297125);
        this.successView = view.findViewById(2131297323);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view, connection, manager and content references, so the destroyed fragment
        // holds none of them.
        this.connection = null;
        this.toolbar = null;
        this.actionButton = null;
        this.titleView = null;
        this.statusBar = null;
        this.statusText = null;
        this.statusIcon = null;
        this.footerText = null;
        this.footerContainer = null;
        this.successView = null;
        this.fragmentManager = null;
        this.contentFragment = null;
        this.customView = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // dismissed is set before the dismiss listener runs, so the listener already sees
        // isDismissed() as true; clearing callback and actionListener afterwards keeps later
        // clicks from reaching them.
        this.dismissed = true;
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }

        this.callback = null;
        this.actionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("AlertNotificationPopUp: Pause Dialog");
        // Pairs with the registration in onResume, so states arrive only while the fragment is
        // resumed.
        if (this.connection != null) {
            this.connection.removeListener(this.connectionListener);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.connection != null) {
            // The listener is added before the state is read, so a change right after the read
            // still arrives; a CONNECTED state draws the thin strip, and any other state is posted
            // to updateStatus.
            this.connection.addListener(this.connectionListener);
            ConnectionState connectionState = this.connection.getConnectionState();
            if (connectionState != ConnectionState.CONNECTED) {
                this.postStatus(connectionState);
            } else {
                final var self = this;
                this.handler.post(() -> self.showConnectedStatus());
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // The window fills the screen in both directions.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(2131951632);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final var self = this;
        this.toolbar.setNavigationOnClickListener((view1) -> {
            self.onNavigationClick(view1);
        });
        this.toolbar.setTitle(this.title);
        this.titleView.setText(this.title);
        if (!StringUtils.isNullOrEmpty(this.actionText)) {
            this.actionButton.setText(this.actionText);
            this.actionButton.setOnClickListener((view1) -> {
                self.onActionClick(view1);
            });
            this.actionButton.setEnabled(this.actionEnabled);
            this.updateActionButton();
        } else {
            this.actionButton.setVisibility(View.GONE);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The lock-screen window settings apply only when the keyguard check reports locked and
        // setShowOnLockScreen(true) was called before show().
        if (AlertApplication.isKeyguardLocked2(this.getContext(), AlertApplication.getInstance().getAppSettings().isLockScreenIgnored()) && this.showOnLockScreen) {
            logger.debug("FullScreenDialog: Show dialog on lock screen");
            dialog.requestWindowFeature(1);
            dialog.requestWindowFeature(4);
            dialog.getWindow().addFlags(6815872);
        }

        return dialog;
    }

    /**
     * Lets the owner handle the dismiss button while no action was clicked; the dialog stays open
     * until the owner calls dismiss or cancelDialog.
     */
    public interface DismissCallback {
        void onDismissRequested(FullScreenDialogFragment dialog);
    }
}
