/*
 * Turns console arguments, or values that callers pass in directly, into the settings of one
 * signing run and then into a SignRequest. The String[] constructor scans the arguments into local
 * values. All three constructors then go through setParams, which checks the required values,
 * converts names to enum constants, resolves the web-service URL and loads the licence and
 * configuration files. Inherited settings from AbstractIntegratedParams, such as destination,
 * process policy and target folder type, are filled in here too. createSignRequest reads the
 * finished state back through the getters.
 */
package de.dalrefen.ecard.client.integrated.sign;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.BooleanTriState;
import de.dalrefen.ecard.client.webservice.client.PdfSignatureType;
import de.dalrefen.ecard.client.webservice.client.ProcessPolicy;
import de.dalrefen.ecard.client.webservice.client.SignRequest;
import de.dalrefen.ecard.client.webservice.client.SignatureType;
import de.dalrefen.ecard.client.webservice.client.TargetFolderType;
import de.dalrefen.ecard.client.webservice.client.XmlSignatureType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Signieren aus der Console
 */
public final class SignParams extends AbstractIntegratedParams {

  /**
   * Used only to log a malformed web-service URL, which is logged and not thrown.
   */
  private static final Logger LOG = LogManager.getLogger(SignParams.class);

  /**
   * Flag names are matched case-insensitively by the String[] constructor and reused as labels in
   * toString and in missing-parameter messages.
   */
  public static final String PARAM_NAME_LOG_FILE = "-LOG_File";
  public static final String PARAM_NAME_SOURCE = "-source";
  public static final String PARAM_NAME_DEST = "-dest";
  public static final String PARAM_TARGET_FOLDER_TYPE = "-targetFolderType";
  public static final String PARAM_PDF_SIGNATURE_TYPE = "-pdfSignatureType";
  public static final String PARAM_ADVANCED_PDF_REASON = "-advancedPdfReason";
  public static final String PARAM_ADVANCED_PDF_LOCATION = "-advancedPdfLocation";
  public static final String PARAM_XML_SIGNATURE_TYPE = "-xmlSignatureType";
  public static final String PARAM_NAME_SIG_FORMAT = "-sigFormat";
  public static final String PARAM_NAME_CREATE_TIMESTAMP = "-createTimestamp";
  public static final String PARAM_NAME_SERIALNUMBER = "-serialnumber";
  /**
   * Stays null until setParams converts the signature format; there is no default.
   */
  private SignatureType sigFormat;
  /**
   * These field defaults hold until setParams overwrites them. The command-line path starts from
   * its own defaults instead, for example PDF_INLINE rather than USE_DEFAULT.
   */
  private PdfSignatureType pdfSignatureType = PdfSignatureType.USE_DEFAULT;
  private String advancedPdfReason = "";
  private String advancedPdfLocation = "";
  private XmlSignatureType xmlSignatureType = XmlSignatureType.USE_DEFAULT;
  private BooleanTriState createTimestamp = BooleanTriState.USE_DEFAULT;
  /**
   * Read only by getCertificateID, as the fallback after the serial number.
   */
  private String optKeyStore;
  /**
   * setParams and setSerialNumber turn null into an empty string, so neither stores null here.
   */
  private String certificateSerialNr;


