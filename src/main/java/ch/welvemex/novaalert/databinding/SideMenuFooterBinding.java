/*
 * Binds the side menu footer layout the same way: inflate loads side_menu_footer and hands its
 * root to bind, which looks up four child views in order and either builds the object or throws,
 * naming the first missing id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class SideMenuFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind casts the root into this field rather than searching for it.
   */
  @NonNull
  public final LinearLayout menuFooter;

  @NonNull
  public final LinearLayout menuFooterItemSetting;

  @NonNull
  public final ImageView menuFooterItemSettingImage;

  @NonNull
  public final TextView menuFooterItemSettingText;

  @NonNull
  public final TextView menuFooterVersionText;

  private SideMenuFooterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout menuFooter,
      @NonNull LinearLayout menuFooterItemSetting, @NonNull ImageView menuFooterItemSettingImage,
      @NonNull TextView menuFooterItemSettingText, @NonNull TextView menuFooterVersionText) {
    this.rootView = rootView;
    this.menuFooter = menuFooter;
    this.menuFooterItemSetting = menuFooterItemSetting;
    this.menuFooterItemSettingImage = menuFooterItemSettingImage;
    this.menuFooterItemSettingText = menuFooterItemSettingText;
    this.menuFooterVersionText = menuFooterVersionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideMenuFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SideMenuFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; attaching is done by hand on the next line, and
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.side_menu_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SideMenuFooterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast comes first, before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before any missing-id check.
      LinearLayout menuFooter = (LinearLayout) rootView;

      id = R.id.menu_footer_item_setting;
      LinearLayout menuFooterItemSetting = ViewBindings.findChildViewById(rootView, id);
      if (menuFooterItemSetting == null) {
        break missingId;
      }

      id = R.id.menu_footer_item_setting_image;
      ImageView menuFooterItemSettingImage = ViewBindings.findChildViewById(rootView, id);
      if (menuFooterItemSettingImage == null) {
        break missingId;
      }

      id = R.id.menu_footer_item_setting_text;
      TextView menuFooterItemSettingText = ViewBindings.findChildViewById(rootView, id);
      if (menuFooterItemSettingText == null) {
        break missingId;
      }

      id = R.id.menu_footer_version_text;
      TextView menuFooterVersionText = ViewBindings.findChildViewById(rootView, id);
      if (menuFooterVersionText == null) {
        break missingId;
      }

      return new SideMenuFooterBinding((LinearLayout) rootView, menuFooter, menuFooterItemSetting,
          menuFooterItemSettingImage, menuFooterItemSettingText, menuFooterVersionText);
    }
    // Reached only by a break, with id left at the first lookup that returned null; for example,
    // menu_footer_version_text when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
