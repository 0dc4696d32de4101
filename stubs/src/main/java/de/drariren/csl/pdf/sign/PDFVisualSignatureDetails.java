// Stand-in for the maker's signature library (no registry serves it): placement and look of a visible PDF signature.
package de.drariren.csl.pdf.sign;

import java.awt.image.BufferedImage;

import de.drariren.csl.pdf.sign.impl.visual.FontEnum;

/**
 * Where and how a visible signature is drawn. The signing plugin reads position and size in PDF points: the
 * lower-left corner and the size of the rectangle in the unrotated user space of the page. (A caller may hold
 * other units here, e.g. a relative position, until it converts them.) Text lines are the signer's name and,
 * with a date format, the signing time; without text or image the area stays blank.
 */
public class PDFVisualSignatureDetails {
    private int page = 1;
    private float positionX;
    private float positionY;
    private float signatureWidth;
    private float signatureHeight;
    private boolean showText = true;
    private String signerName;
    private String dateFormat;
    private FontEnum font = FontEnum.TIMES;
    private int fontSize = 12;
    private boolean dynamicFontSize = true;
    private TextColor textColor = TextColor.Black;
    private TextFormatting textFormatting = TextFormatting.center;
    private BufferedImage image;
    private VisibleSignatureLayout layout;
    private double imageRatio = .25;

    /** @return page number from 1; 0 or less counts from the end (-1 = last page) */
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public float getPositionX() { return positionX; }
    public void setPositionX(float positionX) { this.positionX = positionX; }
    public float getPositionY() { return positionY; }
    public void setPositionY(float positionY) { this.positionY = positionY; }
    public float getSignatureWidth() { return signatureWidth; }
    public void setSignatureWidth(float signatureWidth) { this.signatureWidth = signatureWidth; }
    public float getSignatureHeight() { return signatureHeight; }
    public void setSignatureHeight(float signatureHeight) { this.signatureHeight = signatureHeight; }
    public boolean isShowText() { return showText; }
    public void setShowText(boolean showText) { this.showText = showText; }
    /** @return the name shown; null or empty = the common name of the signer certificate */
    public String getSignerName() { return signerName; }
    public void setSignerName(String signerName) { this.signerName = signerName; }
    /** @return SimpleDateFormat pattern of the date line, null or empty = no date line */
    public String getDateFormat() { return dateFormat; }
    public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
    public FontEnum getFont() { return font; }
    public void setFont(FontEnum font) { this.font = font; }
    public int getFontSize() { return fontSize; }
    public void setFontSize(int fontSize) { this.fontSize = fontSize; }
    /** @return true: the largest font size that fits is used instead of the font size */
    public boolean isDynamicFontSize() { return dynamicFontSize; }
    public void setDynamicFontSize(boolean dynamicFontSize) { this.dynamicFontSize = dynamicFontSize; }
    public TextColor getTextColor() { return textColor; }
    public void setTextColor(TextColor textColor) { this.textColor = textColor; }
    public TextFormatting getTextFormatting() { return textFormatting; }
    public void setTextFormatting(TextFormatting textFormatting) { this.textFormatting = textFormatting; }
    /** @return the image, null = none */
    public BufferedImage getImage() { return image; }
    public void setImage(BufferedImage image) { this.image = image; }
    /** @return where the image sits beside the text; null = left */
    public VisibleSignatureLayout getLayout() { return layout; }
    public void setLayout(VisibleSignatureLayout layout) { this.layout = layout; }
    /** @return the image's share (0..1) of the width or height when both image and text are shown */
    public double getImageRatio() { return imageRatio; }
    public void setImageRatio(double imageRatio) { this.imageRatio = imageRatio; }
}
