/*
 * Holds the key names of the signer's start parameters as string constants, each a lowercase name
 * under the "signer." prefix; AbstractParameter's error messages mention the processpolicy and
 * targetfoldertype keys by these names.
 */
package de.dalrefen.ecard.client.webparam;

/**
 * Name des Parameter, um den Java-SignerInterface-Applet zu starten.
 */
public final class ParameterConstants {

    public static final String PARAM_PROCESS = "signer.process";
    public static final String PARAM_RC_URL = "signer.rcurl";
    public static final String PARAM_DEST = "signer.dest";
    public static final String PARAM_SOURCE = "signer.source";
    public static final String PARAM_LICENCEFILE = "signer.licencefile";
    public static final String PARAM_CONFIGURATION_FILE = "signer.configurationfile";
    public static final String PARAM_PROCESS_POLICY = "signer.processpolicy";
    public static final String PARAM_TARGET_FOLDER_TYPE = "signer.targetfoldertype";
    
    /**
     * Keys for signing options such as serial number, PDF signature type, time stamp and the
     * advanced PDF reason and location.
     */
    public static final String PARAM_SERIALNUMBER = "signer.serialnumber";
    public static final String PARAM_PDF_SIGNATURE_TYPE = "signer.pdfsignaturetype";
    public static final String PARAM_CREATE_TIMESTAMP = "signer.createtimestamp";
    public static final String PARAM_ADVANCED_PDF_REASON = "signer.advancedpdfreason";
    public static final String PARAM_ADVANCED_PDF_LOCATION = "signer.advancedpdflocation";

    public static final String PARAM_KEY_STORE = "signer.keystore";
    public static final String PARAM_SIG_FORMAT = "signer.sigformat";
    public static final String PARAM_XML_SIGNATURE_TYPE = "signer.xmlsignaturetype";

    public static final String PARAM_CREATE_ZIP_ARCHIV_BEFORE_ENCRYPT = "signer.createziparchivbeforeencrypt";

    public static final String PARAM_EXTRACT_ZIP_ARCHIV = "signer.extractziparchiv";
    public static final String PARAM_CERTIFICATE = "signer.certificate";
    public static final String PARAM_USE_PASSWORD = "signer.usepassword";

    /**
     * The throwing private constructor keeps the class from being instantiated, even through
     * reflection.
     */
    private ParameterConstants()
    {
        throw new IllegalStateException("Utility class");
    }

}
