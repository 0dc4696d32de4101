package de.dalrefen.ecard.client.integrated.encrypt;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.BooleanTriState;
import de.dalrefen.ecard.client.webservice.client.EncryptionType;
import de.dalrefen.ecard.client.webservice.client.ProcessPolicy;
import de.dalrefen.ecard.client.webservice.client.TargetFolderType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Valid command line parameters. Allows call from command line and command line
 * parameter from calling executable.
 */
public final class EncryptParams extends AbstractIntegratedParams {

    private static final Logger LOG = LogManager.getLogger(EncryptParams.class);
    /**
     * command line parameter to overwrite the targetFolderType at the signing
     * process
     */
    public static final String PARAM_TARGET_FOLDER_TYPE = "-targetFolderType";
    // unique and independently Parameter
    /**
     * command line parameter for the LOG filename
     */
    public static final String PARAM_NAME_LOG_FILE = "-LOG_File";
    public static final String PARAM_NAME_SOURCE = "-source";
    public static final String PARAM_NAME_DEST = "-dest";
    public static final String PARAM_NAME_CREATE_ZIP_ARCHIV_BEFORE_ENCRYPT = "-createZipArchivBeforeEncrypt";
    /**
     * command line parameter for the crypto algorithm Default is certificate
     */
    public static final String PARAM_NAME_ENCRYPTION_TYPE = "-encryptionType";
    /**
     * The serial number of the certificate or the pin
     */
    public static final String PARAM_NAME_SERIALNUMBERS = "-serialnumber";
    // End-Unique
    /**
     * Flag to decide of the ZIP-Archiv should be created before a signing (yes
     * =default)
     */
    private BooleanTriState createZipArchivBeforeEncrypt = BooleanTriState.YES;

    /**
     * a list of the serial numbers of certificates or the pin to encrypt the
     * files
     */
    private List<String> serialNumbers;
    /**
     * the encryption type
     */
    private EncryptionType encryptionType = EncryptionType.CERTIFICATE;

