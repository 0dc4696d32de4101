/*
 * Holds the start parameters of the signer: source files, target folder and its type, log file,
 * web service URL, licence and configuration XML, process policy, retry limits and a return-code
 * URL. The enum setters match names case-insensitively and fall back to defaults on blank input.
 * Licence and configuration are named by a local path or a remote URL. Their load methods download
 * a remote one through the shared HTTP client into a temp file, replace the stored name with that
 * temp path, then read the local file into one string. Load failures leave the XML empty instead
 * of throwing. Because setDest also sets the target folder type, call it before
 * setTargetFolderType.
 */
package de.dalrefen.ecard.client.webparam;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.transport.HttpResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parse JNLP parameters 
 *
 */
public class AbstractParameter
{
    private static final Logger LOG = LogManager.getLogger(AbstractParameter.class);
    protected List<String> source;
    /**
     * Starts empty rather than null; getDest, getLogFile and setTargetFolderType treat null and
     * empty alike as "no target folder".
     */
    protected String dest = ""; 
    private String logFileName;
    private URL webServiceURL;
    /**
     * File contents with line terminators removed, or an empty string when nothing was loaded or
     * loading failed.
     */
    private String licenceXML = "";
    protected String licenceFileName = null;
    protected String configurationXML = "";
    protected String configurationFileName = null;
    protected TargetFolderType targetFolderType;
    protected ProcessPolicy processPolicy;
    /**
     * Default limits of 100 and 200; within this class they are only read and written through
     * their getters and setters.
     */
    private int maxStartSignerRetryCount = 100;
    private int maxGetWebserviceRetryCount = 200;
    protected String returnCodeURL;
      
    public List<String> getSource()
    {
        return source;
    }


    public String getDest()
    {
        // Normalises null to empty so callers can test isEmpty without a null check.
        if (dest == null) 
        {
            dest = "";
        }
        return dest;
    }


    public void setDest(String inDest)
    {
        // A null or empty argument keeps the old dest but still switches the type; setDest("/out")
        // then setDest("") leaves dest "/out" with type sameAsSourceFolder.
        if (inDest != null && !inDest.isEmpty())
        {
            dest = inDest;
            targetFolderType = TargetFolderType.oneSpecial;
        }
        else
        {
            targetFolderType = TargetFolderType.sameAsSourceFolder;
        }
    }

    public TargetFolderType getTargetFolderType()
    {
        // Lazy default for when neither setter was called.
        if (targetFolderType == null)
        {
            targetFolderType = TargetFolderType.sameAsSourceFolder;
        }
        return targetFolderType;
    }

    public void setTargetFolderType(String value) throws SignerException
    {
        // A blank value derives the type from the current dest, so the result depends on whether
        // setDest ran first.
        if (value == null || value.trim().isEmpty())
        {
            // default value, if target folder is defined, than this is used, other wise same as source folder
            targetFolderType = (dest != null && !dest.isEmpty()) ?  TargetFolderType.oneSpecial : TargetFolderType.sameAsSourceFolder;
            return;
        }
        // checking target folder type parameter
        for (TargetFolderType type : TargetFolderType.values()) 
        {
            // Compares against the enum constant names ignoring case, so "ONESPECIAL" selects
            // oneSpecial.
            if (type.name().equalsIgnoreCase(value))
            {
                targetFolderType = type;
                return;
            }
        }
        // On an unknown value the previous targetFolderType is kept and ILLEGAL_PARAM is thrown.
        LOG.warn("unknown value {}", value);
        throw new SignerException(ErrorCode.ILLEGAL_PARAM, new NullPointerException("unknown value for signer.targetfoldertype"));
    }

    public void setSourceFiles(List<String> inSource) throws SignerException
    {
        // Only null is rejected; an empty list is accepted, and the list object itself is stored,
        // not a copy.
        if (inSource != null)
        {
            source = inSource;
        }
        else
        {
            throw new SignerException(ErrorCode.ILLEGAL_PARAM, new Exception("unknown source file/s"));
        }
    }

