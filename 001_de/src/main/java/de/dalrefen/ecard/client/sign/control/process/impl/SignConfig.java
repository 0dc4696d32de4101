package de.dalrefen.ecard.client.sign.control.process.impl;

import de.dalrefen.ecard.client.control.process.ProcessConfigI;
import de.dalrefen.ecard.client.model.keyprovider.CertificateQuality;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature.PDFVisualisationTypEnum;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplate;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.pdf.sign.TextColor;
import de.drariren.csl.pdf.sign.TextFormatting;
import de.drariren.csl.pdf.sign.VisibleSignatureLayout;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.SignatureField;
import de.drariren.csl.pdf.sign.impl.visual.FontEnum;
import de.drariren.csl.server.AuthService;
import de.drariren.csl.server.BNotK;
import de.drariren.csl.server.SignService;
import de.drariren.csl.server.TimestampService;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Klasse zum Speichern oder Laden der Signatur Einstellungen
 */
public class SignConfig implements ProcessConfigI {

	private static final Logger LOG = LogManager.getLogger(SignConfig.class);

	/**
	 * Authentication services
	 */
	private AuthService authService = new AuthService();

	/**
	 * timestamp services
	 */
	private TimestampService timestampService = new TimestampService();

	/**
	 * sign services
	 */
	private SignService signService = new SignService();
	/**
	 * setBNotK can replace this instance, so callers should not cache the object returned by
	 * getBNotK.
	 */
	private BNotK bNotK = new BNotK();

	/**
	 * use view files
	 */
	private boolean useViewFile = false;

	/**
	 * percent of file viewed
	 */
	private int percentOfViewed = 0;

	// ************************************************************************
	// PDF Signature Visualization
	// ************************************************************************

	/**
	 * default Visualization Type
	 */
	private PDFVisualisationTypEnum pdfSignatureExtentionVisualisationTyp = PDFVisualisationTypEnum.TEXT;

	/**
	 * default Visualization page to 1
	 */
	private int pdfSignatureExtentionPage = 1;

	/**
	 * default font is Times
	 */
	private FontEnum pdfSignatureExtentionFont = FontEnum.TIMES;

	/**
	 * default text color is black
	 */
	private TextColor pdfSignatureExtentionTextColor = TextColor.Black;

	/**
	 * default Text formatting is center
	 */
	private TextFormatting pdfSignatureExtentionTextFormatting = TextFormatting.center;

	/**
	 * use pdf a as default
	 */
	private boolean pdfSignatureExtentionPDFACompatibility = true;

	/**
	 * default font size
	 */
	private int pdfSignatureExtentionFontSize = 16;

	/**
	 * default use dynamic text size
	 */
	private boolean pdfSignatureExtentionUseDynamicTextSize = true;

	/**
	 * default x Position
	 */
	private double pdfSignatureExtentionPositionX = 0.5;

	/**
	 * default y Position
	 */
	private double pdfSignatureExtentionPositionY = 0.2;

	/**
	 * Position style
	 */
	private VisibleSignatureLayout pdfSignatureExtentionVisibleSignatureLayout = null;

	/**
	 * A jar: URL that points to an image inside a jar file; it is the default image and also the
	 * value store writes when no image is set.
	 */
	public static final String PDF_IMAGEFILE_CERT = "jar:file:/lib/boreum-framework.jar!/resources/certificate_128.png";

	/**
	 * URL to default image to use in pdf signature
	 */
	private String pdfSignatureExtentionImageFile = PDF_IMAGEFILE_CERT;

	/**
	 * Default certificate issuer to use in pdf signature
	 */
	private String pdfSignatureExtentionSignatureIssuer = "";

	/**
	 * Default to use certificate issuer also in signature
	 */
	private boolean pdfSignatureExtentionUseSignatureIssuer = true;

	/**
	 * Use dynmaic pdf signature field
	 */
	private boolean pdfSignatureExtentionVisibleSignatureField = true;

	/**
	 * Create signature field (image and certificate info dialog)
	 */
	private boolean pdfSignatureExtentionCreateSignatureField = false;

	/**
	 * default width of signature in pdf
	 */
	private double pdfSignatureExtentionVisualWidth = 5d;

	/**
	 * default height of signature in pdf
	 */
	private double pdfSignatureExtentionVisualHeight = 3d;

	/**
	 * default image ratio to percept
	 */
	private double pdfSignatureExtentionImageRatio = .25;

	/**
	 * default use signature date
	 */
	private boolean pdfSignatureExtentionUseDate = false;

	/**
	 * default date format of signature
	 */
	private String pdfSignatureExtentionDateFormat = "";

	/**
	 * This field is only kept in memory; store never writes it, and load only clears it through
	 * setPDFSignDefault.
	 */
	private SignatureField selectedSignatureField = null;

