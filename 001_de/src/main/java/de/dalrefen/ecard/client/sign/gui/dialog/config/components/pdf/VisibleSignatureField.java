package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

import java.awt.Rectangle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pairs a SignatureField, whose coordinates are unrotated and unscaled, with integer coordinates
 * for the page as shown in the panel.
 */
public class VisibleSignatureField {
	private final static Logger LOG = LogManager.getLogger(VisibleSignatureField.class);

	// Attributes
	// is based on a SignatureField WRT PDFBox
	private SignatureField signatureField;

	// dimension on the displayed pdf
	private int x;
	private int y;
	private int width;
	private int height;

	// prevent instantiation here
	private VisibleSignatureField() {
		super();
	}

	/**
	 * Factory method that is used when a new SignatureField is created by
	 * determining the visibility rectangle interactively via the GUI.
	 * Therefore we know the pdf panel from which the rectangle comes and we
	 * construct the dimension wrt the panel, too.
	 * 
	 * @param signatureField
	 *            a new sigfield just created by GUI
	 * @param panel
	 *            panel that holds the pdf page and the signature rectangle as
	 *            is dimension and location
	 * @return VisibleSignatureField
	 */
	public static VisibleSignatureField createFieldFromPanel(SignatureField signatureField,
			PdfImagePanel panel) {
		LOG.trace("Signaturfeld neu von GUI...");
		LOG.trace("SignatureField x:y - w:h : {}:{} - {}:{}", signatureField.getX(), signatureField.getY(),
				signatureField.getWidth(), signatureField.getHeight());
		VisibleSignatureField vsf = new VisibleSignatureField();
		vsf.signatureField = signatureField;
		// convert x,y,width,height
		vsf.x = (int) signatureField.getX();
		vsf.y = (int) signatureField.getY();
		vsf.width = (int) signatureField.getWidth();
		vsf.height = (int) signatureField.getHeight();
		String vsfString = vsf.toString();

		LOG.trace("Signaturfeld => VisibleSignatureField");
		LOG.trace(vsfString);

		// writing the (not rotated !) place of the signature field also into the
		// signatureField object
		LOG.trace("Signaturfeld neu unrotate in Panel...");
		// The unrotated values replace the panel values in the SignatureField. The panel values
		// stay only in this object.
		float[] dim = vsf.unrotate(panel, signatureField.getX(), signatureField.getY(),
				signatureField.getWidth(), signatureField.getHeight());
		vsf.signatureField.setX(dim[0]);
		vsf.signatureField.setY(dim[1]);
		vsf.signatureField.setWidth(dim[2]);
		vsf.signatureField.setHeight(dim[3]);
		return vsf;
	}

	/**
	 * Factory method that is used when a new SignatureField is created
	 * after loading a pdf. A signature field is
	 * rotated wrt the current pdf page. Therefore it must be instantiated wrt
	 * the point of view of what is displayed. We get the dimensions of a panel
	 * (from the displayed part of the pdf page).
	 * 
	 * @param signatureField
	 *            a new sigfield just found in a PDF
	 * @param panel
	 *            panel that receives the signature rectangle as it should be
	 *            displayed
	 * @return VisibleSignatureField
	 */
	public static VisibleSignatureField createFieldFromPDF(SignatureField signatureField,
			PdfImagePanel panel) {
		LOG.trace("PDF eigene Signaturfelder ...");

		// create a copy of sigfield that is set in the panel
		VisibleSignatureField vsf = new VisibleSignatureField();
		// remember signature field
		vsf.signatureField = signatureField;

		LOG.trace("existierende Signaturfeld {} rotate ...", signatureField.getFieldName());
		float[] dim = vsf.rotate(panel, signatureField.getX(), signatureField.getY(),
				signatureField.getWidth(), signatureField.getHeight());
		vsf.x = (int) dim[0];
		vsf.y = (int) dim[1];
		vsf.width = (int) dim[2];
		vsf.height = (int) dim[3];
		return vsf;
	}

