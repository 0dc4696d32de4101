/*
 * Keeps one shared holder for the validation setup and the services around it, and runs
 * certificate and signature-file validations through it. The constructor seeds the setup with the
 * temp folder, format plugins, two algorithm catalogs and their signing certificates. setServer
 * rebuilds the setup around a relay server, while setProxyServer and setHttpClient replace the
 * HTTP client given to it. A validation wraps a file as signed data, adds options and passes it to
 * a processor built from the setup on first use. The getters for the auth, sign, BNotK and
 * timestamp services return them only when they report themselves valid.
 */
package de.drariren.csl;

import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ecard.client.BoreumHttpClient;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.gui.dialog.ConnectServerWaitWindow;
import de.dalrefen.ecard.client.gui.dialog.VerifyTimeDialog;
import de.dalrefen.ecard.client.gui.dialog.WaitWindow;
import de.drariren.csl.request.ValidationOptions;
import de.drariren.csl.request.ValidationRequest;
import de.drariren.csl.server.AuthService;
import de.drariren.csl.server.BNotK;
import de.drariren.csl.server.CertificateValidationServer;
import de.drariren.csl.server.ProxyServer;
import de.drariren.csl.server.SignService;
import de.drariren.csl.server.TimestampService;
import de.drariren.csl.setup.validation.SetupException;
import de.drariren.csl.setup.validation.ValidationProcessorSetup;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.transport.TransportFactoryConfiguration;
import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.SignedData;
import de.drariren.csl.uom.core.impl.SimpleSignedData;
import de.drariren.csl.uom.impl.FileDocumentImpl;
import de.drariren.csl.uom.validate.AlgorithmCatalog;
import de.drariren.csl.uom.validate.ValidateProcessor;
import de.drariren.csl.uom.validate.ValidateResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignerValidationProcessor {
    private final static Logger LOG = LogManager.getLogger(SignerValidationProcessor.class);
    private static SignerValidationProcessor instance;

    private ValidationProcessorSetup setup;
    /**
     * Built lazily from setup by getValidateProcessor and reused afterwards.
     */
    private ValidateProcessor validationProcessor;
    /**
     * Null until setHttpClient or setProxyServer assigns one; setServer passes whatever is here to
     * the new setup.
     */
    private HttpClient httpClient;
    private ProxyServer proxyServer = new ProxyServer();
    private CertificateValidationServer server = new CertificateValidationServer();
    private AuthService authService = null;
    private SignService signService = null;
    /**
     * Starts as a default object but is only handed out by getTimestampService once it reports
     * itself valid.
     */
    private TimestampService timestampService = new TimestampService();
    private BNotK bNotK = null;

    private SignerValidationProcessor() {
        LOG.trace("");
        this.setup = new ValidationProcessorSetup();
        init();
    }

    /**
     * The lock only guards creation; later calls return the same object.
     */
    public static SignerValidationProcessor getInstance() {
        LOG.trace("");
        synchronized (SignerValidationProcessor.class) {
            if (instance == null) {
                instance = new SignerValidationProcessor();
            }
        }
        return instance;
    }
 
    /**
     * Always builds a new object, so the server, proxy, HTTP client and services set on the
     * previous one are not carried over and must be set again.
     */
    public static SignerValidationProcessor resetInstance() {
        LOG.trace("reset ValidationProcessor");
        synchronized (SignerValidationProcessor.class) {
            instance = new SignerValidationProcessor();
        }
        return instance;
    }

    public ValidationProcessorSetup getValidationProcessorSetup() {
        LOG.trace("");
        return this.setup;
    }

    /**
     * If building fails, the error is logged and null is returned; the field stays null, so the
     * next call tries again.
     */
    public ValidateProcessor getValidateProcessor() {
        LOG.trace("");
        if (this.validationProcessor == null) {
            try {
                this.validationProcessor = this.setup.buildValidationProcessor();
            } catch (SetupException e) {
                LOG.error("", e);
            }
        }
        return this.validationProcessor;
    }

    /**
     * Returns null instead of a service that is not valid, so callers must check for null.
     */
    public TimestampService getTimestampService() {
        if (timestampService.isValid()) {
            return timestampService;
        }
        return null;
    }

    public void setTimestampService(final TimestampService timestampService) {
        this.timestampService = timestampService;
    }

    /**
     * The certificate's encoded bytes are written to a temp file, which is then validated like any
     * signed file. With no validationDate the user is asked for one, and cancelling that dialog
     * returns null without validating.
     */
    public ValidateResponse verifyCertificate(FlatCertificate cert, Date validationDate, ConnectServerWaitWindow waitWindow) throws Exception {
        LOG.trace("");
        File certFile = saveIntoTempFile(cert);
        if (certFile == null) {
            return null;
        }
        final ValidationRequest request = new ValidationRequest();
        final ValidationOptions options = new ValidationOptions();

        FileDocumentImpl signature = new FileDocumentImpl(certFile, certFile.getName());
        de.drariren.csl.uom.SignedData data = new SimpleSignedData(signature);
        request.setSignedData(data);
        if (validationDate == null) {
            validationDate = getVerificationTime(waitWindow);
            if (validationDate == null) {
                return null;
            }
        }
        options.setValidationDate(validationDate);
        request.setOptions(options);

        LOG.trace("");
        return getValidateProcessor().validate(request);
    }

    /**
     * for cades file
     */
    public ValidateResponse verifyEnvelopedCMS(File signatureFile) throws Exception {
        LOG.trace("");
        final ValidationRequest request = new ValidationRequest();
        Document signedDocument = new FileDocumentImpl(signatureFile, signatureFile.getName());
        SignedData data = new SimpleSignedData(signedDocument);
        request.setSignedData(data);

        ValidationOptions options = new ValidationOptions();
        
        request.setOptions(options);

        LOG.trace("");
        return getValidateProcessor().validate(request);
    }

    public HttpClient getHttpClient() {
        LOG.trace("");
        return this.httpClient;
    }

    public void setHttpClient(HttpClient httpClient) {
        LOG.trace("");
        this.httpClient = httpClient;
        // The setup receives the client immediately, so validators built after this call use it.
        this.setup.setHttpClient(httpClient, true, null);
    }

    public ProxyServer getProxyConfiguration() {
        LOG.trace("ValidationProcessor -> Model-ProxyServer : {}", this.proxyServer);
        return this.proxyServer;
    }

    /**
     * Null covers both cases, never set and set but not valid.
     */
    public AuthService getAuthService() {
        LOG.trace("ValidationProcessor -> Model-AuthService");
        if (this.authService == null) {
            return null;
        }

        if(this.authService.isValid()) return this.authService;
        return null;
    }
    
    public void setAuthService(AuthService authService) {
        this.authService = authService;
    }
    
    public void setSignService(SignService signService) {
        this.signService = signService;
    }

    public SignService getSignService() {
        if (this.signService == null) {
            return null;
        }

        if(this.signService.isValid()) return this.signService;
        return null;
    }
    
    public void setBNotK(BNotK bNotK) {
        this.bNotK = bNotK;
    }

    public BNotK getBNotK() {
        if (this.bNotK == null) {
            return null;
        }

        if(this.bNotK.isValid()) return this.bNotK;
        else return null;
    }

    public CertificateValidationServer getServer() {
        LOG.trace("");
        if (server == null) {
            return null;
        }

        // An incomplete configuration is reported as null, the same as no server.
        if (server.isConfigComplete()) {
            LOG.trace("server is complete");
            return server;
        }
        LOG.trace("null");
        return null;
    }

    /**
     * cvs must not be null, since its URL and certificates are read at once. The whole setup is
     * replaced, repeating init's plugins and catalogs and adding the server as relay.
     */
    public void setServer(final CertificateValidationServer cvs) {
        LOG.trace("ValidationProcessor <- Model-CVS");

        this.server = cvs;

        this.setup = new ValidationProcessorSetup();
        this.setup.setRelayURL(this.server.getUrl());
        this.setup.setRelaySigningCertificates(this.server.getCertificates());

        this.setup.setTempDataFolder(Step.getTempFolder()).addASiCPlugin().addCAdESPlugin().addPAdESPlugin().addZipPlugin().addX509Plugin().addXAdESPlugin().addDeMailPlugin().addOSCIPlugin().addSMIMEPlugin().addTSPPlugin();
        this.setup.setTrustedAlgoCatalogSigningCertificates(getTrustedAlgoCatalogSigningCertificates());
        this.setup.addAlgorithmCatalog(AlgorithmCatalog.SOGIS_PLUS.name(), "algo_cat_sogis_plus.xml-signed.xml");
        this.setup.addAlgorithmCatalog(AlgorithmCatalog.SOGIS_ETSI.name(), "algo_cat_sogis_etsi.xml-signed.xml");

        // Reattaches the current HTTP client, which may still be null, because the fresh setup has
        // none.
        this.setup.setHttpClient(this.httpClient, true, null);

        LOG.trace("");
        return;
    }

    public void setProxyServer(ProxyServer proxyServer) {
        LOG.trace("ValidationProcessor <- Model-ProxyServer : {}", proxyServer);
        this.proxyServer = proxyServer;
        // The new client gets only the proxy configuration; no trusted server certificates are set
        // here, unlike in getNewHttpClient.
        TransportFactoryConfiguration transportFactoryConfiguration = new TransportFactoryConfiguration(proxyServer);

        this.httpClient = new BoreumHttpClient(transportFactoryConfiguration);
        this.setup.setHttpClient(this.httpClient, true, null);
        LOG.trace("");
        return;
    }

    /**
     * Builds a fresh client on every call and does not store it. It uses the proxy when one is
     * set, otherwise a default configuration, and trusts the certificates from the bundled
     * keystore.
     */
    public BoreumHttpClient getNewHttpClient() {
        LOG.trace("");
        TransportFactoryConfiguration transportFactoryConfiguration = null;
        if (proxyServer != null) {
            transportFactoryConfiguration = new TransportFactoryConfiguration(proxyServer);
        } else {
            transportFactoryConfiguration = new TransportFactoryConfiguration();
        }
        transportFactoryConfiguration.setTrustedServerCerts(getSSLCertificates());

        return new BoreumHttpClient(transportFactoryConfiguration);
    }

    /**
     * Loads the bundled PKCS12 keystore through the BC provider. A missing resource or any load
     * error gives null, and the stream is closed in every case.
     */
    private KeyStore getSslKeyStore() {
        InputStream in = SignerValidationProcessor.class.getResourceAsStream("/ssl.p12");
        if (in == null) {
            return null;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            keyStore.load(in, "signer".toCharArray());
            return keyStore;
        } catch (Exception ex) {
            LOG.error("", ex);
        } finally {
            Utils.closeStream(in);
        }
        return null;
    }

    /**
     * Collects one certificate per keystore alias. The list is empty when no keystore loads; if
     * listing fails partway, the certificates read so far are returned.
     */
    private List<Certificate> getSSLCertificates() {
        List<Certificate> certs = new ArrayList<>();

        KeyStore keystore = getSslKeyStore();
        if (keystore != null) {
            try {
                Enumeration<String> aliases = keystore.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    certs.add(keystore.getCertificate(alias));
                }
            } catch (KeyStoreException ex) {
                LOG.info("", ex);
            }
        }
        return certs;
    }

    /**
     * Must run before the first getValidateProcessor call, because the built processor depends on
     * these plugins and catalogs; the constructor guarantees this.
     */
    private void init() {
        this.setup.setTempDataFolder(Step.getTempFolder()).addASiCPlugin().addCAdESPlugin().addPAdESPlugin().addZipPlugin().addX509Plugin().addXAdESPlugin().addDeMailPlugin().addOSCIPlugin().addSMIMEPlugin().addTSPPlugin();
        this.setup.setTrustedAlgoCatalogSigningCertificates(getTrustedAlgoCatalogSigningCertificates());
        this.setup.addAlgorithmCatalog(AlgorithmCatalog.SOGIS_PLUS.name(), "algo_cat_sogis_plus.xml-signed.xml");
        this.setup.addAlgorithmCatalog(AlgorithmCatalog.SOGIS_ETSI.name(), "algo_cat_sogis_etsi.xml-signed.xml");
    }

    /**
     * The wait window is closed while the modal dialog is open and shown again afterwards. Any
     * result other than 0 counts as cancel and gives null. If the user chooses local time, the
     * current moment after the dialog is returned; otherwise the Date handed to the dialog is
     * returned.
     */
    private Date getVerificationTime(WaitWindow waitWindow) {
        de.dalrefen.ecard.client.model.Document documentInstance = de.dalrefen.ecard.client.model.Document.getInstance();
        Date certificateVerifyTime = new Date();
        boolean hideWaitWindow = false;
        if (waitWindow != null) {
            hideWaitWindow = true;
            waitWindow.closeWindow();
        }
        // The Date passed here was set to the current time before the dialog opened.
        int showDialog = VerifyTimeDialog.showDialog(documentInstance.getFrame(), certificateVerifyTime);
        if (hideWaitWindow) {
            waitWindow.showWindow();
        }
        if (showDialog != 0) {
            return null;
        }

        if (VerifyTimeDialog.isLocalTime()) {
            return new Date();
        }

        return certificateVerifyTime;
    }

    /**
     * Reads up to two signing certificates from classpath resources. A missing or unreadable file
     * is logged and skipped, so the list can hold zero, one or two certificates.
     */
    private List<? extends X509Certificate> getTrustedAlgoCatalogSigningCertificates() {

        final List<X509Certificate> result = new ArrayList<>();

        InputStream is = CertificateValidationServer.class.getResourceAsStream("/algo_cat_signing_certificate02.cer");
        if (is != null) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
                result.add(cert);
            } catch (CertificateException ex) {
                LOG.error("", ex);
            } finally {
                Utils.closeStream(is);
            }
        }
        is = CertificateValidationServer.class.getResourceAsStream("/algo_cat_signing_certificate03.cer");
        if (is != null) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
                result.add(cert);
            } catch (CertificateException ex) {
                LOG.error("", ex);
            } finally {
                Utils.closeStream(is);
            }
        }
        return result;
    }

    private File saveIntoTempFile(FlatCertificate cert) throws IOException {
        // Each call creates a new uniquely named file in the step temp folder; it is not deleted
        // here.
        File file = File.createTempFile("tmpSignerCert", ".cer", Step.getTempFolder());

        // try-with-resources closes the stream even when getEncoded or write throws, and the
        // exception goes on to the caller.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] encoded = cert.getEncoded();
            fos.write(encoded);
            fos.flush();
            return file;
        }
    }
}
