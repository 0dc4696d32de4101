// Stand-in for the maker's signature library (no registry serves it): PDF sign options (visible signature, field, reason, location).
package de.drariren.csl.pdf.sign.impl;

import java.util.List;
import java.util.Set;

import de.drariren.csl.pdf.sign.PDFSignOptions;
import de.drariren.csl.pdf.sign.PDFVisualSignatureDetails;
import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.res.TimestampServiceResource;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignatureType;
import de.drariren.csl.uom.sign.SignerInfo;
import de.drariren.csl.uom.sign.ades.AdESSignCreationPolicy;

public class PDFSignOptionsImpl implements PDFSignOptions {
    private PDFVisualSignatureDetails visualSignatureDetails;
    private String signatureFieldName;
    private String signerReason;
    private String signerLocation;

    @Override
    public PDFVisualSignatureDetails getVisualSignatureDetails() {
        return visualSignatureDetails;
    }

    public void setVisualSignatureDetails(PDFVisualSignatureDetails details) {
        this.visualSignatureDetails = details;
    }

    @Override
    public String getSignatureFieldName() {
        return signatureFieldName;
    }

    public void setSignatureFieldName(String signatureFieldName) {
        this.signatureFieldName = signatureFieldName;
    }

    @Override
    public String getSignerReason() {
        return signerReason;
    }

    public void setSignerReason(String signerReason) {
        this.signerReason = signerReason;
    }

    @Override
    public String getSignerLocation() {
        return signerLocation;
    }

    public void setSignerLocation(String signerLocation) {
        this.signerLocation = signerLocation;
    }

    @Override
    public SignOptions merge(SignOptions options) {
        return new Merged(options, this);
    }

    /** The generic options with these PDF options; the PDF plugin finds them by instanceof PDFSignOptions. */
    private record Merged(SignOptions base, PDFSignOptions pdf) implements SignOptions, PDFSignOptions {
        @Override
        public String getPluginID() {
            return base.getPluginID();
        }

        @Override
        public SignatureType getSignatureType() {
            return base.getSignatureType();
        }

        @Override
        public AdESSignCreationPolicy getPolicy() {
            return base.getPolicy();
        }

        @Override
        public Set<Class<? extends Document>> getInputDocumentFormatClasses() {
            return base.getInputDocumentFormatClasses();
        }

        @Override
        public List<SignerInfo> getSignerInfos() {
            return base.getSignerInfos();
        }

        @Override
        public TimestampServiceResource getDefaultTimestampService() {
            return base.getDefaultTimestampService();
        }

        @Override
        public PDFVisualSignatureDetails getVisualSignatureDetails() {
            return pdf.getVisualSignatureDetails();
        }

        @Override
        public String getSignerReason() {
            return pdf.getSignerReason();
        }

        @Override
        public String getSignerLocation() {
            return pdf.getSignerLocation();
        }

        @Override
        public String getSignatureFieldName() {
            return pdf.getSignatureFieldName();
        }

        @Override
        public SignOptions merge(SignOptions options) {
            return new Merged(options, pdf);
        }
    }
}
