/*
 * Builds a two-page A4 PDF, opens AdvancedPDFDialog on it and checks what the dialog shows. The
 * first test saves the page content to one file, then uses PDFMetaData to add an empty signature
 * field on the turned page 2 and write the result to a second file. It then reads the crop box,
 * the field rectangle and the painted pixels of the PdfImagePanel found in the dialog's component
 * tree. The second test checks how the width spinner shows the configured visual width, and
 * restores that width in the shared SignConfig afterwards. Dialogs are created, painted and
 * disposed on the Swing event thread through invokeAndWait.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.control.process.impl.SignProcess;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.PDFMetaData;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The field placement dialog on a two-page PDF (needs a display). */
class AdvancedPDFDialogTest {

	@TempDir
	Path dir;

	@Test
	void showsTheLastPageTurnedWithItsEmptyField() throws Exception {
		// page 2 is turned by 90 degrees and has a black square at the lower left of the unturned page
		File pdf = dir.resolve("zwei.pdf").toFile();
		File plain = dir.resolve("ohne.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(PDRectangle.A4));
			PDPage turned = new PDPage(PDRectangle.A4);
			// Rotation only sets the page's turn, so the square drawn next still uses the unturned
			// portrait coordinates, with the origin at the lower left.
			turned.setRotation(90);
			doc.addPage(turned);
			try (PDPageContentStream cs = new PDPageContentStream(doc, turned)) {
				cs.addRect(0, 0, 100, 100);
				cs.fill();
			}
			doc.save(plain);
		}
		try (PDFMetaData meta = new PDFMetaData(new ByteArrayInputStream(Files.readAllBytes(plain.toPath()))); FileOutputStream out = new FileOutputStream(pdf)) {
			// The field is 150 wide and 50 high with its unturned top-left at (200, 300), and page
			// numbers here start at 1.
			SignatureField field = new SignatureField(200, 300, 150, 50);
			field.setPageNo(2);
			field.setFieldName("Unterschrift");
			meta.addSignatureField(field);
			meta.saveFile(out);
		}
		((SignConfig) Document.getInstance().getProcessFactory().getProcess(SignProcess.PROCESS_NAME).getConfig())
				.setPdfSignatureExtentionPage(-1);
		// The one-element array lets the lambda hand the dialog back from the event thread, and
		// invokeAndWait returns only once it is built. With the extension page set to -1 just
		// before, the dialog is expected to open on the last page.
		AdvancedPDFDialog[] dialog = new AdvancedPDFDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new AdvancedPDFDialog(SignProcess.PROCESS_NAME, pdf));
		try {
			assertTrue(dialog[0].isVisible());
			// The only signable field is the empty "Unterschrift" field on page 2.
			assertEquals(1, dialog[0].getSignableSignatureFieldMap().size());
			PdfImagePanel panel = find(dialog[0].getContentPane());
			// shown turned: as wide as the page is high
			assertEquals(Math.round(PDRectangle.A4.getHeight() * 0.7638889f), panel.cropBoxWidth, 1f);
			// 595.28 × 0.7638889 ≈ 454.7 → 455. For the field rectangle below: x = (int)(643.1 −
			// 267.4) = 375, y = (int)152.8 = 152, and width and height swap to 38 and 114.
			assertEquals(Math.round(PDRectangle.A4.getWidth() * 0.7638889f), panel.cropBoxHeight, 1f);
			// the field: unturned top-left (200, 300) is shown at x = page width - (300 + 50), y = 200
			assertEquals(new java.awt.Rectangle((int) (panel.cropBoxWidth - 350 * 0.7638889f), (int) (200 * 0.7638889f),
					(int) (50 * 0.7638889f), (int) (150 * 0.7638889f)), panel.getPageSignatureFields().get(0).getRect());
			BufferedImage shown = new BufferedImage((int) panel.cropBoxWidth, (int) panel.cropBoxHeight, BufferedImage.TYPE_INT_RGB);
			// This paints on the event thread into the off-screen image rather than the screen, so
			// the pixels can be read back.
			SwingUtilities.invokeAndWait(() -> panel.paint(shown.getGraphics()));
			// the black square of the unturned lower left corner is shown at the top left
			assertEquals(Color.BLACK.getRGB(), shown.getRGB(20, 20));
			// The lower left staying white shows the page was drawn turned rather than as stored.
			assertEquals(Color.WHITE.getRGB(), shown.getRGB(20, (int) panel.cropBoxHeight - 20));
		} finally {
			// Disposing in finally closes the window even when an assertion fails.
			SwingUtilities.invokeAndWait(dialog[0]::dispose);
		}
	}

	@Test
	void fieldWidthKeepsTheFractionOfTheConfiguredWidth() throws Exception {
		File pdf = dir.resolve("eine.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage(PDRectangle.A4));
			doc.save(pdf);
		}
		SignConfig config = (SignConfig) Document.getInstance().getProcessFactory().getProcess(SignProcess.PROCESS_NAME).getConfig();
		// The config is a shared singleton, so its width is saved here and put back in finally.
		double before = config.getPdfSignatureExtentionVisualWidth();
		config.setPdfSignatureExtentionVisualWidth(12.7);
		AdvancedPDFDialog[] dialog = new AdvancedPDFDialog[1];
		try {
			// This runs inside the try so the config is restored even if construction throws;
			// dialog[0] then stays null, hence the check below.
			SwingUtilities.invokeAndWait(() -> dialog[0] = new AdvancedPDFDialog(SignProcess.PROCESS_NAME, pdf));
			// 12.7 as the width spinner shows it, in tenths
			assertEquals(127, ((Number) spinner(dialog[0].getContentPane(), Messages.getString("dialog.pdf.details.width")).getValue()).intValue());
		} finally {
			config.setPdfSignatureExtentionVisualWidth(before);
			if (dialog[0] != null) {
				SwingUtilities.invokeAndWait(dialog[0]::dispose);
			}
		}
	}

	/** The spinner the label with text stands for. */
	private static JSpinner spinner(Container c, String text) {
		// Depth-first search for a JLabel with the given text. The label's labelFor is cast to the
		// spinner's DefaultEditor, so it throws a ClassCastException if the label is set for
		// anything else.
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
				return ((JSpinner.DefaultEditor) ((JLabel) child).getLabelFor()).getSpinner();
			}
			if (child instanceof Container && spinner((Container) child, text) != null) {
				return spinner((Container) child, text);
			}
		}
		// Null means no label in this subtree has the text, which lets the caller go on to the
		// next sibling.
		return null;
	}

	/**
	 * Returns the first PdfImagePanel met depth-first, or null if there is none.
	 */
	private static PdfImagePanel find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof PdfImagePanel) {
				return (PdfImagePanel) child;
			}
			if (child instanceof Container && find((Container) child) != null) {
				return find((Container) child);
			}
		}
		return null;
	}
}
