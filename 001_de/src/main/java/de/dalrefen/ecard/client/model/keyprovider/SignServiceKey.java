/*
 * Supplies signing keys held by a remote sign service rather than by a local card or file. When
 * its toggle button is used and ifdSelected runs, it logs in to Keycloak, fetches the private key
 * resources from the remote signature client, and stores their certificates in a list in the same
 * order as the resources. An alias is a certificate serial number as a string: it leads to a
 * certificate, and that certificate's list index leads to the matching key resource. The alias,
 * certificate and algorithm lookups all need ifdSelected to have filled both lists. The nested
 * client routes the Apache HTTP calls of the Keycloak deployment through the application's own
 * HTTP client.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ecard.client.BoreumHttpClient;
import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.gui.dialog.ConnectServerWaitWindow;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.drariren.csc.authentication.keycloak.client.KeycloakAuthClient;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.remote.sign.ClientRemoteSignature;
import de.drariren.csl.remote.sign.util.AlgorithmUtil;
import de.drariren.csl.server.AuthService;
import de.drariren.csl.server.SignService;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.HttpRequest;
import de.drariren.csl.transport.HttpResponse;
import de.drariren.csl.transport.HttpResponseHandler;
import de.drariren.csl.transport.ResponseData;
import de.drariren.csl.transport.entity.InputStreamRequest;
import de.drariren.csl.transport.exception.ConnectionException;
import de.drariren.csl.uom.res.KeyFunction;
import de.drariren.csl.uom.res.PrivateKeyResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.event.EventListenerList;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;
import org.keycloak.adapters.KeycloakDeployment;

public class SignServiceKey extends AbstractKeyProvider implements SignServiceInterface {

    /**
     * Serves as the tag passed to the selection action and as the prefix of the IFD name.
     */
    private final static String KEYSTORE_ID = "signer_signservice";
    /**
     * Null until ifdSelected loads it, and replaced on each selection; its index i matches element
     * i of privateKeyResources.
     */
    private List<Certificate> certs = null;
    private String selectedAlias = null;
    /**
     * Set by getCerts only after every certificate has been converted, so it always pairs with the
     * certs list returned by the same call.
     */
    private List<PrivateKeyResource> privateKeyResources;
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * The listener passed here is registered at once, so it is told about the first alias when
     * ifdSelected succeeds.
     */
    public SignServiceKey(final AliasListener aliasListener, final KeyProviderStep step, final KeyUsage keKeyUsage) {
        super(null, step, KeyProviderSource.NET_SIGNER, keKeyUsage);
        addAliasListener(aliasListener);
    }

    @Override
    public void setFileToLoad(File file) {
        // A remote service has no key file, so loading one always throws.
        throw new IllegalArgumentException("try to load file for signservice");
    }

    @Override
    public List<IFDCurvedToggleIconButton> getIFDCurvedToggleIconButton() {
        LOG.trace("");
        // No button is offered unless both the auth service and the sign service are configured;
        // either missing gives an empty list.
        final AuthService authService = SignerValidationProcessor.getInstance().getAuthService();
        final SignService signService = SignerValidationProcessor.getInstance().getSignService();
        if ((signService == null) || (authService == null)) {
            LOG.trace("AuthService oder SignService ist null.");
            return Collections.emptyList();
        }
        final List<IFDCurvedToggleIconButton> result = new ArrayList<>();
        /*
         * Allokate IFD (Terminal for eCard Signature)
         */
        final String buttonKey = getButtonKeyForKeyProviders(keyProviderType);
        final String buttonText = getButtonText(buttonKey, getIFDName());
        LOG.trace("{} : {}", buttonKey, buttonText);

        LOG.trace("{} : {}", keyProviderType, keyUsage);
        final KeyProviderEntry entry = new KeyProviderEntry(keyProviderType, keyUsage);
        final IFDCurvedToggleIconButton button = new IFDCurvedToggleIconButton(buttonKey,
                buttonText, entry, getIFDName());
        button.setFocusable(true);
        button.setFocusPainted(true);
        // The action comes from the shared action factory and is bound to this provider and
        // KEYSTORE_ID, which is how a button click reaches this provider.
        button.addActionListener(Document.getInstance().getActionFactory()
                .createIFDSelectionAction(this, KEYSTORE_ID));
        LOG.trace("SignService : add Button : {}", button.getText());
        result.add(button);
        return result;
    }

    @Override
    public String getDisplayName(final String alias) {
        // Needs certs loaded by ifdSelected; an empty list gives an empty display name.
        if (certs.isEmpty()) {
            return ""; // NOI18N
        }
        final Certificate cert = getCertificateForAlias(alias);
        String serialNumber = cert.getSerialNumber().getValueAsString();
        // Long serial numbers are cut for display: a 35-digit serial shows its first 30 digits
        // followed by "...", giving "Common Name (123…890...)".
        if (serialNumber.length() > 30) {
            serialNumber = serialNumber.substring(0, 30) + "..."; // NOI18N
        }
        return cert.getSubjectCommonName() + " (" + serialNumber + ")"; // NOI18N
    }

    @Override
    public X509Certificate getCertificate() {
        return getCertificate(selectedAlias);
    }

    @Override
    public String getSignatureAlgorithm() {
        // Uses the key resource paired with the selected alias, so a certificate must already be
        // loaded for that alias.
        final PrivateKeyResource pks = getPKSForAlias(selectedAlias);
        List<String> supportedAlgorithms = pks.supportedAlgorithms().get(KeyFunction.SIGN);
        if (supportedAlgorithms == null || supportedAlgorithms.isEmpty()) {
            // Keys with no SIGN entry fall back to their AUTHENTICATE algorithms; if that list is
            // also missing or empty, the method returns null.
            LOG.debug("no SIGN algorithms for key: {}, use AUTHENTICATE as fallback", pks.getName());
            supportedAlgorithms = pks.supportedAlgorithms().get(KeyFunction.AUTHENTICATE);
        }

        if (supportedAlgorithms != null && !supportedAlgorithms.isEmpty()) {
            // The helper picks one algorithm out of the key's supported list.
            return AlgorithmUtil.getRecommendSignatureAlgorithm(supportedAlgorithms);
        } else {
            LOG.debug("no algorithms for key: {}", pks.getName());
        }
        return null;
    }

    @Override
    public X509Certificate getCertificate(final String alias) {
        LOG.info("alias : {}", alias); //NOI18N
        final Certificate cert = getCertificateForAlias(alias);
        LOG.trace("cert : {}", cert.getSubjectCommonName());
        try {
            // Converts the library certificate to a JDK X509Certificate by parsing its encoded
            // bytes; a parse failure is logged and gives null.
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            final ByteArrayInputStream bais = new ByteArrayInputStream(cert.getEncoded());
            return (X509Certificate) cf.generateCertificate(bais);
        } catch (CertificateException ex) {
            LOG.error("", ex);
            return null;
        }
    }

    private Certificate getCertificateForAlias(String alias) {
        // Matches on the exact serial-number string. If several certificates share a serial, the
        // first one in list order wins. If none matches, get(0) throws IndexOutOfBoundsException.
        List<Certificate> cert = this.certs.stream()
                .filter(c -> c.getSerialNumber().getValueAsString().equals(alias))
                .collect(Collectors.toList());

        return cert.get(0);
    }

    private PrivateKeyResource getPKSForAlias(String alias) {
        // Finds the certificate's position with indexOf and returns the resource at that position,
        // so both lists must keep the order built in getCerts.
        final int index = this.certs.indexOf(getCertificateForAlias(alias));
        return this.privateKeyResources.get(index);
    }

    @Override
    public PrivateKeyResource getPrivateKeyResourceImpl() {
        return getPKSForAlias(selectedAlias);
    }

    /**
     * * Aliaslistener *
     */
    public void addAliasListener(final AliasListener l) {
        listenerList.add(AliasListener.class, l);
    }

    public void fireSelectAlias(final AbstractKeyProvider keyProvider) {
        LOG.trace("");
        // Each registered AliasListener receives this provider and can then choose an alias from
        // it.
        for (final AliasListener listener : listenerList.getListeners(AliasListener.class)) {
            LOG.trace("listener:keyprovider => {} : {}", listener.getClass().getSimpleName(), keyProvider.getIFDName());
            LOG.trace("selectAlias von {}", keyProvider.getIFDName());
            listener.selectAlias(keyProvider);
        }
    }

    @Override
    public String getIFDName() {
        // Joins the keystore id with the key usage's text, so providers for different key usages
        // get different names.
        return KEYSTORE_ID + keyUsage.toString();
    }

    @Override
    public void setSelectedAlias(final String selectedAlias) {
        this.selectedAlias = selectedAlias;
    }

    @Override
    public String getSelectedAlias() {
        // The first call with no alias set takes getDefaultAlias and stores it, so later calls
        // return the same value until setSelectedAlias changes it.
        if (selectedAlias == null) {
            selectedAlias = getDefaultAlias();
        }

        return selectedAlias;

    }

    @Override
    public List<String> getAllAliases() {
        final List<String> result = new ArrayList<>();
        // Returns the aliases in certificate order, one serial string for each certificate.
        if (certs.isEmpty()) {
            return result;
        }
        for (final Certificate cert : certs) {
            result.add(cert.getSerialNumber().getValueAsString());
        }
        return result;
    }

    @Override
    public void ifdSelected(final String ifdTag) throws SignerException {
        LOG.info("selected : {}", ifdTag); //NOI18N
        // Any configuration, login or service failure comes out of getCerts as a SignerException
        // and leaves the old certs in place.
        certs = getCerts();
        for (final Certificate cert : certs) {
            LOG.trace(cert.getSubjectCommonName());
        }
        // With no certificates, no listener is notified and the provider is not added to the step.
        if (certs.isEmpty()) {
            LOG.info("certs is empty"); //NOI18N
            return;
        }
        // Listeners choose an alias first, then the provider is added to the step.
        fireSelectAlias(this); //set first alias
        addKeyProviderToStep(this);
    }

    private List<Certificate> getCerts() throws SignerException {
        LOG.info("");
        final AuthService authService = SignerValidationProcessor.getInstance().getAuthService();
        // The two missing-service cases throw different error codes before any window or network
        // call is made.
        if (authService == null) {
            LOG.info("authService is null");
            throw new SignerException(ErrorCode.AUTH_SERVICE_NOT_CONFIGURED, null);
        }
        final SignService signService = SignerValidationProcessor.getInstance().getSignService();
        if (signService == null) {
            LOG.info("signService is null");
            throw new SignerException(ErrorCode.SIGN_SERVICE_NOT_CONFIGURED, null);
        }
        LOG.trace("authService & signService vorhanden.");

        // The wait window is created before the try block, so the finally block closes it whatever
        // the outcome.
        final ConnectServerWaitWindow waitWindow = new ConnectServerWaitWindow(null);
        try {

            LOG.trace("");
            LOG.trace("KeycloakDeployment ...");
            final KeycloakDeployment keycloakDeployment = authService.getKeycloakDeployment();
            LOG.trace("KeycloakDeployment ok");

            LOG.trace("KeycloakHttpClient ...");
            // The adapter wraps a new application HTTP client and is set on the Keycloak
            // deployment. The same adapter is later given to ClientRemoteSignature, so both token
            // and key requests use the same transport.
            final KeycloakHttpClient httpClientAuthService = new KeycloakHttpClient(SignerValidationProcessor.getInstance().getNewHttpClient());
            LOG.trace("KeycloakHttpClient ok");

            keycloakDeployment.setClient(httpClientAuthService);

            LOG.trace("");

            // Credentials are asked for only when no username is stored. The failure handlers
            // below clear the username, so the next selection asks again.
            if (authService.getUsername() == null) {
                LOG.info("Bei Keycloak anmelden...");
                authService.requestUsernamePassword();
            }
            // The wait window is shown only after any credentials prompt has returned.
            waitWindow.showWindow();

            LOG.trace("KeycloakAuthClient ...");
            final KeycloakAuthClient keycloakAuthClient = new KeycloakAuthClient(keycloakDeployment,
                    authService.getUsername(), authService.getPassword());
            LOG.trace("Ist KeycloakAuthClient vorhanden ? : {}", (keycloakAuthClient != null));
        // A failed access-token request is logged, with an extra message when the text
        // contains "401", and is then reported as an auth service error.
        try {

            LOG.trace("Keycloak AccessToken ...");
            keycloakAuthClient.getAccessToken();
            LOG.trace("AccessToken ok");
            LOG.info("Keycloak Anmeldung ok.");
        } catch (Exception e) {
            LOG.error("Keycloak AccessToken failed : {}", e.getMessage());
            if (e.getMessage().contains("401")) { //NOI18N
                LOG.error("401 / Unauthorized : Benutzer : {} : Existiert nicht in Keycloak oder es wurden falsche Anmeldeinformationen eingegeben.", authService.getUsername());
                LOG.trace("{} : {}", ErrorCode.AUTH_SERVICE_ERROR.name(), ErrorCode.AUTH_SERVICE_ERROR.getDescription());
            }
            // This SignerException goes to the outer SignerException handler, which clears the
            // stored username and rethrows it unchanged.
            throw new SignerException(ErrorCode.AUTH_SERVICE_ERROR, e);
            }

            LOG.trace("ClientRemoteSignature ...");
            final ClientRemoteSignature clientRemoteSignature = new ClientRemoteSignature(
                    httpClientAuthService, signService.getUrl(),
                    keycloakAuthClient);
            LOG.trace("ClientRemoteSignature ok");

            LOG.trace("PrivateKeyResources ...");
            // The certificates are converted in the same order as the resources, which keeps index
            // pairing with privateKeyResources intact.
            final List<PrivateKeyResource> resources = clientRemoteSignature.getPrivateKeyResources();
            LOG.trace("PrivateKeyResources ok");
            LOG.trace("PrivateKeyResources is empty ? : {}", resources.isEmpty());
            final List<Certificate> result = new ArrayList<>();
            for (final PrivateKeyResource pkr : resources) {
                LOG.trace("");
                result.add(Certificate.forX509(pkr.getCertificate().certificate()));
            }
            privateKeyResources = resources;
            return result;
        } catch (SignerException ex) {
            // A failed login or service call clears the username so stale credentials are not
            // reused.
            authService.setUsername(null);
            throw ex;
        } catch (Exception ex) {
            // Any other failure, such as a network error while fetching resources, becomes
            // SIGN_SERVICE_ERROR with the cause attached.
            LOG.trace("{} : {}", ErrorCode.SIGN_SERVICE_ERROR.name(), ErrorCode.SIGN_SERVICE_ERROR.getDescription());
            authService.setUsername(null);
            throw new SignerException(ErrorCode.SIGN_SERVICE_ERROR, ex);
        } finally {
            waitWindow.closeWindow();
        }

    }

    /**
     * Extends the Apache client type so it can be set on the Keycloak deployment, while also
     * implementing the transport HttpClient used by the remote signature client.
     */
    public static class KeycloakHttpClient extends SystemDefaultHttpClient implements HttpClient {

        BoreumHttpClient bhc;

        public KeycloakHttpClient(final BoreumHttpClient bhc) {
            this.bhc = bhc;
        }

        @Override
        public CloseableHttpResponse execute(final HttpUriRequest request, final HttpContext context) throws IOException {
            // A null request fails here, before the try block, so it is not wrapped in an
            // IOException.
            Args.notNull(request, "HTTP request");
            try {
                // Apache headers are copied one by one into the transport's own header type for
                // the application client.
                final Header[] hds = request.getAllHeaders();
                final HttpHeader[] hhds = new HttpHeader[hds.length];
                for (int i = 0; i < hds.length; i++) {
                    hhds[i] = new HttpHeader(hds[i].getName(), hds[i].getValue());
                }

                // GET carries no body, so it is sent before the request is cast to an
                // entity-enclosing type.
                if (request.getMethod().equalsIgnoreCase("GET")) {
                    return bhc.getIt(request.getURI(), hhds);
                }
                // Non-GET requests are treated as carrying an entity; the cast and any unsupported
                // method end up in the catch block below.
                final HttpEntity he = ((HttpEntityEnclosingRequestBase) request).getEntity();
                if (request.getMethod().equalsIgnoreCase("POST")) {
                    // POST and PUT wrap the entity stream with its content type, and pass a null
                    // encoding when the entity declares none.
                    return bhc.postIt(request.getURI(), new InputStreamRequest(he.getContent(), he.getContentType().getValue(), he.getContentEncoding() == null ? null : he.getContentEncoding().getValue()), hhds);
                }
                // Only GET, POST and PUT are routed; any other method raises
                // NotImplementedException, which is then wrapped like every other failure.
                if (!request.getMethod().equalsIgnoreCase("PUT")) {
                    throw new NotImplementedException("Nicht implementiert " + request.getMethod());
                }
                return bhc.putIt(request.getURI(), new InputStreamRequest(he.getContent(), he.getContentType().getValue(), he.getContentEncoding() == null ? null : he.getContentEncoding().getValue()), hhds);
            } catch (Exception e) {
                LOG.error("", e);
                // Every failure, including unsupported methods, reaches the caller as an
                // IOException with the original exception as its cause.
                throw new IOException(e);
            }
        }

        public void addDefaultHeader(final String name, final String value) {
            LOG.info("header : {} = {}", name, value);
            // Default headers are kept by the wrapped application client, not by this adapter.
            bhc.addDefaultHeader(name, value);
        }

        public HttpResponse delete(final URI uri, final HttpHeader... headers) throws ConnectionException {
            return null;
        }

        public <T> T post(URI dst, HttpRequest requestBody, HttpResponseHandler<T> handler, HttpHeader... headers) throws IOException {
            return null;
        }

        @Override
        public HttpResponse post(URI dst, HttpRequest requestBody, HttpHeader... headers) throws ConnectionException {
            return null;
        }

        public <T> T put(URI dst, HttpRequest requestBody, HttpResponseHandler<T> handler, HttpHeader... headers) throws IOException {
            // The try-with-resources block closes the response after the handler has read it, even
            // if the handler throws.
            try ( HttpResponse response = put(dst, requestBody, headers)) {
                return handler.handleResponse(response);
            }
        }

        public HttpResponse put(URI dst, HttpRequest requestBody, HttpHeader... headers) throws ConnectionException {
            // PUT is delegated to the application client's own put.
            return bhc.put(dst, requestBody, headers);
        }

        public <T> T get(URI dst, HttpResponseHandler<T> handler, HttpHeader... headers) throws IOException {
            // Calls the wrapped client's get directly rather than this class's get(URI,
            // HttpHeader...) overload, and closes the response after the handler has read it.
            try ( HttpResponse response = bhc.get(dst, headers)) {
                return handler.handleResponse(response);
            }
        }

        @Override
        public HttpResponse get(URI dst, HttpHeader... headers) throws ConnectionException {
            return null;
        }

        public ResponseData sendGETRequest(String url) throws IOException {
            return null;
        }

        public ResponseData sendPOSTRequest(String url) throws IOException {
            return null;
        }

        public ResponseData sendPOSTRequest(String url, byte[] request) throws IOException {
            return null;
        }

        public ResponseData sendGETRequest(String url, Map<String, String> headerParameters) throws IOException {
            return null;
        }

        public ResponseData sendPOSTRequest(String url, Map<String, String> headerParameters) throws IOException {
            return null;
        }

        @Override
        public ResponseData sendPOSTRequest(String url, Map<String, String> headerParameters, byte[] request) throws IOException {
            return null;
        }
    }
}
