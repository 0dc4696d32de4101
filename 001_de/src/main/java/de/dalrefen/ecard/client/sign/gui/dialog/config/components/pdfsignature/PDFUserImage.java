/*
 * Holds the user's signature image, loaded either from a local file or over HTTP from a URI, and
 * keeps the file, the URI and the decoded image consistent. setImageFile decodes the file and
 * records its URI, and setUri fetches and decodes the image through the shared HTTP client.
 * exists() decides which source counts, and both getters clear the cached file and image when it
 * reports false, so callers see null rather than stale data.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.HttpResponse;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.ws.rs.ServerErrorException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PDFUserImage {
    private static final Logger LOG = LogManager.getLogger(PDFUserImage.class);
    private URI uri;
    private File imageFile = null;
    private Image image = null;

    public PDFUserImage() {
        super();
    }

    /**
     * A set file takes precedence and counts only while it is still on disk; with only a URI, the
     * image counts once it has been decoded.
     */
    public boolean exists() {
        if (imageFile != null) {
            return imageFile.exists();
        } else if (uri != null) {
            return image != null;
        }
        return false;
    }

    public File getImageFile() {
        if (!exists()) {
            imageFile = null;
            image = null;
        }
        return imageFile;
    }

    /**
     * On a missing file or a read error, the file and the image are both cleared; on success the
     * URI becomes the file's URI.
     */
    public void setImageFile(File file) {

        imageFile = file;
        try {
            if (!exists()) {
                imageFile = null;
                image = null;
            } else {
                image = ImageIO.read(imageFile);
                uri = imageFile.toURI();
            }
        } catch (IOException e) {
            LOG.error("", e);
            imageFile = null;
            image = null;
        }
    }

    public Image getImage() {
        if (!exists()) {
            imageFile = null;
            image = null;
        }
        return image;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * The fields change only once the GET has returned; if decoding then fails, the new URI stays
     * with the file and image left null, and ImageIO.read also yields null for content that no
     * reader understands.
     */
    public void setUri(URI uri) {
        HttpClient httpClient = SignerValidationProcessor.getInstance().getHttpClient();
        try (HttpResponse response = httpClient.get(uri, new HttpHeader[] {})) {
            this.uri = uri;
            imageFile = null;
            image = null;
            image = ImageIO.read(response.getContent());
        } catch (ServerErrorException | IOException e) {
            LOG.error("", e);
        }
    }

}
