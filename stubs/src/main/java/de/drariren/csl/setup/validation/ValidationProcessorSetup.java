// Stand-in for the maker's signature library (no registry serves it): configuration of the validation. The relay
// validation server it names cannot be had; the processor it builds validates locally (LocalValidateProcessor).
package de.drariren.csl.setup.validation;

import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.uom.validate.ValidateProcessor;
import de.drariren.csl.validate.LocalValidateProcessor;
import de.drariren.csl.validate.LocalValidateProcessor.Format;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ValidationProcessorSetup {
    /**
     * System property naming the trust anchors: certificate files (DER or PEM, one or more certificates each)
     * or folders of them, separated by the path separator. Unset: every trust result is indeterminate.
     */
    public static final String TRUST_ANCHORS_PROPERTY = "csl.trustanchors";

    private static final Logger LOG = LogManager.getLogger(ValidationProcessorSetup.class);

    private final Set<Format> formats = EnumSet.noneOf(Format.class);
    private List<Certificate> relaySigningCertificates;

    public ValidateProcessor buildValidationProcessor() throws SetupException {
        return new LocalValidateProcessor(formats, loadTrustAnchors(System.getProperty(TRUST_ANCHORS_PROPERTY)));
    }

    private static List<X509Certificate> loadTrustAnchors(String setting) throws SetupException {
        List<X509Certificate> anchors = new ArrayList<>();
        if (setting == null || setting.isBlank()) {
            return anchors;
        }
        List<File> files = new ArrayList<>();
        for (String path : setting.split(File.pathSeparator)) {
            File file = new File(path.trim());
            File[] inFolder = file.listFiles(File::isFile);
            files.addAll(inFolder != null ? List.of(inFolder) : List.of(file));
        }
        for (File file : files) {
            try (InputStream in = new FileInputStream(file)) {
                for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    anchors.add((X509Certificate) cert);
                }
            } catch (IOException | GeneralSecurityException e) {
                throw new SetupException("cannot read trust anchors from " + file, e);
            }
        }
        LOG.info("{} trust anchors from {}", anchors.size(), setting);
        return anchors;
    }

    /** The local validator sends no requests, so it needs no client. */
    public void setHttpClient(HttpClient httpClient, boolean shared, Object configuration) {
        LOG.trace("http client {} not needed", httpClient);
    }

    /** There is no relay server: the URL only matters to CertificateValidationServer.isConfigComplete. */
    public void setRelayURL(String relayURL) {
        LOG.trace("relay {} not used, validating locally", relayURL);
    }

    /** Kept so callers can tell whether a relay is configured; the local validator does not need it. */
    public void setRelaySigningCertificates(List<Certificate> certificates) {
        this.relaySigningCertificates = certificates;
    }

    public List<Certificate> getRelaySigningCertificates() {
        return relaySigningCertificates;
    }

    /** Files inside containers are validated in memory; no temporary files are written. */
    public ValidationProcessorSetup setTempDataFolder(File folder) {
        return this;
    }

    private ValidationProcessorSetup add(Format format) {
        formats.add(format);
        return this;
    }

    public ValidationProcessorSetup addASiCPlugin() {
        return add(Format.ASIC);
    }

    public ValidationProcessorSetup addCAdESPlugin() {
        return add(Format.CADES);
    }

    public ValidationProcessorSetup addPAdESPlugin() {
        return add(Format.PADES);
    }

    public ValidationProcessorSetup addZipPlugin() {
        return add(Format.ZIP);
    }

    public ValidationProcessorSetup addX509Plugin() {
        return add(Format.X509);
    }

    public ValidationProcessorSetup addXAdESPlugin() {
        return add(Format.XADES);
    }

    public ValidationProcessorSetup addDeMailPlugin() {
        return add(Format.DEMAIL);
    }

    public ValidationProcessorSetup addOSCIPlugin() {
        return add(Format.OSCI);
    }

    public ValidationProcessorSetup addSMIMEPlugin() {
        return add(Format.SMIME);
    }

    public ValidationProcessorSetup addTSPPlugin() {
        return add(Format.TSP);
    }

    /** Signers of the algorithm catalogues; catalogues are not read (see addAlgorithmCatalog). */
    public void setTrustedAlgoCatalogSigningCertificates(List<? extends X509Certificate> certificates) {
        LOG.trace("{} algorithm catalogue signers", certificates.size());
    }

    /**
     * The catalogue files are not shipped and their format is unknown, so no algorithm is rated: a
     * signature is judged by its value and certificate only.
     */
    public void addAlgorithmCatalog(String name, String resourceName) {
        LOG.debug("algorithm catalogue {} ({}) not used", name, resourceName);
    }
}
