// Stand-in for servers that cannot be had: the Keycloak sign-in (token endpoint), the remote sign service and the
// BNotK identity provider, key manager and sign server. One loopback HTTP server holding the keys of a PKCS#12 file.
package de.drariren.csl.remote.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Paths are matched by their end, so any prefix works:
 * <ul>
 * <li>{@code /realms/<realm>/.well-known/uma2-configuration} (GET) and {@code /realms/<realm>/protocol/openid-connect/token}
 * (password grant): a bearer token for a known user (or, without users, any non-empty user and password), else 401.</li>
 * <li>{@code …/idp/initial} gives a challenge; {@code …/idp/augmented} takes the challenge signed with a card's
 * authentication key and its certificate, and gives a bearer token.</li>
 * <li>With a bearer token, modelled on the Cloud Signature Consortium API: {@code …/credentials/list},
 * {@code …/credentials/info} (key algorithms as OIDs, certificate chain) and {@code …/signatures/signHash} (hashes
 * signed with the key's plain RSA PKCS#1 or ECDSA signature).</li>
 * </ul>
 */
public class LocalRemoteSignServer implements AutoCloseable {

	private static final String[] RSA = { "1.2.840.113549.1.1.11", "1.2.840.113549.1.1.12", "1.2.840.113549.1.1.13" };
	private static final String[] EC = { "1.2.840.10045.4.3.2", "1.2.840.10045.4.3.3", "1.2.840.10045.4.3.4" };
	private final HttpServer server;
	private final Map<String, KeyStore.PrivateKeyEntry> keys = new LinkedHashMap<>();
	private final Map<String, String> users;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Set<String> challenges = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();

	/**
	 * @param port loopback port, 0 takes a free one
	 * @param users user name to password; empty: any non-empty pair signs in
	 */
	public LocalRemoteSignServer(int port, KeyStore p12, char[] password, Map<String, String> users) throws Exception {
		for (String alias : Collections.list(p12.aliases())) {
			if (p12.isKeyEntry(alias)) {
				keys.put(alias, (KeyStore.PrivateKeyEntry) p12.getEntry(alias, new KeyStore.PasswordProtection(password)));
			}
		}
		this.users = users;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** http://127.0.0.1:port */
	public String getUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			JsonObject answer;
			try {
				answer = answer(ex, path, new String(body, StandardCharsets.UTF_8));
			} catch (Exception e) {
				answer = null;
				ex.sendResponseHeaders(400, -1);
			}
			if (answer == null) {
				return;
			}
			byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
	}

	/** @return the JSON answer, or null when a status without body was sent */
	private JsonObject answer(HttpExchange ex, String path, String body) throws Exception {
		JsonObject a = new JsonObject();
		if (path.endsWith("/.well-known/uma2-configuration")) {
			String realm = getUrl() + path.substring(0, path.indexOf("/.well-known"));
			a.addProperty("issuer", realm);
			a.addProperty("token_endpoint", realm + "/protocol/openid-connect/token");
			return a;
		}
		if (path.endsWith("/protocol/openid-connect/token")) {
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			String user = form.getOrDefault("username", "");
			String pw = form.getOrDefault("password", "");
			boolean ok = !user.isEmpty() && !pw.isEmpty() && (users.isEmpty() || pw.equals(users.get(user)));
			return ok ? token() : status(ex, 401);
		}
		if (path.endsWith("/idp/initial")) {
			byte[] challenge = new byte[32];
			random.nextBytes(challenge);
			String c = Base64.getEncoder().encodeToString(challenge);
			challenges.add(c);
			a.addProperty("challenge", c);
			return a;
		}
		JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		if (path.endsWith("/idp/augmented")) {
			String c = req.get("challenge").getAsString();
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getDecoder().decode(req.get("certificate").getAsString())));
			Signature s = Signature.getInstance(req.get("algorithm").getAsString());
			s.initVerify(cert);
			s.update(Base64.getDecoder().decode(c));
			boolean ok = challenges.remove(c) && s.verify(Base64.getDecoder().decode(req.get("signature").getAsString()));
			return ok ? token() : status(ex, 401);
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
			return status(ex, 401);
		}
		if (path.endsWith("/credentials/list")) {
			JsonArray ids = new JsonArray();
			keys.keySet().forEach(ids::add);
			a.add("credentialIDs", ids);
			return a;
		}
		KeyStore.PrivateKeyEntry entry = keys.get(req.get("credentialID").getAsString());
		if (entry == null) {
			return status(ex, 400);
		}
		if (path.endsWith("/credentials/info")) {
			JsonObject key = new JsonObject();
			JsonArray algo = new JsonArray();
			for (String oid : "RSA".equals(entry.getPrivateKey().getAlgorithm()) ? RSA : EC) {
				algo.add(oid);
			}
			key.add("algo", algo);
			key.addProperty("status", "enabled");
			JsonArray certs = new JsonArray();
			for (Certificate c : entry.getCertificateChain()) {
				certs.add(Base64.getEncoder().encodeToString(c.getEncoded()));
			}
			JsonObject cert = new JsonObject();
			cert.add("certificates", certs);
			a.add("key", key);
			a.add("cert", cert);
			return a;
		}
		if (path.endsWith("/signatures/signHash")) {
			JsonArray signatures = new JsonArray();
			for (var hash : req.getAsJsonArray("hash")) {
				signatures.add(Base64.getEncoder().encodeToString(
						signHash(entry.getPrivateKey(), req.get("signAlgo").getAsString(), Base64.getDecoder().decode(hash.getAsString()))));
			}
			a.add("signatures", signatures);
			return a;
		}
		return status(ex, 404);
	}

	private JsonObject token() {
		String t = UUID.randomUUID().toString();
		tokens.add(t);
		JsonObject a = new JsonObject();
		a.addProperty("access_token", t);
		a.addProperty("token_type", "Bearer");
		a.addProperty("expires_in", 3600);
		return a;
	}

	private static JsonObject status(HttpExchange ex, int code) throws IOException {
		ex.sendResponseHeaders(code, -1);
		return null;
	}

	/** Signs a hash as the signature algorithm (OID) would sign the data: RSA over the DigestInfo, ECDSA over the hash. */
	private static byte[] signHash(PrivateKey key, String signAlgo, byte[] hash) throws Exception {
		AlgorithmIdentifier digest = new DefaultDigestAlgorithmIdentifierFinder()
				.find(new AlgorithmIdentifier(new ASN1ObjectIdentifier(signAlgo)));
		boolean rsa = "RSA".equals(key.getAlgorithm());
		Signature s = Signature.getInstance(rsa ? "NONEwithRSA" : "NONEwithECDSA");
		s.initSign(key);
		s.update(rsa ? new DigestInfo(new AlgorithmIdentifier(digest.getAlgorithm(), DERNull.INSTANCE), hash).getEncoded() : hash);
		return s.sign();
	}

	/** Arguments: port keys.p12 password [user:password ...]. Runs until killed. */
	public static void main(String[] args) throws Exception {
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[1])) {
			p12.load(in, args[2].toCharArray());
		}
		Map<String, String> users = new HashMap<>();
		for (int i = 3; i < args.length; i++) {
			users.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		}
		LocalRemoteSignServer s = new LocalRemoteSignServer(Integer.parseInt(args[0]), p12, args[2].toCharArray(), users);
		System.out.println("sign-in: " + s.getUrl() + " (any realm, client and secret)");
		System.out.println("sign service: " + s.getUrl() + "/csc/v1");
		System.out.println("BNotK: " + s.getUrl() + "/bnotk/idp/initial " + s.getUrl() + "/bnotk/idp/augmented "
				+ s.getUrl() + "/bnotk/keymanager " + s.getUrl() + "/bnotk/signserver");
	}
}
