/*
 * Holds the visible-signature settings of one named template as string properties and moves them
 * between a template file, the signing configuration and the dialog. load and store read and write
 * XML through XMLProperties and then notify the SignatureFieldTemplateList singleton.
 * fillSignConfigFromTemplate pushes each key into a SignConfig through apply. getPDFOptions builds
 * PDFVisualSignatureDetails through value, which falls back to a default for a missing or
 * unparsable key. Two templates are equal when both folder and file name match.
 */
package de.dalrefen.ecard.client.sign.template;

import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.VisualPDFPanel;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFUserImage;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFVisualisationTypEnum;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.drariren.csl.pdf.sign.PDFVisualSignatureDetails;
import de.drariren.csl.pdf.sign.TextColor;
import de.drariren.csl.pdf.sign.TextFormatting;
import de.drariren.csl.pdf.sign.VisibleSignatureLayout;
import de.drariren.csl.pdf.sign.impl.visual.FontEnum;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Eine benannte Vorlage der sichtbaren PDF-Signatur, gespeichert als Datei "*.signpdf_tmpl" (XML). Sie hält
 * dieselben Schlüssel wie der Knoten "pdfSignatureExtention" der Signatur-Einstellungen. Ohne Ordner ist sie
 * ein Platzhalter ("keine Vorlage"), der nicht gelesen und geschrieben wird.
 */
public class SignatureFieldTemplate {
	private static final Logger LOG = LogManager.getLogger(SignatureFieldTemplate.class);

	private static final String SUFFIX = ".signpdf_tmpl";
	private static final String RESOURCES = "/resources/";

