package de.dalrefen.ci_view;

import de.dalrefen.ci.asn1.x509.FlatCertificate;

import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;

/**
 * Swing-Ansicht eines Zertifikats: die HTML-3.2-Seite von CIViewHTML (Übersicht, dann Details) in einer
 * nicht editierbaren JEditorPane.
 */
public class CIViewSwing {

	private final FlatCertificate fc;
	private final boolean details;
	private final boolean shortDetails;
	private final Locale locale;
	private final String fingerprint;
	private JEditorPane view;

	/**
	 * @param details      auch die Details zeigen, nicht nur die Übersicht
	 * @param shortDetails Details ohne Fingerabdrücke
	 * @param locale       Sprache der Beschriftungen, null für die Standardsprache
	 * @param fingerprint  Kennung der Detail-Anker, darf null sein
	 */
	public CIViewSwing(FlatCertificate fc, boolean details, boolean shortDetails, Locale locale, String fingerprint) {
		this.fc = fc;
		this.details = details;
		this.shortDetails = shortDetails;
		this.locale = locale;
		this.fingerprint = fingerprint;
	}

	/** Baut die Ansicht auf. */
	public void run() throws IOException {
		StringWriter w = new StringWriter();
		CIViewHTML.generate(fc, w, locale, !details, false, shortDetails, true, fingerprint, "cert");
		view = new JEditorPane();
		view.setContentType("text/html");
		// Sonst bricht die meta-charset-Angabe der Seite das Einlesen ab und die Ansicht bleibt leer.
		view.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		view.setText(w.toString());
		view.setEditable(false);
		view.setCaretPosition(0);
	}

	/** Die Ansicht, nach run(). */
	public JComponent getView() {
		return view;
	}

	public static String getComponentName() {
		return "ci_view Swing";
	}

	public static String getComponentVersion() {
		return "1.0";
	}

	/** Bildfilter, der die Deckkraft jedes Pixels mit alpha/255 multipliziert. */
	public static class TransparencyFilter extends RGBImageFilter {

		private final int alpha;

		public TransparencyFilter(int alpha) {
			this.alpha = alpha;
			canFilterIndexColorModel = true;
		}

		/** Eine gedimmte Kopie des Icons, z.B. als Icon im deaktivierten Zustand. */
		public static ImageIcon createDimmedImage(ImageIcon icon, int alpha) {
			return new ImageIcon(Toolkit.getDefaultToolkit()
					.createImage(new FilteredImageSource(icon.getImage().getSource(), new TransparencyFilter(alpha))));
		}

		@Override
		public int filterRGB(int x, int y, int rgb) {
			return ((rgb >>> 24) * alpha / 255) << 24 | (rgb & 0xffffff);
		}
	}
}