	private boolean deleteSource = false;
	/**
	 * The default indetermined is also what load uses when the signatureLevel key is missing.
	 */
	private CertificateQuality signatureLevel = CertificateQuality.indetermined;

	/**
	 * laden sign einstellungen aus XML
	 * Jede Einstellungen muss bei Default noch belegt werden !
	 * WICHTIG: Getter ÄNDERN -> IMMER IF getprops == null muss ein Default
	 * belegt sein!
	 */
	public boolean load(XMLProperties props) {
		LOG.trace("load root/process/sign");

		// A null props leaves every field and the shared processor untouched, and load reports
		// false.
		if(props == null) {
			return false;
		}

		// Nothing below changes this, so any non-null props makes load return true.
		boolean returnValue = true;


		/**
		 * Authentication, timestamp and sign services
		 */
		Properties drarirenSCProperties = props.getPropertiesForNode("drariren_sc");
		// A missing drariren_sc node keeps the current services and does not register them with
		// the processor again.
		loadDrarirenSCProperties(drarirenSCProperties);

		/**
		 * BNotK services
		 */
		Properties bNotKProperties = props.getPropertiesForNode("BNotK");
		loadBNotKProperties(bNotKProperties);

		/**
		 * pdf signature extension
		 */
		Properties pdfSignatureProperties = props.getPropertiesForNode("pdfSignatureExtention");
		// This can call setPDFSignDefault, which also resets deleteSource and signatureLevel, so
		// those two must be read after this call or their loaded values would be lost.
		loadPdfSignatureProperties(pdfSignatureProperties);

		/**
		 * read signature file visualisation
		 */
		Properties visualisationProperties = props.getPropertiesForNode("fileVisualization");
		loadVisualisationProperties(visualisationProperties);

		// Boolean.valueOf never throws; a missing key, a misspelt value or any text other than
		// "true" in any case gives false.
		deleteSource = Boolean.valueOf(props.getProperty("deleteSource", "false"));
		String value = props.getProperty("signatureLevel", CertificateQuality.indetermined.name());
		// The value must be the exact name of a CertificateQuality constant; valueOf throws
		// IllegalArgumentException otherwise, and nothing in load catches it.
		signatureLevel = CertificateQuality.valueOf(value);

		return returnValue;
	}

	private void loadVisualisationProperties(Properties visualisationProperties) {
		// A null or empty node resets both view settings; otherwise only the keys that are present
		// are applied.
		if ((visualisationProperties == null) || visualisationProperties.isEmpty()) {
			setViewFileSettingsDefault();
		} else {
			if (visualisationProperties.getProperty("useVisualization") != null) {
			    useViewFile = Boolean.parseBoolean(visualisationProperties.getProperty("useVisualization"));
			}
			if (visualisationProperties.getProperty("percent") != null) {
				 try {
					 // Any int is accepted, including negative values or values above 100; text
					 // that is not a number is logged and the old value stays.
					 percentOfViewed = Integer.parseInt(visualisationProperties.getProperty("percent"));
				 } catch (NumberFormatException e) {
					 LOG.debug(e.getMessage());
				 }
			 }
		}
	}

	private void loadDrarirenSCProperties(Properties drarirenSCProperties) {
		// Only a null node is skipped; an empty node still runs every setter below and overwrites
		// each value with "".
		if(drarirenSCProperties == null) {
			return;
		}

		// A missing key becomes "" here instead of keeping the previous value, unlike the PDF
		// section, which keeps the old value for absent keys.
		authService.setUrl(drarirenSCProperties.getProperty("authService", ""));
		authService.setRealm(drarirenSCProperties.getProperty("authServiceRealm", ""));
		authService.setClient(drarirenSCProperties.getProperty("authServiceClient", ""));
		authService.setSecret(drarirenSCProperties.getProperty("authServiceSecret", ""));
		// Registers the same instance again with SignerValidationProcessor's shared instance after
		// its values change.
		SignerValidationProcessor.getInstance().setAuthService(this.authService);

		timestampService.setUrl(drarirenSCProperties.getProperty("timestampService", ""));
		timestampService.setProfileID(drarirenSCProperties.getProperty("timestampServiceProfileID", ""));
		SignerValidationProcessor.getInstance().setTimestampService(this.timestampService);

		signService.setUrl(drarirenSCProperties.getProperty("signService", ""));
		SignerValidationProcessor.getInstance().setSignService(this.signService);
	}

