// Stand-in for the maker's signature library (no registry serves it): maps signature algorithms between JCA names, XML-DSig URIs and OIDs.
package de.drariren.csl.uom.jcebase;

import java.util.Locale;

public final class XMLOIDJCEAlgorithmMapper {
    private static final String MORE = "http://www.w3.org/2001/04/xmldsig-more#";
    private static final String MORE07 = "http://www.w3.org/2007/05/xmldsig-more#";
    private static final String PSS = "1.2.840.113549.1.1.10";
    /** JCA name, XML URI, OID; ordered from the most to the least recommended. */
    private static final String[][] TABLE = {
        { "SHA512withECDSA", MORE + "ecdsa-sha512", "1.2.840.10045.4.3.4" },
        { "SHA384withECDSA", MORE + "ecdsa-sha384", "1.2.840.10045.4.3.3" },
        { "SHA256withECDSA", MORE + "ecdsa-sha256", "1.2.840.10045.4.3.2" },
        { "SHA512withRSAandMGF1", MORE07 + "sha512-rsa-MGF1", PSS },
        { "SHA384withRSAandMGF1", MORE07 + "sha384-rsa-MGF1", PSS },
        { "SHA256withRSAandMGF1", MORE07 + "sha256-rsa-MGF1", PSS },
        { "SHA512withRSA", MORE + "rsa-sha512", "1.2.840.113549.1.1.13" },
        { "SHA384withRSA", MORE + "rsa-sha384", "1.2.840.113549.1.1.12" },
        { "SHA256withRSA", MORE + "rsa-sha256", "1.2.840.113549.1.1.11" },
        { "SHA224withECDSA", MORE + "ecdsa-sha224", "1.2.840.10045.4.3.1" },
        { "SHA224withRSAandMGF1", MORE07 + "sha224-rsa-MGF1", PSS },
        { "SHA224withRSA", MORE + "rsa-sha224", "1.2.840.113549.1.1.14" },
        { "SHA1withECDSA", MORE + "ecdsa-sha1", "1.2.840.10045.4.1" },
        { "SHA1withRSA", "http://www.w3.org/2000/09/xmldsig#rsa-sha1", "1.2.840.113549.1.1.5" } };
    /** JCA digest name, XML digest URI, OID. */
    private static final String[][] DIGESTS = {
        { "SHA-256", "http://www.w3.org/2001/04/xmlenc#sha256", "2.16.840.1.101.3.4.2.1" },
        { "SHA-384", MORE + "sha384", "2.16.840.1.101.3.4.2.2" },
        { "SHA-512", "http://www.w3.org/2001/04/xmlenc#sha512", "2.16.840.1.101.3.4.2.3" },
        { "SHA-224", MORE + "sha224", "2.16.840.1.101.3.4.2.4" },
        { "SHA-1", "http://www.w3.org/2000/09/xmldsig#sha1", "1.3.14.3.2.26" } };
    private static final XMLOIDJCEAlgorithmMapper MAPPER = new XMLOIDJCEAlgorithmMapper();

    private XMLOIDJCEAlgorithmMapper() {
    }

    public static XMLOIDJCEAlgorithmMapper getMapper() {
        return MAPPER;
    }

    /** @return the XML URI of a JCA name (CVC/plain ECDSA and RSA/PSS spellings included), or null */
    public String mapJCEAlgorithmXML(String jceName) {
        int i = indexOf(jceName, 0);
        return i < 0 ? null : TABLE[i][1];
    }

    /** @return the canonical JCA name of an XML URI (ECDSA in DER form), or null */
    public String mapXMLAlgorithmJCE(String xmlUri) {
        int i = indexOf(xmlUri, 1);
        return i < 0 ? null : TABLE[i][0];
    }

    /**
     * @param xmlDigestUri an XML digest URI
     * @return { JCA digest name, OID }
     * @throws IllegalArgumentException if unknown
     */
    public String[] mapXMLDigest(String xmlDigestUri) {
        for (String[] d : DIGESTS) {
            if (d[1].equals(xmlDigestUri)) {
                return new String[] { d[0], d[2] };
            }
        }
        throw new IllegalArgumentException("unknown digest algorithm " + xmlDigestUri);
    }

    /** @return the XML digest URI matching the hash of a JCA signature name (SHA-256 for weaker ones) */
    public String digestURIOf(String jceSignatureName) {
        for (int i = 1; i < 3; i++) {
            if (jceSignatureName.toUpperCase(Locale.ROOT).startsWith(DIGESTS[i][0].replace("-", ""))) {
                return DIGESTS[i][1];
            }
        }
        return DIGESTS[0][1];
    }

    /**
     * @param id a JCA name, XML URI or OID
     * @return its place in the recommendation order, or -1 if unknown
     */
    public int rank(String id) {
        for (int col = 0; col < 3; col++) {
            int i = indexOf(id, col);
            if (i >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** @return the XML URI at a place of {@link #rank(String)} */
    public String uriAt(int rank) {
        return TABLE[rank][1];
    }

    private static int indexOf(String id, int col) {
        if (id == null) {
            return -1;
        }
        String key = id.trim();
        if (col == 0) {
            key = key.toUpperCase(Locale.ROOT).replace("CVC-", "").replace("PLAIN-", "").replace("RSA/PSS", "RSAANDMGF1")
                    .replace("RSASSA-PSS", "RSAANDMGF1").replace("SHA-", "SHA");
        }
        for (int i = 0; i < TABLE.length; i++) {
            if (TABLE[i][col].equalsIgnoreCase(key)) {
                return i;
            }
        }
        return -1;
    }
}
