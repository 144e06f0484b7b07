/*
 * Supplies one fixed private key and certificate chain to a TLS handshake as the client identity.
 * The socket layer asks chooseClientAlias for an alias and then fetches the chain and the key.
 * Here every alias choice returns the stored alias, and every lookup ignores its argument, so the
 * same credentials are offered whatever key type or issuers the server asks for. Server alias
 * choice yields null and both alias listings are empty.
 */
package app.alert2;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509KeyManager;

public class ClientKeyManager implements X509KeyManager {
   private final String alias;
   private final X509Certificate[] certificateChain;
   private final PrivateKey privateKey;

   public ClientKeyManager(PrivateKey privateKey, String alias, X509Certificate[] certificateChain) {
      this.privateKey = privateKey;
      this.alias = alias;
      this.certificateChain = certificateChain;
   }

   /**
    * Keeps only the X509 entries of a generic chain, in their original order, and drops the
    * others, so a chain with none of them yields an empty array.
    */
   public ClientKeyManager(PrivateKey privateKey, String alias, Certificate[] certificateChain) {
      this.privateKey = privateKey;
      this.alias = alias;
      List certs = new ArrayList();
      Certificate[] chain = certificateChain;
      int count = certificateChain.length;

      for(int index = 0; index < count; ++index) {
         Certificate cert = chain[index];
         if (cert instanceof X509Certificate) {
            certs.add(cert);
         }
      }

      this.certificateChain = (X509Certificate[])certs.toArray(new X509Certificate[0]);
   }

   public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
      return this.alias;
   }

   public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
      return null;
   }

   public X509Certificate[] getCertificateChain(String alias) {
      return this.certificateChain;
   }

   public String[] getClientAliases(String keyType, Principal[] issuers) {
      return new String[0];
   }

   public PrivateKey getPrivateKey(String alias) {
      return this.privateKey;
   }

   public String[] getServerAliases(String keyType, Principal[] issuers) {
      return new String[0];
   }
}
