package ch.welvemex.novaalert.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import app.alert.AlertApplication;
import app.config.AppConfig;

/**
 * The certificates of the connection configuration: the entries that describe the certificates in
 * use, and the removal of the configured ones when the configuration is reset.
 */
public class ConfigFileHelper {

    /**
     * Clears the configured TLS server and client certificates, so the next connection is built
     * without them.
     */
    public static void removeCertificates() {
        final AppConfig settings = AlertApplication.getInstance().getAppSettings();
        settings.setTlsServerCertificate("");
        settings.setTlsClientCertificate("");
    }

    /**
     * The SHA-1 thumbprint of the certificate as colon-separated hex pairs (AB:01:...).
     */
    public static String getThumbprint(X509Certificate certificate) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
            StringBuilder thumbprint = new StringBuilder();
            for (byte b : digest) {
                if (thumbprint.length() > 0) {
                    thumbprint.append(':');
                }
                thumbprint.append(String.format("%02X", b));
            }
            return thumbprint.toString();
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            return "";
        }
    }

    /**
     * One certificate in use, with its role ("Server" or "Client") and the config string it was
     * loaded from.
     */
    public static class CertificateInfo {
        private String title;
        private Certificate certificate;
        private String certificateType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCertificate(Certificate certificate) {
            this.certificate = certificate;
        }

        public void setCertificateType(String certificateType) {
            this.certificateType = certificateType;
        }
    }

    /**
     * One certificate in use; the thumbprint field carries the role label and the alias the name
     * the certificate was loaded under.
     */
    public static class CertificateHolder {
        private String thumbprint;
        private Certificate certificate;
        private String alias;

        public void setThumbprint(String thumbprint) {
            this.thumbprint = thumbprint;
        }

        public void setCertificate(Certificate certificate) {
            this.certificate = certificate;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getThumbprint() {
            return thumbprint;
        }

        public Certificate getCertificate() {
            return certificate;
        }

        public String getAlias() {
            return alias;
        }
    }
}
