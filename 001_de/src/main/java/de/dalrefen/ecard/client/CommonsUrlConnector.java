/*
 * Downloads URLs into local files and sends GET and multipart POST requests through the HTTP
 * client held by the SignerValidationProcessor singleton. Before each request, the proxy server
 * from Config is evaluated against the target URL and installed in that processor, and only then
 * is the client fetched, so proxy selection happens per URL. Downloads are written into a
 * temporary directory that is created lazily and shared statically by all instances, with a file
 * name derived from the URL when none is given. Both POST variants parse the URL's query string
 * into a map and merge it with their own form fields. The POST variants return the server response
 * as a UTF-8 string, and transport failures are rethrown as SignerException.
 */
package de.dalrefen.ecard.client;

import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.server.ProxyServer;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.HttpResponse;
import de.drariren.csl.transport.ResponseData;
import de.drariren.csl.transport.entity.multipart.AbstractMultipartFormBodyPart;
import de.drariren.csl.transport.entity.multipart.MultipartFormRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.JFrame;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Klasse zum Einlesen und Versenden von Daten eines URLs.
 */
public class CommonsUrlConnector implements URLConnector 
{

    /** Zugriff auf Logging. */
    private static final Logger LOG = LogManager.getLogger(CommonsUrlConnector.class);
    
    /** Temporäre Verzeichnis für Zwischendateien. */
    static File tempFile = null;
    
    /**
     * Formats the file's last-modified time for the "modified" form field in the file upload; it
     * is held per instance because the constructor stores nothing else.
     */
    private DateFormat aDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Konstruktor der Klasse.
     * @param inParent Parent. 
     */
    public CommonsUrlConnector(JFrame inParent) 
    {
    }

    /**
     * Bestimmt temporäre Verzeichnis für Zwischendateien.
     * @return temporäre Verzeichnis für Zwischendateien
     */
    public static File getTempDir() 
    {
        // Created only on the first call; later calls return the same directory for every
        // instance.
        if (tempFile == null) 
        {
            try 
            {
                tempFile = Files.createTempDirectory("drarirenSignerTmp").toFile();
            } 
            catch (IOException e) 
            {
                // If no fresh temp directory can be created, the JVM's shared temp directory is
                // used instead, so downloaded files may then sit next to unrelated files.
                tempFile = new File(System.getProperty("java.io.tmpdir"));
            }
            tempFile.deleteOnExit();
        }
        return tempFile;
    }
    
   

    /**
     * Liest Datei aus dem URL.
     * @param url zu lesende Url
     * @param localFileName Name der Datei
     * @return Datei
     * @throws SignerException Fehler beim lesen der Dateien
     */
    @Override
    public File getFile(URL url, String localFileName) throws SignerException 
    {
        // Works on a copy so the caller's argument stays unchanged; both null and "" trigger a
        // name derived from the URL.
        String locFileName = localFileName;
        if (locFileName == null || locFileName.equals("")) 
        {
            LOG.debug("localFileName == \"\"");
            try 
            {
                locFileName = URLDecoder.decode(url.toString(), "UTF-8");
                LOG.debug("localFileName.decode = {}",locFileName);
            } 
            catch (UnsupportedEncodingException ex) 
            {
                // The encoding name is one every Java platform must support, so this branch is not
                // expected to run.
                throw new SignerException(ErrorCode.UNKNOWN, ex.getCause());
            }

            if (locFileName.indexOf("://") != -1) 
            {
                locFileName = locFileName.substring(locFileName.indexOf("://") + 3);
            }
            LOG.debug("localFileName = {}", locFileName);
            locFileName = locFileName.replace('.', '_');
            LOG.debug("localFileName = {} ", locFileName);
            locFileName = locFileName.replace('/', '_');
            LOG.debug("localFileName = {} ", locFileName);
        }
        return getFile(url, new File(getTempDir(), locFileName));
    }

