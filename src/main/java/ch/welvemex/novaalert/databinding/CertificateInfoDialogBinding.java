/*
 * Binds the five TextViews of the certificate_info_dialog layout to fields, under a
 * ConstraintLayout root. Either inflate method inflates the layout and calls bind. bind looks up
 * each view by id and throws, naming the first one absent. Only when all are found does it build
 * the instance, so no field is ever null.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class CertificateInfoDialogBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; unlike the fields below, it is not searched for, only cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCertTitle;

  @NonNull
  public final TextView tvClientCertificate;

  @NonNull
  public final TextView tvClientCertificateTitle;

  @NonNull
  public final TextView tvServerCertTitle;

  @NonNull
  public final TextView tvServerCertificate;

  private CertificateInfoDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvCertTitle, @NonNull TextView tvClientCertificate,
      @NonNull TextView tvClientCertificateTitle, @NonNull TextView tvServerCertTitle,
      @NonNull TextView tvServerCertificate) {
    this.rootView = rootView;
    this.tvCertTitle = tvCertTitle;
    this.tvClientCertificate = tvClientCertificate;
    this.tvClientCertificateTitle = tvClientCertificateTitle;
    this.tvServerCertTitle = tvServerCertTitle;
    this.tvServerCertificate = tvServerCertificate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CertificateInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CertificateInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens through addView when
    // attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.certificate_info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CertificateInfoDialogBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order. If tv_client_certificate and tv_server_certificate were both
    // absent, the break after the first leaves id at tv_client_certificate, and the message names
    // that one.
    missingId: {
      id = R.id.tv_cert_title;
      TextView tvCertTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCertTitle == null) {
        break missingId;
      }

      id = R.id.tv_client_certificate;
      TextView tvClientCertificate = ViewBindings.findChildViewById(rootView, id);
      if (tvClientCertificate == null) {
        break missingId;
      }

      id = R.id.tv_client_certificate_title;
      TextView tvClientCertificateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvClientCertificateTitle == null) {
        break missingId;
      }

      id = R.id.tv_server_cert_title;
      TextView tvServerCertTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServerCertTitle == null) {
        break missingId;
      }

      id = R.id.tv_server_certificate;
      TextView tvServerCertificate = ViewBindings.findChildViewById(rootView, id);
      if (tvServerCertificate == null) {
        break missingId;
      }

      // The cast happens only after every child is found, so a root of another class passes all
      // lookups and then throws ClassCastException here.
      return new CertificateInfoDialogBinding((ConstraintLayout) rootView, tvCertTitle,
          tvClientCertificate, tvClientCertificateTitle, tvServerCertTitle, tvServerCertificate);
    }
    // Reached only through a break; getResourceName resolves the id left by the failed lookup into
    // its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
