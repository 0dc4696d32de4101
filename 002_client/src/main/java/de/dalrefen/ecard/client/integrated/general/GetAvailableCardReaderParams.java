/*
 * Builds the parameters for listing card readers from command-line style arguments or from
 * constructor values. It adds an optional -dest directory for certificate export to the common URL
 * and retry settings. Every path ends in setParams. That method sets the URL first, then validates
 * and sets the destination, then the retry counts. An earlier failure therefore leaves the later
 * values unset or at their defaults. A destination that is not an existing directory makes
 * construction fail with SignerException OUTPUT_DIR_NOT_FOUND.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.io.File;
import java.net.MalformedURLException;

public class GetAvailableCardReaderParams extends AbstractIntegratedParams {

    public static final String PARAM_NAME_DEST = "-dest";
    /**
     * It stays null when no -dest is given, which prints as "not Set" and makes certificate export
     * a no-op.
     */
    public File destFile = null;

    /**
     * Dekodiert die übergebenen Parameter
     *
     * @param args Parameter wie in der Kommandozeile
     * @throws SignerException Wenn ein Paramter ungültig hinterlegt wurde
     */
    public GetAvailableCardReaderParams(String[] args) throws SignerException {

        /* Vorbelegen der Parameter-Variablen */
        String aArgWSURL = null; // URL zur Signerinstanz
        String aArgDest = null;

        /* General Params */
        boolean verbose = false;
        int aArgMaxStartSignerRetryCount = 100;
        int aArgMaxGetWebserviceRetryCount = 200;

        // Verarbeitungsschleife über die Argumente der
        // Commandozeile starten.
        for (int i = 0; i < args.length; i++) {

            // Verarbeitung -webserviceURL Parameter
            if ((args[i]).equals(PARAM_NAME_WS_LOCATION)) {
                // Flags that take a value step i forward themselves, so the loop's own i++ moves
                // past the value. For {"-dest","/out","-maxStartSignerRetryCount","5"}, i goes 0
                // to 1 (dest), then 2 to 3 (5), then 4, which ends the loop.
                i++;
                aArgWSURL = fetchNextParam(args, i);
            } // Verarbeitung -maxGetWebserviceRetryCount Parameter.
            else if ((args[i]).equals(PARAM_MAX_GET_WEBSERVICE_RETRY_COUNT)) {
                i++;
                // This must be a decimal integer, or Integer.parseInt throws
                // NumberFormatException; the same applies to the start retry count.
                aArgMaxGetWebserviceRetryCount = Integer.parseInt(fetchNextParam(args, i));
            } // Verarbeiung -maxStartSignerRetryCount Parameter
            else if ((args[i]).equals(PARAM_MAX_START_SIGNER_RETRY_COUNT)) {
                i++;
                aArgMaxStartSignerRetryCount = Integer.parseInt(fetchNextParam(args, i));
            } else if ((args[i]).equals(PARAM_NAME_DEST)) {
                i++;
                aArgDest = fetchNextParam(args, i);
            } // Verarbeite die Parameter der allgemeinen Behandlung der Parameter
            else if ((args[i]).equals(PARAM_NAME_VERSION)) {
                // Versionsinformation ausgeben
                System.out.println("  Versionsnummer : " + "10.7.0");
            } else if ((args[i]).equals(PARAM_NAME_VERBOSE)) {
                verbose = true;
            } else if ((args[i]).equals(PARAM_NAME_HELP)) {
                System.out.println("Usage: GetAvailableCardReader [" + PARAM_NAME_WS_LOCATION + " VALUE] [" + PARAM_NAME_DEST + " VALUE] [" + PARAM_MAX_GET_WEBSERVICE_RETRY_COUNT + " VALUE] [" + PARAM_MAX_START_SIGNER_RETRY_COUNT + " VALUE]");
                ErrorCode.printHelp(System.out);
            }
        }
        // Flags are collected first and applied together, so with duplicates the last one wins.
        // -version and -help only print and do not stop processing.
        setParams(aArgWSURL, aArgDest, aArgMaxGetWebserviceRetryCount, aArgMaxStartSignerRetryCount);
        if (verbose) {
            System.out.println(this.toString());
        }
    }

    public GetAvailableCardReaderParams(String wsdlURL, String dest, int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount) throws SignerException {
        setParams(wsdlURL, dest, inMaxGetWebserviceRetryCount, inMaxStartSignerRetryCount);
    }

    public GetAvailableCardReaderParams(String wsdlURL, String dest) throws SignerException {
        // Keeps the retry counts the object already holds, so only the URL and destination come
        // from the caller.
        setParams(wsdlURL, dest, getMaxGetWebserviceRetryCount(), getMaxStartSignerRetryCount());
    }

    private void setParams(String wsdlURL, String dest, int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount) throws SignerException {
        try {
            this.setWebServiceURL(wsdlURL);
        } catch (MalformedURLException e) {
            // A malformed URL stops construction here, before the destination is checked.
            throw new SignerException(ErrorCode.UNKNOWN, e);
        }
        this.setDestination(dest);
        this.setMaxGetWebserviceRetryCount(inMaxGetWebserviceRetryCount);
        this.setMaxStartSignerRetryCount(inMaxStartSignerRetryCount);
    }

    /**
     * Stringrepresentation dieser Klasse
     *
     * @return Die Parameter als formatierter String
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        // Formatiere Optional Parameter
        result.append("Optional").append("\n");
        result.append(PARAM_NAME_WS_LOCATION).append(" = ").append(webServiceURL).append("\n");
        // A missing destination is shown as "not Set" instead of null.
        result.append(PARAM_NAME_DEST).append(" = ").append(destFile != null ? destFile.getAbsolutePath() : "not Set").append("\n");
        // Formatiere Signer Parameter
        result.append(PARAM_MAX_GET_WEBSERVICE_RETRY_COUNT).append(" = ").append(getMaxGetWebserviceRetryCount()).append("\n");
        result.append(PARAM_MAX_START_SIGNER_RETRY_COUNT).append(" = ").append(getMaxStartSignerRetryCount()).append("\n");
        return result.toString();
    }

    private void setDestination(String value) throws SignerException {
        if (value == null) {
            return;
        }

        File tempDest = new File(value);
        // The path must already exist and be a directory. A regular file with that name is
        // rejected just like a missing path.
        if (tempDest.exists() && tempDest.isDirectory()) {
            destFile = new File(value);
        } else {
            // The message is printed before the exception is thrown, so command-line users see it
            // even though run only returns the error code.
            System.out.println("OUTPUT_DIR_NOT_FOUND");
            // Wenn das Ausgabeverzeichnis nicht existiert
            throw new SignerException(ErrorCode.OUTPUT_DIR_NOT_FOUND, null);
        }
    }

    public File getDestination() {
        return destFile;
    }

}