	private void loadBNotKProperties(Properties bNotKProperties) {
		// A null node keeps the current bNotK and its registration; an empty node sets every URL
		// to "".
		if(bNotKProperties == null) {
			return;
		}

		bNotK.setIdProviderInitialUrl(bNotKProperties.getProperty("idProviderInitialUrl", ""));
		bNotK.setIdProviderAugmentedUrl(bNotKProperties.getProperty("idProviderAugmentedUrl", ""));
		bNotK.setKeyManagerUrl(bNotKProperties.getProperty("keyManagerUrl", ""));
		bNotK.setSignServerUrl(bNotKProperties.getProperty("signServerUrl", ""));
		SignerValidationProcessor.getInstance().setBNotK(this.bNotK);
	}

	private void loadPdfSignatureProperties(Properties pdfSignatureProperties) {
		// A null or empty node resets all PDF settings to their defaults; a node that has any keys
		// only changes the fields whose keys are present.
		if ((pdfSignatureProperties == null) || pdfSignatureProperties.isEmpty()) {
			setPDFSignDefault();
		} else {
			if (pdfSignatureProperties.getProperty("visualisationTyp") != null) {
				 try {
					 // Catching Exception also covers IllegalArgumentException from an unknown
					 // constant name; in every branch a bad value is only logged at debug level
					 // and the field keeps its current value.
					 pdfSignatureExtentionVisualisationTyp = PDFVisualisationTypEnum.valueOf(pdfSignatureProperties.getProperty("visualisationTyp"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if (pdfSignatureProperties.getProperty("page") != null) {
				 try {
					 pdfSignatureExtentionPage = Integer.parseInt(pdfSignatureProperties.getProperty("page"));
				 } catch (NumberFormatException e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			// get() reads the raw table entry and, unlike getProperty, does not consult the
			// Properties defaults.
			if ((String) pdfSignatureProperties.get("textFont") != null) {
				 try {
					 this.pdfSignatureExtentionFont = FontEnum.valueOf((String) pdfSignatureProperties.get("textFont"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("textColor") != null) {
				 try {
					 this.pdfSignatureExtentionTextColor = TextColor.valueOf((String) pdfSignatureProperties.get("textColor"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			// Boolean.valueOf does not throw, so this catch never runs; any text other than "true"
			// sets false.
			if ((String) pdfSignatureProperties.get("pdfACompatibility") != null) {
				 try {
					 this.pdfSignatureExtentionPDFACompatibility = Boolean.valueOf((String) pdfSignatureProperties.get("pdfACompatibility"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("textSize") != null) {
				 try {
					 this.pdfSignatureExtentionFontSize = Integer.parseInt((String) pdfSignatureProperties.get("textSize"));
				 } catch (NumberFormatException e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("useDynamicTextSize") != null) {
				 try {
					 this.pdfSignatureExtentionUseDynamicTextSize = Boolean.valueOf((String) pdfSignatureProperties.get("useDynamicTextSize"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("textFormatting") != null) {
				 try {
					 this.pdfSignatureExtentionTextFormatting = TextFormatting.valueOf((String) pdfSignatureProperties.get("textFormatting"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("positionX") != null) {
				 try {
					 // Double.valueOf parses what store writes, for example "0.5"; text that is
					 // not a number throws NumberFormatException, which is caught here.
					 this.pdfSignatureExtentionPositionX = Double.valueOf((String) pdfSignatureProperties.get("positionX"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("positionY") != null) {
				 try {
					 this.pdfSignatureExtentionPositionY = Double.valueOf((String) pdfSignatureProperties.get("positionY"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if (pdfSignatureProperties.getProperty("visualWidth") != null) {
				 try {
					 pdfSignatureExtentionVisualWidth = Double.valueOf(pdfSignatureProperties.getProperty("visualWidth"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if (pdfSignatureProperties.getProperty("visualHeight") != null) {
				 try {
					 pdfSignatureExtentionVisualHeight = Double.valueOf(pdfSignatureProperties.getProperty("visualHeight"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if (pdfSignatureProperties.getProperty("imageRatio") != null) {
				 try {
					 pdfSignatureExtentionImageRatio = Double.valueOf(pdfSignatureProperties.getProperty("imageRatio"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("visibleSignatureLayout") != null) {
				 try {
					 // store writes "" when the layout is null; valueOf fails on "", so after
					 // loading the field keeps its current value, which is null on a fresh
					 // instance.
					 this.pdfSignatureExtentionVisibleSignatureLayout = VisibleSignatureLayout.valueOf((String) pdfSignatureProperties.get("visibleSignatureLayout"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			// An empty string is taken as is and replaces the default image; only an absent key
			// keeps the current image.
			if ((String) pdfSignatureProperties.get("imagefile") != null) {
				 try {
					 this.pdfSignatureExtentionImageFile = (String) pdfSignatureProperties.get("imagefile");
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("signatureIssuer") != null) {
				 try {
					 this.pdfSignatureExtentionSignatureIssuer = (String) pdfSignatureProperties.get("signatureIssuer");
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("useSignatureIssuer") != null) {
				 try {
					 this.pdfSignatureExtentionUseSignatureIssuer = Boolean.valueOf((String) pdfSignatureProperties.get("useSignatureIssuer"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("useDynamicPdfSignature") != null) {
				 try {
					 this.pdfSignatureExtentionVisibleSignatureField = Boolean.parseBoolean((String) pdfSignatureProperties.get("useDynamicPdfSignature"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("createSignatureField") != null) {
				 try {
					 this.pdfSignatureExtentionCreateSignatureField = Boolean.parseBoolean(
					     (String) pdfSignatureProperties.get("createSignatureField"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			}
			if ((String) pdfSignatureProperties.get("useDate") != null) {
				 try {
					 this.pdfSignatureExtentionUseDate = Boolean.valueOf((String) pdfSignatureProperties.get("useDate"));
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
			if ((String) pdfSignatureProperties.get("dateFormat") != null) {
				 try {
					 this.pdfSignatureExtentionDateFormat = (String) pdfSignatureProperties.get("dateFormat");
				 } catch (Exception e) {
					 LOG.debug(e.getMessage());
				 }
			 }
		}
	}

	public void store(XMLProperties props) {
		LOG.trace("store SignConfig in root/process/sign");

		XMLProperties nodeProperties = new XMLProperties();
		nodeProperties.setProperty("authService", authService.getUrl() != null ? authService.getUrl() : "");
		nodeProperties.setProperty("authServiceRealm", authService.getRealm() != null ? authService.getRealm() : "");
		nodeProperties.setProperty("authServiceClient", authService.getClient() != null ? authService.getClient() : "");
		nodeProperties.setProperty("authServiceSecret", authService.getSecret() != null ? authService.getSecret() : "");
		nodeProperties.setProperty("signService", signService.getUrl() != null ? signService.getUrl() : "");
		nodeProperties.setProperty("timestampService", timestampService.getUrl() != null ? timestampService.getUrl() : "");
		nodeProperties.setProperty("timestampServiceProfileID", timestampService.getProfileID() != null ? timestampService.getProfileID() : "");
		// The node names passed to addAll must match the names load reads with
		// getPropertiesForNode, or that section falls back to defaults or stays unchanged.
		props.addAll("drariren_sc", nodeProperties);

		nodeProperties = new XMLProperties();
		nodeProperties.setProperty("idProviderInitialUrl", bNotK.getIdProviderInitialUrl() != null ? bNotK.getIdProviderInitialUrl() : "");
		nodeProperties.setProperty("idProviderAugmentedUrl", bNotK.getIdProviderAugmentedUrl() != null ? bNotK.getIdProviderAugmentedUrl() : "");
		nodeProperties.setProperty("keyManagerUrl", bNotK.getKeyManagerUrl() != null ? bNotK.getKeyManagerUrl() : "");
		nodeProperties.setProperty("signServerUrl", bNotK.getSignServerUrl() != null ? bNotK.getSignServerUrl() : "");
		props.addAll("BNotK", nodeProperties);

		// Signature Visualisations config
		nodeProperties = new XMLProperties();
		// load reads enums back with valueOf, so the stored text has to be the constant name for
		// the value to survive a round trip.
		nodeProperties.setProperty("visualisationTyp", this.pdfSignatureExtentionVisualisationTyp.toString());
		nodeProperties.setProperty("page", "" + this.pdfSignatureExtentionPage);
		nodeProperties.setProperty("textFont", this.pdfSignatureExtentionFont != null ? this.pdfSignatureExtentionFont.toString() : "");
		nodeProperties.setProperty("textColor", this.pdfSignatureExtentionTextColor != null ? this.pdfSignatureExtentionTextColor.toString() : "");
		nodeProperties.setProperty("pdfACompatibility", "" + this.pdfSignatureExtentionPDFACompatibility);
		nodeProperties.setProperty("textSize", "" + this.pdfSignatureExtentionFontSize);
		nodeProperties.setProperty("useDynamicTextSize", "" + this.pdfSignatureExtentionUseDynamicTextSize);
		nodeProperties.setProperty("textFormatting", this.pdfSignatureExtentionTextFormatting != null ? this.pdfSignatureExtentionTextFormatting.toString() : "");
		// Concatenating a double gives text such as "0.5" or "5.0", which Double.valueOf reads
		// back unchanged.
		nodeProperties.setProperty("positionX", "" + this.pdfSignatureExtentionPositionX);
		nodeProperties.setProperty("positionY", "" + this.pdfSignatureExtentionPositionY);
		nodeProperties.setProperty("visualHeight", "" + this.pdfSignatureExtentionVisualHeight);
		nodeProperties.setProperty("visualWidth", "" + this.pdfSignatureExtentionVisualWidth);
		nodeProperties.setProperty("imageRatio", "" + this.pdfSignatureExtentionImageRatio);
		// name() is what VisibleSignatureLayout.valueOf expects on load; "" stands for no layout.
		nodeProperties.setProperty("visibleSignatureLayout", this.pdfSignatureExtentionVisibleSignatureLayout != null ? this.pdfSignatureExtentionVisibleSignatureLayout.name() : "");
		// A null image falls back to the built-in certificate image instead of "", so the next
		// load still finds a usable path.
		nodeProperties.setProperty("imagefile", this.pdfSignatureExtentionImageFile != null ? this.pdfSignatureExtentionImageFile : PDF_IMAGEFILE_CERT);
		nodeProperties.setProperty("signatureIssuer", this.pdfSignatureExtentionSignatureIssuer != null ? this.pdfSignatureExtentionSignatureIssuer : "");
		nodeProperties.setProperty("useSignatureIssuer", "" + this.pdfSignatureExtentionUseSignatureIssuer);
		nodeProperties.setProperty("useDynamicPdfSignature", "" + this.pdfSignatureExtentionVisibleSignatureField);
		nodeProperties.setProperty("createSignatureField", "" + this.pdfSignatureExtentionCreateSignatureField);
		nodeProperties.setProperty("useDate", "" + this.pdfSignatureExtentionUseDate);
		nodeProperties.setProperty("dateFormat", this.pdfSignatureExtentionDateFormat != null ? this.pdfSignatureExtentionDateFormat : "");
		// Every key is always written, so the next load of this node takes the non-empty branch
		// and does not reset to defaults.
		props.addAll("pdfSignatureExtention", nodeProperties);

		XMLProperties visualisationProperties = new XMLProperties();
		visualisationProperties.setProperty("useVisualization", Boolean.toString(this.useViewFile));
		visualisationProperties.setProperty("percent", "" + this.percentOfViewed);
		props.addAll("fileVisualization", visualisationProperties);

		// deleteSource and signatureLevel are stored directly under props, not in a child node,
		// which matches how load reads them.
		props.setProperty("deleteSource", Boolean.toString(this.deleteSource));

		// name() matches the CertificateQuality.valueOf call in load.
		props.setProperty("signatureLevel", signatureLevel.name());

		LOG.trace("");
	}

	/**
	 * use view file
	 * @return
	 */
	public boolean isUseViewFile() {
		return useViewFile;
	}

	/**
	 * set view file
	 * @param useViewFile
	 */
	public void setUseViewFile(boolean useViewFile) {
		this.useViewFile = useViewFile;
	}


	/**
	 * Set percent of signature file viewed
	 * @param percent
	 */
	public void setPercentOfViewed(int percent) {
		// No range check is done; the value is stored and written as given.
		percentOfViewed = percent;
	}

	/**
	 * Get percent of signature file viewed
	 * @return
	 */
	public int getPercentOfViewed() {
		return percentOfViewed;
	}
	/**
	 * Sets authentication services of SignServerService
	 * @param url of auth service
	 * @param realm of Drariren auth service
	 * @param client of Drariren auth service
	 * @param secret of Drariren auth service
	 */
	public void setAuthService(String url, String realm, String client, String secret) {
		authService.setUrl(url);
		authService.setRealm(realm);
		authService.setClient(client);
		authService.setSecret(secret);
		// Registers the updated auth service again with the processor's shared instance.
		SignerValidationProcessor.getInstance().setAuthService(this.authService);
	}

	/**
	 * Get authentication services
	 * @return
	 */
	public AuthService getAuthService() {
		return authService;
	}

	/**
	 * sets sign service of SignServerService
	 * @param url of sign service
	 */
	public void setSignService(String url) {
		// Registers the updated sign service again with the processor's shared instance.
		signService.setUrl(url);
		SignerValidationProcessor.getInstance().setSignService(this.signService);
	}

	/**
	 * Get sign service
	 * @return
	 */
	public SignService getSignService() {
		return signService;
	}

	/**
	 * Get timestamp service
	 * @return
	 */
	public TimestampService getTimestampService() {
		return timestampService;
	}

	/**
	 * sets timestamp service
	 * @param url of timestamp service
	 * @param profile profile id of timestamp service
	 */
	public void setTimestampService(String url, String profile) {
		timestampService.setUrl(url);
		timestampService.setProfileID(profile);
		// Registers the updated timestamp service again with the processor's shared instance.
		SignerValidationProcessor.getInstance().setTimestampService(this.timestampService);
	}

	public boolean isTimestampServiceSet() {
		// The result comes from TimestampService.isValid, so a service whose URL and profile were
		// loaded as "" decides this by its own rules.
		return timestampService.isValid();
	}

	/**
	 * Sets BNotK services
	 * @param bNotK
	 */
	public void setBNotK(BNotK bNotK) {
		// Replaces the held instance rather than copying values into it, and registers the new one
		// with the processor.
		this.bNotK = bNotK;
		SignerValidationProcessor.getInstance().setBNotK(this.bNotK);
	}

	/**
	 * Get BNotK services
	 * @return
	 */
	public BNotK getBNotK() {
		return bNotK;
	}

	/**
	 * set visualisation
	 * @param signatureVisualisationTyp
	 */
	public void setPdfSignatureExtentionVisualisationTyp(PDFVisualisationTypEnum signatureVisualisationTyp) {
		this.pdfSignatureExtentionVisualisationTyp = signatureVisualisationTyp;
	}

	/**
	 * get visualisation
	 * @return
	 */
	public PDFVisualisationTypEnum getPdfSignatureExtentionVisualisationTyp() {
		return pdfSignatureExtentionVisualisationTyp;
	}

	/**
	 * set visualisation page
	 * @param page
	 */
	public void setPdfSignatureExtentionPage(int page) {
		// No check is done here; load and store keep whatever int is set, with 1 as the default.
		this.pdfSignatureExtentionPage = page;
	}

	/**
	 * get visualisation page
	 * @return page' default to 1
	 */
	public int getPdfSignatureExtentionPage() {
		return pdfSignatureExtentionPage;
	}

	/**
	 * set visualisation font
	 * @param font
	 */
	public void setPdfSignatureExtentionFont(FontEnum font) {
		this.pdfSignatureExtentionFont = font;
	}

	/**
	 * get visualisation font
	 * @return font'
	 */
	public FontEnum getPdfSignatureExtentionFont() {
		return pdfSignatureExtentionFont;
	}

	/**
	 * set visualisation font size
	 * @param fontSize
	 */
	public void setPdfSignatureExtentionFontSize(int fontSize) {
		this.pdfSignatureExtentionFontSize = fontSize;
	}

	/**
	 * get visualisation font size
	 * @return fontSize' default to 16
	 */
	public int getPdfSignatureExtentionFontSize() {
		return pdfSignatureExtentionFontSize;
	}

	/**
	 * Use dynamic text size
	 * @return
	 */
	public boolean useDynamicTextSize() {
		return pdfSignatureExtentionUseDynamicTextSize;
	}

	/**
	 * set dynamic text size
	 * @param useDynamicTextSize
	 */
	public void useDynamicTextSize(boolean useDynamicTextSize) {
		this.pdfSignatureExtentionUseDynamicTextSize = useDynamicTextSize;
	}
	/**
	 * set visualisation text color
	 * @param textColor
	 */
	public void setPdfSignatureExtentionTextColor(TextColor textColor) {
		this.pdfSignatureExtentionTextColor = textColor;
	}

	/**
	 * get visualisation text color
	 * @return textColor'
	 */
	public TextColor getPdfSignatureExtentionTextColor() {
		return pdfSignatureExtentionTextColor;
	}

	/**
	 * set visualisation position. (0,1) see VisibleSigProperties#setVisualSignEnabled
	 * @param pdfSignatureExtentionPositionX
	 */
	public void setPdfSignatureExtentionPositionX(double pdfSignatureExtentionPositionX) {
		// No range check is done here; the value is stored as given and written by store.
		this.pdfSignatureExtentionPositionX = pdfSignatureExtentionPositionX;
	}

	/**
	 * get visualisation position [(0,1)]
	 * @return positionX
	 */
	public double getPdfSignatureExtentionPositionX() {
		return this.pdfSignatureExtentionPositionX;
	}

	/**
	 * set visualisation position. (0,1) see VisibleSigProperties#setVisualSignEnabled
	 * @param pdfSignatureExtentionPositionY
	 */
	public void setPdfSignatureExtentionPositionY(double pdfSignatureExtentionPositionY) {
		this.pdfSignatureExtentionPositionY = pdfSignatureExtentionPositionY;
	}

	/**
	 * get visualisation position [(0,1)]
	 * @return positionY
	 */
	public double getPdfSignatureExtentionPositionY() {
		return pdfSignatureExtentionPositionY;
	}

	/**
	 * Set signature width
	 * @param width
	 */
	public void setPdfSignatureExtentionVisualWidth(double width) {
		this.pdfSignatureExtentionVisualWidth = width;
	}

	/**
	 * Get signature width
	 * @return width
	 */
	public double getPdfSignatureExtentionVisualWidth() {
		return this.pdfSignatureExtentionVisualWidth;
	}

	/**
	 * Set signature height
	 * @param height
	 */
	public void setPdfSignatureExtentionVisualHeight(double height) {
		this.pdfSignatureExtentionVisualHeight = height;
	}

	/**
	 * Get signature height
	 * @return height
	 */
	public double getPdfSignatureExtentionVisualHeight() {
		return this.pdfSignatureExtentionVisualHeight;
	}

	/**
	 * Set image ratio
	 * @param imageRatio
	 */
	public void setPdfSignatureExtentionImageRatio(double imageRatio) {
		this.pdfSignatureExtentionImageRatio = imageRatio;
	}

	/**
	 * Get image ratio
	 * @return image ratio
	 */
	public double getPdfSignatureExtentionImageRatio() {
		return this.pdfSignatureExtentionImageRatio;
	}

	/**
	 * set text formatting
	 * @param pdfSignatureExtentionTextFormatting
	 */
	public void setPdfSignatureExtentionTextFormatting(TextFormatting pdfSignatureExtentionTextFormatting) {
		this.pdfSignatureExtentionTextFormatting = pdfSignatureExtentionTextFormatting;
	}

	/**
	 * get text formatting
	 * @return text formatting' default to center
	 */
	public TextFormatting getPdfSignatureExtentionTextFormatting() {
		return pdfSignatureExtentionTextFormatting;
	}

	/**
	 * set visible signature layout
	 * @param pdfSignatureExtentionVisibleSignatureLayout
	 */
	public void setPdfSignatureExtentionVisibleSignatureLayout(VisibleSignatureLayout pdfSignatureExtentionVisibleSignatureLayout) {
		this.pdfSignatureExtentionVisibleSignatureLayout = pdfSignatureExtentionVisibleSignatureLayout;
	}

	/**
	 * get visible signature layout
	 * @return pdfSignatureExtentionVisibleSignatureLayout' default to null
	 */
	public VisibleSignatureLayout getPdfSignatureExtentionVisibleSignatureLayout() {
		return pdfSignatureExtentionVisibleSignatureLayout;
	}

	/**
	 * set image file
	 * @param pdfSignatureExtentionImageFile
	 */
	public void setPdfSignatureExtentionImageFile(String pdfSignatureExtentionImageFile) {
		// A null set here is written by store as the built-in image URL.
		this.pdfSignatureExtentionImageFile = pdfSignatureExtentionImageFile;
	}

	/**
	 * get image file
	 * @return pdfSignatureExtentionImageFile'
	 */
	public String getPdfSignatureExtentionImageFile() {
		return pdfSignatureExtentionImageFile;
	}

	/**
	 * get
	 * @return pdfSignatureExtentionSignatureIssuer'
	 */
	public String getPdfSignatureExtentionSignatureIssuer() {
		return pdfSignatureExtentionSignatureIssuer;
	}
	/**
	 * set
	 * @param pdfSignatureExtentionSignatureIssuer
	 */
	public void setPdfSignatureExtentionSignatureIssuer(String pdfSignatureExtentionSignatureIssuer) {
		this.pdfSignatureExtentionSignatureIssuer = pdfSignatureExtentionSignatureIssuer;
	}

	/**
	 * get
	 * @return pdfSignatureExtentionUseSignatureIssuer'
	 */
	public boolean useSignatureIssuer() {
		return pdfSignatureExtentionUseSignatureIssuer;
	}
	/**
	 * set
	 * @param useSignatureIssuer
	 */
	public void useSignatureIssuer(boolean useSignatureIssuer) {
		this.pdfSignatureExtentionUseSignatureIssuer = useSignatureIssuer;
	}

	/**
	 * get
	 * @return pdfSignatureExtentionUseDate'
	 */
	public boolean useDate() {
		return pdfSignatureExtentionUseDate;
	}
	/**
	 * set
	 * @param useDate
	 */
	public void useDate(boolean useDate) {
		this.pdfSignatureExtentionUseDate = useDate;
	}

	/**
	 * get date format
	 *  @return pdfSignatureExtentionDateFormat'
	 */
	public String  getPdfSignatureExtentionDateFormat() {
		return pdfSignatureExtentionDateFormat;
	}
	/**
	 * set
	 * @param dateFormat
	 */
	public void  setPdfSignatureExtentionDateFormat(String dateFormat) {
		this.pdfSignatureExtentionDateFormat = dateFormat;
	}

	/**
	 * get pdf compatibility
	 *  @return pdfSignatureExtentionPDFACompatibility'
	 */
	public boolean  getPdfSignatureExtentionPdfACompatibility() {
		return pdfSignatureExtentionPDFACompatibility;
	}
	/**
	 * set pdf a compatibility
	 * @param pdfACompatibility
	 */
	public void  setPdfSignatureExtentionPdfACompatibility(boolean pdfACompatibility) {
		this.pdfSignatureExtentionPDFACompatibility = pdfACompatibility;
	}

	/**
	 * get selected Signature Field
	 * @return
	 */
	public SignatureField getSelectedSignatureField() {
		return this.selectedSignatureField;
	}

	/**
	 * set selected Signature Field
	 * @param field
	 */
	public void setSelectedSignatureField(SignatureField field) {
		this.selectedSignatureField = field;
	}
	/**
	 * get dynmaic pdf signature field
	 * @return
	 */
	public boolean visibleSignatureField() {
		return this.pdfSignatureExtentionVisibleSignatureField;
	}
	/**
	 * set dynmaic pdf signature field
	 * @param field
	 */
	public void setUseDynamicPdfSignatureExtention(boolean field) {
		// This maps to the useDynamicPdfSignature key in the stored properties, not to a key named
		// after the field.
		this.pdfSignatureExtentionVisibleSignatureField = field;
	}

	/**
	 * get dynmaic pdf signature field, create field (image and certificate info dialog)
	 * @return
	 */
	public boolean createSignatureField() {
		return this.pdfSignatureExtentionCreateSignatureField;
	}
	/**
	 * set create signature field
	 * @param field
	 */
	public void setCreateSignatureField(boolean field) {
		this.pdfSignatureExtentionCreateSignatureField = field;
	}

	/**
	 * Delete source files
	 * @return
	 */
	public boolean useDeleteSource() {
		return deleteSource;
	}

	/**
	 * Use delete source files
	 * @param deleteSource
	 */
	public void useDeleteSource(boolean deleteSource) {
		// This is stored at the top level as deleteSource and restored by load even when the PDF
		// node is missing.
		this.deleteSource = deleteSource;
	}

	/**
	 * Get signature level
	 * @return
	 */
	public CertificateQuality getSignatureLevel() {
		return signatureLevel;
	}

	/**
	 * Set signature level
	 * @param sl
	 */
	public void setSignatureLevel(CertificateQuality sl) {
		// A null value here would make store fail on name(); load always sets a constant.
		signatureLevel = sl;
	}
	/**
	 * Load signature field template
	 * @param fieldTemplate
	 */
	public void loadPdfSignatureExtentionInTemplate(SignatureFieldTemplate fieldTemplate) throws IOException {
		// load signature field template
		fieldTemplate.load();
		// The template has to be loaded from its source before its values are copied into this
		// config.
		fieldTemplate.fillSignConfigFromTemplate(this);
	}

	/**
	 * Store signature field template
	 * @param signatureFieldTemplate
	 */
	public void storePdfSignatureExtentionInTemplate(SignatureFieldTemplate signatureFieldTemplate) {
		// Values are copied into the template first so that store writes the current settings.
		signatureFieldTemplate.fillTemplateFromSignConfig(this);
		signatureFieldTemplate.store();
	}

	/**
	 * reset signature configuration to defaults - view file
	 */
	private void setViewFileSettingsDefault() {
		// These values match the field initializers.
		useViewFile = false;
		percentOfViewed = 0;
	}

	/**
	 * reset signature configuration to defaults - PDF Sign Settings
	 */
	private void setPDFSignDefault() {
		/**
		 * pdf signature visualisation
		 */
		pdfSignatureExtentionVisualisationTyp = PDFVisualisationTypEnum.TEXT;
		// These values match the field initializers, so an empty node and a fresh instance give
		// the same result; change both together.
		pdfSignatureExtentionPage = 1;
		pdfSignatureExtentionFont = FontEnum.TIMES;
		pdfSignatureExtentionTextColor = TextColor.Black;
		pdfSignatureExtentionTextFormatting = TextFormatting.center;
		pdfSignatureExtentionPDFACompatibility = true;
		pdfSignatureExtentionFontSize = 16;
		pdfSignatureExtentionUseDynamicTextSize = true;
		pdfSignatureExtentionPositionX = .5;
		pdfSignatureExtentionPositionY = .2;
		pdfSignatureExtentionVisibleSignatureLayout = null;
		pdfSignatureExtentionImageFile = PDF_IMAGEFILE_CERT;
		pdfSignatureExtentionSignatureIssuer = "";
		pdfSignatureExtentionUseSignatureIssuer = true;
		pdfSignatureExtentionVisibleSignatureField = true;
		pdfSignatureExtentionCreateSignatureField = false;
		pdfSignatureExtentionVisualWidth = 5d;
		pdfSignatureExtentionVisualHeight = 3d;
		pdfSignatureExtentionImageRatio = .25;
		pdfSignatureExtentionUseDate = false;
		pdfSignatureExtentionDateFormat = "";
		// Besides the PDF settings this also clears the selected field, deleteSource and
		// signatureLevel; load sets the last two right afterwards, so only selectedSignatureField
		// stays cleared.
		selectedSignatureField = null;
		deleteSource = false;
		signatureLevel = CertificateQuality.indetermined;
	}


}
