package de.dalrefen.ecard.client;

import de.dalrefen.ecard.client.model.error.SignerException;

import java.io.File;
import java.net.URL;

/**
 * Sends requests to a URL and reports any failed send as SignerException. In the name-value
 * variants, keys and values are passed as two separate arrays, nvpKey and nvpValue. Of the two
 * getFile forms, one takes a file extension and the other posts a file's content.
 */
public interface URLConnector {

    /**
     *
     * @param add add
     * @param fileExtension  file extension
     * @return file
     * @throws SignerException if send to server failed
     */
    File getFile(URL add, String fileExtension) throws SignerException;

    /**
     *
     * @param url  url
     * @param postDataFile   post data file
     * @return file
     * @throws SignerException if send to server failed
     */
    File getFile(URL url, File postDataFile) throws SignerException;

    /**
     * Send post to url and use content of postDataFile as body.
     *
     * @param add add
     * @param contentType    content type
     * @param postDataFile   post data file
     * @return result of the request
     * @throws SignerException if send to server failed
     */
    String sendPost(URL add, String contentType, File postDataFile) throws SignerException;

    /**
     * This method sends a get request to the specified url but makes no attempt
     * to handle the response.
     *
     * @param url  url
     * @param nvpKey key-value pairs
     * @param nvpValue   value pairs
     * @throws SignerException if send to server failed
     */
    void sendGet(URL url, String[] nvpKey, String[] nvpValue) throws SignerException;

    /**
     * This method sends a post request with the given name-value pairs to the
     * specified url.
     *
     * @param add url
     * @param nvpKey name-value pairs
     * @param nvpValue   value pairs
     * @return content of the server's response
     * @throws SignerException if send to server failed
     */
    String sendPost(URL add, String[] nvpKey, String[] nvpValue) throws SignerException;

}
