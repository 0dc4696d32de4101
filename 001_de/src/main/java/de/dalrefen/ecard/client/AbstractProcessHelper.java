/*
 * Turns an array of input strings into ProcessSignedFile entries that are appended to a list
 * supplied by the caller. A string containing "://" but not "file:" is split on "|" into a URL, an
 * optional file name and an optional hash. It is then downloaded to a temporary file and checked
 * against that hash. Any other string is a local path, and a directory is expanded by one level
 * through a call back into the same method. Most per-entry problems go to
 * Document.getInstance().reportError and the loop continues; a malformed URL instead throws and
 * stops it.
 */
package de.dalrefen.ecard.client;

import de.dalrefen.ci.Hex;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class prepares the input file list for creating the signature envelopes.
 * The input files could be retrieved from a URL along with an optional
 * file name and SHA-256 hash value.
 */
public class AbstractProcessHelper {

    private static final Logger LOG = LogManager.getLogger(AbstractProcessHelper.class);

    /**
     * Fills a {@link List} with the actual contents of the input file-list
     * {@link String}.
     *
     * @param inputFile {@link String} with the input files, either local paths or URLs in the following format:
     * "&lt;url&gt;|&lt;filename&gt;|&lt;sha-256&gt;"
     * @param inOutFileList {@link List} inout file list to append found files to
     * @param openDirectory directory handling
     * @return a {@link List} containing the actual input files to process
     * @throws SignerException if URL is malformed
     */
    protected List<ProcessSignedFile> getInputfiles(String[] inputFile, List<ProcessSignedFile> inOutFileList, boolean openDirectory) throws SignerException {

        // A null array skips the loop, so the list comes back unchanged.
        for (int i = 0; inputFile != null && i < inputFile.length; i++) {
            LOG.trace("File [{}] : {}", i, inputFile[i]);

            // Input ist URL
            if (inputFile[i].indexOf("://") != -1 && inputFile[i].indexOf("file:") == -1) {

                StringTokenizer strTokenizer = new StringTokenizer(inputFile[i], "|", false);
                String fileUrlString = strTokenizer.nextToken();
                // Spaces are escaped before the URL is built, so "a b.pdf" becomes "a%20b.pdf".
                if (fileUrlString.indexOf(" ") != -1) {
                    fileUrlString = fileUrlString.replaceAll(" ", "%20");
                }
                URL urlFileToDownload;
                try {
                    urlFileToDownload = new URL(fileUrlString);
                } catch (MalformedURLException e) {
                    // This throws out of the whole method, so later entries are never processed,
                    // while entries already added stay in the list.
                    throw new SignerException(ErrorCode.CONNECTION_ERROR, e);
                }
                // The default name is the URL's path, including any query string, and it is
                // replaced when a non-empty second token exists.
                String tempFileName = urlFileToDownload.getFile();
                if (strTokenizer.hasMoreTokens()) {
                    String stringToken = strTokenizer.nextToken();
                    if (stringToken != null && !stringToken.isEmpty()) {
                        tempFileName = stringToken;
                    }
                }
                // Only the last path segment is kept, so "/dir/x%20y.pdf" becomes "x%20y.pdf", and
                // the next step turns it into "x y.pdf".
                if (tempFileName.indexOf("/") != -1) {
                    tempFileName = tempFileName.substring(tempFileName.lastIndexOf('/') + 1);
                }
                if (tempFileName.indexOf("%20") != -1) {
                    tempFileName = tempFileName.replaceAll("%20", " ");
                    LOG.info("temp file name = {}", tempFileName);
                }
                CommonsUrlConnector urlConnector = new CommonsUrlConnector(null);
                try {
                    LOG.info("Von URL = {}", urlFileToDownload);
                    File tempFile = urlConnector.getFile(urlFileToDownload, tempFileName);
                    LOG.info("... Temp Datei wurde lokal erstellt = {}", tempFile);
                    // The downloaded copy is removed when the JVM exits, so the entry added below
                    // refers to the file only while the program runs.
                    tempFile.deleteOnExit();

                    if (strTokenizer.hasMoreTokens()) {
                        String stringToken = strTokenizer.nextToken();
                        // The third token is passed whole to Hex.parseHexString. A
                        // StringIndexOutOfBoundsException from this call is caught below and
                        // reported as UNKNOWN.
                        byte[] parseHexString = Hex.parseHexString(stringToken, 0, stringToken.length());

                        ProcessSignedFile viewableFile = new ProcessSignedFile(tempFile, parseHexString);
                        // When isUnchanged reports false, the mismatch is reported with the flag
                        // set to true. The file is still added, but wrapped with a freshly
                        // computed SHA-256 in place of the supplied value.
                        if (!viewableFile.isUnchanged()) {
                            Document.getInstance().reportError(ErrorCode.HASHEDFILE_CHANGED, true, urlFileToDownload);
                            byte[] newOriginalHash = Utils.createSHA256Hash(tempFile);
                            viewableFile = new ProcessSignedFile(tempFile, newOriginalHash);
                        }
                        inOutFileList.add(viewableFile);
                    } else {
                        inOutFileList.add(new ProcessSignedFile(tempFile));
                    }
                    LOG.info("document.setFile");
                } catch (SignerException ex) {
                    // A failed download is reported and skipped, and the loop goes on with the
                    // next input.
                    Document.getInstance().reportError(ex, false, urlFileToDownload);
                    LOG.error("Datei konnte nicht herunter geladen werden");
                } catch (StringIndexOutOfBoundsException ex) {
                    Document.getInstance().reportError(new SignerException(ErrorCode.UNKNOWN, ex), false, urlFileToDownload);
                    LOG.error(ex.getMessage() != null ? ex.getMessage() : "String index out of range");
                }
            } else {
                // Strings containing "file:" land here too and are used as a path exactly as
                // given.
                File file = new File(inputFile[i]);
                if (file.isDirectory()) {
                    if (openDirectory) {
                        LOG.info("Das Verzeichnis {} wird ausgelesen und allen Inhaltsdateien der Liste hinzugefuegt.", file.getAbsolutePath());
                        File[] dirFiles = file.listFiles();

                        // listFiles returns null when the directory cannot be read, and that case
                        // is reported as CANNOT_READ_FOLDER.
                        if (dirFiles != null) {
                            if (dirFiles.length == 0) {
                                // An empty directory is still added as an entry of its own,
                                // besides being reported as SOURCE_DIR_EMPTY.
                                inOutFileList.add(createProcessSignedFile(file));
                                Document.getInstance().reportError(ErrorCode.SOURCE_DIR_EMPTY, false, file.getAbsolutePath());
                            } else {
                                String[] dirFileNames = new String[dirFiles.length];
                                for (int j = 0; j < dirFiles.length; j++) {
                                    dirFileNames[j] = dirFiles[j].getAbsolutePath();
                                }
                                // Recursing with false adds the files inside, while nested
                                // directories only reach the log branch, so expansion never goes
                                // deeper than one level.
                                getInputfiles(dirFileNames, inOutFileList, false);
                            }
                        } else {
                            LOG.error("Das Verzeichnis {} hat keine Leseberechtigung", file.getAbsolutePath());
                            Document.getInstance().reportError(ErrorCode.CANNOT_READ_FOLDER, false, file.getAbsolutePath());
                        }
                    } else {
                        LOG.error("Das Verzeichnis {} wird nicht eingebunden, da keine Rekursion unterstuetzt wird.", file.getAbsolutePath());
                    }
                } else if (file.exists()) {
                    inOutFileList.add(createProcessSignedFile(file));
                }
                // This is a separate check rather than an else. A missing path matched neither
                // branch above, so it is only reported as FILE_NOT_FOUND.
                if (!file.exists()) {
                    LOG.error("Die Datei {} existiert nicht und kann daher nicht mit in die Liste uebernommen werden", file.getAbsolutePath());
                    Document.getInstance().reportError(ErrorCode.FILE_NOT_FOUND, false, file.getAbsolutePath());
                }
            }
        }
        // The same list instance that was passed in is returned, now holding the appended entries.
        return inOutFileList;
    }

    /**
     * Only local files and empty directories are wrapped through this overridable factory;
     * downloaded files construct ProcessSignedFile directly.
     */
    protected ProcessSignedFile createProcessSignedFile(File file) {
        return new ProcessSignedFile(file);
    }
}
