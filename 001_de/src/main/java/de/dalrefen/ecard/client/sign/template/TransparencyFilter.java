/*
 * Makes semi-transparent copies of icons for disabled menu items: each pixel keeps its colour, but
 * its alpha is cut to a quarter.
 */
package de.dalrefen.ecard.client.sign.template;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;

public class TransparencyFilter extends RGBImageFilter {

	public int filterRGB(int x, int y, int rgb) {
		int alpha = (rgb >> 24) & 0xff;
		// Shifting alpha right by two divides it by four, e.g. 0xFF becomes 0x3F; the low 24
		// colour bits pass through unchanged.
		return ((alpha >> 2) << 24) | (rgb & 0x00FFFFFF);
	}

	/**
	 * create dimmed ImageIcon
	 * 
	 * @param icon source icon
	 * @return filtered image
	 */
	public static ImageIcon createDimmedImage(ImageIcon icon) {
		return createDimmedImage(icon.getImage());
	}

	public static ImageIcon createDimmedImage(Image img) {
		ImageProducer prod =  new FilteredImageSource(img.getSource(),
			new TransparencyFilter());
		return new ImageIcon(Toolkit.getDefaultToolkit().createImage(prod));
	}

}