    public File getLogFile() 
    {
        // logFileName must have been set through setLogFile, since it is used as the child name or
        // the whole path.
        File logFile = null;
        if (dest != null && !"".equals(dest))
        {
            logFile = new File(dest, logFileName);
        }
        else
        {
            logFile = new File(logFileName);
        }
        boolean fileCorrupt = false;
        try
        {
            // Creates the file as a side effect when it is absent; a failed creation or an
            // IOException marks the path unusable.
            if (!logFile.exists() && !logFile.createNewFile()) 
            {
                fileCorrupt = true;
            }
            else
            {
                fileCorrupt = false;
            }
        }
        catch(IOException ex)
        {
            fileCorrupt = true;
        }

        if (fileCorrupt)
        {
            // The fallback keeps only the last name component of logFileName; dest "/out" and
            // logFileName "logs/sign.log" give "/out/sign.log", which is returned without being
            // created.
            if (dest != null && !"".equals(dest))
            {
                File tempPath = new File(dest);
                File tempFileName = new File(logFileName);
                logFile = new File(tempPath, tempFileName.getName());
            }
            else
            {
                File tempFileName = new File(logFileName);
                logFile = new File(tempFileName.getName());
            }
        }
        return logFile;
    }
    
    public void setLogFile(String file) {
        logFileName = file;
    }

    public URL getWebServiceURL()
    {
        return webServiceURL;
    }


    public ProcessPolicy getProcessPolicy()
    {
        if (processPolicy == null )
        {
            // Defaults to skipCompletedStep when never set, whereas setProcessPolicy with a blank
            // value chooses firstStep.
            processPolicy = ProcessPolicy.skipCompletedStep;
        }
        return processPolicy;
    }

    protected String fetchNextParam(String[] args, int i) throws SignerException
    {
        // i is the index of the expected value and i - 1 that of its flag; a value past the end or
        // one starting with "-" or "jnlp." is read as the next flag. With args {"-dest", "-src"}
        // and i = 1, MISSING_PARAM is thrown naming "-dest".
        if (args.length >= i + 1 && !args[i].startsWith("-") && !(args[i].startsWith("jnlp.")))
        {
            return args[i];
        }
        else
        {
            throw new SignerException(ErrorCode.MISSING_PARAM, args[i - 1], new Exception("missing argument for param " + args[i - 1]));
        }
    }
    
    
    protected void loadLicenceXML()
    {
        LOG.info ("license file name: {}", licenceFileName);
        // No licence name means no licence: licenceXML is cleared rather than keeping an earlier
        // value.
        if (licenceFileName == null || licenceFileName.isEmpty())
        {
            licenceXML = "";
            return;
        }
        // Any name containing "://" but not "file:" is downloaded; every other name, including
        // "file:" URLs, is opened as a local path.
        if (licenceFileName.indexOf("://") != -1 && licenceFileName.indexOf("file:") == -1)
        { // It is an remote URL -> Download
            try {
                File tempLicenceFileNamefile = File.createTempFile("license", ".xml");
                LOG.trace("temp LicenseFile : {}", tempLicenceFileNamefile);
                URL url = new URL(licenceFileName);
                LOG.trace("url licenseFileName : {}",url);
                LOG.info ("downloading: {}", url);
                final HttpClient http = SignerValidationProcessor.getInstance().getHttpClient();
                HttpResponse responseTemp = http.get(url.toURI());
                final int responseStatus = responseTemp.getStatus();
                LOG.debug("HTTP Response Status: {}", responseStatus);
                // Only 404 aborts here; a response with any other status has its body written to
                // the temp file as the licence.
                if (responseStatus == 404)
                {
                    LOG.error("404: license nicht gefunden: {}", licenceFileName);
                    LOG.error("Pruefen Sie im Browser, ob URL erreichbar ist: {}", licenceFileName);
                    licenceXML = "";
                    // Closed here because this early return skips the finally block below.
                    Utils.closeStream(responseTemp);
                    return;
                }

                try (InputStream is = responseTemp.getContent();
                        OutputStream fos = new FileOutputStream(tempLicenceFileNamefile)) {
                    byte[] buff = new byte [4096];
                    int bytesRead;
                    while (-1 != (bytesRead = is.read(buff, 0, buff.length))) {
                        fos.write(buff, 0, bytesRead);
                    }
                } finally {
                    Utils.closeStream(responseTemp);
                }
                // From now on the stored name is the temp copy, so a later call reads that file
                // instead of downloading again.
                licenceFileName = tempLicenceFileNamefile.getAbsolutePath();
                LOG.trace("licenceFileName : {}", licenceFileName);
            } catch (Exception ex) {
                LOG.error("Konnte license von parameter licenceFile nicht herunterladen: ", ex);
                licenceXML = "";
                return;
            }
        }
            
        LOG.info("Local license file: {}", licenceFileName);
        if (licenceFileName == null)
        {
            LOG.trace("");
            licenceXML = "";
            return;
        }

        final File licenceFile = new File(licenceFileName);
        // A missing local file is logged as a warning, not thrown.
        if (!licenceFile.exists())
        {
            LOG.warn("The file does not exists : {}", licenceFile);
            licenceXML = "";
            return;
        }
        final StringBuilder buffer  = new StringBuilder();
        // Read as UTF-8; readLine drops line terminators, so lines are joined without separators.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(licenceFile), StandardCharsets.UTF_8)))
        {
            while (true)
            {
                final String line = reader.readLine();
                if (line == null)
                {
                    break;
                }
                buffer.append(line);
            }
            licenceXML = buffer.toString();
            LOG.trace("Load done: licenceXML: \n{}", licenceXML);
        }
        catch(final IOException ex)
        {
            // On a read error the licence is cleared and any partially read content is discarded.
            licenceXML = "";
            LOG.trace("");
        }
        LOG.trace("");
    }