  /**
   * Parses the arguments in one pass. Flags match case-insensitively, and each flag that takes a
   * value consumes the next argument through ++i so the loop never treats that value as a flag.
   * Any unknown token throws ILLEGAL_PARAM. A repeated flag overrides the earlier value, except
   * -source, which accumulates. -help and -version only print, and parsing continues.
   */
  @SuppressWarnings("null")
  public SignParams(String[] args) throws SignerException {

    // Command-line defaults differ from the field defaults: PDF inline signing and no XML inline
    // signing unless a flag says otherwise.
    PdfSignatureType aArgPdfSignatureType = PdfSignatureType.PDF_INLINE;
    String aArgAdvancedPdfReason = null;
    String aArgAdvancedPdfLocation = null;
    String aArgXmlSignatureType = XmlSignatureType.NO_XML_INLINE.name();
    BooleanTriState aArgCreateTimestamp = BooleanTriState.USE_DEFAULT;
    // Starts empty rather than null, so the missing-source check in setParams does not fire on the
    // command line; an absent -source yields an empty source list.
    List<String> aArgSource = new ArrayList<>();
    String aArgDest = null;
    String aArgLOGFile = null;
    String aArgSigFormat = null;
    String aArgProcessPolicy = null;
    String aArgTargetFolderType = null;
    String aArgWSURL = null;
    String aArgSerialNumber = null;
    boolean verbose = false;
    String aArgLicenceFile = null;
    String aArgConfigurationFile = null;
    // Retry limits default to 100 and 200, the same values the -help text prints.
    int aArgMaxStartSignerRetryCount = 100;
    int aArgMaxGetWebserviceRetryCount = 200;

    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase(PARAM_NAME_SOURCE)) {
        // Each -source adds one entry, so "-source a.pdf -source b.pdf" yields a two-element list.
        aArgSource.add(fetchNextParam(args, ++i));
      } else if (args[i].equalsIgnoreCase("-helpPath")) {      
        helpPath = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase(PARAM_NAME_DEST)) {
        aArgDest = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase(PARAM_NAME_LOG_FILE)) {
        aArgLOGFile = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase(PARAM_NAME_SIG_FORMAT)) {
        aArgSigFormat = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase("-processPolicy")) {
        aArgProcessPolicy = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase(PARAM_TARGET_FOLDER_TYPE)) {
        aArgTargetFolderType = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase(PARAM_NAME_CREATE_TIMESTAMP)) {
        // The value is converted at once, so a bad -createTimestamp value fails here before the
        // remaining arguments are read.
        aArgCreateTimestamp = getBooleanTriState(PARAM_NAME_CREATE_TIMESTAMP, fetchNextParam(args, ++i));
      } else if (args[i].equalsIgnoreCase(PARAM_PDF_SIGNATURE_TYPE)) {
        String signatureTypeName = fetchNextParam(args, ++i);
        // the automatic and advanced variants are mapped to the plain inline type
        if( "automaticPdfInline".equalsIgnoreCase( signatureTypeName )
            || "advancedPdfInline".equalsIgnoreCase( signatureTypeName ) )
          signatureTypeName = PdfSignatureType.PDF_INLINE.name();
        // valueOf matches the exact constant name. Otherwise the name is matched ignoring case and
        // underscores, and an unmatched name throws SignerException.
        try {
          aArgPdfSignatureType = PdfSignatureType.valueOf( signatureTypeName );
        } catch (IllegalArgumentException ex) {
          // Example: for "pdfInline", valueOf fails because the constant is PDF_INLINE. The
          // fallback compares "PDFINLINE" with "pdfInline" ignoring case and returns PDF_INLINE.
          aArgPdfSignatureType = getPdfSignatureType( signatureTypeName );
        }
      } else if (args[i].equalsIgnoreCase(PARAM_ADVANCED_PDF_REASON)) {
        aArgAdvancedPdfReason = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase(PARAM_ADVANCED_PDF_LOCATION)) {
        aArgAdvancedPdfLocation = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase("-webserviceURL")) {
        aArgWSURL = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase("-licenceFile")) {
        aArgLicenceFile = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase("-configuration")) {
        aArgConfigurationFile = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase(PARAM_NAME_SERIALNUMBER)) {
        aArgSerialNumber = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase("-maxGetWebserviceRetryCount")) {
        // Integer.parseInt rejects a non-numeric value with NumberFormatException, which is not a
        // SignerException; the same holds for the next flag.
        aArgMaxGetWebserviceRetryCount = Integer.parseInt(fetchNextParam(args, ++i));
      } else if (args[i].equalsIgnoreCase("-maxStartSignerRetryCount")) {
        aArgMaxStartSignerRetryCount = Integer.parseInt(fetchNextParam(args, ++i));
      } else if (args[i].equalsIgnoreCase(PARAM_XML_SIGNATURE_TYPE)) {
        aArgXmlSignatureType = fetchNextParam(args, ++i);
      } else if (args[i].equalsIgnoreCase("-version")) {
        System.out.println("  Versionsnummer : 10.7.0");
      } else if (args[i].equalsIgnoreCase("-v")) {
        verbose = true;
      } else if (args[i].equalsIgnoreCase("-help")) {
        System.out.println( "Usage: Sign  [-source [ dirPath | filePath | fileURL] ]"
                + " [-source [ filePath | fileURL] ]"
                + " -LOG_File exampleSign.log"
                + " -sigFormat [ envelopedPKCS7 |  detachedPKCS7 ] "
                + " [-dest dirPath]"
                + " [-webserviceURL URL ]"
                + " [-createTimestamp [ yes | no ] ]"
                + " [-licenceFile filePath ]"
                + " [-configuration filePath]"
                + " [-processPolicy [ firstStep | skipCompletedStep | lastStep | runProcess ] ]"
                + " [-pdfSignatureType [ noPdfInline | pdfInline ] ]"
                + " [-targetFolderType [ sameAsSourceFolder | oneSpecial ] ]"
                + " [-advancedPdfReason [ text < 50 letter] ]"
                + " [-advancedPdfLocation  [ text < 50 letter] ]"
                + " [-serialnumber  [ number ] ]"
                + " [-maxGetWebserviceRetryCount [ number (default 200) ]  ]"
                + " [-maxStartSignerRetryCount [ number (default 100)]  ]");
        // After the usage text and error code list are printed, parsing continues and setParams
        // still runs, so missing required flags are still reported.
        ErrorCode.printHelp(System.out);
      } else {
        // The unknown token is both the detail of the SignerException and part of its cause
        // message.
        throw new SignerException(ErrorCode.ILLEGAL_PARAM, args[i], new Exception (ErrorCode.ILLEGAL_PARAM.name() + " : " + args[i]));
      }
    }

    // Hands all collected values to the shared validation and assignment step; any SignerException
    // from it propagates to the caller.
    setParams(aArgSource, aArgDest, aArgSigFormat, aArgProcessPolicy, aArgTargetFolderType, 
            aArgCreateTimestamp, aArgLOGFile, 
            aArgPdfSignatureType, aArgAdvancedPdfReason, aArgAdvancedPdfLocation, 
            aArgWSURL, aArgSerialNumber, aArgLicenceFile, 
            aArgMaxGetWebserviceRetryCount , aArgMaxStartSignerRetryCount, aArgConfigurationFile,
            aArgXmlSignatureType);
    
    // Verbose output is printed only after setParams has succeeded, so it shows the converted
    // values.
    if (verbose) {
      System.out.println(this.toString());
    }
  }
  
  /**
   * Fallback lookup that strips underscores from both sides and compares ignoring case, so
   * "pdf_inline", "PDFINLINE" and "pdfInline" all select PDF_INLINE. No match throws
   * ILLEGAL_PARAM.
   */
  private PdfSignatureType getPdfSignatureType(String arg) throws SignerException {
    for ( PdfSignatureType aPdfSignatureType : PdfSignatureType.values() ) {
      if (aPdfSignatureType.name().replace("_", "").equalsIgnoreCase(arg.replace("_", ""))) {
        return aPdfSignatureType;
      }
    }
    throw new SignerException(ErrorCode.ILLEGAL_PARAM, arg, new Exception("unknown pdf signature type " + arg));
  }

  /**
   * Tries three forms in order: the enum's own value form via fromValue, then a constant name
   * ignoring case, then "true" or "false" mapped to YES or NO. For example, "TRUE", once fromValue
   * rejects it and no name matches, returns YES. A null or unmatched value falls through to the
   * ILLEGAL_PARAM throw.
   */
  private BooleanTriState getBooleanTriState(String paramName, String arg) throws SignerException {
    if (arg != null) {
      try {      
        return BooleanTriState.fromValue(arg);
      } catch (Exception ex) {
        // fall back to the enum names and to true/false
        for ( BooleanTriState aBooleanTRieState : BooleanTriState.values() ) {
          if (aBooleanTRieState.name().equalsIgnoreCase(arg)) {
            return aBooleanTRieState;
          }
        }
        
        if( Boolean.TRUE.toString().equalsIgnoreCase(arg)) {
          return BooleanTriState.YES;
        } else if( Boolean.FALSE.toString().equalsIgnoreCase(arg)) {
          return BooleanTriState.NO;
        }
      }      
    }

    throw new SignerException(ErrorCode.ILLEGAL_PARAM, "unknown parameter " + paramName + " null", new Exception( "Illegal Param " + paramName + " null" ) );
  }

  /**
   * Programmatic constructor; the policy and folder type strings must be exact constant names.
   * Here the target folder type comes before the process policy, while setParams takes them the
   * other way round, and the call passes them in setParams' order.
   */
  public SignParams(List<String> inSource, String inDest, String inSigFormat,
          String inTargetFolderType, String inProcessPolicy, BooleanTriState inCreateTimestamp, String inLogFile, 
          PdfSignatureType inPdfSignatureType, String inAdvancedPdfReason, String inAdvancedPdfLocation, 
          String inWSURL, String inSerialnumber, String inLicenceFile, 
          int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount,
          String inConfigurationFile, String inXmlSignatureType) throws SignerException {

    setParams(inSource, inDest, inSigFormat, inProcessPolicy, inTargetFolderType, inCreateTimestamp, inLogFile, 
            inPdfSignatureType, inAdvancedPdfReason, inAdvancedPdfLocation, 
            inWSURL, inSerialnumber, inLicenceFile, 
            inMaxGetWebserviceRetryCount, inMaxStartSignerRetryCount, inConfigurationFile,
            inXmlSignatureType);
  }

  /**
   * Everything except source, signature format and log file is taken from the getters on this new
   * object, so the inherited values go through setParams. An empty web-service URL leaves
   * webServiceURL untouched, and XML signing is set to NO_XML_INLINE.
   */
  public SignParams(List<String> inSource, String inSigFormat, String inLogFile) throws SignerException {
    setParams(inSource, getDest(), inSigFormat, 
            getProcessPolicy().toString(), getTargetFolderType().toString(),
            BooleanTriState.USE_DEFAULT, inLogFile, getPDFSignatureType(), 
            getAdvancedPdfReason(), getAdvancedPdfLocation(), 
            "", getCertificateID(), getLicenceXML(), 
            getMaxGetWebserviceRetryCount() , getMaxStartSignerRetryCount(), getConfigurationXML(),
            XmlSignatureType.NO_XML_INLINE.name());
  }

  /**
   * Shared by all constructors. Source, a non-empty log file name and the signature format are
   * required. Failures throw SignerException with MISSING_PARAM, UNKNOWN_SIG_TYPE or
   * ILLEGAL_PARAM. Assignments happen step by step, so settings after the failing check stay
   * unassigned.
   */
  private void setParams(List<String> inSource, String inDest, String inSigFormat, 
          String inProcessPolicy, String inTargetFolderType, BooleanTriState aArgCreateTimestamp,
          String inLogFile, PdfSignatureType pdfSignatureType, 
          String inAdvancedPdfReason, String inAdvancedPdfLocation, 
          String inWSURL, String inSerialnumber, String inLicenceFile, 
          int inMaxGetWebserviceRetryCount, int inMaxStartSignerRetryCount,
          String inConfigurationFile, String inXmlSignatureType) throws SignerException {

    if (inSource == null
            || inLogFile == null || inLogFile.isEmpty()
            || inSigFormat == null) {
      // Collects the missing flags into one message, for example " -LOG_File -sigFormat" when both
      // are null; -dest is added only alongside another missing value, since a null dest alone
      // does not enter this branch.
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
      if (inSigFormat == null) {
        param += " " + PARAM_NAME_SIG_FORMAT;
      }
      throw new SignerException(ErrorCode.MISSING_PARAM, param, new Exception ("missing param: " + param ));
    }

    setDest(inDest);

    try {
      // valueOf needs the exact constant name, so a case variant of a valid name is reported as
      // UNKNOWN_SIG_TYPE.
      sigFormat = SignatureType.valueOf(inSigFormat);
    } catch (Exception ex) {
      throw new SignerException(ErrorCode.UNKNOWN_SIG_TYPE, inSigFormat, new Exception("unknown signature format " + inSigFormat ));
    }
    
    // A null process policy or target folder type keeps the inherited value; only a non-null
    // unknown name is an error.
    if( inProcessPolicy != null ){
      try {
        processPolicy = ProcessPolicy.valueOf(inProcessPolicy);
        
      } catch (Exception ex) {
        throw new SignerException( ErrorCode.ILLEGAL_PARAM, inProcessPolicy, new Exception("unknown process policy " + inProcessPolicy ));
      }
    }
    
    if( inTargetFolderType != null ) {
      try {
        targetFolderType = TargetFolderType.valueOf(inTargetFolderType);
        
      } catch (Exception ex) {
        throw new SignerException( ErrorCode.ILLEGAL_PARAM, inTargetFolderType, new Exception("unknown target folder type " + inTargetFolderType ));
      }
    }

    // A null or empty URL leaves webServiceURL as it was; a malformed one is logged and set to
    // null instead of failing construction.
    if (inWSURL != null && !inWSURL.equals("")) {
      try {
        webServiceURL = new URL(inWSURL);

      } catch (MalformedURLException e) {
        LOG.error( e, e );
        webServiceURL = null;
      }
    }

    setSourceFiles(inSource);
    this.createTimestamp = aArgCreateTimestamp;
    this.pdfSignatureType = pdfSignatureType;
    this.advancedPdfReason = inAdvancedPdfReason;
    this.advancedPdfLocation = inAdvancedPdfLocation;
    // Runs after the assignments above, so an unknown XML type throws with source, timestamp and
    // PDF settings already set.
    setXMLSignatureType(inXmlSignatureType);
    dest = inDest;
    logFileName = inLogFile;
    this.certificateSerialNr = inSerialnumber != null ? inSerialnumber : "";
    // Each file name is stored before its parameterless load call, so the load works with the
    // value passed in here.
    this.licenceFileName = inLicenceFile;
    loadLicenceXML();

    this.configurationFileName = inConfigurationFile;
    loadConfigurationXML();
    
    this.setMaxGetWebserviceRetryCount( inMaxGetWebserviceRetryCount );
    this.setMaxStartSignerRetryCount( inMaxStartSignerRetryCount );
  }


  public PdfSignatureType getPDFSignatureType() {
    return pdfSignatureType;
  }

  /**
   * A null reason, or a null location in the getter below, set through the setters or setParams
   * reads back as an empty string, and that is what createSignRequest passes on.
   */
  public String getAdvancedPdfReason() {
    return advancedPdfReason != null ? advancedPdfReason : "" ;
  }

  public String getAdvancedPdfLocation() {
    return advancedPdfLocation != null ? advancedPdfLocation : "" ;
  }

  public void setPDFSignatureType(PdfSignatureType pdfSignatureType) {
    // the advanced and automatic variants are stored as plain inline
    if( PdfSignatureType.ADVANCED_PDF_INLINE == pdfSignatureType 
            || PdfSignatureType.AUTOMATIC_PDF_INLINE == pdfSignatureType )
      this.pdfSignatureType = PdfSignatureType.PDF_INLINE;
    else
      this.pdfSignatureType = pdfSignatureType;
  }

  /**
   * Stores null as given; the getter maps it to an empty string.
   */
  public void setAdvancedPdfReason(String advancedPdfReason) {
    this.advancedPdfReason = advancedPdfReason;
  }

  public void setAdvancedPdfLocation(String advancedPdfLocation) {
    this.advancedPdfLocation = advancedPdfLocation;
  }

  /**
   * Null becomes an empty string, so getCertificateID falls through to optKeyStore.
   */
  public void setSerialNumber(String serialNumber) {
    if( serialNumber == null )
      certificateSerialNr = "";
    else
     certificateSerialNr = serialNumber;
  }

  public XmlSignatureType getXMLSignatureType() {
    return this.xmlSignatureType;
  }
  
  /**
   * Matches constant names ignoring case, so "no_xml_inline" selects NO_XML_INLINE. A null or
   * unknown name throws ILLEGAL_PARAM and leaves the current type unchanged.
   */
  public void setXMLSignatureType(String xmlSignatureType) throws SignerException {
    for ( XmlSignatureType aXmlSignatureType : XmlSignatureType.values() ) {
      if (aXmlSignatureType.name().equalsIgnoreCase(xmlSignatureType)) {
        this.xmlSignatureType = aXmlSignatureType;
        return;
      }
    }
    throw new SignerException( ErrorCode.ILLEGAL_PARAM, "unknown parameter " + xmlSignatureType, new Exception("Illegal Param" ) );
  }

  
  public SignatureType getSigFormat() {
    return sigFormat;
  }

  /**
   * One "flag = value" line per setting: the required ones first, then the rest after an
   * "Optional" marker. The console constructor prints this with -v.
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();

    result.append(PARAM_PDF_SIGNATURE_TYPE).append(" = ").append(this.getPDFSignatureType()).append("\n");
    result.append(PARAM_NAME_SOURCE).append(" = ").append(source).append( "\n" );
    result.append(PARAM_NAME_DEST).append(" = ").append(dest).append( "\n" );
    result.append(PARAM_NAME_SIG_FORMAT).append(" = ").append(sigFormat).append( "\n" );
    result.append(PARAM_NAME_LOG_FILE).append(" = ").append(logFileName).append( "\n" );
    result.append("Optional\n");
    result.append(PARAM_NAME_CREATE_TIMESTAMP).append(" = ").append(createTimestamp).append( "\n" );
    result.append(PARAM_NAME_SERIALNUMBER).append(" = ").append(certificateSerialNr).append( "\n" );
    result.append("-webserviceURL").append(" = ").append(webServiceURL).append( "\n" );
    result.append("-licenceFile").append(" = ").append(licenceFileName).append( "\n" );
    result.append(PARAM_ADVANCED_PDF_REASON).append(" = ").append(advancedPdfReason).append("\n");
    result.append(PARAM_ADVANCED_PDF_LOCATION).append(" = ").append(advancedPdfLocation).append("\n");
    result.append("-configuration").append(" = ").append(configurationFileName).append("\n");

    return result.toString();
  }

  /**
   * Returns the serial number if it is non-empty, else optKeyStore if non-empty, else an empty
   * string; it never returns null.
   */
  public String getCertificateID() {
    if( certificateSerialNr != null  && !certificateSerialNr.isEmpty() )
      return certificateSerialNr;
    else if( optKeyStore != null && !optKeyStore.isEmpty() )
      return optKeyStore;
    else
      return "";
  }

  public BooleanTriState createTimestamp() {
    return createTimestamp;
  }

  /**
   * A null argument is stored as USE_DEFAULT, so the getter of the same name returns no null after
   * this call.
   */
  public void createTimestamp(BooleanTriState inCreateTimestamp) {
    if( inCreateTimestamp == null )
      this.createTimestamp = BooleanTriState.USE_DEFAULT;
    else
      this.createTimestamp = inCreateTimestamp;
  }
  
  /**
   * Package-private, so only classes in this package build requests. Source entries are appended
   * to the request's input file list, and reason and location go through their null-safe getters.
   * The certificate ID, XML signature type and retry counts are not copied into the request here.
   */
  SignRequest createSignRequest() {
    SignRequest request = new SignRequest();
    request.getInputFiles().addAll(getSource());
    request.setTargetFolderType(getTargetFolderType());
    request.setOutputFolder(getDest());
    request.setSignatureType(getSigFormat());
    request.setPdfSignatureType(getPDFSignatureType());
    request.setAdvancedPDFReason(getAdvancedPdfReason());
    request.setAdvancedPDFLocation(getAdvancedPdfLocation());
    request.setCreateTimestamp(createTimestamp());
    request.setProcessPolicy(getProcessPolicy());
    request.setLicenceXML(getLicenceXML());
    request.setConfigurationXML(getConfigurationXML());
    return request;
  }

}
