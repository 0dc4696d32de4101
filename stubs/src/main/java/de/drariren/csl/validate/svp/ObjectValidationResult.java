// Stand-in for the maker's signature library (no registry serves it): the result of validating one object
// (a document, a signature, a certificate or a timestamp) with the objects found in it.
package de.drariren.csl.validate.svp;

import de.drariren.csl.uom.validate.commons.MajorTotalResult;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectValidationResult {
    public enum Kind {
        DOCUMENT, SIGNATURE, CERTIFICATE, TIMESTAMP
    }

    /** One check: its key (e.g. "signatureValue"), outcome and an optional detail text. */
    public static final class Check {
        private final String name;
        private final MajorTotalResult result;
        private final String detail;

        Check(String name, MajorTotalResult result, String detail) {
            this.name = name;
            this.result = result;
            this.detail = detail;
        }

        public String getName() {
            return name;
        }

        public MajorTotalResult getResult() {
            return result;
        }

        public String getDetail() {
            return detail;
        }
    }

    private final Kind kind;
    private final String name;
    private String format;
    private X509Certificate certificate;
    private Date signingTime;
    private String algorithm;
    private final Map<String, String> infos = new LinkedHashMap<>();
    private final List<Check> checks = new ArrayList<>();
    private final List<ObjectValidationResult> children = new ArrayList<>();

    public ObjectValidationResult(Kind kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public void addCheck(String checkName, MajorTotalResult result, String detail) {
        checks.add(new Check(checkName, result, detail));
    }

    public void addInfo(String key, String value) {
        infos.put(key, value);
    }

    public void add(ObjectValidationResult child) {
        children.add(child);
    }

    /** @return the worst outcome of the own checks and of all contained objects */
    public MajorTotalResult getMajor() {
        return getMajor(true);
    }

    /** @param includedDocuments whether documents inside containers count */
    public MajorTotalResult getMajor(boolean includedDocuments) {
        MajorTotalResult major = MajorTotalResult.NOT_VALIDATED;
        for (Check check : checks) {
            major = MajorTotalResult.max(major, check.result);
        }
        for (ObjectValidationResult child : children) {
            if (includedDocuments || child.kind != Kind.DOCUMENT) {
                major = MajorTotalResult.max(major, child.getMajor(includedDocuments));
            }
        }
        return major;
    }

    public Kind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /** @return the signer's (or the checked) certificate, null if none was found */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public Map<String, String> getInfos() {
        return infos;
    }

    public List<Check> getChecks() {
        return checks;
    }

    public List<ObjectValidationResult> getChildren() {
        return children;
    }
}
