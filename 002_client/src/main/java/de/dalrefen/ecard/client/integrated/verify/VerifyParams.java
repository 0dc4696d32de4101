package de.dalrefen.ecard.client.integrated.verify;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.ProcessPolicy;
import de.dalrefen.ecard.client.webservice.client.TargetFolderType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class parse the parameters for Verify.
 *
 */
public final class VerifyParams extends AbstractIntegratedParams {

    /**
     * Logger instance.
     */
    private static final Logger LOG =
            LogManager.getLogger(VerifyParams.class);

    /**
     * Name of the log file parameter.
     */
    public static final String PARAM_NAME_LOG_FILE = "-LOG_File";
    /**
     * Name of the source parameter.
     */
    public static final String PARAM_NAME_SOURCE = "-source";
    /**
     * Name of the destination parameter.
     */
    public static final String PARAM_NAME_DEST = "-dest";

    /**
     * Name of the target folder type parameter.
     */
    public static final String PARAM_TARGET_FOLDER_TYPE =
            "-targetFolderType";

    /**
     * Parse the parameters from args and set this arguments in the base class.
     *
     * @param args the arguments for verify
     * @throws SignerException throws an exception if the minimum needed
     * parameter are not inserted
     */
    public VerifyParams(final String[] args) throws SignerException {
        // my verbose
        boolean verbose = false;

        // Processing type: target folder
        String aArgTargetFolderType = null;
        // IP or URL of the WServer
        String aArgWSURL = null;
        // LicenceFilePath
        String aArgLicenceFile = null;
        // process policy
        String aArgProcessPolicy = null;
        // Verzeichnis
        String aArgDest = null;
        // Logfile name and directory
        String aArgLOGFile = null;
        // name and directory of the source on the PC
        List<String> aArgSource = new ArrayList<>();

        // Retry limits used when the matching option is absent.
        int aArgMaxStartSignerRetryCount = 100;
        // number of try to search the process aplication
        int aArgMaxGetWebserviceRetryCount = 200;
        // File or URL to path where the file with the own configurations are.
        String aArgConfigurationFile = null;

        // read all parameters
        for (int i = 0; i < args.length; i++) {
            // Options that take a value advance i before fetchNextParam, so the value is consumed
            // and the loop continues after it. -source may repeat, and each occurrence adds one
            // entry.
            if (args[i].equals(PARAM_NAME_SOURCE)) {
                i++;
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
            } else if (args[i].equals("-webserviceURL")) {
                i++;
                aArgWSURL = fetchNextParam(args, i);
            } else if (args[i].equals("-licenceFile")) {
                i++;
                aArgLicenceFile = fetchNextParam(args, i);
            } else if (args[i].equals("-configuration")) {
                i++;
                aArgConfigurationFile = fetchNextParam(args, i);
            } else if (args[i].equals("-processPolicy")) {
                i++;
                aArgProcessPolicy = fetchNextParam(args, i);
            } else if (args[i].equals(PARAM_TARGET_FOLDER_TYPE)) {
                i++;
                aArgTargetFolderType = fetchNextParam(args, i);
            } else if (args[i].equals("-maxGetWebserviceRetryCount")) {
                i++;
                // Integer.parseInt throws NumberFormatException for a non-numeric value. It is not
                // turned into a SignerException.
                aArgMaxGetWebserviceRetryCount = Integer.parseInt(fetchNextParam(args, i));
            } else if (args[i].equals("-maxStartSignerRetryCount")) {
                i++;
                aArgMaxStartSignerRetryCount = Integer.parseInt(fetchNextParam(args, i));
            } else if (args[i].equals("-version")) {
                // -version and -help only print, and parsing goes on. setParams still runs and
                // still throws when -LOG_File is missing.
                System.out.println("  Versionsnummer : 10.7.0");
            } else if (args[i].equals("-v")) {
                verbose = true;
            } else if (args[i].equals("-help")) {
                System.out.println("Usage: Validate "
                        + " [" + PARAM_NAME_SOURCE
                        + " [ dirPath | filePath | fileURL] ] ["
                        + PARAM_NAME_SOURCE
                        + " [ filePath | fileURL] ]"
                        + " " + PARAM_NAME_LOG_FILE
                        + " exampleValidate.log "
                        + " [" + PARAM_NAME_DEST
                        + " dirPath]"
                        + " [" + "-licenceFile"
                        + " filePath ]"
                        + " [" + "-configuration"
                        + " filePath]"
                        + " [" + "-processPolicy"
                        + " [ firstStep | skipCompletedStep | lastStep | runProcess ] ]"
                        + " [" + PARAM_TARGET_FOLDER_TYPE
                        + " [ sameAsSourceFolder | oneSpecial ] ]"
                        + " [" + "-maxGetWebserviceRetryCount"
                        + " [ number (default 200) ]  ]"
                        + " [" + "-maxStartSignerRetryCount"
                        + " [ number (default 200)]  ]");

                ErrorCode.printHelp(System.out);
            } else {
                // Any unrecognized token aborts parsing, including a stray value given without its
                // option.
                throw new SignerException(ErrorCode.ILLEGAL_PARAM,
                        "unknown parameter " + args[i],
                        new Exception("Illegal Param : " + args[i]));
            }
        }

        // Values are applied once after the loop, so options may come in any order and a repeated
        // single-valued option keeps its last value.
        setParams(
                aArgSource, aArgDest, aArgLOGFile, aArgWSURL,
                aArgLicenceFile, aArgProcessPolicy,
                aArgTargetFolderType,
                aArgMaxGetWebserviceRetryCount, aArgMaxStartSignerRetryCount,
                aArgConfigurationFile);

        // Printed after setParams, so the output shows the values as stored.
        if (verbose) {
            System.out.println(toString());
        }
    }

