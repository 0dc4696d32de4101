/*
 * Holds the settings a signer client reads from its command line: source files, destination
 * folder, log file, web service URL, licence and configuration XML, process policy, retry limits
 * and help path. Several getters fill a default on first read (empty source list,
 * SAME_AS_SOURCE_FOLDER, SKIP_COMPLETED_STEP). setDest and setTargetFolderType share dest, so
 * ONE_SPECIAL is only accepted once dest is non-empty. The licence and configuration setters
 * record a file name and then call the matching load method, which reads that file into one
 * string.
 */
package de.dalrefen.ecard.client.integrated;

import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.ProcessPolicy;
import de.dalrefen.ecard.client.webservice.client.TargetFolderType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to read commandline args
 */
public class AbstractIntegratedParams {

  public static final String PARAM_NAME_HELP = "-help";
  public static final String PARAM_NAME_VERSION = "-version";
  public static final String PARAM_NAME_LICENCEFILE = "-licenceFile";
  public static final String PARAM_NAME_CONFIGURATIONFILE = "-configuration";
  public static final String PARAM_NAME_WS_LOCATION = "-webserviceURL";
  public static final String PARAM_NAME_PROCESS_POLICY = "-processPolicy";
  public static final String PARAM_MAX_START_SIGNER_RETRY_COUNT = "-maxStartSignerRetryCount";
  public static final String PARAM_MAX_GET_WEBSERVICE_RETRY_COUNT = "-maxGetWebserviceRetryCount";
  public static final String PARAM_NAME_VERBOSE = "-v";
  protected List<String> source;
  protected String dest = "";
  protected String logFileName;
  protected URL webServiceURL;
  protected String licenceXML = "";
  protected String licenceFileName = null;
  protected String configurationXML = "";
  protected String configurationFileName = null;
  protected TargetFolderType targetFolderType;
  protected ProcessPolicy processPolicy;
  /**
   * Defaults used when no retry flags are given; the setters below accept any int, including zero
   * or negative values, without checking.
   */
  protected int maxStartSignerRetryCount = 100;
  protected int maxGetWebserviceRetryCount = 200;
  protected String helpPath = "";

  public List<String> getSource() {
    if (source == null) {
      source = new ArrayList<>();
    }
    return source;
  }

  public String getDest() {
    if (dest == null) {
      dest = "";
    }
    return dest;
  }

  /**
   * A null or empty value leaves any earlier dest in place and only switches the type to
   * SAME_AS_SOURCE_FOLDER; an exception from that call is ignored.
   */
  public void setDest(String inDest) throws SignerException {
    if (inDest == null || inDest.isEmpty()) {
      try {
        setTargetFolderType(TargetFolderType.SAME_AS_SOURCE_FOLDER.toString());
      } catch (SignerException se) {
        // do nothing
      }
    } else {
      // dest must be assigned before the type, because setTargetFolderType rejects ONE_SPECIAL
      // while getDest() is still empty.
      this.dest = inDest;
      setTargetFolderType(TargetFolderType.ONE_SPECIAL.toString());
    }
  }

  public TargetFolderType getTargetFolderType() {
    if (targetFolderType == null) {
      targetFolderType = TargetFolderType.SAME_AS_SOURCE_FOLDER;
    }
    return targetFolderType;
  }

  public void setTargetFolderType(String inTargetFolderType) throws SignerException {
    try {
      // Both failures, ONE_SPECIAL with no dest or a name valueOf does not know (null included),
      // end in the catch below. Callers therefore always get ILLEGAL_PARAM with the "unknown
      // target folder type" message.
      if (TargetFolderType.ONE_SPECIAL.toString().equals(inTargetFolderType) && getDest().isEmpty()) {
        throw new SignerException(ErrorCode.ILLEGAL_PARAM, inTargetFolderType, new Exception("unknown target folder with target folder type " + inTargetFolderType));
      } else {
        this.targetFolderType = TargetFolderType.valueOf(inTargetFolderType);
      }
    } catch (Exception ex) {
      throw new SignerException(ErrorCode.ILLEGAL_PARAM, inTargetFolderType, new Exception("unknown target folder type " + inTargetFolderType));
    }
  }

