/*
 * Image filter that darkens every pixel to 70 % of its red, green and blue values while keeping
 * alpha. The static helpers wrap an image's producer with the filter and build a new ImageIcon
 * from the result.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class BrightnessFilter extends RGBImageFilter
{
  public int filterRGB(int x, int y, int rgb)
  {
    int r = rgb >> 16 & 0xFF;
    int g = rgb >> 8 & 0xFF;
    int b = rgb & 0xFF;
    // Adjust the multiplier for different amount of darkening
    // Colors are scaled to 70% of their value
    float diffPercent = 0.7f;
    // Float multiply then truncation: 200 becomes 140, and 1 becomes 0.
    r = (int) ((float) r * diffPercent);
    g = (int) ((float) g * diffPercent);
    b = (int) ((float) b * diffPercent);

    // Alpha is kept from the input and joined with the scaled channels, e.g. 0xFF808080 becomes
    // 0xFF595959.
    return rgb & 0xff000000 | r << 16 | g << 8 | b;
  }

  public static ImageIcon createDimmedImage(ImageIcon icon, double percent)
  {
    ImageProducer prod = new FilteredImageSource(icon.getImage().getSource(),
        new BrightnessFilter());
    return new ImageIcon(Toolkit.getDefaultToolkit().createImage(prod));
  }

  public static ImageIcon createDimmedImage(Image icon, double percent)
  {
    ImageProducer prod = new FilteredImageSource(icon.getSource(), new BrightnessFilter());
    return new ImageIcon(Toolkit.getDefaultToolkit().createImage(prod));
  }
}
