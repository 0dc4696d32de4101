/*
 * Holds and validates the decrypt client's settings, filled either by parsing command-line
 * arguments or from values passed straight to a constructor. Every constructor ends in setParams,
 * which checks the required source list and log file and converts strings into the policy, folder
 * type and decryption type enums. It also loads the licence and configuration XML and stores the
 * retry counts in inherited fields. Decrypt reads the result through the getters when it builds a
 * DecryptRequest, and toString renders the values for the -v flag.
 */
package de.dalrefen.ecard.client.integrated.decrypt;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.BooleanTriState;
import de.dalrefen.ecard.client.webservice.client.DecryptionType;
import de.dalrefen.ecard.client.webservice.client.ProcessPolicy;
import de.dalrefen.ecard.client.webservice.client.TargetFolderType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Der DecryptParams ist für die Parameter von Decrypt Klasse und 
 * wird auf der Prozess Parameter initialisiert. 
 *
 */
public final class DecryptParams extends AbstractIntegratedParams {

    /**
     * Logger for the class
     */
    private final static Logger LOG = LogManager.getLogger(DecryptParams.class);
    /* Parameter */
    /* Logfile */
    public static final String PARAM_NAME_LOG_FILE = "-LOG_File"; 
    /* Source */
    public static final String PARAM_NAME_SOURCE = "-source";
    /* Dest */
    public static final String PARAM_NAME_DEST = "-dest";
    /* TARGET_FOLDER_TYPE */
    public static final String PARAM_TARGET_FOLDER_TYPE = "-targetFolderType";
    /* Unzip */
    public static final String PARAM_NAME_EXTRACT_ZIP_ARCHIV = "-extractZipArchiv";
    /* DECRYPTION_TYPE */
    public static final String PARAM_NAME_DECRYPTION_TYPE = "-decryptionType";
    /* SERIALNUMBER */
    public static final String PARAM_NAME_SERIALNUMBER = "-serialnumber";
    

    /**
     * USE_DEFAULT when -extractZipArchiv is not given; setParams overwrites it with whatever value
     * was passed, including null from the direct constructor.
     */
    private BooleanTriState extractZipArchiv = BooleanTriState.USE_DEFAULT;
    /**
     * Can hold null only through setSerialNumber, because setParams replaces a null serial with an
     * empty string.
     */
    private String certificateSerialNr;
    /**
     * The field initializer runs before the constructor bodies, so the argument parser can take
     * its default from this value.
     */
    private DecryptionType decryptionType = DecryptionType.CERTIFICATE;
   
    
    
    /**
     * Stores the value unchecked, null included, without the empty-string replacement that
     * setParams applies.
     */
    public void setSerialNumber(String certificateSerialNr) {
        this.certificateSerialNr = certificateSerialNr;
    }

