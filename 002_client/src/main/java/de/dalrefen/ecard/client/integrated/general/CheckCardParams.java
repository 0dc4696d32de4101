/*
 * Builds the parameter set for the card check, either from command-line style arguments or
 * directly from constructor values. Every path ends in setParams, which stores the web service
 * URL, the serial number and both retry counts. The argument loop reads flags left to right. A
 * flag that takes a value advances the index and reads the value with fetchNextParam, so a flag
 * followed by nothing, or by another "-" token, raises SignerException MISSING_PARAM. Unknown
 * tokens are ignored, and -version and -help print at once without ending parsing.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.net.MalformedURLException;

/**
 * Transferobjekt für den runtime übergebenen Parameter
 */
public final class CheckCardParams extends AbstractIntegratedParams {

    public static final String PARAM_NAME_SERIALNUMBER = "-serialnumber";
    /**
     * An empty string, not null, stands for "no serial number"; setParams keeps it that way for a
     * null input.
     */
    private String serialnumber = "";

    /**
     * Dekodiert die übergebenen Parameter
     *
     * @param args Parameter wie in der Kommandozeile
     * @throws SignerException Wenn ein Paramter ungültig hinterlegt wurde
     */
    public CheckCardParams(String[] args) throws SignerException {

        /* Vorbelegen der Parameter-Variablen */
        String aArgWSURL = null; // URL zur Signerinstanz
        String aArgSerialNumber = null; // Seriennummer der Karte

        /* General Params */
        boolean verbose = false;
        int aArgMaxStartSignerRetryCount = 100;
        int aArgMaxGetWebserviceRetryCount = 200;

        // Verarbeitungsschleife über die Argumente der
        // Commandozeile starten.
        int i = 0;
        // Trace for {"-serialnumber","123","-v"}: at i=0 the flag moves i to 1 and reads "123".
        // The closing i++ makes i=2, where -v sets verbose, and i=3 ends the loop.
        while (i < args.length) {

            switch (args[i]) {
                case PARAM_NAME_WS_LOCATION:
                    i++;
                    aArgWSURL = fetchNextParam(args, i);
                    break;
                case PARAM_NAME_SERIALNUMBER:
                    i++;
                    aArgSerialNumber = fetchNextParam(args, i);
                    break;
                case PARAM_MAX_GET_WEBSERVICE_RETRY_COUNT:
                    i++;
                    // The value must be a decimal integer, because Integer.parseInt throws
                    // NumberFormatException otherwise; the same holds for the start retry count
                    // below.
                    aArgMaxGetWebserviceRetryCount = Integer.parseInt(fetchNextParam(args, i));
                    break;
                case PARAM_MAX_START_SIGNER_RETRY_COUNT:
                    i++;
                    aArgMaxStartSignerRetryCount = Integer.parseInt(fetchNextParam(args, i));
                    break;
                case PARAM_NAME_VERSION:
                    System.out.println("  Versionsnummer : " + "10.7.0");
                    break;
                case PARAM_NAME_VERBOSE:
                    verbose = true;
                    break;
                case PARAM_NAME_HELP:
                    System.out.println("Usage: CheckCard [" + PARAM_NAME_WS_LOCATION + " VALUE] [" + PARAM_NAME_SERIALNUMBER + " VALUE] [" + PARAM_MAX_GET_WEBSERVICE_RETRY_COUNT + " VALUE] [" + PARAM_MAX_START_SIGNER_RETRY_COUNT + " VALUE]");
                    ErrorCode.printHelp(System.out);
                    break;
                default:
                    break;
            }
            i++;
        }
        // Values are applied only after the whole argument list has been read, so a later
        // duplicate flag overrides an earlier one.
        this.setParams(aArgWSURL, aArgSerialNumber, aArgMaxGetWebserviceRetryCount, aArgMaxStartSignerRetryCount);
        if (verbose) {
            System.out.println(this.toString());
        }

    }

    public CheckCardParams(String wsdlURL, String serialnumber) throws SignerException {
        // Reuses the retry counts the object already holds, so only the URL and serial number come
        // from the caller.
        setParams(wsdlURL, serialnumber, getMaxGetWebserviceRetryCount(), getMaxStartSignerRetryCount());
    }

    public CheckCardParams(String wsdlURL, String serialnumber, int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount) throws SignerException {
        setParams(wsdlURL, serialnumber, inMaxGetWebserviceRetryCount, inMaxStartSignerRetryCount);
    }

    private void setParams(String inWSURL, String inSerialnumber, int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount) throws SignerException {

        String s;
        try {
            this.setWebServiceURL(inWSURL);
            s = inSerialnumber != null ? inSerialnumber : "";
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown as SignerException UNKNOWN before the serial number or
            // retry counts are assigned, so those keep their earlier values.
            throw new SignerException(ErrorCode.UNKNOWN, e);
        }
        this.serialnumber = s;
        this.setMaxGetWebserviceRetryCount(inMaxGetWebserviceRetryCount);
        this.setMaxStartSignerRetryCount(inMaxStartSignerRetryCount);
    }

    public String getSerialnumber() {
        return serialnumber;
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
        // A URL that was never set prints as null.
        result.append(PARAM_NAME_WS_LOCATION).append(" = ").append(webServiceURL).append("\n");
        result.append(PARAM_NAME_SERIALNUMBER).append(" = ").append(serialnumber).append("\n");
        result.append(PARAM_MAX_GET_WEBSERVICE_RETRY_COUNT).append(" = ").append(getMaxGetWebserviceRetryCount()).append("\n");
        result.append(PARAM_MAX_START_SIGNER_RETRY_COUNT).append(" = ").append(getMaxStartSignerRetryCount()).append("\n");
        return result.toString();
    }
}
