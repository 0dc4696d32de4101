/*
 * Builds the product licence at construction. It picks one of several bundled licence XML files
 * from the licence key stored in the user and system preference nodes. It then verifies that
 * file's XML signature against a bundled X.509 certificate, and only after that loads its values
 * through the inherited load. checkLicenceFileName decides the edition and consults periodValid,
 * which for yearly editions counts the days since the start date stored under the period key and
 * reports the remaining days to Config. The start date is kept as Base64 text of a dd.MM.yyyy
 * date, written by toPeriod and read back by periodToDate.
 */
package de.dalrefen.ecard.client.model.licence;

import de.dalrefen.ecard.client.model.Config;
import de.drariren.csl.server.val.SimpleXMLSignatureValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductLicence extends Licence {
    private static final String RESOURCES = "/resources/";
    /**
     * Opened when the instance is created, before the constructor body runs; isSignatureValid
     * reads it and the constructor's finally block closes it.
     */
    InputStream certificateInS = getClass().getResourceAsStream(RESOURCES + CERTIFICATENAME);
    private static final Logger LOG = LogManager.getLogger( ProductLicence.class );

    protected static final String DEFAULT_FILENAME = "default_licence.xml";
    protected static final String BASIC_FILENAME = "basic_licence.xml";
    protected static final String BASIC_YEAR_FILENAME = "basic_year_licence.xml";
    protected static final String PROF_FILENAME = "professional_licence.xml";
    private static final String CERTIFICATENAME = "drarirenSigner.cer";
    public static final String BOREUM_PREF_NODE = "de/dalrefen/drariren_signer";
    protected static final String PERIOD = "period";
    protected static final String LICENCE = "licence";

    public ProductLicence() {
        // Without the bundled certificate no signature can be checked, so the constructor stops
        // here before loading any licence values.
        if (this.getClass().getResourceAsStream(RESOURCES + CERTIFICATENAME) == null) {
            LOG.error(RESOURCES+CERTIFICATENAME + " is null -> Illegal access");
            Config.setPeriod(Boolean.FALSE);
            return;
        }
        Preferences userLicenceNode = Preferences.userRoot()
                .node(BOREUM_PREF_NODE);
        Preferences systemLicenceNode = Preferences.systemRoot()
                .node(BOREUM_PREF_NODE);
        // The file name is decided from the preferences before any licence file is opened, and is
        // then published to Config.
        String licenceFilename = checkLicenceFileName(userLicenceNode, systemLicenceNode);
        // Editions without a period; a yearly edition has set its days left in periodValid.
        Config.setPeriod(Boolean.FALSE);
        Config.setLicenceName(licenceFilename);

        InputStream inS = getClass()
                .getResourceAsStream(RESOURCES + licenceFilename);

        try {
            // Falls back to a resource path taken from the signer.licence system property when the
            // chosen file is not bundled.
            if (inS == null) {
                String path = System.getProperty("signer.licence");
                inS = getClass().getResourceAsStream(path);
            }
            if (inS == null) {
                LOG.error(" {} is null -> Illegal access", licenceFilename);
                return;
            }
        } catch ( Exception ignored ) {
            LOG.debug("");
        }


        File configFile = null;
        try {
            // The resource is copied to a temporary file because it must be read twice, once to
            // verify the signature and once to load the values; createTempFile also closes inS.
            configFile = createTempFile( inS );

            // On a failed check the constructor returns without calling load, so no values from
            // this file are applied.
            if ( !isSignatureValid( configFile, certificateInS ) ) {
                LOG.error("XML signature is invalid -> illegal licence!");
                return;
            }
        } catch ( IOException ex ) {
            LOG.error(ex,ex);
        }
        // Loads from the same bytes whose signature was just verified.
        try ( InputStream in = new FileInputStream(configFile); ) {
            // LicenceI values from xml
            load(in);

        } catch ( IOException ex ) {
            LOG.error(ex,ex);
        } finally {
            if (inS != null) {
                try {
                    inS.close();
                } catch ( IOException ignored ) {
                    LOG.debug("");
                }
            }
            try {
                certificateInS.close();
            } catch ( IOException ex ) {
                LOG.debug("");
            }
            // Deletes the copy; if deletion fails, the file is left to be removed when the JVM
            // exits.
            if (configFile != null) {
                try {
                    Files.delete( configFile.toPath() );
                } catch ( IOException ex ) {
                    configFile.deleteOnExit();
                }
            }
        }

    }

    /**
     * Check for a valid licence and set based on this the fileName of user or
     * system licence ( which ever is found, system defines user for standard use.
     *
     * @param userLicenceNode
     * @param systemLicenceNode
     * @return the licence filename based on the licence key of user or system
     *         node
     */
    protected String checkLicenceFileName(Preferences userLicenceNode,
            Preferences systemLicenceNode) {
        // With neither node available, the default file is used.
        if (userLicenceNode == null && systemLicenceNode == null) {
            LOG.warn("licence code could not be retrieved - using default licence!");
        } else {
            String userLicence = "";
            boolean userLicenceValid = false;
            if (userLicenceNode != null) {
                userLicence = userLicenceNode.get(LICENCE, "").trim();
                // A user key counts only if it is non-empty and its period check passes;
                // periodValid may also report the remaining days to Config.
                userLicenceValid = (!userLicence.isEmpty() && periodValid(userLicence));
            }
            String systemLicence = "";
            boolean systemLicenceAvailable = false;
            if (systemLicenceNode != null) {
                systemLicence = systemLicenceNode.get(LICENCE, "").trim();
                systemLicenceAvailable = (!systemLicence.isEmpty());
            }
            // Adopt the system licence as user licence if it differs from the user licence
            if (systemLicenceAvailable && userLicenceNode != null && (!userLicence.equalsIgnoreCase( systemLicence ))) {
                // Stores what LicenceKeyEngine returns for the system key and resets the period
                // start to today, so adopting a system key starts a new year for yearly editions.
                LicenceKeyEngine licenceKeyEngine = new LicenceKeyEngine(systemLicence);
                String systemLicenceCode = licenceKeyEngine.getLicenceKey();
                userLicenceNode.put(LICENCE, systemLicenceCode);
                userLicenceNode.remove(PERIOD);
                userLicenceNode.put(PERIOD, toPeriod(new Date()));
                try {
                    userLicenceNode.flush();
                } catch ( BackingStoreException ex ) {
                    LOG.error("cannot persist system licence: '{}' as user licence!",
                            systemLicenceCode);
                } catch ( Exception ex ) {
                    LOG.error("wrong system licence key: '{}' - checking user licence key now!",
                            systemLicenceCode);
                }
                // Re-reads and re-validates the adopted key, which the node holds in memory even
                // when flush failed.
                userLicence = userLicenceNode.get(LICENCE, "").trim();
                userLicenceValid = (!userLicence.isEmpty() && periodValid(userLicence));
            }
            if (userLicenceValid) {
                try {
                    LicenceKeyEngine licenceKeyEngine = new LicenceKeyEngine(
                            userLicence);
                    byte edition = licenceKeyEngine.getEdition();
                    // Editions 0 to 3 map to the four bundled files; any other edition falls back
                    // to the default file, including 4, which periodValid treats as a yearly
                    // edition.
                    switch (edition) {
                        case 0:
                            return DEFAULT_FILENAME;
                        case 1:
                            return BASIC_FILENAME;
                        case 2:
                            return BASIC_YEAR_FILENAME;
                        case 3:
                            return PROF_FILENAME;
                        default:
                            LOG.error("licence type {} is unknown - using default licence!",
                                    edition);
                            return DEFAULT_FILENAME;
                    }
                } catch ( Exception ex ) {
                    LOG.error("wrong user licence key: {} - using default licence!",
                            userLicence);
                    return DEFAULT_FILENAME;
                }
            }
        }
        // Reached when both nodes are null or when no valid user key remains.
        return DEFAULT_FILENAME;
    }

    /**
     * Parses the certificate first; any failure there or during verification is logged and
     * reported as false, never thrown.
     */
    private boolean isSignatureValid( File configFile, InputStream cerInS ) {
        // readCertificate
        X509Certificate x509 = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance( "X.509" );

            x509 = (X509Certificate) cf.generateCertificate( cerInS );
        } catch ( Exception ex ) {
            LOG.error( ex, ex );
            return false;
        }
        // checkSignature

        try ( FileInputStream signedXML = new FileInputStream(configFile); ) {
            List<X509Certificate> certificates = new ArrayList<>();
            certificates.add( x509 );
            // The certificate store holds only the bundled certificate and is created with
            // Config's security provider.
            CertStoreParameters certStoreParameters = new CollectionCertStoreParameters( certificates );
            CertStore certStore = CertStore.getInstance(
                    "Collection", certStoreParameters,
                    Config.getSecurityProvider().getName()
            );
            return SimpleXMLSignatureValidator.checkSignature( signedXML, null, certStore );
        } catch ( Exception ex ) {
            LOG.error( ex, ex );
            return false;
        }
    }

    /**
     * Copies the whole stream in 4096-byte blocks until read returns -1, and closes the input
     * stream on every path; the caller must delete the file.
     */
    protected File createTempFile( InputStream inS ) throws IOException {
        File tempFile = File.createTempFile( "licence", ".xml" );
        try ( FileOutputStream outS = new FileOutputStream( tempFile ); ) {
            byte[] buf = new byte[4096];
            int read;
            while ( (read = inS.read( buf )) != -1 ) {
                if (read >= 0) {
                    outS.write( buf, 0, read );
                }
            }

        } finally {
            if (inS != null) {

                try {
                    inS.close();
                } catch ( IOException t ) {
                    LOG.debug("");
                }
            }
        }
        return tempFile;
    }


    @Override
    protected LicenceTyp getDefault( String key, LicenceTyp defaultType ) {
        return defaultType;
    }


    /**
     * Reads the start date from the user node whichever key is being checked; an absent or
     * unparsable period fails the check.
     */
    private boolean periodValid(String userLicence) {
        Preferences licenceNode;
        try {
            licenceNode = Preferences.userRoot()
                    .node(BOREUM_PREF_NODE);
        } catch ( Exception ex ) {
            return false;
        }
        if (licenceNode == null) {
            return false;
        }
        Date periodDate;
        try {
            periodDate = periodToDate(licenceNode.get(PERIOD, ""));
        } catch ( ParseException ex ) {
            return false;
        }

        // Elapsed time in milliseconds; it is divided by oneDay below, truncating toward zero.
        Date todayDate = new Date();
        long today = todayDate.getTime();
        long periodStart = periodDate.getTime();
        long licencePeriodUsed = today - periodStart;
        long oneDay = 86400000;

        long oneYear = 365;
        LicenceKeyEngine licenceKeyEngine = new LicenceKeyEngine(
                userLicence);
        byte edition = licenceKeyEngine.getEdition();
        // Edition 0 is never valid, 1 and 3 have no expiry, and 2 and 4 expire 365 days after the
        // stored start.
        switch (edition) {
            case 0:
                return false;
            case 1:
            case 3:
                return true;
            case 2:
            case 4:
                // Worked cases: a start 100 days ago gives 265 open days and a valid licence; 366
                // days ago gives -1, so Config receives -1 and the check fails; a start 10.5 days
                // in the future gives -10 elapsed days and 375 open days, which also fails.
                long openDays = oneYear - (licencePeriodUsed / oneDay);
                Config.setPeriod(Boolean.TRUE, hasDaysFree(openDays) ? openDays : -1L);
                return hasDaysFree(openDays);

            default:
                LOG.error("licence type '{}' is unknown - using default licence!",
                        edition);
                return false;
        }
    }

    /**
     * Accepts 0 to 365 inclusive, so exactly 365 whole days after the start is still valid, and a
     * start at least a full day in the future is rejected.
     */
    private boolean hasDaysFree(long openDays) {
        long oneYear = 365;
        return (openDays >= 0 && openDays <= oneYear);
    }

    /**
     * base 64 encode period date
     *
     * @param periodDate
     * @return base64 encoded utf-8 string representation of dd.MM.yyyy
     */
    protected static String toPeriod(Date periodDate) {
        // Keeps only the day, so a period read back by periodToDate starts at midnight in the
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        return Base64.getEncoder().encodeToString(dateFormat.format(periodDate).getBytes( StandardCharsets.UTF_8 ) );
    }

    /**
     * @param periodFromLicenceNode is the base64 encoded utf-8 of a dd.MM.yyyy formated Date.
     *
     * @return the date object generated from this string.
     * @throws ParseException
     */
    protected static Date periodToDate(String periodFromLicenceNode)
            throws ParseException {

        // Reverses toPeriod: decodes the Base64 text as UTF-8 and parses it as dd.MM.yyyy, giving
        // midnight of the stored day in local time.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        return df.parse(new String(Base64.getDecoder().decode(periodFromLicenceNode), StandardCharsets.UTF_8));

    }

}
