package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers. Rendered SVG icons are kept in renderedImages for the lifetime of the class and
 * are shared by all callers.
 */
public final class IconScalingUtils {

  private static final String RESOURCES = "/resources/";
  private static final Logger LOG = LogManager.getLogger(IconScalingUtils.class);
  /**
   * The key is the icon file name followed by the requested width and height, so "save.svg" at
   * 24 x 16 gives "save.svg24x16".
   */
  private static final Map<String, Image> renderedImages = new HashMap<>();

  /**
   * Counts rendered variants across all calls. It is only used for trace logging.
   */
  private static int iterations = 0;

  private IconScalingUtils() {
  }

  /**
   * Aus einem svg Image, welches mit 2 unterschiedlichen Dimensionen vergeben wurde, wird eine
   * BaseMultiResolutionImage erzeugt. Beim erzeugen entstehen Beide Images:
   * Eines mit den Abmassen von initialWidth,initialHeight
   * und eines mit dem Faktor Bildschirmaufloesung / 96
   */
  public static BaseMultiResolutionImage createMultiResImage(
    URL imageLocation,
    int initialWidth,
    int initialHeight) {
    // Faktor um den Icon zu vergrößern
    float screenResFactor = Toolkit.getDefaultToolkit().getScreenResolution() / 96f;
    // Icon Groesse berechnen
    List<Integer> widths = List.of((int) (initialWidth * 1.0), (int) (initialWidth * screenResFactor));
    // Two sizes are rendered: the base size and the base size times screen dpi / 96. At 144 dpi
    // the factor is 1.5, so 24 x 24 also yields 36 x 36. The cast truncates, so 17 * 1.5 gives 25.
    // At 96 dpi both entries are equal.
    List<Integer> heights = List.of((int) (initialHeight * 1.0), (int) (initialHeight * screenResFactor));
    // Liste zum Speichern des Icon erstellen
    List<Image> images = new ArrayList<>();
    // Each size gets its own transcoder, because the size hints are set per transcoder.
    for (int i = 0; i < widths.size(); i++) {
      // Ein PNGTranscoder wird erzeugt.
      PNGTranscoder t = new PNGTranscoder();
      // Ein Transcoding-Hints werden definiert um Größe des Icon zu setzen
      t.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, widths.get(i).floatValue());
      t.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, heights.get(i).floatValue());
      // Einen Input und Output Stream werden verwendet.
      TranscoderInput input = new TranscoderInput(imageLocation.toString());
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      TranscoderOutput output = new TranscoderOutput(outputStream);
      // Diese Methode wandelt Icon ins PNG-Format
      try {
        t.transcode(input, output);
      } catch (TranscoderException e) {
        LOG.error("Could not transcode svg image: {}", imageLocation, e);
        throw new IllegalStateException("Could not transcode svg image: " + imageLocation, e);
      }
      // Toolkit decodes the PNG bytes asynchronously and reports width -1 until it is known. The
      // following loop waits for the width before the image is stored.
      final Image image = Toolkit.getDefaultToolkit().createImage(outputStream.toByteArray());
      while (image.getWidth(null) == -1);
      iterations++;
      LOG.trace("Rendered {} images", iterations);
      images.add(image);
    }
    // The base size comes first, and BaseMultiResolutionImage uses the first variant as its base
    // image.
    return new BaseMultiResolutionImage(images.toArray(new Image[0]));
  }

  /**
   * Multi Auflösung Icon aus Datei wird erzeugt. Position Size wird in properties vergeben.
   */
  public static ImageIcon createMultiResIcon(String imageKey) {
    // Name des Icon von der Schlüssel
    String iconName = Messages.getResource(imageKey);
    // Falls back to a system property with the same key when the message resources have no entry.
    if (iconName == null) {
      iconName = System.getProperty(imageKey);
    }
    // File wird als URL laden
    URL imageLocation = AbstractSignerAction.class.getResource(RESOURCES + iconName);
    // Only files ending in .svg are rendered at several resolutions. Other formats load as a
    // single-resolution icon.
    if (imageLocation != null && imageLocation.toString().endsWith(".svg")) {
      // Lese Weite und Hoehe wird aus Datei
      String imageWidth = Messages.getResource(imageKey + ".width");
      String imageHeight = Messages.getResource(imageKey + ".height");

      // Both size entries are required. A non-numeric value makes parseInt throw
      // NumberFormatException.
      if (imageWidth != null && imageHeight != null) {
        return createMultiResIcon(imageKey, Integer.parseInt(imageWidth), Integer.parseInt(imageHeight));
      } else {
        LOG.trace("Angabe W x H sind nicht gültig : -{}- x -{}-", imageWidth, imageHeight);
        LOG.trace("Could not find properties for width and height of svg image: {}", imageLocation);
      }
    } else if (imageLocation != null) {
      LOG.trace("SVG ist nicht vorhanden für : {}", imageLocation);
      LOG.trace("Could not create MultiResolutionIcon from File: {}", imageLocation);
      return new ImageIcon(imageLocation);
    }
    // Returns null when the resource is missing, or when an SVG lacks its size entries.
    return null;
  }

  /**
   * Multi Auflösung Icon von StartWeite und Hoehe wird erzeugt.
   */
  public static ImageIcon createMultiResIcon(String imageKey, int imageWidth, int imageHeight) {
    // Name des Icon von der Schlüssel
    String iconName = Messages.getString(imageKey);
    // The cache is checked before the resource is resolved, so a hit never touches the file.
    final Image renderedImage = renderedImages.get(iconName + imageWidth + "x" + imageHeight);
    if (renderedImage != null) {
      return new ImageIcon(renderedImage);
    }
    URL imageLocation = AbstractSignerAction.class.getResource(RESOURCES + iconName);

    // Non-SVG files bypass the cache and are loaded again on every call.
    if (imageLocation != null && imageLocation.toString().endsWith(".svg")) {
      BaseMultiResolutionImage image = createMultiResImage(imageLocation, imageWidth, imageHeight);
      renderedImages.put(iconName + imageWidth + "x" + imageHeight, image);
      return new ImageIcon(image);
    } else {
      if (imageLocation != null) {
        return new ImageIcon(imageLocation);
      }
    }
    return null;
  }

  /**
   * Multi Auflösung Icon von ImagesSet wird erzeugt.
   */
  public static ImageIcon createMultiResIconFromImgSet(String imageKey) {
    // Name des Icon von der Schlüssel
    String iconName = Messages.getResource(imageKey);
    if (iconName == null) {
      iconName = System.getProperty(imageKey);
    }
    // Liste für iconName erstellen
    List<String> iconNames = new ArrayList<>();
    // Builds nine candidate names by replacing "xxx" with 100, 125, and so on up to 300. For
    // example, "logo_xxx.png" gives "logo_100.png" through "logo_300.png".
    for (int scale = 100; scale <= 300; scale = scale + 25) {
      // Name des Icon wird von iconName erzeugt
      var name = iconName.replace("xxx", String.valueOf(scale));
      iconNames.add(name);
    }

    List<Image> images = new ArrayList<>();
    for (String name : iconNames) {
      // File wird als URL laden
      URL imageLocation = AbstractSignerAction.class.getResource(RESOURCES + name);
      // Scales without a matching file are skipped, so the set may hold fewer than nine variants.
      if (imageLocation != null) {
        images.add(new ImageIcon(imageLocation).getImage());
      }
    }
    // Returns null when none of the candidate files exists.
    if(!images.isEmpty()) {

      return new ImageIcon(new BaseMultiResolutionImage(images.toArray(new Image[0])));
    }

    return null;
  }

  /**
   * Aus einem Multi Auflösung Icon wird ein ausgegrautes Icon erzeugt.
   */
  public static ImageIcon dimMultiResIcon(ImageIcon icon) {
    // Only multi-resolution icons are dimmed. A null icon or any other image type yields null.
    if (icon != null && icon.getImage() instanceof BaseMultiResolutionImage) {
      // Liste von variierten Icon
      List<Image> images = ((BaseMultiResolutionImage) icon.getImage()).getResolutionVariants();
      List<Image> dimmedImages = new ArrayList<>();
      for (Image image : images) {
        // Bufferde Icon wird erzeugt
        BufferedImage bImage = toBufferedImage(image);
        // Ein Filter wird verwendet
        ImageFilter grayFilter = new GrayFilter(true, 55);
        // GrayFilter with brighter set and 55 percent gray lightens each variant as well as
        // graying it.
        ImageProducer imageProducer = new FilteredImageSource(bImage.getSource(), grayFilter);
        dimmedImages.add(Toolkit.getDefaultToolkit().createImage(imageProducer));
      }
      return new ImageIcon(new BaseMultiResolutionImage(dimmedImages.toArray(new Image[0])));
    }
    return null;
  }

  /**
   * Erzeugen BufferedImage und
   * Grafikkontext wird erstellt, dann wird das Image angezeigt.
   */
  private static BufferedImage toBufferedImage(Image image) {
    // Width and height must already be known. BufferedImage throws for sizes of zero or less,
    // including the -1 reported while an image is still loading.
    BufferedImage bImage = new BufferedImage(image.getWidth(null), image.getHeight(null),
            BufferedImage.TYPE_INT_ARGB);
    Graphics g = bImage.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return bImage;
  }

}