	/**
	 * Vorlagen-Dateien (und Ordner, damit man im Dateidialog wechseln kann)
	 */
	public static final FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File f) {
			// The suffix check is case-sensitive, so a name ending in .SIGNPDF_TMPL is not
			// accepted.
			return f.isDirectory() || f.getName().endsWith(SUFFIX);
		}

		@Override
		public String getDescription() {
			return "*" + SUFFIX;
		}
	};

	private final File dir;
	private final String name;
	/**
	 * load and the two fill methods replace this object as a whole; values are not merged.
	 */
	private Properties props = new Properties();

	/**
	 * @param dir
	 *        der Ordner der Datei, null für den Platzhalter
	 * @param name
	 *        der Dateiname mit Endung (beim Platzhalter der angezeigte Text)
	 */
	public SignatureFieldTemplate(File dir, String name) {
		this.dir = dir;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isDummy() {
		return dir == null;
	}

	public File asFile() {
		// For the placeholder dir is null, so the name resolves against the current working
		// directory.
		return new File(dir, name);
	}

	public void load() throws IOException {
		if (isDummy()) {
			return;
		}
		// The file is parsed into a new object and assigned only after reading succeeds. A failed
		// load keeps the previous properties and fires no event.
		XMLProperties loaded = new XMLProperties(true);
		try (InputStream in = Files.newInputStream(asFile().toPath())) {
			loaded.loadFromXML(in);
		}
		props = loaded;
		SignatureFieldTemplateList.getInstance().fireLoaded(this);
	}

	/**
	 * @throws UncheckedIOException
	 *         wenn die Datei nicht geschrieben werden kann
	 */
	public void store() {
		XMLProperties out = new XMLProperties();
		// The values are copied into a fresh XMLProperties for writing. Listeners are told only
		// after the write succeeds.
		out.putAll(props);
		try {
			out.storeToXML(asFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		SignatureFieldTemplateList.getInstance().fireStored(this);
	}

	public void delete() {
		try {
			// A missing file counts as deleted, so listeners are still notified; only an I/O error
			// skips the notification.
			Files.deleteIfExists(asFile().toPath());
		} catch (IOException e) {
			LOG.error("Vorlage nicht gelöscht: {}", asFile(), e);
			return;
		}
		SignatureFieldTemplateList.getInstance().fireDeleted(this);
	}

	public void fillTemplateFromDialog(VisualPDFPanel panel) {
		// Replaces all values with the panel's, so keys the panel does not provide are gone
		// afterwards.
		props = panel.getProperties();
	}

	public void fillTemplateFromSignConfig(SignConfig config) {
		XMLProperties all = new XMLProperties();
		// The whole configuration is written into a temporary tree, and only its
		// pdfSignatureExtention node is kept.
		config.store(all);
		props = all.getPropertiesForNode("pdfSignatureExtention");
	}

	/**
	 * Übernimmt die Werte der Vorlage einzeln; fehlende oder ungültige Werte lassen die Einstellung unverändert.
	 */
	public void fillSignConfigFromTemplate(SignConfig c) {
		// Example: textSize = abc makes Integer.parseInt throw. apply logs it at debug level, the
		// font size keeps its old value, and the keys after it are still applied.
		apply("visualisationTyp", v -> c.setPdfSignatureExtentionVisualisationTyp(PDFVisualisationTypEnum.valueOf(v)));
		apply("page", v -> c.setPdfSignatureExtentionPage(Integer.parseInt(v)));
		apply("textFont", v -> c.setPdfSignatureExtentionFont(FontEnum.valueOf(v)));
		apply("textColor", v -> c.setPdfSignatureExtentionTextColor(TextColor.valueOf(v)));
		apply("pdfACompatibility", v -> c.setPdfSignatureExtentionPdfACompatibility(Boolean.parseBoolean(v)));
		apply("textSize", v -> c.setPdfSignatureExtentionFontSize(Integer.parseInt(v)));
		apply("useDynamicTextSize", v -> c.useDynamicTextSize(Boolean.parseBoolean(v)));
		apply("textFormatting", v -> c.setPdfSignatureExtentionTextFormatting(TextFormatting.valueOf(v)));
		apply("positionX", v -> c.setPdfSignatureExtentionPositionX(Double.parseDouble(v)));
		apply("positionY", v -> c.setPdfSignatureExtentionPositionY(Double.parseDouble(v)));
		apply("visualWidth", v -> c.setPdfSignatureExtentionVisualWidth(Double.parseDouble(v)));
		apply("visualHeight", v -> c.setPdfSignatureExtentionVisualHeight(Double.parseDouble(v)));
		apply("imageRatio", v -> c.setPdfSignatureExtentionImageRatio(Double.parseDouble(v)));
		apply("visibleSignatureLayout", v -> c.setPdfSignatureExtentionVisibleSignatureLayout(VisibleSignatureLayout.valueOf(v)));
		// Image file and issuer are plain strings and pass through without parsing.
		apply("imagefile", c::setPdfSignatureExtentionImageFile);
		apply("signatureIssuer", c::setPdfSignatureExtentionSignatureIssuer);
		apply("useSignatureIssuer", v -> c.useSignatureIssuer(Boolean.parseBoolean(v)));
		apply("useDynamicPdfSignature", v -> c.setUseDynamicPdfSignatureExtention(Boolean.parseBoolean(v)));
		apply("createSignatureField", v -> c.setCreateSignatureField(Boolean.parseBoolean(v)));
		apply("useDate", v -> c.useDate(Boolean.parseBoolean(v)));
		apply("dateFormat", c::setPdfSignatureExtentionDateFormat);
	}

	private void apply(String key, Consumer<String> setter) {
		String v = props.getProperty(key);
		if (v == null) {
			return;
		}
		try {
			// Only RuntimeExceptions, such as NumberFormatException from parseInt or
			// IllegalArgumentException from valueOf, are caught.
			setter.accept(v);
		} catch (RuntimeException e) {
			LOG.debug("{} = {} : {}", key, v, e.getMessage());
		}
	}

	private <T> T value(String key, Function<String, T> parse, T defaultValue) {
		String v = props.getProperty(key);
		try {
			// A missing key and a parse failure both give defaultValue. For example, positionX =
			// abc fails Float.valueOf, and getPDFOptions gets 0.5.
			return v == null ? defaultValue : parse.apply(v);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	private PDFVisualisationTypEnum typ() {
		// A missing or unknown type counts as TEXT.
		return value("visualisationTyp", PDFVisualisationTypEnum::valueOf, PDFVisualisationTypEnum.TEXT);
	}

	/**
	 * @return true, wenn die Signatur sichtbar sein soll
	 */
	public boolean useSignatureField() {
		// A missing key counts as true. Boolean.valueOf never throws: any text except true, in any
		// letter case, reads as false, e.g. yes hides the signature.
		return value("useDynamicPdfSignature", Boolean::valueOf, Boolean.TRUE) && typ() != PDFVisualisationTypEnum.NONE;
	}

	/**
	 * @return true, wenn ein neues Signaturfeld angelegt werden soll, falls keines gewählt wurde
	 */
	public boolean createSignatureField() {
		return value("createSignatureField", Boolean::valueOf, Boolean.FALSE);
	}

	/**
	 * @return die sichtbare Signatur: Seite (1 erste, -1 letzte), Position relativ zur Seite (X linker Rand, Y
	 *         oberer Rand von unten), Größe in cm, Text und Bild nach der Darstellungsart
	 */
	public PDFVisualSignatureDetails getPDFOptions() {
		PDFVisualSignatureDetails d = new PDFVisualSignatureDetails();
		PDFVisualisationTypEnum typ = typ();
		// Defaults for missing keys are page 1, position 0.5 by 0.2, a 5 x 3 cm box, image ratio
		// 0.25, Times at 16, black and centred.
		d.setPage(value("page", Integer::valueOf, 1));
		d.setPositionX(value("positionX", Float::valueOf, .5f));
		d.setPositionY(value("positionY", Float::valueOf, .2f));
		d.setSignatureWidth(value("visualWidth", Float::valueOf, 5f));
		d.setSignatureHeight(value("visualHeight", Float::valueOf, 3f));
		d.setShowText(typ == PDFVisualisationTypEnum.TEXT || typ == PDFVisualisationTypEnum.BOTH);
		// For IMAGE or BOTH the image comes from imagefile. If loadImage cannot read it, the null
		// it returns is set as the image.
		if (typ == PDFVisualisationTypEnum.IMAGE || typ == PDFVisualisationTypEnum.BOTH) {
			d.setImage(loadImage(props.getProperty("imagefile", "")));
		}
		d.setImageRatio(value("imageRatio", Double::valueOf, .25));
		// With no valid layout, null is set.
		d.setLayout(value("visibleSignatureLayout", VisibleSignatureLayout::valueOf, null));
		d.setFont(value("textFont", FontEnum::valueOf, FontEnum.TIMES));
		d.setFontSize(value("textSize", Integer::valueOf, 16));
		d.setDynamicFontSize(value("useDynamicTextSize", Boolean::valueOf, Boolean.TRUE));
		d.setTextColor(value("textColor", TextColor::valueOf, TextColor.Black));
		d.setTextFormatting(value("textFormatting", TextFormatting::valueOf, TextFormatting.center));
		// The stored issuer text is used only when useSignatureIssuer is false; otherwise the
		// signer name stays unset.
		if (!value("useSignatureIssuer", Boolean::valueOf, Boolean.TRUE)) {
			d.setSignerName(props.getProperty("signatureIssuer"));
		}
		// A date format is set only when useDate is true, and by default it is not.
		if (value("useDate", Boolean::valueOf, Boolean.FALSE)) {
			d.setDateFormat(props.getProperty("dateFormat"));
		}
		return d;
	}

	/**
	 * Liest das Bild einer Datei-, HTTP- oder Jar-URI; ein nicht lesbares Standardbild ("/resources/...") wird im
	 * Klassenpfad gesucht.
	 * 
	 * @return das Bild oder null
	 */
	private static BufferedImage loadImage(String uriText) {
		try {
			// Text that is not a valid URI throws URISyntaxException, which the outer catch turns
			// into null.
			URI uri = new URI(uriText);
			// http and https images are fetched through PDFUserImage and returned directly,
			// without the classpath fallback.
			if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
				PDFUserImage userImage = new PDFUserImage();
				userImage.setUri(uri);
				return (BufferedImage) userImage.getImage();
			}
			BufferedImage image = null;
			try {
				// toURL throws IllegalArgumentException for a relative URI and
				// MalformedURLException for an unknown scheme. Both are caught here so the
				// classpath fallback can still run.
				image = ImageIO.read(uri.toURL());
			} catch (IOException | IllegalArgumentException e) {
				LOG.debug("{} : {}", uriText, e.getMessage());
			}
			// The text from the first /resources/ on becomes the classpath path. For example,
			// file:/x/resources/img/logo.png is looked up as /resources/img/logo.png.
			URL resource = uriText.contains(RESOURCES)
					? SignatureFieldTemplate.class.getResource(uriText.substring(uriText.indexOf(RESOURCES))) : null;
			if (image == null && resource != null) {
				// ImageIO.read returns null when no reader knows the format, so the result can
				// still be null here.
				image = ImageIO.read(resource);
			}
			if (image == null) {
				LOG.warn("Bild der Signatur nicht lesbar: {}", uriText);
			}
			return image;
		} catch (Exception e) {
			LOG.warn("Bild der Signatur nicht lesbar: {}", uriText, e);
			return null;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// A template with the same file name in another folder is a different template;
		// placeholders compare with a null folder.
		return o instanceof SignatureFieldTemplate && Objects.equals(name, ((SignatureFieldTemplate) o).name)
				&& Objects.equals(dir, ((SignatureFieldTemplate) o).dir);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dir, name);
	}
}