  public void setSourceFiles(List<String> inSource) throws SignerException {
    // A null list is rejected, but an empty list is accepted; a non-null list is stored as the
    // given reference.
    if (inSource == null) {
      throw new SignerException(ErrorCode.ILLEGAL_PARAM, new Exception("unknown source file/s"));
    } else {
      this.source = inSource;
    }
  }

  /**
   * Returns the log file, falling back to the bare file name when the
   * configured path cannot be created.
   *
   * @return the log file or null if no log file name is set
   */
  public File getLogFile() {
    // The result is resolved against dest when dest is set. As a side effect, a missing file is
    // created here.
    if (logFileName == null) {
      return null;
    }
    File logFile = null;
    if (dest == null || "".equals(dest)) {
      logFile = new File(logFileName);
    } else {
      logFile = new File(dest, logFileName);
    }
    boolean fileCorrupt = false;
    try {
      if (!logFile.exists()) {
        if (logFile.createNewFile()) {
          fileCorrupt = false;
        } else {
          fileCorrupt = true;
        }
      } else {
        fileCorrupt = false;
      }
    } catch (IOException ex) {
      fileCorrupt = true;
    }
    // If the file cannot be created, any directory part of logFileName is dropped. For example,
    // with dest "/out" and logFileName "logs/run.log", "/out/logs/run.log" falls back to
    // "/out/run.log". The fallback file is not created or checked.
    if (fileCorrupt) {
      if (dest == null || "".equals(dest)) {
        File tempFileName = new File(logFileName);
        logFile = new File(tempFileName.getName());
      } else {
        File tempPath = new File(dest);
        File tempFileName = new File(logFileName);
        logFile = new File(tempPath, tempFileName.getName());
      }
    }
    return logFile;
  }

  public URL getWebServiceURL() {
    return webServiceURL;
  }

  public ProcessPolicy getProcessPolicy() {
    if (processPolicy == null) {
      processPolicy = ProcessPolicy.SKIP_COMPLETED_STEP;
    }
    return processPolicy;
  }

  /**
   * Helperfunction to read and check commandline args.
   *
   * @param args already parsed commandline args
   * @param i index of the value to fetch
   * @return the value at index i
   * @throws SignerException if the value is missing
   */
  protected String fetchNextParam(String[] args, int i) throws SignerException {
    // Expects i >= 1, since args[i - 1] names the flag in the error. The length test comes first
    // so args[i] is never read out of bounds. For example, with args {"-v", "-configuration"} and
    // i = 2, the length 2 < 3 raises MISSING_PARAM for "-configuration". A following value that
    // starts with "-" also counts as missing.
    if (args.length < i + 1 || args[i].startsWith("-")) {
      throw new SignerException(ErrorCode.MISSING_PARAM, args[i - 1], new Exception("missing argument for param " + args[i - 1]));
    }
    return args[i];
  }

