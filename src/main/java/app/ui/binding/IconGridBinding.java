/*
 * Collects the views of a layout whose root is a LinearLayout: seven icons and three
 * RelativeLayout panels found by id, plus the root itself as statusBar. inflate creates the tree
 * and passes the root to bind, which checks each id in turn and throws on the first missing one,
 * naming it. The constructor's positional parameters are renamed into descriptive fields, so the
 * argument order in bind must match the field assignments exactly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView beaconBatteryIcon;

  @NonNull
  public final ImageView beaconIcon;

  @NonNull
  public final ImageView beaconStatusIcon;

  @NonNull
  public final ImageView cordIcon;

  @NonNull
  public final ImageView cordStatusIcon;

  @NonNull
  public final ImageView valviRoIcon;

  @NonNull
  public final ImageView valviRoStatusIcon;

  /**
   * The root itself, because bind passes the cast root view here rather than looking up a child.
   */
  @NonNull
  public final LinearLayout statusBar;

  @NonNull
  public final RelativeLayout beaconLayout;

  @NonNull
  public final RelativeLayout cordLayout;

  @NonNull
  public final RelativeLayout sosLayout;

  /**
   * Positional parameters map in order: icon1 to icon7 become the beacon, cord and valviRo image
   * fields, mainLayout becomes statusBar, and panel1 to panel3 become beaconLayout, cordLayout and
   * sosLayout. Swapping two arguments of the same type would compile but bind the wrong views.
   */
  private IconGridBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon1,
                          @NonNull ImageView icon2, @NonNull ImageView icon3,
                          @NonNull ImageView icon4, @NonNull ImageView icon5,
                          @NonNull ImageView icon6, @NonNull ImageView icon7,
                          @NonNull LinearLayout mainLayout, @NonNull RelativeLayout panel1,
                          @NonNull RelativeLayout panel2, @NonNull RelativeLayout panel3) {
    this.rootView = rootView;
    this.beaconBatteryIcon = icon1;
    this.beaconIcon = icon2;
    this.beaconStatusIcon = icon3;
    this.cordIcon = icon4;
    this.cordStatusIcon = icon5;
    this.valviRoIcon = icon6;
    this.valviRoStatusIcon = icon7;
    this.statusBar = mainLayout;
    this.beaconLayout = panel1;
    this.cordLayout = panel2;
    this.sosLayout = panel3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                        boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's root, which bind needs, while
    // parent, if given, still supplies layout parameters.
    View root = inflater.inflate(2131492926, parent, false);
    // Requires a non-null parent when true, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout. It serves both as the root and as statusBar, and every other
   * view is looked up below it.
   */
  @NonNull
  public static IconGridBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Each null lookup breaks out with id still set to the failing id, and the only way through is
    // for all ten lookups to succeed.
    missingId: {
      id = 2131296821;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = 2131296822;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = 2131296823;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = 2131296828;
      ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
      if (icon4 == null) {
        break missingId;
      }

      id = 2131296829;
      ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
      if (icon5 == null) {
        break missingId;
      }

      id = 2131296852;
      ImageView icon6 = ViewBindings.findChildViewById(rootView, id);
      if (icon6 == null) {
        break missingId;
      }

      id = 2131296853;
      ImageView icon7 = ViewBindings.findChildViewById(rootView, id);
      if (icon7 == null) {
        break missingId;
      }

      // Cast after the seven icon lookups, so a root that is not a LinearLayout throws
      // ClassCastException only if those icons were all found.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = 2131297179;
      RelativeLayout panel1 = ViewBindings.findChildViewById(rootView, id);
      if (panel1 == null) {
        break missingId;
      }

      id = 2131297180;
      RelativeLayout panel2 = ViewBindings.findChildViewById(rootView, id);
      if (panel2 == null) {
        break missingId;
      }

      id = 2131297183;
      RelativeLayout panel3 = ViewBindings.findChildViewById(rootView, id);
      if (panel3 == null) {
        break missingId;
      }

      return new IconGridBinding((LinearLayout) rootView, icon1, icon2, icon3, icon4, icon5, icon6,
          icon7, mainLayout, panel1, panel2, panel3);
    }
    // Reached only through a break, so id is the first missing view's id and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
