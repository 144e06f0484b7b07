/*
 * Builds the about screen: a version line, an optional logo and social links, and buttons that
 * open the open-source license list and the EULA. On one device maker's hardware the logo, the
 * social icons and two texts are hidden, and with them the logo tap path. Otherwise, three logo
 * taps within 3000 ms of the first one start ConfigViewerActivity. The first tap starts a Timer
 * whose ResetTapCountTask clears tapCount and tapTimer through the static setters. Each click
 * handler first checks canInteract() and logs the action with UITrack before doing anything else.
 */
package ch.welvemex.novaalert.ui.about;

import app.ui.binding.ScrollActionBinding;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.alert.AlertApplication;

import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import java.io.InputStream;
import java.util.Timer;

import alert.ui.FullScreenDialogFragment;

import de.psdev.licensesdialog.LicensesDialog;

import app.diagnostics.UITrack;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import app.ui.binding.CheckableItemBinding;

public class AboutFragment extends BaseFragment {

  private static final Logger2 LOG = LoggerFactory2.getLogger(AboutFragment.class);

  private ScrollActionBinding binding;
  /**
   * Logo taps since the current tap window opened; ResetTapCountTask sets it back to 0.
   */
  private int tapCount = 0;
  /**
   * Non-null only while a tap window is open; ResetTapCountTask sets it back to null from the
   * Timer thread.
   */
  private Timer tapTimer;
  /**
   * When true, the logo, social icons and extra texts are hidden; it is set in onCreateView before
   * any view is configured.
   */
  private boolean hideExtras = true;

  public AboutFragment() {
    super();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    binding = ScrollActionBinding.inflate(inflater, container, false);
    String flavor = AlertApplication.getFlavorSuffix();
    // True when the app reports this device maker's hardware, or when Build.MANUFACTURER matches
    // the same name, compared without regard to case.
    hideExtras = MobileClientApplication.isHoneywellDevice() || "Honeywell".equalsIgnoreCase(Build.MANUFACTURER);

    String versionInfoText = flavor;
    if (AlertApplication.isBeta()) {
      versionInfoText += ("\n" + AlertApplication.getBetaLabel());
    }

    // The version prefix goes in front of the flavor and beta text. For example, serial
    // "ANDROID-1234" with flavor "-x" and no beta gives "Version: 1234-x"; replaceFirst takes a
    // regex and strips only the first match.
    versionInfoText = ("Version: " + appConfig.getDeviceSerial().replaceFirst("ANDROID-", "")) + versionInfoText;
    binding.titleText.setText(versionInfoText);
    // textThree is not hidden here; it keeps its layout text, with no privacy link and no link
    // handling.
    if (hideExtras) {
      binding.iconTwo.setVisibility(View.GONE);
      binding.iconOne.setVisibility(View.GONE);
      binding.iconThree.setVisibility(View.GONE);
      binding.textOne.setVisibility(View.GONE);
      binding.textTwo.setVisibility(View.GONE);
      binding.textFour.setVisibility(View.GONE);
    } else {
      // The logo is chosen by screen-size class through isNormalScreen.
      binding.iconTwo.setImageResource(isNormalScreen() ? R.drawable.logo_for_normal_screens : R.drawable.logo_for_large_screens);
      binding.iconOne.setOnClickListener (this::openFacebook);
      String contactMailLink = "<a href='https://www.company.example/wp-content/uploads/2021/01/privacy_policy.htm'>" + getString(R.string.privacy_policy) + "</a><br/>";
      binding.textThree.setText(Html.fromHtml(contactMailLink));
      // Without LinkMovementMethod the anchor would show as styled text, but tapping it would not
      // open the link.
      binding.textThree.setMovementMethod(LinkMovementMethod.getInstance());

      binding.iconThree.setOnClickListener (this::openYoutube);
      binding.iconTwo.setOnClickListener(this::onLogoClick);
    }

    // Both buttons are wired in every branch, so the license list and the EULA stay reachable when
    // the extras are hidden.
    binding.cancelButton.setOnClickListener(this::onLicenseClick);
    binding.confirmButton.setOnClickListener(this::onEulaClick);
    return binding.getRoot();
  }

