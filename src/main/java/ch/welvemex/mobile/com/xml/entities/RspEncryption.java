/*
 * Server message carrying a public key and whether a client certificate is required. No
 * constructor takes values, so only readFrom fills the fields, and writeTo on a new instance sends
 * a null key and false.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class RspEncryption extends BaseXmlMessage {

    private String publicKey;
    private boolean requireClientCertificate;

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putString("PublicKey", publicKey);
        output.putBoolean("RequireClientCertificate", requireClientCertificate);
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        // PublicKey has no fallback; a failure ends the read before the certificate flag is
        // touched.
        publicKey = input.getChildText("PublicKey");
        try {
            requireClientCertificate = input.getChildBoolean("RequireClientCertificate");
        } catch (final Exception e) {
            // Element may not be present, fall back to false
            requireClientCertificate = false;
        }
    }

    @Override
    public NamedMessageType getMessageType() {
        return MessageType.RSP_ENCRYPTION;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public boolean isRequireClientCertificate() {
        return requireClientCertificate;
    }
}