    /**
     * @param args
     *            the command line arguments
     * @throws de.dalrefen.ecard.client.model.error.SignerException
     */
    public EncryptParams(String args[]) throws SignerException {

        // local log file
        String aArgLOGFile = null;
        // Sources and serial numbers start empty, not null. A command line with no -source
        // therefore passes the source check in setParams.
        List<String> aArgSource = new ArrayList<String>();
        String aArgDest = null;
        String aArgWSURL = null;
        String aArgProcessPolicy = null;
        String aArgTargetFolderType = null;
        List<String> aArgSerialnumbers = new ArrayList<String>();
        // USE_DEFAULT replaces the field's YES default once setParams runs, unless the option is
        // given.
        BooleanTriState aArgCreateZipArchiv = BooleanTriState.USE_DEFAULT;
        // Evaluated after field initializers, so this is CERTIFICATE.
        String aArgEncryptionType = encryptionType.name();
        boolean verbose = false;
        String aArgLicenceFile = null;
        // Retry limits used when no option overrides them: 100 starts, 200 webservice lookups.
        int aArgMaxStartSignerRetryCount = 100;
        int aArgMaxGetWebserviceRetryCount = 200;
        String aArgConfigurationFile = null;

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(PARAM_NAME_SOURCE)) {
                // Each value option moves the index past its value, so the value is not read again
                // as an option.
                i++;
                // -source can repeat, and every occurrence is kept. Other single-value options
                // keep only their last value.
                aArgSource.add(fetchNextParam(args, i));
            } else if (args[i].equals("-helpPath")) {
                i++;
                helpPath = fetchNextParam(args, i);
            } else if (args[i].equals(PARAM_NAME_DEST)) {
                i++;
                aArgDest = fetchNextParam(args, i);
            } else if (args[i].equals(PARAM_NAME_LOG_FILE)) {
                i++;
                aArgLOGFile = fetchNextParam(args, i);
            } else if (args[i].equals(PARAM_NAME_CREATE_ZIP_ARCHIV_BEFORE_ENCRYPT)) {
                i++;
                // Upper-cased before matching, so "yes" selects YES. An unmatched name makes
                // valueOf throw IllegalArgumentException.
                aArgCreateZipArchiv = BooleanTriState.valueOf(fetchNextParam(args, i).toUpperCase());
            } else if (args[i].equals("-webserviceURL")) {
                i++;
                aArgWSURL = fetchNextParam(args, i);
            } else if (args[i].equals("-licenceFile")) {
                i++;
                aArgLicenceFile = fetchNextParam(args, i);
            } else if (args[i].equals("-configuration")) {
                i++;
                aArgConfigurationFile = fetchNextParam(args, i);
            } else if (args[i].equals(PARAM_NAME_SERIALNUMBERS)) {
                i++;
                // -serialnumber can repeat; each value is added to the list.
                aArgSerialnumbers.add(fetchNextParam(args, i));
            } else if (args[i].equals("-processPolicy")) {
                i++;
                aArgProcessPolicy = fetchNextParam(args, i);
            } else if (args[i].equals(PARAM_TARGET_FOLDER_TYPE)) {
                i++;
                aArgTargetFolderType = fetchNextParam(args, i);
            } else if (args[i].equals("-maxGetWebserviceRetryCount")) {
                i++;
                // A value that is not a number makes parseInt throw NumberFormatException.
                aArgMaxGetWebserviceRetryCount = Integer.parseInt(fetchNextParam(args, i));
            } else if (args[i].equals("-maxStartSignerRetryCount")) {
                i++;
                aArgMaxStartSignerRetryCount = Integer.parseInt(fetchNextParam(args, i));
            } else if (args[i].equals(PARAM_NAME_ENCRYPTION_TYPE)) {
                i++;
                aArgEncryptionType = fetchNextParam(args, i);
            } else if (args[i].equals("-version")) {
                // -version and -help only print. Parsing goes on, and the required-parameter check
                // still applies.
                System.out.println("  Versionsnummer : 10.7.0");
            } else if (args[i].equals("-v")) {
                verbose = true;
            } else if (args[i].equals("-help")) {
            	System.out.println("Usage: Encrypt  [-source [ dirPath | filePath | fileURL] ] [-source [ filePath | fileURL] ] -LOG_File exampleEncrypt.log  [-dest dirPath] [-createZipArchivBeforeEncrypt [ yes | no ] ] [-licenceFile filePath ] [-configuration filePath] [-processPolicy [ firstStep | skipCompletedStep | lastStep | runProcess ] ] [-targetFolderType [ sameAsSourceFolder | oneSpecial ] ] [-maxGetWebserviceRetryCount [ number (default 200) ]  ] [-maxStartSignerRetryCount [ number (default 200)]  ] [-encryptionType [ certificate | password ]]");
                ErrorCode.printHelp(System.out);                
            } else {
                // unknown parameter
                throw new SignerException(ErrorCode.ILLEGAL_PARAM, "unknown parameter " + args[i], new Exception("Illegal Param : " + args[i]));
            }
        }
        // All validation and defaulting happens here, so a bad option value fails the whole
        // construction.
        setParams(aArgSource, aArgDest, aArgLOGFile, aArgCreateZipArchiv, aArgWSURL, aArgLicenceFile, aArgProcessPolicy, aArgTargetFolderType, aArgMaxGetWebserviceRetryCount, aArgMaxStartSignerRetryCount, aArgConfigurationFile, aArgEncryptionType);
        setSerialNumbers(aArgSerialnumbers);

        if (verbose) {
            // Printed after setParams, so the output shows the values as finally stored.
            System.out.println(toString());
        }
    }

    /**
     * constructor with source and log file
     *
     * @param inSource
     *            the source as file or directory
     * @param inLogFile
     *            the name of the logfile
     * @throws SignerException
     *             throw if not all of the required parameter are set
     */
    public EncryptParams(List<String> inSource, String inLogFile) throws SignerException {
        // Field initializers have already run, but no setter has, so the getters return the
        // current defaults. The empty URL leaves webServiceURL unchanged.
        setParams(inSource, getDest(), inLogFile, isCreateZipArchivBeforeEncrypt(), "", getLicenceXML(), getProcessPolicy().toString(), getTargetFolderType().toString(), getMaxGetWebserviceRetryCount(), getMaxStartSignerRetryCount(), getConfigurationXML(), encryptionType.name());
    }

    /**
     * constructor with all parameters
     *
     * @param inSource
     *            the source as file or directory
     * @param inLogFile
     *            the name of the logfile
     * @param inDest
     *            the destination directory
     * @param inCreateZipArchiv
     *            flag to decide if a zip archive should be created
     * @param inWSURL
     *            the URL of the webservice
     * @param inLicenceFile
	 *            filename of one file which contains license data
     * @param inProcessPolicy the process policy
     * @param inTargetFolderType the targetFolderType
     * @param inMaxGetWebserviceRetryCount max count of retries for this webservice call
     * @param inMaxStartSignerRetryCount max count of retries for this webservice call
     * @param inConfigurationFile the configuration
     * @param inEncryptionType the encryption type of the encryption process
     * @throws SignerException
     *             throws if not all required parameter are set
     */
    public EncryptParams(List<String> inSource, String inDest, String inLogFile, BooleanTriState inCreateZipArchiv, String inWSURL, String inLicenceFile, String inTargetFolderType, String inProcessPolicy, int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount, String inConfigurationFile, String inEncryptionType) throws SignerException {
        // The constructor takes target folder type before process policy, while setParams takes
        // them the other way round. Arguments are passed by name, so keep that order when editing
        // either signature.
        setParams(inSource, inDest, inLogFile, inCreateZipArchiv, inWSURL, inLicenceFile, inProcessPolicy, inTargetFolderType, inMaxGetWebserviceRetryCount, inMaxStartSignerRetryCount, inConfigurationFile, inEncryptionType);

    }

    /**
     * @param inSource
	 *            the source as file or directory
	 * @param inDest
	 *            the destination directory
	 * @param inLogFile
	 *            the name of the logfile
	 * @param inCreateZipArchiv
	 *            flag to decide if a zip archive should be created
	 * @param inWSURL
	 *            the URL of the webservice
	 * @param inLicenceFile
	 *            filename of one file which contains license data
	 * @param inProcessPolicy the process policy
	 * @param inTargetFolderType the targetFolderType
	 * @param inMaxGetWebserviceRetryCount max count of retries for this webservice call
	 * @param inMaxStartSignerRetryCount max count of retries for this webservice call
	 * @param inConfigurationFile the configuration
	 * @param inEncryptionType the encryption type of the encryption process
     * @throws SignerException
     *             throws if not all required parameter are set
     */
    private void setParams(List<String> inSource, String inDest, String inLogFile, BooleanTriState inCreateZipArchiv, String inWSURL, String inLicenceFile, String inProcessPolicy, String inTargetFolderType, int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount, String inConfigurationFile, String inEncryptionType) throws SignerException {
        String param = "";

        // Source and a non-empty log file name are required. -dest is listed only when the check
        // already fails; on its own, a null dest is not an error.
        if ((inSource == null) || (inLogFile == null) || (inLogFile.isEmpty())) {
            if (inSource == null) {
                param += " -source";
            }
            if (inDest == null) {
                param += " -dest";
            }
            // An empty log file name also fails, but it is not named in the message.
            if (inLogFile == null) {
                param += " -LOG_File";
            }
            throw new SignerException(ErrorCode.MISSING_PARAM, param, new Exception("missing param: " + param));
        }
        setDest(inDest);
        setSourceFiles(inSource);
        // A null or empty URL keeps the current value. A malformed one is logged and clears the
        // URL without failing.
        if ((inWSURL != null) && (!inWSURL.equals(""))) {
            try {
                this.webServiceURL = new URL(inWSURL);
            } catch (MalformedURLException e) {
                LOG.error(e,e);
                this.webServiceURL = null;
            }
        }
        // The name must match a ProcessPolicy constant exactly. Null keeps the current policy, and
        // any mismatch becomes ILLEGAL_PARAM.
        if (inProcessPolicy != null) {
            try {
                this.processPolicy = ProcessPolicy.valueOf(inProcessPolicy);
            } catch (Exception ex) {
                throw new SignerException(ErrorCode.ILLEGAL_PARAM, inProcessPolicy, new Exception("unknown process policy " + inProcessPolicy));
            }
        }
        // The same rules apply to the target folder type: exact name, null keeps the current
        // value, mismatch is ILLEGAL_PARAM.
        if (inTargetFolderType != null) {
            try {
                this.targetFolderType = TargetFolderType.valueOf(inTargetFolderType);
            } catch (Exception ex) {
                throw new SignerException(ErrorCode.ILLEGAL_PARAM, inTargetFolderType, new Exception("unknown target folder type " + inTargetFolderType));
            }
        }
        this.createZipArchivBeforeEncrypt = inCreateZipArchiv;
        // An unknown encryption type throws here, before the licence and configuration files are
        // loaded.
        setEncryptionType(inEncryptionType);

        this.dest = inDest;
        this.logFileName = inLogFile;
        // licenceFile
        this.licenceFileName = inLicenceFile;
        // The file name is assigned just before this call, so the load uses this call's value.
        loadLicenceXML();
        // configuration
        this.configurationFileName = inConfigurationFile;
        loadConfigurationXML();
        // The retry limits are stored as given; this code does no range check.
        setMaxGetWebserviceRetryCount(inMaxGetWebserviceRetryCount);
        setMaxStartSignerRetryCount(inMaxStartSignerRetryCount);
    }

    /**
     * flag to decide if a zip archive should be created
     *
     * @param createZipArchivBeforeEncrypt
     *            the true / false value
     */
    public void setCreateZipArchivBeforeEncrypt(BooleanTriState createZipArchivBeforeEncrypt) {
        this.createZipArchivBeforeEncrypt = createZipArchivBeforeEncrypt;
    }

    /**
     * flag to decide if a zip archive should be created
     *
     * @return the create Zip Archiv Before Encrypt
     */
    public BooleanTriState isCreateZipArchivBeforeEncrypt() {
        return createZipArchivBeforeEncrypt;
    }

    /**
     * get the serial numbers of certificates or the alias of pin
     */
    public List<String> getSerialNumbers() {
        // Never returns null. A missing list is created on first access and kept.
        if (serialNumbers == null) {
            serialNumbers = new ArrayList<String>();
        }
        return serialNumbers;
    }

    /**
     * set the serial numbers of certificates or the pin
     */
    public void setSerialNumbers(List<String> serialNumbers) {
        // Stores the given list itself. Later changes to it show through getSerialNumbers, and
        // null falls back to a new empty list.
        this.serialNumbers = serialNumbers;
    }

    /**
     * gets the encryption type
     *
     * @return the encryption type
     */
    public EncryptionType getEncryptionType() {
        return encryptionType;
    }

    /**
     * Matches constant names ignoring case, so "certificate" selects CERTIFICATE. Null or an
     * unknown name throws ILLEGAL_PARAM and leaves the type unchanged.
     */
    public void setEncryptionType(String encryptionType) throws SignerException {
        for (EncryptionType type : EncryptionType.values()) {
            if (type.name().equalsIgnoreCase(encryptionType)) {
                this.encryptionType = type;
                return;
            }
        }
        throw new SignerException(ErrorCode.ILLEGAL_PARAM, "unknown parameter " + encryptionType, new Exception("Illegal Param"));
    }

    /**
     * get a list of the parameters as String
     *
     * @return String representing of object
     */
    @Override
    public String toString() {
        // Lists only the paths, the zip flag, the URL, the licence and configuration names, and
        // the encryption type. Serial numbers and policies are not included.
        StringBuilder result = new StringBuilder();

        result.append(PARAM_NAME_SOURCE).append(" = ").append(source).append("\n");
        result.append(PARAM_NAME_DEST).append(" = ").append(dest).append("\n");
        result.append(PARAM_NAME_LOG_FILE).append(" = ").append(logFileName).append("\n");
        result.append("Optional").append("\n");
        result.append(PARAM_NAME_CREATE_ZIP_ARCHIV_BEFORE_ENCRYPT).append(" = ").append(isCreateZipArchivBeforeEncrypt()).append("\n");
        result.append("-webserviceURL").append(" = ").append(webServiceURL).append("\n");
        result.append("-licenceFile").append(" = ").append(licenceFileName).append("\n");
        result.append("-configuration").append(" = ").append(configurationFileName).append("\n");
        result.append(PARAM_NAME_ENCRYPTION_TYPE).append(" = ").append(encryptionType).append("\n");

        return result.toString();
    }
}