    /**
     * Creates {@link VerifyParams} with default values e.g. keep source
     * parameter and add the log file.
     *
     * @param inSource list of source.
     * @param inLogFile path to a log file.
     * @throws SignerException if missing params occurs.
     */
    public VerifyParams(
            final List<String> inSource,
            final String inLogFile) throws SignerException {
        // Except for source and log file, the arguments are read back from this new object, so
        // they are the base class field defaults. The empty web service URL leaves webServiceURL
        // unchanged.
        setParams(inSource, getDest(), inLogFile, "", getLicenceXML(),
                getProcessPolicy().toString(), getTargetFolderType().toString(), getMaxGetWebserviceRetryCount(),
                getMaxStartSignerRetryCount(), getConfigurationXML());
    }

    /**
     * Internal method to set the parameters.
     *
     * @param inSource list of source files.
     * @param inDest path to dest.
     * @param inLogFile log file name.
     * @param inWSURL web service url.
     * @param inLicenceFile licence file url/path.
     * @param inProcessPolicy process policy.
     * @param inTargetFolderType target folder type.
     * @param inMaxGetWebserviceRetryCount max retry count to get web-service.
     * @param inMaxStartSignerRetryCount max retry count to start signer.
     * @param inConfigurationFile configuration file url/path.
     * @throws SignerException if minimum needed params are not set.
     */
    private void setParams(
            final List<String> inSource,
            final String inDest,
            final String inLogFile,
            final String inWSURL,
            final String inLicenceFile,
            final String inProcessPolicy,
            final String inTargetFolderType,
            final int inMaxGetWebserviceRetryCount,
            final int inMaxStartSignerRetryCount,
            final String inConfigurationFile) throws SignerException {
        String param = "";

        // minimum params for this call type are set.
        if (inSource == null || inLogFile == null || inLogFile.isEmpty()) {
            if (inSource == null) {
                param = param + " " + PARAM_NAME_SOURCE;
            }
            if (inDest == null) {
                param = param + " " + PARAM_NAME_DEST;
            }
            if (inLogFile == null) {
                param = param + " " + PARAM_NAME_LOG_FILE;
            }
            throw new SignerException(ErrorCode.MISSING_PARAM,
                    param,
                    new Exception("missing param: " + param));
        }

        setDest(inDest);
        setSourceFiles(inSource);

        // A null or empty URL leaves webServiceURL as it is. A malformed one is logged and set to
        // null without failing.
        if (inWSURL != null && !inWSURL.equals("")) {
            try {
                this.webServiceURL = new URL(inWSURL);
            } catch (MalformedURLException e) {
                LOG.error(e, e);
                this.webServiceURL = null;
            }
        }

        // valueOf needs the exact constant name. null keeps the current policy.
        if (inProcessPolicy != null) {
            try {
                this.processPolicy = ProcessPolicy.valueOf(inProcessPolicy);
            } catch (Exception ex) {
                throw new SignerException(ErrorCode.ILLEGAL_PARAM,
                        inProcessPolicy,
                        new Exception("unknown process policy " + inProcessPolicy));
            }
        }

        // Same rule as the process policy: the exact constant name or ILLEGAL_PARAM.
        if (inTargetFolderType != null) {
            try {
                this.targetFolderType = TargetFolderType.valueOf(inTargetFolderType);
            } catch (Exception ex) {
                throw new SignerException(ErrorCode.ILLEGAL_PARAM,
                        inTargetFolderType,
                        new Exception("unknown target folder type " + inTargetFolderType));
            }
        }

        dest = inDest;
        this.logFileName = inLogFile;
        this.licenceFileName = inLicenceFile;

        // Runs after licenceFileName is assigned, so anything it reads from that field sees this
        // call's value. The same order holds for the configuration below.
        loadLicenceXML();

        this.configurationFileName = inConfigurationFile;

        loadConfigurationXML();
        setMaxGetWebserviceRetryCount(inMaxGetWebserviceRetryCount);
        setMaxStartSignerRetryCount(inMaxStartSignerRetryCount);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append(PARAM_NAME_SOURCE).append(" = ").append(source).append("\n");
        result.append(PARAM_NAME_DEST).append(" = ").append(dest).append("\n");
        result.append(PARAM_NAME_LOG_FILE).append(" = ").append(logFileName).append("\n");

        result.append("Optional").append("\n");
        result.append("-webserviceURL").append(" = ").append(webServiceURL).append("\n");
        result.append("-licenceFile").append(" = ").append(licenceFileName).append("\n");
        result.append("-configuration").append(" = ").append(configurationFileName).append("\n");

        return result.toString();
    }

}
