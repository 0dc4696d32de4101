package de.dalrefen.ecard.client.webservice.client.service.ports;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adressen der lokalen Web-Services (nur Loopback).
 */
public final class PortUtils {

	private static final Logger LOG = LogManager.getLogger(PortUtils.class);

	private PortUtils() {
	}

	/**
	 * Der Port kommt aus der System-Property SERVICEPORT, sonst aus der gleichnamigen Umgebungsvariable, sonst aus
	 * dem Standardport der Anwendung.
	 *
	 * @param forServer true: Adresse zum Veröffentlichen des Endpunkts, false: WSDL-Adresse für die Clients
	 * @return die URL oder null, wenn sie nicht gebildet werden kann
	 */
	public static URL generateSignerServiceWSDL(Application application, boolean forServer) {
		int port = application.getDefaultPort();
		String servicePort = System.getProperty("SERVICEPORT", System.getenv("SERVICEPORT"));
		if (servicePort != null) {
			port = Integer.parseInt(servicePort);
		}
		try {
			return new URL("http://127.0.0.1:" + port + "/" + application.getPath() + (forServer ? "" : "?wsdl"));
		} catch (MalformedURLException ex) {
			LOG.error(ex, ex);
			return null;
		}
	}
}
