/*
 * Sends GET, POST, PUT and DELETE requests through a pooled Apache HttpClient whose TLS trust,
 * client key and proxy settings are built once in the constructor from the transport
 * configuration. Each verb method sets per-request timeouts and proxy, adds caller, default and
 * cached Authorization headers, then hands the request to doRequest. On a 401 or 407, doRequest
 * asks the user for credentials in a dialog and resends until the server accepts or the user
 * cancels. The static authHeaders map is shared by every instance, and proxyCredsProvider is
 * rebuilt whenever proxy credentials are entered. deriveBNotK builds a sibling client from the
 * same configuration but with an external JCE provider and key store.
 */
package de.dalrefen.ecard.client;

import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.proxy.NettingsDialog;
import de.drariren.csl.remote.sign.bnotk.BNotKHttpFacade;
import de.drariren.csl.server.ProxyServer;
import de.drariren.csl.transport.ApacheHttpClient;
import de.drariren.csl.transport.ApacheHttpEntityFacade;
import de.drariren.csl.transport.ApacheHttpResponse;
import de.drariren.csl.transport.HttpHeader;
import de.drariren.csl.transport.HttpRequest;
import de.drariren.csl.transport.HttpResponse;
import de.drariren.csl.transport.TransportFactoryConfiguration;
import de.drariren.csl.transport.TrustedCertHostnameVerifier;
import de.drariren.csl.transport.TrustedCertTrustStrategy;
import de.drariren.csl.transport.exception.ConnectionException;
import de.drariren.csl.transport.proxy.ProxyExceptionsResolver;
import de.drariren.csl.uom.configuration.ProxyConfiguration;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.swing.JOptionPane;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.InvalidCredentialsException;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.PrivateKeyDetails;
import org.apache.http.ssl.PrivateKeyStrategy;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoreumHttpClient extends ApacheHttpClient implements BNotKHttpFacade
{
	/**
	 * Caps the pool across all routes; the per-route cap comes from config.getMaxConnectionsPerHost().
	 */
	private static final int MAX_CONNECTIONS = 0x4000;// 16384
	private static final Logger LOG = LoggerFactory.getLogger(BoreumHttpClient.class);
	protected CloseableHttpClient httpclient;
	private TransportFactoryConfiguration config;
	private final List<String> proxyAuthPrefs;
	private HttpHost proxy;
	private BasicCredentialsProvider proxyCredsProvider;
	private ProxyExceptionsResolver proxyExceptionResolver = new ProxyExceptionsResolver();
	/**
	 * Basic Authorization header values keyed by the host:port/first-segment string from
	 * addAuthHeader. Being static, an entry stored by one instance is sent by every other
	 * instance, including clients made by deriveBNotK.
	 */
	private static HashMap<String, String> authHeaders = new HashMap<String, String>();

	public BoreumHttpClient(TransportFactoryConfiguration config) {
		this(config, null, null);
	}

	/**
	 * When extClientKeyStore is non-null, the configured client key store is skipped. The external
	 * store is loaded only when extJceProviderName is non-blank, so a store passed with a blank
	 * provider name adds no client key material.
	 */
	public BoreumHttpClient(TransportFactoryConfiguration config, String extJceProviderName, KeyStore extClientKeyStore) {
		super(config);
		this.config = config;
		proxyAuthPrefs = new ArrayList<>();
		proxyAuthPrefs.add(AuthSchemes.BASIC);
		proxyAuthPrefs.add(AuthSchemes.NTLM);
		SSLContextBuilder sslContextBuilder = SSLContextBuilder.create();
		HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();
		if (!config.getTrustedServerCerts().isEmpty()) {
			LOG.debug("trying to add trusted certificate(s)");
			try {
				// A null key store here makes the builder use the default trust managers, wrapped
				// by the given strategy.
				sslContextBuilder.loadTrustMaterial(null, new TrustedCertTrustStrategy(config.getTrustedServerCerts()));
			} catch (NoSuchAlgorithmException | KeyStoreException ex) {
				LOG.error("Couldn't add trusted certificates", ex);
			}
			// The hostname verifier is replaced even if loading the trust material above failed
			// and was only logged.
			hostnameVerifier = new TrustedCertHostnameVerifier(config.getTrustedServerCerts());
		}
		if (extClientKeyStore == null) {
			KeyStore clientKeystore = config.getClientKeystore();
			if (clientKeystore != null) {
				LOG.debug("trying to add keymaterial");
				try {

					PrivateKeyStrategy keySelector = null;
					char[] keyPw = null;
					String clientKeyPassword = config.getClientKeyPassword();
					if (clientKeyPassword != null) {
						keyPw = clientKeyPassword.toCharArray();
					}
					String clientKeyAlias = config.getClientKeyAlias();
					if (clientKeyAlias != null) {
						// The selector ignores the aliases offered and always picks the configured
						// one. With no alias configured, the selector stays null and the library
						// chooses the key.
						keySelector = (Map<String, PrivateKeyDetails> aliases, Socket socket) -> clientKeyAlias;
					}
					sslContextBuilder.loadKeyMaterial(clientKeystore, keyPw, keySelector);
				} catch (UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException ex) {
					LOG.error("Couldn't add keymaterial", ex);
				}
			}
		}
        SSLContext sslContext = null;
        
        try 
        {
			if (extJceProviderName != null && !extJceProviderName.isBlank()) 
	        {
				sslContextBuilder.setProvider(extJceProviderName);
				
				// Loaded with a null key password, using the provider set on the line before.
				sslContextBuilder.loadKeyMaterial(extClientKeyStore, null);
	        }
			
		
			// Any failure here is logged and ends construction with an IllegalStateException.
			sslContext = sslContextBuilder.build();
        } catch (Exception e) 
        {
			LOG.error("Couldnt' create SSLContex", e);
			throw new IllegalStateException("Couldn't create SSLContext", e);
		}

		ProxyConfiguration proxyConfiguration = config.getProxyConfiguration();
		if (proxyConfiguration != null) {
			// Must run before the client is built, because setDefaultCredentialsProvider reads proxyCredsProvider.
			prepareProxySettingsX(proxyConfiguration);
		}
		SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,
				hostnameVerifier);
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("https", sslConnectionSocketFactory).register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build();
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		connManager.setMaxTotal(MAX_CONNECTIONS);
		connManager.setDefaultMaxPerRoute(config.getMaxConnectionsPerHost());
		// Returning null as the user token means pooled connections are not tied to any
		// authenticated state, so connections used with client keys or NTLM can be reused by any
		// later request.
		UserTokenHandler userTokenHandler = new UserTokenHandler() {
			@Override
			public Object getUserToken(HttpContext context) {
				return null;
			}
		};

		// Automatic retries are off, so an I/O failure surfaces at once. The credentials provider
		// may be null when no proxy user is configured.
		httpclient = HttpClients.custom().disableAutomaticRetries().setDefaultCredentialsProvider(proxyCredsProvider)
				.setUserTokenHandler(userTokenHandler).setConnectionManager(connManager)
				.setRedirectStrategy(new LaxRedirectStrategy() {
					@Override
					public HttpUriRequest getRedirect(org.apache.http.HttpRequest req,
							org.apache.http.HttpResponse resp, HttpContext ctx) throws ProtocolException {
						HttpUriRequest redirect = super.getRedirect(req, resp, ctx);
						HttpHost target = HttpClientContext.adapt(ctx).getTargetHost();
						// Strips the header when the target host is unknown or differs, ignoring
						// case, from the redirect host.
						if (req.containsHeader("Authorization") && (target == null
								|| !target.getHostName().equalsIgnoreCase(redirect.getURI().getHost()))) {
							// Authorization is not carried over to another host.
							req.removeHeaders("Authorization");
							// Replaces the redirect's headers with the original request's
							// remaining headers.
							redirect.setHeaders(req.getAllHeaders());
						}
						return redirect;
					}
				}).build();
	}

	/**
	 * Returns early on an empty host and leaves any earlier proxy and credentials in place.
	 * Because doRequest calls this again after a prompt, a later call with no username also keeps
	 * the previous proxyCredsProvider.
	 */
	private void prepareProxySettingsX(ProxyConfiguration proxyConfiguration) {
		String proxyHost = proxyConfiguration.getProxyHost();
		if (null == proxyHost || proxyHost.isEmpty()) {
			return;
		}
		int proxyPort = proxyConfiguration.getProxyPort();
		LOG.info("config proxy {}:{}", proxyHost, proxyPort);
		proxy = new HttpHost(proxyHost, proxyPort);
		String proxyUser = proxyConfiguration.getUsername();
		String proxyPassword = proxyConfiguration.getPassword();
		if (proxyUser != null && !proxyUser.isEmpty()) {
			LOG.info("config proxy username:password used ...");
			proxyCredsProvider = new BasicCredentialsProvider();
			// The same user and password are registered for both Basic and NTLM at the proxy's
			// host and port. NTCredentials get no workstation or domain.
			proxyCredsProvider.setCredentials(new AuthScope(proxyHost, proxyPort, AuthScope.ANY_REALM, AuthSchemes.BASIC),
					new UsernamePasswordCredentials(proxyUser, proxyPassword));
			proxyCredsProvider.setCredentials(new AuthScope(proxyHost, proxyPort, AuthScope.ANY_REALM, AuthSchemes.NTLM),
					new NTCredentials(proxyUser, proxyPassword, null, null));
		}
		List<String> proxyExceptions = proxyConfiguration.getProxyExceptions();
		if (proxyExceptions != null && !proxyExceptions.isEmpty()) {
			proxyExceptionResolver.addProxyExceptions(proxyExceptions);
		}
	}

	private boolean useProxyX(URI url) {
		// The proxy is used only when one was configured and the exception resolver reports that
		// this host needs it.
		return proxy != null && proxyExceptionResolver.isProxyRequired(url.getHost());
	}

	private RequestConfig getRequestConfigX(URI url) {
		// Timeouts are read from config on each call. When the proxy applies, Basic is tried
		// before NTLM, following the order of proxyAuthPrefs.
		RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
				.setConnectionRequestTimeout(config.getConnectionManagerTimeout())
				.setConnectTimeout(config.getConnectionTimeout()).setSocketTimeout(config.getSocketTimeout());
		if (useProxyX(url)) {
			requestConfigBuilder.setProxy(proxy).setProxyPreferredAuthSchemes(proxyAuthPrefs);

		}
		return requestConfigBuilder.build();
	}

	public de.drariren.csl.transport.HttpResponse delete(URI uri, HttpHeader... headers)
			throws ConnectionException {
		HttpDelete httpDelete = new HttpDelete(uri);
		httpDelete.setConfig(getRequestConfigX(uri));
		addHeaderX(httpDelete, headers);
		addAuthHeader(httpDelete, uri);
		HttpClientContext context = HttpClientContext.create();
		if (proxyCredsProvider != null) {
			context.setCredentialsProvider(proxyCredsProvider);
		}
		try {
			// Every failure, including an InvalidCredentialsException from a cancelled dialog, is
			// wrapped in a ConnectionException carrying the URI.
			return new ApacheHttpResponse(doRequest(httpDelete, context, null, headers));
		} catch (Exception ex) {
			throw new ConnectionException(uri, ex);
		}
	}

	@Override
	public de.drariren.csl.transport.HttpResponse post(URI uri, HttpRequest entity, HttpHeader... headers)
			throws ConnectionException {
		return new ApacheHttpResponse(postIt(uri, entity, headers));
	}

	public CloseableHttpResponse postIt(URI uri, HttpRequest entity, HttpHeader... headers)
			throws ConnectionException {
		HttpPost ppostRequest = new HttpPost(uri);
		ppostRequest.setConfig(getRequestConfigX(uri));
		ApacheHttpEntityFacade ae = null;
		if (entity != null) {
			// The wrapper reports itself repeatable so that the same entity can be attached again
			// when doRequest rebuilds the request after a proxy prompt.
			ae = new ApacheHttpEntityFacade(entity) {
				@Override
				public boolean isRepeatable() {
					return true;
				}
			};
			ppostRequest.setEntity(ae);
		}
		addHeaderX(ppostRequest, headers);
		addAuthHeader(ppostRequest, uri);
		HttpClientContext context = HttpClientContext.create();
		if (proxyCredsProvider != null) {
			context.setCredentialsProvider(proxyCredsProvider);
		}
		try {
			// Returns the raw response. The caller owns it and its connection.
			return doRequest(ppostRequest, context, ae, headers);
		} catch (Exception ex) {
			throw new ConnectionException(uri, ex);
		}

	}

	public de.drariren.csl.transport.HttpResponse put(URI uri, HttpRequest entity, HttpHeader... headers)
			throws ConnectionException {

		return new ApacheHttpResponse(putIt(uri, entity, headers));
	}

	public CloseableHttpResponse putIt(URI uri, HttpRequest entity, HttpHeader... headers) throws ConnectionException {
		HttpPut putRequest = new HttpPut(uri);
		putRequest.setConfig(getRequestConfigX(uri));
		ApacheHttpEntityFacade ae = null;
		if (entity != null) {
			ae = new ApacheHttpEntityFacade(entity) {
				@Override
				public boolean isRepeatable() {
					return true;
				}
			};
			putRequest.setEntity(ae);
		}
		addHeaderX(putRequest, headers);
		addAuthHeader(putRequest, uri);
		HttpClientContext context = HttpClientContext.create();
		if (proxyCredsProvider != null) {
			context.setCredentialsProvider(proxyCredsProvider);
		}
		try {
			return doRequest(putRequest, context, ae, headers);
		} catch (Exception ex) {
			throw new ConnectionException(uri, ex);
		}
	}

	private String addAuthHeader(HttpRequestBase req, URI uri) {
		String[] p = uri.getPath().split("\\/");
		// cache key: host, port and first path segment
		String uriContextPath = uri.getHost() + ":" + uri.getPort() + "/" + (p.length > 1 ? p[1] : "");
		if (authHeaders.containsKey(uriContextPath)) {
			// setHeader replaces any existing Authorization header rather than adding a second
			// one, so calling this both in a verb method and in doRequest sends one header.
			req.setHeader("Authorization", authHeaders.get(uriContextPath));
		}
		return uriContextPath;
	}

	@Override
	public de.drariren.csl.transport.HttpResponse get(URI uri, HttpHeader... headers) throws ConnectionException {
		return new ApacheHttpResponse(getIt(uri, headers));
	}

	public CloseableHttpResponse getIt(URI uri, HttpHeader... headers) throws ConnectionException {
		HttpGet getRequest = new HttpGet(uri);
		getRequest.setConfig(getRequestConfigX(uri));
		addHeaderX(getRequest, headers);
		addAuthHeader(getRequest, uri);
		HttpClientContext context = HttpClientContext.create();
		if (proxyCredsProvider != null) {
			context.setCredentialsProvider(proxyCredsProvider);
		}
		try {
			return doRequest(getRequest, context, null, headers);
		} catch (Exception ex) {
			throw new ConnectionException(uri, ex);
		}
	}

	/**
	 * Returns the first response whose status is neither 401 nor 407, or a 401 without a Basic
	 * challenge. Cancelling a dialog throws InvalidCredentialsException. The loop has no retry
	 * limit and runs as long as the user keeps confirming the dialog.
	 */
	public CloseableHttpResponse doRequest(HttpRequestBase request, HttpClientContext context,
			ApacheHttpEntityFacade entity, HttpHeader... headers)
			throws IOException, InvalidCredentialsException {
		URI uri = request.getURI();
		String uriContextPath = addAuthHeader(request, uri);
		CloseableHttpResponse response = httpclient.execute(request, context);
		int code = response.getStatusLine().getStatusCode();
		LOG.debug("First HTTP return code: {}", code);
		// ask the user for proxy or basic auth credentials and retry until accepted or cancelled
		while (code == HttpStatus.SC_UNAUTHORIZED || code == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
			LOG.debug("HTTP return code: {}", code);
			LOG.debug("Proxy auth state: {}", context.getProxyAuthState());
			// Frees the pooled connection before the dialog blocks, so the failed exchange does
			// not hold a connection while the user types.
			request.releaseConnection();
			LOG.debug("Configured proxy: {}",
					SignerValidationProcessor.getInstance().getProxyConfiguration().getProxyHost());

			// Proxy settings here come from SignerValidationProcessor, not from config. A dialog result
			// other than OK_OPTION means cancel: stored proxy credentials are cleared and the call fails.
			if (code == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
				ProxyServer ps = SignerValidationProcessor.getInstance().getProxyConfiguration();
				// The dialog is built from the proxy host and port held by
				// SignerValidationProcessor and shows the requested URL.
				NettingsDialog d = new NettingsDialog(ps.getProxyHost(), ps.getProxyPort(), uri.toURL());

				d.setVisible(true);
				int result = d.getResult();
				if (result != JOptionPane.OK_OPTION) {
					ps.setUsername(null);
					ps.setPassword(null);
					SignerValidationProcessor.getInstance().setProxyServer(ps);
					throw new InvalidCredentialsException(
							"Authentication cancelled for proxy " + ps.getProxyHost() + ":" + ps.getProxyPort());
				}
				ps.setUsername(d.getUser());
				ps.setPassword(d.getPassword());
				SignerValidationProcessor.getInstance().setProxyServer(ps);
				// Rebuilds proxyCredsProvider with the new credentials. The fresh context created
				// below carries it into the retry.
				prepareProxySettingsX(ps);
				// A new request of the same type is built from the original URI, so any headers
				// set on the old object are lost and are added again below. Request types other
				// than these four are resent as the same object.
				if (request instanceof HttpGet) {
					request = new HttpGet(uri);
				} else if (request instanceof HttpPost) {
					HttpPost r = new HttpPost(uri);
					r.setEntity(entity);
					request = r;
				} else if (request instanceof HttpPut) {
					HttpPut r = new HttpPut(uri);
					r.setEntity(entity);
					request = r;
				} else if (request instanceof HttpDelete) {
					request = new HttpDelete(uri);
				}
				request.setConfig(getRequestConfigX(uri));
				addHeaderX(request, headers);
				// addHeader is safe here because the rebuilt request has no Authorization header
				// yet.
				if (authHeaders.containsKey(uriContextPath)) {
					request.addHeader("Authorization", authHeaders.get(uriContextPath));
				}
				context = HttpClientContext.create();
				if (proxyCredsProvider != null) {
					context.setCredentialsProvider(proxyCredsProvider);
				}

			} else {
				// Only Basic challenges are answered. Any other 401 is returned to the caller
				// unchanged by the else branch below.
				if (response.containsHeader("WWW-Authenticate")
						&& response.getHeaders("WWW-Authenticate")[0].getValue().startsWith(AuthSchemes.BASIC)) {

					// The trailing false is passed for server, not proxy, authentication. The
					// dialog shows the target host and port, which may be -1 when the URI has no
					// port.
					NettingsDialog d = new NettingsDialog(uri.getHost(), uri.getPort(), uri.toURL(), false);
					d.setVisible(true);
					int result = d.getResult();
					if (result != JOptionPane.OK_OPTION) {
						authHeaders.remove(uriContextPath);
						throw new InvalidCredentialsException("Authentication cancelled for URL " + uri);
					}
					String method = response.getHeaders("WWW-Authenticate")[0].getValue().trim();
					// For a challenge such as Basic realm="x", charset="UTF-8", the text after
					// "charset=" contains UTF-8, so UTF-8 is used. Any other charset value is
					// passed on as written, and with no charset US-ASCII is used.
					int i = method.indexOf("charset=");
					String encoding = "US-ASCII";
					if (i > -1) {
						encoding = method.substring(i + 8);
						if (encoding.toUpperCase().contains("UTF-8")) {
							encoding = "UTF-8";
						}
					}
					// Keeps the scheme word before the first space, for example "Basic".
					method = method.substring(0, method.indexOf(' '));

					// For user "a" and password "b", "a:b" encodes to YTpi, giving "Basic YTpi".
					String header = method + " " + Base64.getEncoder()
							.encodeToString((d.getUser() + ":" + new String(d.getPassword())).getBytes(encoding));
					if (request.containsHeader("Authorization")) {
						request.removeHeaders("Authorization");
					}
					// Caching the header makes addAuthHeader send it up front on later requests to
					// the same key. A cancelled dialog removes the entry, as above.
					authHeaders.put(uriContextPath, header);
					request.addHeader("Authorization", header);
				} else {
					return response;
				}
			}

			// The next pass resends the request. For a 401 it is the same request object with its
			// Authorization header replaced.
			response = httpclient.execute(request, context);
			code = response.getStatusLine().getStatusCode();
		}
		return response;
	}

	public void close() throws IOException {
		// Closes this instance's client and its connection pool. Clients made by deriveBNotK have
		// their own and are not affected.
		httpclient.close();
	}

	/**
	 * Caller headers are added before defaultHeader, an inherited map. addHeader appends, so a
	 * name present in both is sent twice.
	 */
	private void addHeaderX(HttpUriRequest request, HttpHeader[] headers) {
		if (headers != null) {
			for (HttpHeader header : headers) {
				request.addHeader(header.getName(), header.getValue());
			}
		}
		if (defaultHeader != null) {
			for (Map.Entry<String, String> entry : defaultHeader.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Exposes the underlying client, which uses this instance's pool and TLS setup but bypasses
	 * doRequest's prompting.
	 */
	public HttpClient getHttpClient() 
	{
		return httpclient; 
	}
	
	/**
	 * The new client builds its own SSL context, pool and proxy settings from the same config, but
	 * shares the static authHeaders map with this one.
	 */
	public BNotKHttpFacade deriveBNotK(String jceProviderName, KeyStore clientKeyStore)
	{
		return new BoreumHttpClient(config, jceProviderName, clientKeyStore);
	}

}
