/*
 * Splits a colon-separated store string into a CertificateDefinition that holds the location, find
 * type and find argument, and keeps the raw string as its definition.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.StringUtilities;

/**
 * Certificate Parser extracts definitions for certificate store
 */
public class CertificateParser {
    
    public static final String DEFAULT_CLIENT_CERT_ALIAS = "novaalert-mobile-app-key";
    public static final String DEFAULT_SERVER_CERT_ALIAS = "novaalert-mobile-app-server";
    
    public static class CertificateDefinition
    {
        private String findArgument;
        private String findType;
        private String location;
        private String definition;
        
        public CertificateDefinition(String definition)
        {
            this.definition = definition;
        }
                
        public String getDefinition()
        {
            return definition;
        }

        public String getFindType()
        {
            return findType;
        }
        
        public void setFindType(String findType)
        {
            this.findType = findType;
        }

        public String getFindArgument()
        {
            return findArgument;
        }
        
        public void setFindArgument(String findArgument)
        {
            this.findArgument = findArgument;
        }
        
        public String getLocation()
        {
            return location;
        }
        
        public void setLocation(String location)
        {
            this.location = location;
        }
    }
    
    public static CertificateDefinition parseCertificateDefinition(String certStoreString)
    {
        // Null or empty input returns null, as does input not starting with store: below.
        if (StringUtilities.isNullOrEmpty(certStoreString)) return null;
    
        CertificateDefinition certDef = new CertificateDefinition(certStoreString);
        
        if(!certStoreString.startsWith("store:")) return null;
        
        // remove store and use the parameters from here
        String[] parts = certStoreString.split(":");
     
        // set location (either android default store or PKCS12[KeyStore Path])
        if (parts.length >= 2) {
        	// Only the text before the first | is kept, e.g. PKCS12|extra gives location PKCS12.
        	if(parts[1].contains("|")) {
        		certDef.setLocation(parts[1].split("\\|")[0]);
        	} else {
        		certDef.setLocation(parts[1]);
        	}
        	
        }
        
        // set find type (alias or type [JKS, PKCS12]
        if (parts.length >= 3) {
            // For example, store:PKCS12:alias:key gives find type alias and, below, find argument
            // key; any part after the fourth is ignored.
            certDef.setFindType(parts[2] != null ? parts[2].trim() : null);
        }
        
        // set find argument e.g. alias
        
        if (parts.length >= 4) {
        	certDef.setFindArgument(parts[3] != null ? parts[3].trim() : null);
        }
        
        // For input store: alone, split drops the trailing empty part, so parts has length one and
        // all three fields stay null in the returned definition.
        return certDef;
    }
}