  private void openFacebook(View view) {

    if (!canInteract()) {
      return;
    }
    UITrack.logUserAction("About.facebookButton");

    String FACEBOOK_PAGE_ID = "examplecompany";
    String FB_PAGE_URL = "https://www.facebook.com/" + FACEBOOK_PAGE_ID + "/";
    Uri uri = Uri.parse(FB_PAGE_URL);
    try {
      // Throws NameNotFoundException when the Facebook app is absent, which leaves uri on the web
      // address; an installed but disabled app also keeps the web address.
      ApplicationInfo applicationInfo = this.getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
      if (applicationInfo.enabled) {
        // open the page in the Facebook app if it is installed
        uri = Uri.parse("fb://facewebmodal/f?href=" + FB_PAGE_URL);
      }
    } catch (PackageManager.NameNotFoundException ignored) {}

    // Any failure to start a viewer, such as no handler for the URI, is logged and otherwise
    // ignored.
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      this.startActivity(intent);
    } catch (Exception e) {
      LOG.error("Failed to open " + FB_PAGE_URL, e);
    }
  }

  private void openYoutube(View view) {

    if (!canInteract()) {
      return;
    }

    UITrack.logUserAction("About.youtubeButton");
    String YOUTUBE_PAGE_URL = "https://www.youtube.com/user/ExampleCompany";

    // First targets the YouTube app package. When that app is not installed, startActivity throws
    // ActivityNotFoundException and the catch repeats the intent without a package, so a browser
    // or another handler can take it.
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_PAGE_URL));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setPackage("com.google.android.youtube");
      startActivity(intent);
    } catch (ActivityNotFoundException anfe) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_PAGE_URL));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        startActivity(intent);
      } catch (Exception e) {
        LOG.error("Failed to open " + YOUTUBE_PAGE_URL + " ", e);
      }
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the view binding so the fragment does not keep the destroyed view hierarchy.
    binding = null;
  }
  
  private void onLogoClick(View ignored) {
    if (!canInteract()) {
      return;
    }

    UITrack.logUserAction("About.welvemexIcon");

    // three taps within the timer period open the config viewer
    int count = ++tapCount;
    // Trace: tap 1 finds no timer, starts one, and count is 1. Taps 2 and 3 take the first branch,
    // and tap 3 opens ConfigViewerActivity. Once the 3000 ms task runs, count and timer reset and
    // the next tap opens a new window. Taps past 3 in one window do nothing.
    if (tapTimer != null) {
      if (count == 3) {
        Intent intent = new Intent(getActivity(), ConfigViewerActivity.class);
        startActivity(intent);
      }
    } else {
      tapTimer = new Timer();
      tapTimer.schedule(new ResetTapCountTask(this), 3000);
    }
  }

  private void onLicenseClick(View unused) {

    if (!canInteract()) {
      return;
    }
    UITrack.logUserAction("About.licenseButton");

    // The notices come from a raw resource read by the LicensesDialog library; the close button
    // shows the about_libraries string.
    new LicensesDialog.Builder(getActivity())
        .setNotices(R.raw.opensource_licenses_titles)
        .setTitle(R.string.opensource_licenses)
        .setCloseText(R.string.about_libraries)
        .build()
        .show();
  }

  private void onEulaClick(View unused) {

    if (!canInteract()) {
      return;
    }
    UITrack.logUserAction("About.eula");
    try {
      CheckableItemBinding customView = CheckableItemBinding.inflate(LayoutInflater.from(getContext()));

      // Reads the whole raw EULA in one call, with the buffer sized by available(); new
      // String(byte[]) decodes the bytes with the platform default charset.
      InputStream inputStream = getResources().openRawResource(R.raw.eula_text);
      int size = inputStream.available();
      byte[] buffer = new byte[size];
      inputStream.read(buffer, 0, size);
      inputStream.close();

      String eulaText = new String(buffer);

      customView.titleView.setText(Html.fromHtml(eulaText, Html.FROM_HTML_MODE_COMPACT));
      // Hides the checkbox and container of the reused item layout, so the full-screen dialog
      // shows only the EULA text.
      customView.checkBox.setVisibility(View.GONE);
      customView.container.setVisibility(View.GONE);
      FullScreenDialogFragment.newInstanceWithView(getChildFragmentManager(), getString(R.string.eula_title), customView.getRoot()).show();

    } catch (Exception e) {
      // Any read, parse or dialog failure is logged, and the click shows nothing.
      LOG.error("Failed to open eula! " + e.getMessage(), e);
    }
  }

  /**
   * Small and normal screens (the screen-size class, not the density) get the smaller logo.
   */
  private boolean isNormalScreen() {
    // The mask keeps only the size bits: UNDEFINED, SMALL and NORMAL pass the check, while LARGE
    // and XLARGE fail it.
    int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
  }

  /**
   * Package-level access for ResetTapCountTask, which runs on the Timer's background thread rather
   * than on the UI thread.
   */
  static void setTapCount(AboutFragment instance, int count) {
    instance.tapCount = count;
  }

  static void setTapTimer(AboutFragment instance, Timer timer) {
    instance.tapTimer = timer;
  }

}