    /**
     * Ctor
     *
     * @param args
     *
     * @throws SignerException
     */
    public DecryptParams(String[] args) throws SignerException {
        // Collects every -source value in order. The list is never null, so from this constructor
        // the source check in setParams cannot fail, and an empty list passes.
        List<String> aArgSource = new ArrayList<>();
        String aArgDest = null;
        String aArgLOGFile = null;
        String aArgWSURL = null;
        String aArgSerialNumber = null;
        String aArgProcessPolicy = null;
        String aArgTargetFolderType = null;
        // Defaults to the name of CERTIFICATE, taken from the field initializer, which
        // setDecryptionType then parses back into the enum.
        String aArgDecryptionType = decryptionType.name();
        BooleanTriState aArgExtraxctZipArchiv = BooleanTriState.USE_DEFAULT;
        boolean verbose = false;
        String aArgLicenceFile = null;
        // Retry defaults used when the options are absent: 100 start attempts and 200 web service
        // attempts.
        int aArgMaxStartSignerRetryCount = 100;
        int aArgMaxGetWebserviceRetryCount = 200;
        String aArgConfigurationFile = null;

        // Options that take a value increment i before fetchNextParam, and the loop's own
        // increment then skips that value. For {-source, a, -LOG_File, x}, i goes from 0 to 1 to
        // read a, then from 2 to 3 to read x. Repeated options other than -source keep only the
        // last value.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(PARAM_NAME_SOURCE)) {
                i++;
                aArgSource.add(fetchNextParam(args, i));
            } 
            else 
            if (args[i].equals("-helpPath")) {
                i++;
                helpPath = fetchNextParam(args, i);
            } 
            else 
            if (args[i].equals(PARAM_NAME_DEST)) {
                i++;
                aArgDest = fetchNextParam(args, i);
            } 
            else 
            if (args[i].equals(PARAM_NAME_LOG_FILE)) {
                i++;
                aArgLOGFile = fetchNextParam(args, i);
            } 
            else 
            if (args[i].equals(PARAM_NAME_EXTRACT_ZIP_ARCHIV)) {
                i++;
                // The value is uppercased before it is matched against the BooleanTriState
                // constant names, so the case of the input does not matter. A value that matches
                // no constant makes valueOf throw IllegalArgumentException, not SignerException.
                aArgExtraxctZipArchiv = BooleanTriState.valueOf(fetchNextParam(args, i).toUpperCase());
            } 
            else 
            if (args[i].equals("-webserviceURL")) {
                i++;
                aArgWSURL = fetchNextParam(args, i);
            } 
            else 
            if (args[i].equals("-licenceFile")) {
                i++;
                aArgLicenceFile = fetchNextParam(args, i);
            } 
            else 
            if (args[i].equals("-configuration")) {
                i++;
                aArgConfigurationFile = fetchNextParam(args, i);
            }
            else 
            if (args[i].equals(PARAM_NAME_SERIALNUMBER)) {
                i++;
                aArgSerialNumber = fetchNextParam(args, i);
            } 
            else 
            if (args[i].equals("-processPolicy")) {
                i++;
                aArgProcessPolicy = fetchNextParam(args, i);
            } 
            else 
            if (args[i].equals(PARAM_TARGET_FOLDER_TYPE)) {
                i++;
                aArgTargetFolderType = fetchNextParam(args, i);
            } 
            else
            if (args[i].equals("-maxGetWebserviceRetryCount")) {
                i++;
                // A non-numeric value makes parseInt throw NumberFormatException, which is not
                // converted to a SignerException here.
                aArgMaxGetWebserviceRetryCount = Integer.parseInt(fetchNextParam(args, i));
            } 
            else
            if (args[i].equals("-maxStartSignerRetryCount")) {
                i++;
                aArgMaxStartSignerRetryCount = Integer.parseInt(fetchNextParam(args, i));
            }
            else
            if (args[i].equals(PARAM_NAME_DECRYPTION_TYPE)) {
                i++;
                aArgDecryptionType = fetchNextParam(args, i);
            }
            else
            if (args[i].equals("-version")) {
                // The flags without a value (-version, -v, -help) consume no argument and do not
                // stop parsing, so the remaining arguments and setParams still run.
                System.out.println("  Versionsnummer : 10.7.0");
            } 
            else if (args[i].equals("-v")) {
                verbose = true;
            } 
            else if (args[i].equals("-help")) {
                System.out.println(
                        "Usage: Decrypt "
                        + " [" + PARAM_NAME_SOURCE + " [ dirPath | filePath | fileURL] ]"
                        + " [" + PARAM_NAME_SOURCE + " [ filePath | fileURL] ]"
                        + " " + PARAM_NAME_LOG_FILE + " exampleDecrypt.log "
                        + " [" + PARAM_NAME_DEST + " dirPath]"
                        + " [" + PARAM_NAME_EXTRACT_ZIP_ARCHIV + " [ yes | no ] ]"
                        + " [-licenceFile filePath ]"
                        + " [-configuration filePath]"
                        + " [-processPolicy [ firstStep | skipCompletedStep | lastStep | runProcess ] ]"
                        + " [" + PARAM_TARGET_FOLDER_TYPE + " [ sameAsSourceFolder | oneSpecial ] ]"
                        + " [-maxGetWebserviceRetryCount [ number (default 200) ]  ]"
                        + " [-maxStartSignerRetryCount [ number (default 200)]  ]"
                        + " [" + PARAM_NAME_DECRYPTION_TYPE + " [ certificate | password ]]"
                        );
                // The list of error codes is printed after the usage text. Parsing then continues,
                // so a call with -help alone still fails in setParams because the log file is
                // missing.
                ErrorCode.printHelp(System.out);
            } else {
                // Any argument not recognised above aborts construction with ILLEGAL_PARAM,
                // including a stray value after a flag that takes none.
                throw new SignerException(ErrorCode.ILLEGAL_PARAM,
                        "unknown parameter " + args[i],
                        new Exception("Illegal Param : " + args[i]));
            }
        }
        // Parameter im Objekt setzen
        setParams(aArgSource, aArgDest, aArgLOGFile, aArgExtraxctZipArchiv,
                  aArgWSURL, aArgSerialNumber, aArgLicenceFile, 
                  aArgProcessPolicy, aArgTargetFolderType, 
                  aArgMaxGetWebserviceRetryCount, aArgMaxStartSignerRetryCount, aArgConfigurationFile, aArgDecryptionType);
        // Printed only after setParams succeeds, so the output shows the values as converted and
        // stored.
        if( verbose ) {
            System.out.println(this.toString());
        }
    }

    
    /**
     * Ctor
     *
     * @param inSource
     * @param inLogFile
     * @throws SignerException 
     */
    public DecryptParams(List<String> inSource, String inLogFile) throws SignerException {
        // Everything except source and log file comes from the getters, read before this
        // constructor has assigned any of them. The web service URL and serial number are passed
        // as empty strings, which setParams treats as no URL and an empty serial. The decryption
        // type is fixed to CERTIFICATE.
        setParams(inSource, getDest(), inLogFile, isExtractZipArchiv(),
                  "", "", getLicenceXML(), getProcessPolicy().toString(), getTargetFolderType().toString(),
                  getMaxGetWebserviceRetryCount(), getMaxStartSignerRetryCount(), getConfigurationXML(),
                  DecryptionType.CERTIFICATE.name());
    }
    
    /**
     * Ctor
     * 
     * @param inSource
     * @param inDest
     * @param inLogFile
     * @param inExtractZipfile
     * @param inWSURL
     * @param inSerialnumber
     * @param inLicenceFile
     * @param inProcessPolicy
     * @param inTargetFolderType
     * @param inMaxGetWebserviceRetryCount
     * @param inMaxStartSignerRetryCount
     * @param inConfigurationFile
     * @param inDecryptionType
     * @throws SignerException 
     */
    public DecryptParams(List<String> inSource, String inDest, String inLogFile, BooleanTriState inExtractZipfile, String inWSURL, String inSerialnumber,
                         String inLicenceFile, String inProcessPolicy, String inTargetFolderType, 
                         int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount, String inConfigurationFile, String inDecryptionType) throws SignerException {
        // Passes every value straight to setParams, which does all the conversions and checks.
        setParams(inSource, inDest, inLogFile, inExtractZipfile, inWSURL, inSerialnumber,
                  inLicenceFile, inProcessPolicy, inTargetFolderType, inMaxGetWebserviceRetryCount, inMaxStartSignerRetryCount, inConfigurationFile,inDecryptionType);
    }

    
    /**
     * Die Parameter im Objekt setzen
     * 
     * @param inSource
     * @param inDest
     * @param inLogFile
     * @param inExtractZipfile
     * @param inWSURL
     * @param inSerialnumber
     * @param inLicenceFile
     * @param inProcessPolicy
     * @param inTargetFolderType
     * @param inMaxGetWebserviceRetryCount
     * @param inMaxStartSignerRetryCount
     * @param inConfigurationFile
     * @param inDecryptionType
     * @throws SignerException 
     */
    private void setParams(List<String> inSource, String inDest, String inLogFile, BooleanTriState inExtractZipfile, String inWSURL, 
                           String inSerialnumber, String inLicenceFile, String inProcessPolicy, String inTargetFolderType,
                           int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount, String inConfigurationFile, String inDecryptionType) throws SignerException {
        // checking params
        if (inSource == null || inLogFile == null || inLogFile.isEmpty()) {
            // The message names each missing parameter: -source if the list is null, -dest if the
            // destination is null, and -LOG_File if the log file name is null. A null destination
            // alone does not raise this exception, and an empty log file name raises it without
            // adding any name.
            String param = "";
            if (inSource == null) {
                param += " " + PARAM_NAME_SOURCE;
            }
            if (inDest == null) {
                param += " " + PARAM_NAME_DEST;
            }
    
            if (inLogFile == null) {
                param += " " + PARAM_NAME_LOG_FILE;
            }
            throw new SignerException(ErrorCode.MISSING_PARAM, param,
                    new Exception("missing param: " + param));
        }
        
        // set params
        setDest(inDest);
        // The destination and source list go to inherited setters, and dest is also assigned
        // directly further down.
        setSourceFiles(inSource);
    
        // A null or empty URL leaves webServiceURL as it was. A malformed URL is logged and sets
        // the field to null without failing construction.
        if(inWSURL != null && ! inWSURL.equals("")) {
            try {
                this.webServiceURL = new URL(inWSURL);
            } catch (MalformedURLException e) {
                LOG.error(e,e);
                this.webServiceURL = null;
            }
        }
        // Prozess Policy
        if (inProcessPolicy != null) {
            // valueOf needs an exact, case-sensitive constant name. A null string keeps the
            // current processPolicy, and any other mismatch becomes ILLEGAL_PARAM with the
            // offending text.
            try {
                processPolicy = ProcessPolicy.valueOf(inProcessPolicy);
            } catch (Exception ex) {
                throw new SignerException(ErrorCode.ILLEGAL_PARAM,
                                          inProcessPolicy,
                                          new Exception("unknown process policy " + inProcessPolicy));
            }
        }
        // Target folder type
        if (inTargetFolderType != null) {
            try {
                // The same rule as for the policy: an exact constant name is needed, null keeps
                // the current targetFolderType, and a mismatch becomes ILLEGAL_PARAM.
                targetFolderType = TargetFolderType.valueOf(inTargetFolderType);
            } catch (Exception ex) {
                throw new SignerException(ErrorCode.ILLEGAL_PARAM, inTargetFolderType,
                        new Exception("unknown target folder type " + inTargetFolderType));
            }
        }
        this.extractZipArchiv = inExtractZipfile;
        this.dest = inDest;
        this.logFileName = inLogFile;
        // Null becomes an empty string, so the serial stored here is never null.
        this.certificateSerialNr = (inSerialnumber != null) ? inSerialnumber : "";
        
        // Each file name is assigned just before its load call, licence first and configuration
        // second; keep that order when moving these lines.
        this.licenceFileName = inLicenceFile;
        loadLicenceXML();
        this.configurationFileName = inConfigurationFile;
        // If the decryption type is unknown, the exception leaves the object after the licence
        // load but before the configuration load and the retry counts.
        setDecryptionType(inDecryptionType);
        loadConfigurationXML();
        
        // The retry counts are stored last through inherited setters, with no range check in this
        // method.
        setMaxGetWebserviceRetryCount(inMaxGetWebserviceRetryCount);
        setMaxStartSignerRetryCount(inMaxStartSignerRetryCount);
    }
    
    /**
     * @return the extractZipArchiv
     */
    public BooleanTriState isExtractZipArchiv() {
        return extractZipArchiv;
    }


    /**
     * @param extractZipArchiv the extractZipArchiv to set
     */
    public void setExtractZipArchiv(BooleanTriState extractZipArchiv) {
        this.extractZipArchiv = extractZipArchiv;
    }

    /**
     * @return the certificate serial number
     */
    public String getCertificateID() {
        // Returns the value the request uses as its serial number, reading null as an empty
        // string.
        return (certificateSerialNr != null) ? certificateSerialNr : "";
    }

    /**
     * @return the DecryptionType
     */
    public DecryptionType getDecryptionType() {
        return decryptionType;
    }

    /**
     * @param decryptionType
     * @throws SignerException
     */
    public void setDecryptionType(String decryptionType) throws SignerException {
        // Matches constant names ignoring case, so certificate and CERTIFICATE both select
        // CERTIFICATE. A null or unmatched value leaves the current type unchanged and throws
        // ILLEGAL_PARAM.
        boolean isValide = false;
        for(DecryptionType type : DecryptionType.values()) {
            if(type.name().equalsIgnoreCase(decryptionType)) { 
                isValide = true;
                this.decryptionType = type;
                break;
            }
        }
        if(!isValide) {
            throw new SignerException(ErrorCode.ILLEGAL_PARAM,
                    "unknown parameter " + decryptionType,
                    new Exception("Illegal Param"));
        }
    }

    /**
     * Gibt ein String Objekt, die für das Ausführen erforderlich ist.
     */
    @Override
    public String toString() {
        // Writes one name = value line per setting: the required ones first, then a heading and
        // the optional ones. The serial number is not included.
        StringBuilder result = new StringBuilder();
        
        result.append(PARAM_NAME_SOURCE ).append(" = ").append( source).append("\n");
        result.append(PARAM_NAME_LOG_FILE ).append(" = ").append( logFileName).append("\n");
        
        result.append("Optional:"+"\n");
        result.append(PARAM_NAME_DEST ).append(" = ").append( dest).append("\n");
        result.append(PARAM_NAME_EXTRACT_ZIP_ARCHIV ).append(" = ").append( isExtractZipArchiv()).append("\n");
        result.append("-licenceFile").append(" = ").append( licenceFileName).append("\n");
        result.append("-webserviceURL").append(" = ").append( webServiceURL).append("\n");
        result.append(PARAM_TARGET_FOLDER_TYPE).append(" = ").append(targetFolderType).append("\n");
        result.append("-processPolicy").append(" = ").append( processPolicy).append("\n");
        result.append(PARAM_NAME_DECRYPTION_TYPE).append(" = ").append( decryptionType).append("\n");
        result.append("-maxGetWebserviceRetryCount").append(" = ").append( maxGetWebserviceRetryCount).append("\n");
        result.append("-maxStartSignerRetryCount").append(" = ").append( maxStartSignerRetryCount).append("\n");
        result.append("-configuration").append(" = ").append( configurationFileName).append("\n");
        
        return result.toString();
    }




}
