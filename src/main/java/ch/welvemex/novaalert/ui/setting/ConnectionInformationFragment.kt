/*
 * Shows the current connection information and offers four actions: view connection errors, view
 * TLS certificates, reset the configuration, or scan a QR code for credentials.
 * `setCurrentConnectionInformation`, a `QuestionView` callback, works out the certificate entries
 * and sets the Compose content. Its action handler then dispatches each button to a dialog or a
 * controller call. The controller follows the same resume/pause window as other screens and is
 * force-unwrapped by `getServiceController`. The certificates dialog is registered through
 * `addDialog`, while the errors dialog is dismissed by `onPause` itself.
 */
package ch.welvemex.novaalert.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import alarm.NovaAlertService
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.ConnectionInformationController
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.BaseFragment
import ch.welvemex.novaalert.util.ConfigFileHelper
import app.config.AppConfig
import setting.ConnectionAction
import setting.ConnectionInformation
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.alert2.AlertComponents
import app.alert2.NetworkHandoverMonitor
import app.diagnostics.LoggerFactory2
import app.diagnostics.NamedEntry
import app.diagnostics.UITrack
import app.alarm.QuestionView
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.Date

class ConnectionInformationFragment : BaseFragment(), QuestionView {
    private var composeView: ComposeView? = null
    /**
     * Set in `onResume` before the base class resumes, and cleared after it pauses.
     */
    private var controller: ConnectionInformationController? = null
    /**
     * Assigned only when the config has a TLS certificate. Otherwise it keeps the entries from an
     * earlier call, or stays null.
     */
    private var connectionEntries: List<ConfigFileHelper.CertificateHolder>? = null
    /**
     * After being shown, this dialog is passed to `addDialog`.
     */
    private var certificatesDialog: AlertDialog? = null
    /**
     * Not passed to `addDialog`. `onPause` and the OK button dismiss and clear it.
     */
    private var errorsDialog: AlertDialog? = null
    /**
     * True from the start of a credential QR scan until `onScanCompleted` runs.
     */
    private var qrScanPending: Boolean = false

