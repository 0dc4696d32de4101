// Stand-in for the maker's signature library (no registry serves it): the validation result as an XML report
// after ETSI TS 119 102-2 (one SignatureValidationReport per signature, certificate or timestamp).
package de.drariren.csl.sig_val_report;

import de.drariren.csl.uom.output.LayoutException;
import de.drariren.csl.uom.output.OutputPlugin;
import de.drariren.csl.uom.validate.ResultInterpreter;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;

import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SignatureValidationReportOutput implements OutputPlugin {
    private static final String NS = "http://uri.etsi.org/19102/v1.2.1#";
    private static final String INDICATION = "urn:etsi:019102:mainindication:";

    private List<ResultInterpreter> interpreters = List.of();

    @Override
    public void setResultInterpreter(List<ResultInterpreter> interpreters) {
        this.interpreters = interpreters;
    }

    /** No settings apply to this report. */
    @Override
    public void setAdditionalSettings(Map<String, Object> settings) {
        // nothing to set
    }

    @Override
    public void layout(ValidateResponse response, OutputStream out) throws LayoutException {
        for (ResultInterpreter interpreter : interpreters) {
            interpreter.getInterpretedResult(response.getDocumentValidationResult());
        }
        try {
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = xml.createElementNS(NS, "vr:ValidationReport");
            xml.appendChild(root);
            add(root, response.getDocumentValidationResult(), response.getValidationDate());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(xml), new StreamResult(out));
        } catch (Exception e) {
            throw new LayoutException("cannot write the XML report", e);
        }
    }

    /** A report for each validated object below the documents; documents inside containers are walked into. */
    private static void add(Element root, ObjectValidationResult result, Date at) throws CertificateEncodingException {
        for (ObjectValidationResult child : result.getChildren()) {
            if (child.getKind() == ObjectValidationResult.Kind.DOCUMENT) {
                add(root, child, at);
            } else {
                report(root, result.getName(), child, at);
            }
        }
    }

    private static void report(Element root, String document, ObjectValidationResult result, Date at)
            throws CertificateEncodingException {
        Element report = child(root, "SignatureValidationReport", null);
        child(child(report, "SignatureIdentifier", null), "DAIdentifier", document + "/" + result.getName());
        Element constraints = child(report, "ValidationConstraintsEvaluationReport", null);
        for (ObjectValidationResult.Check check : result.getChecks()) {
            Element constraint = child(constraints, "ValidationConstraint", null);
            child(constraint, "ValidationConstraintIdentifier", "urn:csl:check:" + check.getName());
            child(child(constraint, "ConstraintStatus", null), "Status", "urn:etsi:019102:constraintStatus:applied");
            status(constraint, "ValidationStatus", check.getResult(), check.getDetail());
        }
        child(child(report, "ValidationTimeInfo", null), "ValidationTime", Instant.ofEpochMilli(at.getTime()).toString());
        if (result.getSigningTime() != null) {
            child(child(child(report, "SignatureAttributes", null), "SigningTime", null), "Time",
                    Instant.ofEpochMilli(result.getSigningTime().getTime()).toString());
        }
        if (result.getCertificate() != null) {
            Element signer = child(report, "SignerInformation", null);
            child(signer, "SignerCertificate", Base64.getEncoder().encodeToString(result.getCertificate().getEncoded()));
            child(signer, "Signer", result.getCertificate().getSubjectX500Principal().getName());
        }
        status(report, "SignatureValidationStatus", result.getMajor(), null);
        for (ObjectValidationResult timestamp : result.getChildren()) {
            report(root, document, timestamp, at);
        }
    }

    private static void status(Element parent, String name, MajorTotalResult result, String detail) {
        Element status = child(parent, name, null);
        String indication = result == MajorTotalResult.TOTAL_PASSED ? "total-passed"
                : result == MajorTotalResult.TOTAL_FAILED ? "total-failed" : "indeterminate";
        child(status, "MainIndication", INDICATION + indication);
        if (detail != null) {
            child(status, "AdditionalInformation", detail);
        }
    }

    private static Element child(Element parent, String name, String text) {
        Element element = parent.getOwnerDocument().createElementNS(NS, "vr:" + name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }
}
