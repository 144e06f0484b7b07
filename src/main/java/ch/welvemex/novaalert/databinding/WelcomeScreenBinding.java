/*
 * Gives typed access to the fourteen views of the welcome_screen layout under its NestedScrollView
 * root: five buttons, three text fields, one image and five text views. The inflate overloads
 * create the layout and hand the new root to bind. bind checks the children in a fixed order, from
 * bt_log_in to textView9. At the first id it cannot find, it throws a NullPointerException naming
 * that resource. The root is reachable only through getRoot, with no public field for it.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class WelcomeScreenBinding implements ViewBinding {
  /**
   * Returned by getRoot. No other field refers to the scroll view.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btLogIn;

  @NonNull
  public final Button btnDemoMode;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final Button btnOpenConfig;

  @NonNull
  public final Button btnScanQrCode;

  /**
   * These three EditText fields are found like the buttons. The binding keeps only the views, not
   * their text.
   */
  @NonNull
  public final EditText etMasterUri;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUserName;

  @NonNull
  public final ImageView welvemexImage;

  /**
   * The numbered text views are bound even though nothing here reads them, so removing any of them
   * from the layout makes bind throw.
   */
  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  /**
   * Private, so instances come only from bind, which passes a child for every argument only after
   * each lookup returned non-null.
   */
  private WelcomeScreenBinding(@NonNull NestedScrollView rootView, @NonNull Button btLogIn,
      @NonNull Button btnDemoMode, @NonNull Button btnExit, @NonNull Button btnOpenConfig,
      @NonNull Button btnScanQrCode, @NonNull EditText etMasterUri, @NonNull EditText etPassword,
      @NonNull EditText etUserName, @NonNull ImageView welvemexImage, @NonNull TextView textView10,
      @NonNull TextView textView5, @NonNull TextView textView6, @NonNull TextView textView8,
      @NonNull TextView textView9) {
    this.rootView = rootView;
    this.btLogIn = btLogIn;
    this.btnDemoMode = btnDemoMode;
    this.btnExit = btnExit;
    this.btnOpenConfig = btnOpenConfig;
    this.btnScanQrCode = btnScanQrCode;
    this.etMasterUri = etMasterUri;
    this.etPassword = etPassword;
    this.etUserName = etUserName;
    this.welvemexImage = welvemexImage;
    this.textView10 = textView10;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView8 = textView8;
    this.textView9 = textView9;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the returned root
    // has no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches through addView. attachToParent true therefore requires a
    // non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.welcome_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeScreenBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // The order of lookups below decides which id is reported when several views are missing: the
    // first one checked wins. For example, if both btn_exit and etPassword are absent, the message
    // names btn_exit.
    missingId: {
      id = R.id.bt_log_in;
      Button btLogIn = ViewBindings.findChildViewById(rootView, id);
      if (btLogIn == null) {
        break missingId;
      }

      id = R.id.btn_demo_mode;
      Button btnDemoMode = ViewBindings.findChildViewById(rootView, id);
      if (btnDemoMode == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_open_config;
      Button btnOpenConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenConfig == null) {
        break missingId;
      }

      id = R.id.btn_scan_qr_code;
      Button btnScanQrCode = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQrCode == null) {
        break missingId;
      }

      // From here the ids use the layout's camelCase names as they stand. Renaming them in the
      // layout changes these R.id constants.
      id = R.id.etMasterUri;
      EditText etMasterUri = ViewBindings.findChildViewById(rootView, id);
      if (etMasterUri == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUserName;
      EditText etUserName = ViewBindings.findChildViewById(rootView, id);
      if (etUserName == null) {
        break missingId;
      }

      id = R.id.welvemex_image;
      ImageView welvemexImage = ViewBindings.findChildViewById(rootView, id);
      if (welvemexImage == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      // The NestedScrollView cast is the only check on the root's type, so a root of another class
      // throws ClassCastException and no binding is created.
      return new WelcomeScreenBinding((NestedScrollView) rootView, btLogIn, btnDemoMode, btnExit,
          btnOpenConfig, btnScanQrCode, etMasterUri, etPassword, etUserName, welvemexImage,
          textView10, textView5, textView6, textView8, textView9);
    }
    // Reached only through a break. id still holds the last id tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