    override fun getServiceController(): BackgroundServiceController {
        return controller!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).also { composeView = it }
    }

    override fun onResume() {
        // getServiceController() throws while controller is null, so the controller is obtained before
        // the base class resumes.
        controller = createController(ConnectionInformationController::class.java, QuestionView::class.java, this) as ConnectionInformationController
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        controller = null
        // Dismisses and drops the errors dialog so it does not outlive the paused screen.
        errorsDialog?.let {
            it.dismiss()
            errorsDialog = null
        }
    }

    override fun onScanCompleted() {
        // Ends any QR scan started from this screen.
        qrScanPending = false
    }

    override fun setCurrentConnectionInformation(connectionInformation: NamedEntry) {
        // The cast relies on `buildConfigEntries` returning `CertificateHolder` items for these
        // two certificate settings.
        if (appConfig.hasTlsCertificate()) {
            @Suppress("UNCHECKED_CAST")
            connectionEntries = NetworkHandoverMonitor.buildConfigEntries(appConfig.tlsServerCertificate, appConfig.tlsClientCertificate) as List<ConfigFileHelper.CertificateHolder>
        }
        composeView?.setContent {
            // Nothing is composed while the controller is null.
            controller?.let { controller ->
                ConnectionInformation(
                    content = connectionInformation,
                    showQrScan = appConfig.isBetaFeatureEnabled(AppConfig.QrConfigType.MOBILE_QR_CONFIG),
                    showCertificates = connectionEntries?.isNotEmpty() == true,
                    showResetConfig = controller.hasConnectionErrors(),
                    showHint = appConfig.isAuthenticatedVisSso()
                ) { action ->
                    if (!isViewAvailable()) {
                        return@ConnectionInformation
                    }

                    when (action) {
                        ConnectionAction.ConnectionErrors -> {
                            UITrack.logUserAction("credentials-show-connection-errors")
                            showConnectionErrorsDialog()
                        }

                        ConnectionAction.Certificates -> {
                            UITrack.logUserAction("credentials-show-certificates")
                            showCertificatesDialog()
                        }

                        ConnectionAction.ResetConfig -> {
                            UITrack.logUserAction("credentials-reset")
                            // With a simple password required, the dialog shows only the question
                            // and passes `appConfig.defaultPassword` as the fifth argument.
                            // Otherwise it shows "title: question" with null.
                            val simple = appConfig.isSimpleConfigPasswordRequired()
                            this@ConnectionInformationFragment.askQuestion(
                                stringResources.resetConfig(),
                                if (simple) stringResources.resetConfigQuestion() else stringResources.resetConfig() + ": " + stringResources.resetConfigQuestion(),
                                stringResources.getYes(),
                                stringResources.getNo(),
                                if (simple) appConfig.defaultPassword else null,
                            ).addSuccessCallback {
                                // The answer may come after the view is gone, so the view is
                                // checked again. The controller captured at composition is the one
                                // reset.
                                if (isViewAvailable()) {
                                    logClass.warn("Reset config by user")
                                    controller.setManualConnection()
                                    this@ConnectionInformationFragment.navigateBack()
                                }
                            }
                        }

                        ConnectionAction.QRScan -> {
                            UITrack.logUserAction("credentials-qr-scan")
                            // Set before the scan starts. onScanCompleted() clears it again.
                            qrScanPending = true
                            controller.scanQrCredentials()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns `R.string.empty` for null. An X.509 certificate gives issuer, subject, thumbprint
     * and validity dates, one per line; each line after the first carries the literal's leading
     * spaces. Any other type gives its type name.
     */
    private fun describeCertificate(cert: Certificate?): String {
        if (cert == null) {
            return this@ConnectionInformationFragment.getString(R.string.empty)
        }
        return if (cert is X509Certificate) {
            with(cert) {
                "${stringResources.issuer()}: ${issuerX500Principal.name} \n" +
                        "                ${stringResources.subject()}: ${subjectX500Principal.name} \n" +
                        "                ${stringResources.getThumbprint()}: ${ConfigFileHelper.getThumbprint(this)} \n" +
                        "                ${stringResources.validFrom()}: ${
                            stringResources.formatDateOnly(
                                notBefore
                            )
                        } \n" +
                        "                ${stringResources.validUntil()}: ${stringResources.formatDateOnly(notAfter)}"
            }
        } else {
            "Unknown Cert Type: ${cert.type}"
        }
    }

    private fun showCertificatesDialog() {
        if (activity == null) {
            return
        }
        // Opens nothing when there are no entries, either null or empty.
        val keystoreEntries = connectionEntries ?: return
        if (keystoreEntries.isEmpty()) {
            return
        }
        val dialogBuilder = MaterialAlertDialogBuilder(requireActivity())

        val inflater = LayoutInflater.from(activity)
        val certificatesLayout = inflater.inflate(R.layout.dialog_certificates, null)
        dialogBuilder.setView(certificatesLayout)
        dialogBuilder.setCancelable(true)
        // The `!!` means `dialog_certificates` must contain all four ids, or this throws.
        val headerTextClient = certificatesLayout.findViewById<TextView>(R.id.certificate_title_client)!!
        val headerDivider = certificatesLayout.findViewById<TextView>(R.id.certificate_header_divider)!!
        val infoTextServer = certificatesLayout.findViewById<TextView>(R.id.certificate_info_server)!!
        val headerDivider2 = certificatesLayout.findViewById<TextView>(R.id.certificate_header_divider_2)!!

        var clientEntry: ConfigFileHelper.CertificateHolder? = null
        var serverEntry: ConfigFileHelper.CertificateHolder? = null
        // Entries are told apart by their `thumbprint` value matching "Client" or "Server". If
        // several match, the last one wins.
        for (entry in connectionEntries!!) {
            if ("Client" == entry.thumbprint) {
                clientEntry = entry
            }
            if ("Server" == entry.thumbprint) {
                serverEntry = entry
            }
        }
        if (clientEntry != null) {
            val cert = clientEntry.certificate
            // `trimIndent` runs on the string after interpolation, so it also treats the
            // certificate description's lines as part of the indentation to strip.
            headerTextClient.text = """
                ${appConfig.tlsClientCertificate}
                ${describeCertificate(cert)}
                """.trimIndent()
            headerTextClient.visibility = View.VISIBLE
            headerDivider.visibility = View.VISIBLE
        } else {
            headerTextClient.visibility = View.GONE
            headerDivider.visibility = View.GONE
        }
        if (serverEntry != null) {
            val cert = describeCertificate(serverEntry.certificate)
            // A "*" alias adds the user-alias label line, and "system" adds the system-alias label
            // line. Any other alias shows just the configured server certificate and its
            // description.
            if ("*" == serverEntry.alias) {
                infoTextServer.text = """
                    ${getString(R.string.tls_certificate_server_alias_user)}
                    ${appConfig.tlsServerCertificate}
                    $cert
                    """.trimIndent()
            } else if ("system" == serverEntry.alias) {
                infoTextServer.text = """
                    ${getString(R.string.tls_certificate_server_alias_system)}
                    ${appConfig.tlsServerCertificate}
                    $cert
                    """.trimIndent()
            } else {
                infoTextServer.text = """
                    ${appConfig.tlsServerCertificate}
                    $cert
                    """.trimIndent()
            }
            infoTextServer.visibility = View.VISIBLE
            headerDivider2.visibility = View.VISIBLE
        } else {
            infoTextServer.visibility = View.GONE
            headerDivider2.visibility = View.GONE
        }
        // OK dismisses the dialog and clears the field, so a later call builds a fresh one.
        dialogBuilder.setPositiveButton(stringResources.ok())
        { _, _ -> dismissCertificatesDialog() }
        certificatesDialog = dialogBuilder.create()
        // The dialog is prepared after `create()` and before `show()`.
        AlertComponents.prepareDialog(certificatesDialog, this@ConnectionInformationFragment.context)

        certificatesDialog?.show()
        addDialog(certificatesDialog)
    }

    private fun dismissCertificatesDialog() {
        certificatesDialog?.dismiss()
        certificatesDialog = null
    }

    private fun showConnectionErrorsDialog() {
        if (activity == null) {
            return
        }
        // A local copy, so the controller cannot become null while the dialog is built. A paused
        // screen opens no dialog.
        val controller = this.controller ?: return
        val dialogBuilder = MaterialAlertDialogBuilder(requireActivity())

        val inflater = LayoutInflater.from(activity)
        val connectionErrorsLayout = inflater.inflate(R.layout.dialog_connection_errors, null)
        dialogBuilder.setView(connectionErrorsLayout)
        dialogBuilder.setCancelable(true)

        val textView = connectionErrorsLayout.findViewById<TextView>(R.id.connection_errors_title)!!
        val connectionErrorBuilder = StringBuilder()
        val errors = controller.connectionErrors
        // Each error becomes "formatted time - message" followed by a blank line. `time` is read
        // as epoch milliseconds by `Date(long)`.
        for (serviceError in errors) {
            connectionErrorBuilder
                .append(stringResources.formatDateTime(Date(serviceError.time)))
                .append(" - ")
                .append(serviceError.error)
                .append("\n\n")
        }
        // An empty list shows the `no_connection_errors` text instead of an empty view.
        if (errors.isEmpty()) {
            textView.text = resources.getString(R.string.no_connection_errors)
        } else {
            textView.text = connectionErrorBuilder.toString()
        }
        dialogBuilder.setPositiveButton(stringResources.ok())
        { _, _ -> dismissErrorsDialog() }

        errorsDialog = dialogBuilder.create()
        AlertComponents.prepareDialog(errorsDialog, this@ConnectionInformationFragment.context)

        errorsDialog?.show()
    }

    private fun dismissErrorsDialog() {
        // When the view is no longer available, the field is left for `onPause` to dismiss and
        // clear.
        if (errorsDialog != null && isViewAvailable()) {
            errorsDialog?.dismiss()
            errorsDialog = null
        }
    }

    companion object {
        /**
         * The logger is obtained for the `NovaAlertService` class rather than this fragment, and
         * is shared by all instances.
         */
        private val logClass = LoggerFactory2.getLogger(NovaAlertService::class.java)
    }

}