  /**
   * load the Licence if a filename is set
   */
  protected void loadLicenceXML() {
    // If no name is set or the file does not exist, licenceXML becomes empty.
    if (licenceFileName == null) {
      licenceXML = "";
      return;
    }
    File licenceFile = new File(licenceFileName);
    if (!licenceFile.exists()) {
      licenceXML = "";
      return;
    }

    // read file
    StringBuilder buffer = new StringBuilder();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(licenceFile), StandardCharsets.UTF_8));
      String line;
      // readLine strips line terminators and the lines are joined with no separator, so a file
      // holding "a", a newline and "b" yields "ab".
      while ((line = reader.readLine()) != null) {
        buffer.append(line);
      }
      licenceXML = buffer.toString();
    } catch (IOException ex) {
      // On a read error, anything read so far is discarded and licenceXML is left empty.
      licenceXML = "";
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {
          // do nothing
        }
      }
    }
  }

  public String getLicenceXML() {
    return licenceXML;
  }

  /**
   * Follows the same steps as loadLicenceXML: a missing name or file, or a read error, leaves
   * configurationXML empty, and lines are joined with no separator.
   */
  protected void loadConfigurationXML() {
    if (configurationFileName == null) {
      configurationXML = "";
      return;
    }
    File configurationFile = new File(configurationFileName);
    if (!configurationFile.exists()) {
      configurationXML = "";
      return;
    }

    // read file
    StringBuilder buffer = new StringBuilder();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(configurationFile), StandardCharsets.UTF_8));
      String line;
      while ((line = reader.readLine()) != null) {
        buffer.append(line);
      }
      configurationXML = buffer.toString();
    } catch (IOException ex) {
      configurationXML = "";
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {
          // do nothing
        }
      }
    }
  }

  public String getConfigurationXML() {
    return configurationXML;
  }

  public void setWebServiceURL(String inWebServiceURL) throws MalformedURLException {
    // A null or empty value keeps the previous URL unchanged.
    if (inWebServiceURL == null || inWebServiceURL.equals("")) {
      return;
    }
    try {
      URL url = new URL(inWebServiceURL);
      this.webServiceURL = url;
    } catch (MalformedURLException ex) {
      // An unparsable value clears the stored URL before rethrowing, with only the input text as
      // the message.
      webServiceURL = null;
      throw new MalformedURLException(inWebServiceURL);
    }
  }

  public void setProcessPolicy(String inProcessPolicy) throws SignerException {
    // A null argument makes valueOf throw, and that is reported as ILLEGAL_PARAM like any unknown
    // name.
    try {
      this.processPolicy = ProcessPolicy.valueOf(inProcessPolicy);
    } catch (Exception ex) {
      throw new SignerException(ErrorCode.ILLEGAL_PARAM, inProcessPolicy, new Exception("unknown process policy " + inProcessPolicy));
    }
  }

  /**
   * The argument is a path. licenceFileName is only replaced when that file exists, so after
   * setting "a.xml" and then a missing "b.xml", the reload reads "a.xml" again.
   */
  public void setLicenceXML(String inLicenceXML) {
    if (inLicenceXML == null) {
      licenceXML = "";
      return;
    }
    File licenceFile = new File(inLicenceXML);
    if (licenceFile.exists()) {
      licenceFileName = inLicenceXML;
    }
    loadLicenceXML();
  }

  /**
   * The argument is first stored as the XML and, if no file name is set yet, also as the file
   * name. The load step then overwrites it. Passing XML text with no file yields an empty
   * configurationXML. Later calls keep the first file name and reload that file.
   */
  public void setConfigurationXML(String inConfigurationXML) {
    if (inConfigurationXML == null) {
      configurationXML = "";
      return;
    }
    configurationXML = inConfigurationXML;
    if (configurationFileName == null || configurationFileName.isEmpty()) {
      configurationFileName = configurationXML;
    }
    loadConfigurationXML();
  }

  /**
   * @return the maxStartSignerRetryCount
   */
  public int getMaxStartSignerRetryCount() {
    return maxStartSignerRetryCount;
  }

  /**
   * @param maxStartSignerRetryCount the maxStartSignerRetryCount to set
   */
  public void setMaxStartSignerRetryCount(int maxStartSignerRetryCount) {
    this.maxStartSignerRetryCount = maxStartSignerRetryCount;
  }

  /**
   * @return the maxGetWebserviceRetryCount
   */
  public int getMaxGetWebserviceRetryCount() {
    return maxGetWebserviceRetryCount;
  }

  /**
   * @param maxGetWebserviceRetryCount the maxGetWebserviceRetryCount to set
   */
  public void setMaxGetWebserviceRetryCount(int maxGetWebserviceRetryCount) {
    this.maxGetWebserviceRetryCount = maxGetWebserviceRetryCount;
  }

  /**
   * @return the helpPath
   */
  public String getHelpPath() {
    return helpPath;
  }

  /**
   * @param helpPath the helpPath to set
   */
  public void setHelpPath(String helpPath) {
    this.helpPath = helpPath;
  }
}
