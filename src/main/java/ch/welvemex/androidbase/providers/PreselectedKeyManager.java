/*
 * Supplies one fixed private key and certificate chain for TLS client authentication, whatever the
 * server asks for. chooseClientAlias always returns the stored alias, and the key and chain
 * getters ignore the alias passed to them. The server-side methods offer nothing, so this manager
 * cannot act as a server's key source.
 */
package ch.welvemex.androidbase.providers;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509KeyManager;

public class PreselectedKeyManager implements X509KeyManager {

    private final PrivateKey privateKey;
    private final String alias;
    private final X509Certificate[] certificateChain;

    public PreselectedKeyManager(PrivateKey privateKey, String alias, X509Certificate[] certificateChain) {
        this.privateKey = privateKey;
        this.alias = alias;
        this.certificateChain = certificateChain;
    }

    /**
     * Keeps only the X509 entries, in their original order, and drops any other certificate type;
     * an input with none gives an empty chain.
     */
    public PreselectedKeyManager(PrivateKey privateKey, String alias, Certificate[] certificateChain) {
        this.privateKey = privateKey;
        this.alias = alias;
        List<X509Certificate> myCerts = new ArrayList<>();
        for (Certificate certificate : certificateChain) {
            if (certificate instanceof X509Certificate) {
                myCerts.add((X509Certificate) certificate);
            }
        }
        this.certificateChain = myCerts.toArray(new X509Certificate[]{});
    }


    @Override
    public String chooseClientAlias(String[] strings, Principal[] principals, Socket socket) {
        return alias;
    }

    @Override
    public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
        return null;
    }

    @Override
    public String[] getClientAliases(String s, Principal[] principals) {
        return new String[0];
    }

    @Override
    public String[] getServerAliases(String s, Principal[] principals) {
        return new String[0];
    }

    @Override
    public X509Certificate[] getCertificateChain(String s) {
        return certificateChain;
    }

    @Override
    public PrivateKey getPrivateKey(String s) {
        return privateKey;
    }
}