    public String getLicenceXML()
    {
        return licenceXML;
    }

    protected void loadConfigurationXML()
    {
        LOG.info("configuration file name: {}", configurationFileName);

        // Follows the same steps as loadLicenceXML, but for the configuration file name.
        if (configurationFileName == null || configurationFileName.isEmpty())
        {
            // No Configuration defined
            configurationXML = "";
            return;
        }

        if (configurationFileName.indexOf("://") != -1 && configurationFileName.indexOf("file:") == -1)
        { // It is an remote URL -> Download
            try {
                File tempConfigurationFileNamefile = File.createTempFile("configuration", ".xml");
                URL url = new URL(configurationFileName);
                LOG.info("downloading: {}", url);
                final HttpClient http = SignerValidationProcessor.getInstance().getHttpClient();
                final HttpResponse responseTemp = http.get(url.toURI());
                final int responseStatus = responseTemp.getStatus();
                LOG.debug("HTTP Response Status: {}", responseStatus);
                // As with the licence, only 404 is handled as a failure status.
                if (responseStatus == HttpURLConnection.HTTP_NOT_FOUND)
                {
                    LOG.error("404: Konfiguration nicht gefunden: {}", configurationFileName);
                    LOG.error("Pruefen Sie im Browser, ob URL erreichbar ist: {}", configurationFileName);
                    configurationXML = "";
                    Utils.closeStream(responseTemp);
                    return;
                }
                try (InputStream is = responseTemp.getContent();
                        OutputStream fos = new FileOutputStream(tempConfigurationFileNamefile)) {

                    byte[] buff = new byte [4096];
                    int bytesRead;
                    while (-1 != (bytesRead = is.read(buff, 0, buff.length))) {
                        fos.write(buff, 0, bytesRead);
                    }
                } finally {
                    Utils.closeStream(responseTemp);
                }
                // Later loads read the downloaded temp copy.
                configurationFileName = tempConfigurationFileNamefile.getAbsolutePath();
            } catch (Exception ex) {
                LOG.error("", ex);
                configurationXML = "";
                return;
            }
        }
        if (configurationFileName == null)
        {
            configurationXML = "";
            return;
        }

        LOG.info("local configuration file: {}", configurationFileName);
        final File configurationFile = new File(configurationFileName);
        if (!configurationFile.exists())
        {
            LOG.warn("The file does not exists: {}", configurationFileName);
            configurationXML = "";
            return;
        }
        StringBuilder buffer  = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(configurationFile), StandardCharsets.UTF_8)))
        {
            while (true)
            {
                String line = reader.readLine();
                if (line == null)
                {
                    break;
                }
                buffer.append(line);
            }
            configurationXML = buffer.toString();
            LOG.trace("Load done: configurationXML: \n{}", configurationXML);
        }
        catch(IOException ex)
        {
            configurationXML = "";
        }
    }
    public String getConfigurationXML()
    {
        return configurationXML;
    }

    public void setWebServiceURL(String inWebServiceURL) throws MalformedURLException
    {
        // A null or empty argument leaves any earlier URL unchanged.
        if (inWebServiceURL != null && ! inWebServiceURL.equals(""))
        {
            try
            {
                webServiceURL = new URL(inWebServiceURL);
            }
            catch (MalformedURLException e)
            {
                // An invalid URL clears the field before the exception propagates with the input
                // as its message.
                webServiceURL = null;
                throw new MalformedURLException(inWebServiceURL);
            }
        }    
        
    }

    public void setProcessPolicy(String value) throws SignerException
    {
        if (value == null || value.trim().isEmpty())
        {
            // Blank input selects firstStep, unlike the getter's skipCompletedStep default.
            processPolicy = ProcessPolicy.firstStep;
            return;
        }
        // checking process policy parameter
        for (ProcessPolicy type : ProcessPolicy.values())
        {
            if (type.name().equalsIgnoreCase(value))
            {
                processPolicy = type;
                return;
            }
        }
        LOG.warn("unknown value {}", value);
        throw new SignerException(ErrorCode.ILLEGAL_PARAM, new NullPointerException("unknown value for signer.processpolicy"));
    }

    public void setLicenceXML(String inLicenceXML)
    {
        if (inLicenceXML != null)
        {
            // The argument replaces licenceFileName only when it names an existing local file;
            // otherwise, for a URL for example, loading uses the name set before, so remote
            // licences must be given through setLicenceFileName.
            if (new File(inLicenceXML).exists())
            {
                licenceFileName = inLicenceXML;
            }
            loadLicenceXML();

        }
        else
        {
            licenceXML = "";
        }
    }

    public void setConfigurationXML(String inConfigurationXML)
    {
        if (inConfigurationXML != null)
        {
            configurationXML = inConfigurationXML;
            // The argument serves as the file name only when none was set before.
            if (configurationFileName == null || configurationFileName.isEmpty())
            {
                configurationFileName = configurationXML;
            }
            // loadConfigurationXML reassigns configurationXML on every path, so afterwards it
            // holds the loaded contents or an empty string, never the raw argument.
            loadConfigurationXML();
        }
        else
        {
            configurationXML = "";
        }
    }

    public int getMaxStartSignerRetryCount()
    {
        return maxStartSignerRetryCount;
    }


    public void setMaxStartSignerRetryCount(int maxStartSignerRetryCount)
    {
        this.maxStartSignerRetryCount = maxStartSignerRetryCount;
    }


    public int getMaxGetWebserviceRetryCount()
    {
        return maxGetWebserviceRetryCount;
    }


    public void setMaxGetWebserviceRetryCount(int maxGetWebserviceRetryCount)
    {
        this.maxGetWebserviceRetryCount = maxGetWebserviceRetryCount;
    }
    
    public void setRCUrl(String rc)
    {
        returnCodeURL = rc;
    }
    
    public String getRCUrl()
    {
        return returnCodeURL;
    }

    public Locale getLocale()
    {
        // Always German, whatever parameters were given.
        return new Locale("de");
    }

    public void setLicenceFileName(String licenceFileName) {
        // Stores the name only; licenceXML changes only once loadLicenceXML runs.
        this.licenceFileName = licenceFileName;
    }

    public String getLicenceFileName() {
        return licenceFileName;
    }

    public void setConfigurationFileName(String configurationFileName) {
        // Stores the name only; configurationXML is reloaded by loadConfigurationXML or
        // setConfigurationXML.
        this.configurationFileName = configurationFileName;
    }

    public String getConfigurationFileName() {
        return configurationFileName;
    }
}
