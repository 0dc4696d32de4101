/*
 * Three font presets, each pairing a float scale with an integer header size; ButtonPanel sizes
 * its step buttons from the header size.
 */
package de.dalrefen.ecard.client.gui;

public enum FontSize {
	SMALL(0.8f, 10), NORMAL(1.0f, 12), BIG(1.2f, 18);
	private final float size;
	private final int headerSize;

	private FontSize(float size, int headerSize) {
		this.size = size;
		this.headerSize = headerSize;
	}

	public float getSize() {
		return size;
	}

	public int getHeaderSize() {
		return headerSize;
	}
}
