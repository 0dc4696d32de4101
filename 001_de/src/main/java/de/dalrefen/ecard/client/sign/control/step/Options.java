/*
 * Holds the signing options of one run and keeps two copies of each choice. One copy is the
 * current SignOptionFormular, which every getter reads. The other is the step properties, which
 * each setter also updates and which setProcessFormular uses to fill the fields a new formular
 * leaves open. Without a SignOptionFormular the getters return null or false, and the setters only
 * update the properties. isStateComplete checks the timestamp choice against the parent process's
 * SignConfig.
 */
package de.dalrefen.ecard.client.sign.control.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.step.SkippableStep;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.gui.step.OptionsView;
import de.dalrefen.ecard.client.sign.model.formular.steps.SignOptionFormular;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplate;

import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Signaturoptionen: Format (PDF inline, XML inline, PKCS#7 eingebettet oder abgesetzt), erweiterte
 * PDF-Signatur mit Grund und Ort, Zeitstempel. Die Werte stehen im Formular; die Step-Properties
 * halten die letzte Wahl als Vorgabe für ein Formular ohne Wert.
 */
public class Options extends SkippableStep {

    /**
     * Step-property keys, each holding the last choice of one option as text: enum names for the
     * three types, "true" or "false" for the timestamp, and plain text for reason and location.
     */
    private static final String SIGNATURE_TYPE_KEY = "signatureType";
    private static final String PDF_SIGNATURE_TYPE_KEY = "pdfSignatureType";
    private static final String XML_SIGNATURE_TYPE_KEY = "xmlSignatureType";
    private static final String CREATE_TIMESTAMP_KEY = "createTimestamp";
    private static final String PDF_SIGNATURE_REASON_KEY = "pdfSignatureReason";
    private static final String PDF_SIGNATURE_LOCATION_KEY = "pdfSignatureLocation";

    /**
     * Only stored and returned here for the view; the step itself never reads it.
     */
    private JComponent lastSelectedJComponent;

    public Options() {
        super(StepFactory.StepName.options);
    }

    @Override
    public void setJComponent() {
        viewPanel = new OptionsView(this);
    }

    private SignOptionFormular getOptionFormular() {
        // Gives the current form cast to SignOptionFormular, or null when it is missing or of
        // another type; every accessor below depends on this check.
        return form instanceof SignOptionFormular ? (SignOptionFormular) form : null;
    }

    public boolean createTimestamp() {
        SignOptionFormular formular = getOptionFormular();
        // Boolean.TRUE.equals treats an unset (null) choice as false, so no timestamp is assumed.
        return formular != null && Boolean.TRUE.equals(formular.createTimestamp());
    }

    public void createTimestamp(boolean createTimestamp) {
        if (getOptionFormular() != null) {
            getOptionFormular().createTimestamp(createTimestamp);
        }
        // Stored even without a formular, so this choice becomes the default that
        // setProcessFormular uses for the next formular.
        stepProperties.setProperty(CREATE_TIMESTAMP_KEY, Boolean.toString(createTimestamp));
    }

    public SignatureType getSignatureType() {
        return getOptionFormular() != null ? getOptionFormular().getSignatureType() : null;
    }

    public void setSignatureType(SignatureType signatureType) {
        if (getOptionFormular() != null) {
            getOptionFormular().setSignatureType(signatureType);
        }
        storeProperty(SIGNATURE_TYPE_KEY, signatureType);
    }

    public PDFSignatureType getPDFSignatureType() {
        return getOptionFormular() != null ? getOptionFormular().getPDFSignatureType() : null;
    }

    public void setPDFSignatureType(PDFSignatureType pdfSignatureType) {
        if (getOptionFormular() != null) {
            getOptionFormular().setPDFSignatureType(pdfSignatureType);
        }
        storeProperty(PDF_SIGNATURE_TYPE_KEY, pdfSignatureType);
    }

    public XMLSignatureType getXMLSignatureType() {
        return getOptionFormular() != null ? getOptionFormular().getXMLSignatureType() : null;
    }

    public void setXMLSignatureType(XMLSignatureType xmlSignatureType) {
        if (getOptionFormular() != null) {
            getOptionFormular().setXMLSignatureType(xmlSignatureType);
        }
        storeProperty(XML_SIGNATURE_TYPE_KEY, xmlSignatureType);
    }

    public String getPDFSignatureReason() {
        return getOptionFormular() != null ? getOptionFormular().getPDFSignatureReason() : null;
    }

    public void setPDFSignatureReason(String reason) {
        if (getOptionFormular() != null) {
            getOptionFormular().setPDFSignatureReason(reason);
        }
        storeProperty(PDF_SIGNATURE_REASON_KEY, reason);
    }

    public String getPDFSignatureLocation() {
        return getOptionFormular() != null ? getOptionFormular().getPDFSignatureLocation() : null;
    }

    public void setPDFSignatureLocation(String location) {
        if (getOptionFormular() != null) {
            getOptionFormular().setPDFSignatureLocation(location);
        }
        storeProperty(PDF_SIGNATURE_LOCATION_KEY, location);
    }

    /**
     * Unlike the other setters, the template is only set on the formular and isn't remembered in
     * the step properties.
     */
    public void setSelectedPdfTemplate(SignatureFieldTemplate template) {
        if (getOptionFormular() != null) {
            getOptionFormular().setSelectedPdfTemplate(template);
        }
    }

    private void storeProperty(String key, Object value) {
        // A null value removes the key, so setProcessFormular falls back to the formular's own
        // default instead of an older stored choice.
        if (value == null) {
            stepProperties.remove(key);
        } else {
            stepProperties.setProperty(key, value.toString());
        }
    }

    public JComponent getLastSelectedJComponent() {
        return lastSelectedJComponent;
    }

    public void setLastSelectedJComponent(JComponent jcomponent) {
        this.lastSelectedJComponent = jcomponent;
    }

    @Override
    public boolean setProcessFormular(StepFormular form) {
        // The type is checked before the base implementation is called, so a formular of another
        // type is rejected at once.
        if (!(form instanceof SignOptionFormular)) {
            return false;
        }
        if (!super.setProcessFormular(form)) {
            return false;
        }
        this.form = form;
        SignOptionFormular formular = (SignOptionFormular) form;
        // Offene Werte kommen aus den Step-Properties, sonst aus den Vorgaben des Formulars.
        if (formular.getSignatureType() == null) {
            // Each open field takes the stored choice if there is one, else the formular's
            // default. For example, with no signatureType property and default type D,
            // valueOf(D.name()) returns D. A stored text must be an exact constant name, or
            // valueOf throws IllegalArgumentException.
            formular.setSignatureType(SignatureType.valueOf(stepProperties.getProperty(SIGNATURE_TYPE_KEY,
                    formular.getDefaultSignatureType().name())));
        }
        if (formular.getPDFSignatureType() == null) {
            formular.setPDFSignatureType(PDFSignatureType.valueOf(stepProperties.getProperty(PDF_SIGNATURE_TYPE_KEY,
                    formular.getDefaultPDFSignatureType().name())));
        }
        if (formular.getXMLSignatureType() == null) {
            formular.setXMLSignatureType(XMLSignatureType.valueOf(stepProperties.getProperty(XML_SIGNATURE_TYPE_KEY,
                    formular.getDefaultXMLSignatureType().name())));
        }
        if (formular.createTimestamp() == null) {
            // parseBoolean gives true only for "true" in any case, and false for any other stored
            // text.
            formular.createTimestamp(Boolean.parseBoolean(stepProperties.getProperty(CREATE_TIMESTAMP_KEY,
                    Boolean.toString(formular.getDefaultCreateTimestamp()))));
        }
        if (formular.getPDFSignatureReason() == null) {
            // Reason and location are used as stored text, with no conversion.
            formular.setPDFSignatureReason(stepProperties.getProperty(PDF_SIGNATURE_REASON_KEY,
                    formular.getDefaultPDFSignatureReason()));
        }
        if (formular.getPDFSignatureLocation() == null) {
            formular.setPDFSignatureLocation(stepProperties.getProperty(PDF_SIGNATURE_LOCATION_KEY,
                    formular.getDefaultPDFSignatureLocation()));
        }
        return true;
    }

    /**
     * Vollständig, sofern ein gewünschter Zeitstempel einen eingerichteten Zeitstempeldienst hat.
     */
    @Override
    public boolean isStateComplete() {
        // Needs a SignOptionFormular, and then either no timestamp or a timestamp service set in
        // the parent's config. For example, timestamp on and no service set gives false. The cast
        // expects the parent to return a SignConfig, as SignProcess does.
        return form instanceof SignOptionFormular
                && (!createTimestamp() || ((SignConfig) getParent().getConfig()).isTimestampServiceSet());
    }

    @Override
    public String getInCompleteDetails() {
        // Returns null when complete. Otherwise the timestamp-server message is returned, also
        // when the step has no SignOptionFormular.
        if (isStateComplete()) {
            return null;
        }
        return Messages.getString("step.options.timestampserver.error");
    }

    @Override
    public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
        // Keys are the step's licence key plus suffixes, e.g. key + "/signformat/pdfinline". Every
        // format and option is enable, except the "/signformat/osci" format, which gets
        // hide_disable.
        HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
        String key = getLicenceTypKey();
        processLicenceTypes.put(key, LicenceTyp.enable);
        processLicenceTypes.put(key + "/signformat", LicenceTyp.enable);
        processLicenceTypes.put(key + "/signformat/pdfinline", LicenceTyp.enable);
        processLicenceTypes.put(key + "/signformat/xmlinline", LicenceTyp.enable);
        processLicenceTypes.put(key + "/signformat/pkcs7enveloped", LicenceTyp.enable);
        processLicenceTypes.put(key + "/signformat/pkcs7detached", LicenceTyp.enable);
        processLicenceTypes.put(key + "/signformat/osci", LicenceTyp.hide_disable);
        processLicenceTypes.put(key + "/extended_pdfsignature", LicenceTyp.enable);
        processLicenceTypes.put(key + "/extended_pdfsignature/reason", LicenceTyp.enable);
        processLicenceTypes.put(key + "/timestamp", LicenceTyp.enable);
        processLicenceTypes.put(key + "/visualization", LicenceTyp.enable);
        return processLicenceTypes;
    }
}
