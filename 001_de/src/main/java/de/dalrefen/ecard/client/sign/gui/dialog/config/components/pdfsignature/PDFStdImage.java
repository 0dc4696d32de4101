/*
 * Describes one built-in signature image, loaded from message resources that share a key prefix.
 * The prefix with ".text" gives the label and ".preview.image" the preview. ".image" gives a file
 * name under /resources/, whose class-path URL becomes the URI. ".icon" and ".rollover.icon" give
 * the list icons.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.IconScalingUtils;

import java.awt.Image;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PDFStdImage {
  private static final String RESOURCES = "/resources/";

  private static final Logger LOG = LogManager.getLogger(PDFStdImage.class);

  private URI uri;

  private String displayText;
  private Image image;

  private ImageIcon icon;

  private ImageIcon rolloverIcon;

  public PDFStdImage(String resourceKey) {
    icon = null;
    rolloverIcon = null;

    this.displayText = Messages.getResource(resourceKey + ".text");
    this.image = IconScalingUtils.createMultiResIcon(resourceKey + ".preview.image").getImage();
    try {
      String imageName = Messages.getResource(resourceKey + ".image");
      // With the key "...stdimage.0", the file name is read from "...stdimage.0.image" and
      // resolved against the class path.
      this.uri = new URI(PDFStdImage.class.getResource(RESOURCES + imageName).toString());
    } catch (URISyntaxException e) {
      // If the resource URL cannot be turned into a URI, the error is logged and the entry keeps a
      // null URI.
      LOG.error(e, e);
      this.uri = null;
    }
    // Icons are loaded only when a preview image exists. Otherwise both icons stay null and a
    // renderer shows only the label.
    if (image != null) {
      setIconAndRolloverIcon(resourceKey);
    } else {
      icon = null;
    }
  }

  public String getDisplayText() {
    return displayText;
  }

  public Image getImage() {
    return image;
  }

  public Icon getIcon() {
    return icon;
  }

  public Icon getRolloverIcon() {
    return rolloverIcon;
  }

  private void setIconAndRolloverIcon(String iconKey) {
    icon = IconScalingUtils.createMultiResIcon(iconKey + ".icon");
    rolloverIcon = IconScalingUtils.createMultiResIcon(iconKey + ".rollover.icon");
  }

  public URI getUri() {
    return uri;
  }

}