    /**
     * Liest Datei aus einem URL.
     * @param url zu lesende URL
     * @param localFile Zieldatei
     * @return URL Datei
     * @throws SignerException Fehler beim lesen der Datei
     */
    @Override
    public File getFile(URL url, File localFile) throws SignerException 
    {
        LOG.info("url: {}", url);
        LOG.info("local file: {}", localFile);
        // The proxy is resolved for this exact URL via its PAC configuration and stored in the
        // processor before the client is fetched below, so the client comes from a processor
        // already holding this URL's proxy.
        ProxyServer proxyServer = Config.getInstance().getProxyServer();
        if (proxyServer != null) 
        {
            LOG.trace("ProxyServer : {}", proxyServer);
            proxyServer.evalAutoConfigUrl(url.toString());
            LOG.info("ProxyServer für URL {} \n" 
                    + " in PAC gefunden : {}", url, proxyServer);

            SignerValidationProcessor.getInstance().setProxyServer(proxyServer);

        }
        InputStream rcIn = null;
        // The target file is opened, and thereby created or truncated, before the request is sent,
        // so a failed download leaves an empty or partial file at localFile.
        try (OutputStream outSt = new FileOutputStream(localFile)) {

            HttpClient httpClient = SignerValidationProcessor.getInstance().getHttpClient();
            LOG.trace(SignerValidationProcessor.getInstance().getProxyConfiguration());
            // No extra headers are sent; the response body is copied to the file in 4096-byte
            // chunks until read returns -1.
            rcIn = httpClient.get(url.toURI(), new HttpHeader[0]).getContent();

            byte[] buf = new byte[4096];
            int read = rcIn.read(buf);
            while (read != -1) {
                outSt.write(buf, 0, read);
                read = rcIn.read(buf);
            }
        } catch (Exception e) {
            // Any failure, including an invalid URI, is reported as CONNECTION_ERROR with the URL
            // as detail, so callers cannot tell a file-system error from a network error.
            throw new SignerException(ErrorCode.CONNECTION_ERROR, url.toString(), e);
        } finally 
        {
            // The output stream is already closed by try-with-resources; this closes the response
            // stream, which may still be null if the request failed.
            Utils.closeStream(rcIn);
        }
        return localFile;

    }
    /**
     * Sendet einen GET-Request mit den angegebenen Parametern an die URL.
     * @param url 
     * @param parameterName 
     * @param parameterValue 
     * @throws de.dalrefen.ecard.client.model.error.SignerException
     */
    @Override
    public void sendGet(URL url, String[] parameterName, String[] parameterValue) throws SignerException 
    {
        LOG.info("url: {}", url);
        ProxyServer proxyServer = Config.getInstance().getProxyServer();
        if (proxyServer != null) 
        {
            LOG.trace("Config ProxyServer: {}", proxyServer);
            proxyServer.evalAutoConfigUrl(url.toString());
            LOG.info("ProxyServer für URL {} \n" 
                    + " in PAC gefunden : {}", url, proxyServer);

            SignerValidationProcessor.getInstance().setProxyServer(proxyServer);
        }
        
            InputStream rcIn = null;
            String getParameter="";
            // Decides whether the first appended parameter starts with "?" or "&", so parameters
            // are appended to any query string the URL already has.
            boolean uriHasAlreadyParameter = (url.toExternalForm().indexOf("?") != -1);
            StringBuilder st = new StringBuilder();

            // parameterValue must have at least as many entries as parameterName; extra values are
            // ignored.
            for (int i = 0; i < parameterName.length; i++)
            {
                st.append(i == 0 && !uriHasAlreadyParameter ? "?" : "&");
                st.append(URLEncoder.encode(parameterName[i], StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(parameterValue[i], StandardCharsets.UTF_8));
            }
            getParameter = st.toString();
            // Names and values are URL-encoded; spaces go out as %20.
            getParameter = getParameter.replace("+", "%20");
            String neueURI = url.toExternalForm() + getParameter;
            try
            {
                HttpClient httpClient = SignerValidationProcessor.getInstance().getHttpClient();
                // The response body is only read into a string and logged; the method returns
                // nothing to the caller.
                rcIn = httpClient.get(new URI(neueURI), new HttpHeader[0]).getContent();
                byte[] buf = new byte[4096];
                int read = rcIn.read(buf);
                StringBuilder strBuf = new StringBuilder();
                while (read != -1) 
                {
                    String readedBytes = new String(buf, 0, read, StandardCharsets.UTF_8);
                    strBuf.append(readedBytes);
                    read = rcIn.read(buf);
                }
                LOG.debug(strBuf);
            } catch (IllegalArgumentException | IOException | URISyntaxException e) {
                throw new SignerException(ErrorCode.CONNECTION_ERROR, url.toString(), e);
            } finally 
                {
                    Utils.closeStream(rcIn);
                }
    }
    

     
       /**
     * Sendet einen POST request auf URL.
     * 
     * @param url   Ziel-URL
     * @param parameterName Name des Dateiparameters
     * @param fileToSend file to send
     * @return Antwort des Servers
     * @throws SignerException Fehler beim senden der Post-Requests
     */
    @Override
    public String sendPost(URL url, String parameterName, File fileToSend) throws SignerException 
    {
        
        LOG.info("url: {}", url);
        LOG.info("file to send: {}", fileToSend);
        // Proxy selection here matches getFile: the proxy is evaluated for this URL and installed
        // in the processor before the client is fetched.
        ProxyServer proxyServer = Config.getInstance().getProxyServer();
        if (proxyServer != null) 
        {
            LOG.trace("ProxyServer: {}", proxyServer);
            proxyServer.evalAutoConfigUrl(url.toString());
            LOG.info("ProxyServer für URL {} \n in PAC gefunden : {}", url, proxyServer);
            SignerValidationProcessor.getInstance().setProxyServer(proxyServer);
        }

        // A LinkedHashMap keeps the query parameters in URL order. Example:
        // "/up?storage_dir=x&id=5" yields storage_dir=x, then id=5, after which remaining becomes
        // null and the loop ends.
        HashMap<String,String> paramMap = new LinkedHashMap<String,String>();

        String remaining;
        String params = url.getFile();
        
        if (params.indexOf("?") != -1) 
        {
            remaining = params.substring(url.getFile().indexOf("?") + 1);

            do 
            {
                LOG.trace("");
                String paramKey = remaining.substring(0, remaining.indexOf("="));
                remaining = remaining.substring(remaining.indexOf("=") + 1);
                String paramValue = null;
                if (remaining.indexOf("&") != -1) 
                {
                    paramValue = remaining.substring(0, remaining.indexOf("&"));
                    remaining = remaining.substring(remaining.indexOf("&") + 1);
                } 
                else 
                {
                    paramValue = remaining;
                    remaining = null;
                }
                paramMap.put(paramKey, paramValue);
            } while (remaining != null);
        }
        LOG.trace("");

        // For a missing file, length() is 0 and lastModified() is 0, giving the epoch date; the
        // FileInputStream below then fails with FILE_NOT_FOUND.
        paramMap.put("size", String.valueOf(fileToSend.length()));
        Date tmpDate = new Date(fileToSend.lastModified());
        paramMap.put("modified", aDateFormat.format(tmpDate));

        // This entry mirrors the name of the file part, which is the parameter name with a
        // trailing 0; it is removed again before sending.
        paramMap.put(parameterName + "0", fileToSend.getName());
       
        // The random hex suffix makes it unlikely that the boundary appears inside the file bytes,
        // which would end the part early.
        String boundary = "----------------------------"
                + Long.toHexString(new Random().nextLong());
        // Stored in the same map as the query parameters, so it is passed to sendPOSTRequest
        // together with them.
        paramMap.put("Content-type", "multipart/form-data; boundary=" + boundary);
        LOG.trace("");

        String postResponseStr = null;
        try 
        {
            LOG.trace("");
            byte[] tmp = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The body consists of four parts in fixed order: storage_dir from the URL query,
            // size, modified, and the file. getBytes() here uses the platform default charset.
            baos.write(("--" + boundary + "\r\n").getBytes());
            baos.write("Content-Disposition: form-data; name=\"storage_dir\"\r\n\r\n".getBytes());
            baos.write((paramMap.get("storage_dir") + "\r\n").getBytes());
            baos.write(("--" + boundary + "\r\n").getBytes());

            baos.write("Content-Disposition: form-data; name=\"size\"\r\n\r\n".getBytes());
            baos.write((paramMap.get("size") + "\r\n").getBytes());
            baos.write(("--" + boundary + "\r\n").getBytes());
            baos.write("Content-Disposition: form-data; name=\"modified\"\r\n\r\n".getBytes());
            baos.write((paramMap.get("modified") + "\r\n").getBytes());
            baos.write(("--" + boundary + "\r\n").getBytes());
            /* Dateiteil unter dem Parameternamen mit angehängter 0 */
            baos.write(("Content-Disposition: form-data; name=\""
                    + parameterName + "0\"; filename=\"" + fileToSend.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"
            ).getBytes());

            // The file is copied into memory in 1024-byte chunks, so the whole upload is held in
            // the byte array before sending.
            try (FileInputStream in = new FileInputStream(fileToSend))
            {
            int cnt;
            while ((cnt = in.read(tmp)) > -1) 
            {
                baos.write(tmp, 0, cnt);
            }
            }

            // A boundary with a trailing "--" marks the end of the multipart body.
            baos.write(("\r\n--" + boundary + "--\r\n\r\n").getBytes());
            // Closing a ByteArrayOutputStream has no effect, so toByteArray() below still returns
            // the full body.
            baos.close();
            // The form fields are removed so the map passed on holds only the other query
            // parameters and the Content-type entry, while the fields themselves travel in the
            // body.
            paramMap.remove("size");
            paramMap.remove("storage_dir");
            paramMap.remove("modified");
            paramMap.remove(parameterName + "0");

            HttpClient httpClient = SignerValidationProcessor.getInstance().getHttpClient();
            LOG.trace("send post ... {}", url);
            LOG.trace("... über proxy : {}", SignerValidationProcessor.getInstance().getProxyConfiguration());
            ResponseData response = httpClient.sendPOSTRequest(url.toString(), paramMap, baos.toByteArray());
            LOG.trace("send post ok");
            try (ByteArrayInputStream is = new ByteArrayInputStream(response.getResponse())) 
            {
                LOG.trace("");
                postResponseStr = getResponseAsString(is);
            }
            LOG.info(postResponseStr);
        } 
        catch (FileNotFoundException e) 
        {
            // Caught before IOException because FileNotFoundException is a subclass of it; this
            // clause reports a missing or unreadable upload file separately from connection
            // errors.
            throw new SignerException(ErrorCode.FILE_NOT_FOUND, fileToSend.toString(), e);
        }  
        catch (IOException e) 
        {
            throw new SignerException(ErrorCode.CONNECTION_ERROR, url.toString(), e);
        }

        return postResponseStr;
    }
    
    /**
     * Sendet einen POST request auf URL.
     * 
     * @param url   Ziel-URL
     * @param parameterNames Namen der Parameter
     * @param parameterValues Werte der Parameter
     * @return Antwort des Servers
     * @throws SignerException Fehler beim senden der Post-Requests
     */
    @Override
    public String sendPost(URL url, String[] parameterNames, String[] parameterValues) throws SignerException 
    {
        
        LOG.info("url: {}",url);
        // Reading index 0 requires both arrays to be non-empty; empty arrays throw before any
        // request is made.
        LOG.trace(parameterNames[0]);
        LOG.trace(parameterValues[0]);
        ProxyServer proxyServer = Config.getInstance().getProxyServer();

        if (proxyServer != null) 
        {
            LOG.trace("Config ProxyServer: {}", proxyServer);
            proxyServer.evalAutoConfigUrl(url.toString());
            LOG.info("ProxyServer für URL gefunden: \n{} \n -> {}", 
                    proxyServer, url);
            SignerValidationProcessor.getInstance().setProxyServer(proxyServer);
        }

        // A plain HashMap gives no order, so the headers built below follow hash order rather than
        // URL order.
        Map<String,String> paramMap = new HashMap<>();

        String remaining;
        String params = url.getFile();

        if (params.indexOf("?") != -1) 
        {
            remaining = params.substring(url.getFile().indexOf("?") + 1);
            do 
            {
                String paramKey = remaining.substring(0, remaining.indexOf("="));
                remaining = remaining.substring(remaining.indexOf("=") + 1);
                String paramValue = null;
                if (remaining.indexOf("&") != -1) 
                {
                    paramValue = remaining.substring(0, remaining.indexOf("&"));
                    remaining = remaining.substring(remaining.indexOf("&") + 1);
                } 
                else 
                {
                    paramValue = remaining;
                    remaining = null;
                }
                paramMap.put(paramKey, paramValue);
            } while (remaining != null);
        }

        // Eigentlicher methodenteil
        MultipartFormRequest request = new MultipartFormRequest();
        // Each pair goes both into the map, and so into the headers, and into the multipart body.
        // If a name repeats, the map keeps only the last value, while the body still gets one part
        // per pair.
        for (int i = 0; i < parameterValues.length; i++) 
        {
            paramMap.put(parameterNames[i], parameterValues[i]);
            request.addBodyPart(new StringBodyPart(parameterValues[i], parameterNames[i]));
        }
        // Sized to the final map, so every query parameter and every given name/value pair becomes
        // exactly one header.
        HttpHeader[] header = new HttpHeader[paramMap.size()];
        int ptr = 0;
        Set<Map.Entry<String,String>> entries = paramMap.entrySet();
        for (Map.Entry<String,String> entry : entries) 
        {
            header[ptr++] = new HttpHeader(entry.getKey(), entry.getValue());
        }

        String postResponseStr = null;
        try {
            HttpClient httpClient = SignerValidationProcessor.getInstance().getHttpClient();
            LOG.trace("httpClient.post ...");
            // Returns the client's response; any exception from the call or from reading the body
            // is wrapped as CONNECTION_ERROR.
            HttpResponse response = httpClient.post(url.toURI(), request, header);
            LOG.trace("httpClient.post : ok");
            try (InputStream is = response.getContent()) 
            {
                LOG.trace("is ...");
                postResponseStr = getResponseAsString(is);
                LOG.trace("is : ok");
            }
            LOG.info(postResponseStr);

        } catch (Exception e) {
            throw new SignerException(ErrorCode.CONNECTION_ERROR, url.toString(), e);
        }

        return postResponseStr;
    }

    /**
     * Reads the stream fully before decoding it as UTF-8 in one step, so multi-byte characters are
     * never split. The stream is closed in finally even if reading fails, which makes the callers'
     * own try-with-resources close it a second time.
     */
    private String getResponseAsString(InputStream istr) throws IOException {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int read = istr.read(buf);
            while (read != -1) {
                bos.write(buf, 0, read);
                read = istr.read(buf);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            Utils.closeStream(istr);
        }
    }

    /**
     * Helper class to convert a String into a Multipart-bodypart
     *
     */
    class StringBodyPart extends AbstractMultipartFormBodyPart {

        /**
         * Held as a String and encoded to UTF-8 only when the body is written.
         */
        private String value;

        public StringBodyPart(String value, String name) {
            super(name);
            this.value = value;
            // Sets fields inherited from AbstractMultipartFormBodyPart, which describe each value
            // part as octet-stream with a UTF-8 transfer-encoding label.
            contentType = "application/octet-stream";
            contentTransferEncoding = "UTF-8";
        }

        @Override
        protected void writeBody(OutputStream outstream) throws IOException {
            // Copies the value's UTF-8 bytes to the multipart output; only the temporary input
            // stream is closed here, and outstream is left open.
            try (ByteArrayInputStream bais = new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8))) {
                IOUtils.copy(bais, outstream);
            }
        }
    }



}