	/**
	 * Maps field coordinates to panel coordinates for the panel's rotation. Any rotation other
	 * than 90, 180 or 270 is treated as unrotated. It must stay the inverse of unrotate and use
	 * the same factor.
	 */
	float[] rotate(PdfImagePanel panel, float myX, float myY, float myWidth, float myHeight) {
		LOG.trace("-- rotate x:y - w:h : {}:{} - {}:{}", myX, myY, myWidth, myHeight);
		LOG.trace("-- panel.cropBox w:h - {}:{}", panel.cropBoxWidth, panel.cropBoxHeight);
		float[] ret = new float[4];
		switch (panel.getRotation()) {
		case 90:
			LOG.trace("90° - rechts gedreht");
			// magnification=0.7638889
			ret[0] = panel.cropBoxWidth - (myY + myHeight) * 0.7638889f;
			ret[1] = myX * 0.7638889f;
			ret[2] = myHeight * 0.7638889f;
			ret[3] = myWidth * 0.7638889f;
			break;
		case 180:
			LOG.trace("180° - 2*rechts gedreht");
			ret[0] = panel.cropBoxWidth - (myX + myWidth) * 0.7638889f;
			ret[1] = panel.cropBoxHeight - (myY + myHeight) * 0.7638889f;
			ret[2] = myWidth * 0.7638889f;
			ret[3] = myHeight * 0.7638889f;
			break;
		case 270:
			LOG.trace("270° - 3*rechts=links gedreht");
			ret[0] = myY * 0.7638889f;
			ret[1] = panel.cropBoxHeight - (myX + myWidth) * 0.7638889f;
			ret[2] = myHeight * 0.7638889f;
			ret[3] = myWidth * 0.7638889f;
			break;
		default:
			LOG.trace("default. rotation : {}", panel.getRotation());
			LOG.trace("0° | 360° - PDF ist nicht gedreht");
			// Example: 100 becomes about 76.39, and the factory then truncates it to 76.
			ret[0] = myX * 0.7638889f;
			ret[1] = myY * 0.7638889f;
			ret[2] = myWidth * 0.7638889f;
			ret[3] = myHeight * 0.7638889f;
		}
		LOG.trace("-- rotate done x:y - w:h : {}:{} - {}:{}", ret[0], ret[1], ret[2], ret[3]);
		return ret;
	}

	/**
	 * The inverse of rotate, which divides by the same factor. Because the panel values are
	 * integers, a round trip can shift by a unit. For example, 100 becomes 76 and then 99.49.
	 */
	float[] unrotate(PdfImagePanel panel, float myX, float myY, float myWidth, float myHeight) {
		LOG.trace("-- unrotate sigfeld x:y - w:h : {}:{} - {}:{}", myX, myY, myWidth, myHeight);
		LOG.trace("-- panel.cropBox w:h - {}:{}", panel.cropBoxWidth, panel.cropBoxHeight);
		float[] ret = new float[4];
		switch (panel.getRotation()) {
		case 90:
			LOG.trace("90° - rechts gedreht");
			// magnification=0.7638889
			ret[0] = myY / 0.7638889f;
			ret[1] = (panel.cropBoxWidth - myX - myWidth) / 0.7638889f;
			ret[2] = myHeight / 0.7638889f;
			ret[3] = myWidth / 0.7638889f;
			break;
		case 180:
			LOG.trace("180° - 2*rechts gedreht");
			ret[0] = (panel.cropBoxWidth - myX - myWidth) / 0.7638889f;
			ret[1] = (panel.cropBoxHeight - myY - myHeight) / 0.7638889f;
			ret[2] = myWidth / 0.7638889f;
			ret[3] = myHeight / 0.7638889f;
			break;
		case 270:
			LOG.trace("270° - 3*rechts=links gedreht");
			ret[0] = (panel.cropBoxHeight - myY - myHeight) / 0.7638889f;
			ret[1] = myX / 0.7638889f;
			ret[2] = myHeight / 0.7638889f;
			ret[3] = myWidth / 0.7638889f;
			break;
		default:
			LOG.trace("default. rotation : {}", panel.getRotation());
			LOG.trace("0° | 360° - PDF nicht gedreht");
			ret[0] = myX / 0.7638889f;
			ret[1] = myY / 0.7638889f;
			ret[2] = myWidth / 0.7638889f;
			ret[3] = myHeight / 0.7638889f;
		}
		LOG.trace("-- unrotate done x:y - w:h : {}:{} - {}:{}", ret[0], ret[1], ret[2], ret[3]);
		return ret;
	}

	public boolean isSignatureFieldPosition(int positionX, int positionY) {
		LOG.trace("");
		boolean isSignatureFieldPosition = false;
		// Both edges are inclusive, so a point on the border counts as inside.
		if ((positionX >= this.x) && (positionX <= this.x + this.width)
				&& (positionY >= this.y) && (positionY <= this.y + this.height)) {
			isSignatureFieldPosition = true;
		}
		return isSignatureFieldPosition;
	}

	public SignatureField getSignatureField() {
		return signatureField;
	}

	/**
	 * Updates the panel dimensions and then also writes the unrotated values into the
	 * SignatureField, so the two stay in step.
	 */
	public void changeDimension(Rectangle r, PdfImagePanel panel) {
		LOG.trace("");
		// change our fields
		x = (int) (r.getX() + .5);
		y = (int) (r.getY() + .5);
		width = (int) (r.getWidth() + .5);
		height = (int) (r.getHeight() + .5);

		// also change the field dimensions
		LOG.trace("Signaturfeld unrotate ...");
		float[] dim = unrotate(panel, x, y, width, height);
		signatureField.setX(dim[0]);
		signatureField.setY(dim[1]);
		signatureField.setWidth(dim[2]);
		signatureField.setHeight(dim[3]);
	}

	public Rectangle getRect() {
		return new Rectangle(x, y, width, height);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Changes only the panel size. The SignatureField keeps its old size until changeDimension
	 * runs.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " : x:y - w:h : " + x + ":" + y
				+ " - " + width + ":" + height;
	}
}
