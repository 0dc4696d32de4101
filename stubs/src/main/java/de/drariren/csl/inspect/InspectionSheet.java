// Stand-in for the maker's signature library (no registry serves it): common part of the HTML and PDF inspection
// sheets: runs the result interpreters and puts the validation result into localised rows (German or English).
package de.drariren.csl.inspect;

import de.drariren.csl.uom.output.LayoutException;
import de.drariren.csl.uom.output.OutputPlugin;
import de.drariren.csl.uom.validate.ResultInterpreter;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.CumulatedValidationResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public abstract class InspectionSheet implements OutputPlugin {
    private static final Map<String, String[]> LABELS = Map.ofEntries(
            Map.entry("title", new String[] { "Prüfprotokoll", "Inspection sheet" }),
            Map.entry("document", new String[] { "Dokument", "Document" }),
            Map.entry("validationDate", new String[] { "Prüfzeitpunkt", "Validation date" }),
            Map.entry("overallResult", new String[] { "Gesamtergebnis", "Overall result" }),
            Map.entry("summary", new String[] { "Zusammenfassung", "Summary" }),
            Map.entry("noSignature", new String[] { "Keine Signatur und kein Zertifikat gefunden", "No signature and no certificate found" }),
            Map.entry("signer", new String[] { "Unterzeichner", "Signer" }),
            Map.entry("issuer", new String[] { "Aussteller", "Issuer" }),
            Map.entry("serialNumber", new String[] { "Seriennummer", "Serial number" }),
            Map.entry("signingTime", new String[] { "Signaturzeitpunkt", "Signing time" }),
            Map.entry("algorithm", new String[] { "Algorithmus", "Algorithm" }),
            Map.entry("coversWholeDocument", new String[] { "Deckt das ganze Dokument ab", "Covers the whole document" }),
            Map.entry("format", new String[] { "Format", "Format" }),
            Map.entry("signatureValue", new String[] { "Signaturwert", "Signature value" }),
            Map.entry("signingCertificate", new String[] { "Signaturzertifikat", "Signing certificate" }),
            Map.entry("certificateValidity", new String[] { "Gültigkeit des Zertifikats", "Certificate validity" }),
            Map.entry("certificatePath", new String[] { "Pfad zum Vertrauensanker", "Path to a trust anchor" }),
            Map.entry("messageImprint", new String[] { "Hashwert des Zeitstempels", "Timestamp imprint" }),
            Map.entry("timestamp", new String[] { "Zeitstempel", "Timestamp" }),
            Map.entry("AllSignaturesCheck", new String[] { "Alle Signaturen gültig", "All signatures valid" }),
            Map.entry("WholeDocumentSignedCheck", new String[] { "Ganzes Dokument signiert", "Whole document signed" }),
            Map.entry("DOCUMENT", new String[] { "Dokument", "Document" }),
            Map.entry("SIGNATURE", new String[] { "Signatur", "Signature" }),
            Map.entry("CERTIFICATE", new String[] { "Zertifikat", "Certificate" }),
            Map.entry("TIMESTAMP", new String[] { "Zeitstempel", "Timestamp" }),
            Map.entry("TOTAL_PASSED", new String[] { "gültig", "valid" }),
            Map.entry("TOTAL_FAILED", new String[] { "ungültig", "invalid" }),
            Map.entry("INDETERMINATE", new String[] { "unbestimmt", "indeterminate" }),
            Map.entry("NOT_VALIDATED", new String[] { "nicht geprüft", "not validated" }));

    private final Locale locale;
    private List<ResultInterpreter> interpreters = List.of();
    private boolean summary;
    private final List<String[]> summaryRows = new ArrayList<>();

    protected InspectionSheet(Locale locale) {
        this.locale = locale != null ? locale : Locale.GERMAN;
    }

    @Override
    public void setResultInterpreter(List<ResultInterpreter> interpreters) {
        this.interpreters = interpreters;
    }

    @Override
    public void setAdditionalSettings(Map<String, Object> settings) {
        summary = Boolean.TRUE.equals(settings.get("summary_inspection"));
    }

    @Override
    public void layout(ValidateResponse response, OutputStream out) throws IOException, LayoutException {
        summaryRows.clear();
        for (ResultInterpreter interpreter : interpreters) {
            CumulatedValidationResult result = interpreter.getInterpretedResult(response.getDocumentValidationResult());
            summaryRows.add(new String[] { label(interpreter.getClass().getSimpleName()), label(result.getMajor().name()) });
        }
        write(response, out);
    }

    /** Writes the sheet; header, summary, title and rows give the text. */
    protected abstract void write(ValidateResponse response, OutputStream out) throws IOException, LayoutException;

    protected String label(String key) {
        String[] texts = LABELS.get(key);
        return texts == null ? key : texts["de".equals(locale.getLanguage()) ? 0 : 1];
    }

    protected Locale getLocale() {
        return locale;
    }

    protected List<String[]> header(ValidateResponse response) {
        CumulatedValidationResult overall = response.getOverallResult(true);
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[] { label("document"), response.getDocumentValidationResult().getName() });
        rows.add(new String[] { label("validationDate"), date(response.getValidationDate()) });
        rows.add(new String[] { label("overallResult"), overall == null ? label("noSignature") : label(overall.getMajor().name()) });
        return rows;
    }

    /** @return the interpreters' results, or an empty list if no summary was asked for */
    protected List<String[]> summary() {
        return summary ? summaryRows : List.of();
    }

    /** E.g. "Signatur: Max Muster - gültig". */
    protected String title(ObjectValidationResult result) {
        X509Certificate cert = result.getCertificate();
        return label(result.getKind().name()) + ": " + (cert != null ? commonName(cert) : result.getName()) + " - "
                + label(result.getMajor().name());
    }

    protected List<String[]> rows(ObjectValidationResult result) {
        List<String[]> rows = new ArrayList<>();
        if (result.getFormat() != null) {
            rows.add(new String[] { label("format"), result.getFormat() });
        }
        X509Certificate cert = result.getCertificate();
        if (cert != null) {
            rows.add(new String[] { label("signer"), cert.getSubjectX500Principal().getName() });
            rows.add(new String[] { label("issuer"), cert.getIssuerX500Principal().getName() });
            rows.add(new String[] { label("serialNumber"), cert.getSerialNumber().toString(16) });
        }
        if (result.getSigningTime() != null) {
            rows.add(new String[] { label("signingTime"), date(result.getSigningTime()) });
        }
        if (result.getAlgorithm() != null) {
            rows.add(new String[] { label("algorithm"), result.getAlgorithm() });
        }
        result.getInfos().forEach((key, value) -> rows.add(new String[] { label(key), value }));
        for (ObjectValidationResult.Check check : result.getChecks()) {
            String detail = check.getDetail() == null ? "" : " (" + check.getDetail() + ")";
            rows.add(new String[] { label(check.getName()), label(check.getResult().name()) + detail });
        }
        return rows;
    }

    private String date(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale).format(date);
    }

    private static String commonName(X509Certificate cert) {
        RDN[] cn = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
        return cn.length > 0 ? IETFUtils.valueToString(cn[0].getFirst().getValue()) : cert.getSubjectX500Principal().getName();
    }
}
