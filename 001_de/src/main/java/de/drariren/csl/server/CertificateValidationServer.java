/*
 * Holds the settings of the certificate verification server: its URL, the protocol type and up to
 * two Base64-encoded certificates. It is built either empty or from XMLProperties, where the
 * "protocoltype" node and the url, certificate and certificate2 entries of the
 * "verificationserver" node fill the fields through the setters. getCertificates decodes each
 * stored certificate on its own, and isConfigComplete requires a non-empty URL plus at least one
 * certificate that parses. The protocol type starts as html, and null or unparsable inputs never
 * overwrite it. equals and hashCode both use the same four fields.
 */
package de.drariren.csl.server;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.drariren.csl.VerifyProtocolType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Datentraeger fuer die Angaben zum Verifizieren-Server.
 */
public class CertificateValidationServer
{

	private static final Logger LOG = LogManager.getLogger(CertificateValidationServer.class);

	private String url = null;


	/**
	 * Creates a new model.
	 */
	public CertificateValidationServer()
	{
	}


	/**
	 * Creates a new model from properties.
	 */
	public CertificateValidationServer(final XMLProperties props)
	{
		LOG.trace("");
		// ...//protocoltype[text()]
		String protocolTypeProperties = props.getProperty("protocoltype");
		// If parseValueOf yields null, the setter ignores it and the html default from the field
		// initializer stays. That initializer has already run, even though the field is declared
		// further down.
		this.setVerifyProtocolType(VerifyProtocolType.parseValueOf(protocolTypeProperties));

		Properties verifyserverProperties = props.getPropertiesForNode("verificationserver");
		// ...//verificationserver/url[text()]
		this.setUrl(verifyserverProperties.getProperty("url"));
		// ...//verificationserver/certificate[text()]
		this.setDefaultCertificateBase64(verifyserverProperties.getProperty("certificate"));
		// ...//verificationserver/certificate2[text()]
		this.setCertificateBase64(verifyserverProperties.getProperty("certificate2"));
		LOG.trace("create done : {}", this);
	}

	public void setUrl(String url)
	{
		LOG.trace("Model-CVS <- servername {}", url);
		this.url = url;
	}


	public String getUrl()
	{
		LOG.trace("Model-CVS -> servername {}", this.url);
		return this.url;
	}


	public String getDefaultCertificateBase64()
	{
		LOG.trace("Model-CVS -> aktuel gueltiges Zertifikat");
		return this.defaultCertificateBase64;
	}


	public void setDefaultCertificateBase64(String defaultCertificateBase64)
	{
		LOG.trace("Model-CVS <- aktuel gueltiges Zertifikat");
		this.defaultCertificateBase64 = defaultCertificateBase64;
	}


	public String getCertificateBase64()
	{
		LOG.trace("Model-CVS -> alternatives Zertifikat");
		return this.certificateBase64;
	}


	/**
	 * Sets an alternative certificate of the verification server.
	 */
	public void setCertificateBase64(String certificateBase64)
	{
		LOG.trace("Model-CVS <- alternatives Zertifikat");
		this.certificateBase64 = certificateBase64;
	}


	/**
	 * Default VerifyProtocolType is {@link VerifyProtocolType#html}.
	 */
	public VerifyProtocolType getVerifyProtocolType()
	{
		LOG.trace("Model-CVS -> protokoll : {}", this.verifyProtocolType);
		return this.verifyProtocolType;
	}


	/**
	 * Default is {@link VerifyProtocolType#html}; null values are ignored.
	 */
	public void setVerifyProtocolType(VerifyProtocolType verifyProtocolType)
	{
		LOG.trace("Model-CVS <- protokoll : {}", verifyProtocolType);
		// Null is ignored, so the protocol type is never null: it starts as html and is only ever
		// replaced by non-null values.
		if (verifyProtocolType == null)
		{
			return;
		}
		else
		{
			this.verifyProtocolType = verifyProtocolType;
		}
		return;
	}


	/**
	 * Null or unparsable values are ignored.
	 */
	public void setVerifyProtocolType(String verifyProtocolType)
	{
		LOG.trace("Model-CVS <- protokoll : {}", verifyProtocolType);
		if (verifyProtocolType == null)
		{
			return;
		}
		VerifyProtocolType vpt = VerifyProtocolType.parseValueOf(verifyProtocolType);
		// An unparsable string keeps the current value instead of clearing it.
		if (vpt == null)
		{
			return;
		}
		this.verifyProtocolType = vpt;
	}

	/**
	 * Field initializers run before any constructor body, whatever their place in the class.
	 */
	private String       defaultCertificateBase64 = null;
	private String       certificateBase64        = null;
	private VerifyProtocolType verifyProtocolType           = VerifyProtocolType.html;


	public List<Certificate> getCertificates()
	{
		LOG.trace("");
		// A new list is built on each call, holding 0 to 2 certificates, with the default
		// certificate before the alternative one.
		List<Certificate> certificates = new ArrayList<Certificate>();
		try
		{
			// Hole das aktuelle Zertifikat des CertificateValidationServer ...
			if (defaultCertificateBase64 != null)
			{
				try (InputStream is = new ByteArrayInputStream(
						Base64.getDecoder().decode(defaultCertificateBase64.replaceAll("[\r\n]", ""))))
				{
					// The "X509" factory is requested from the provider registered as "BC". If
					// that provider is missing, the exception is caught below and the certificate
					// is skipped.
					CertificateFactory certificateFactory = CertificateFactory.getInstance("X509", "BC");
					certificates.add(certificateFactory.generateCertificate(is));
				}
			}
		}
		catch (Exception ex)
		{
			LOG.error("could not parse certificate", ex);
		}
		try
		{
			// Hole ein mögliches zweites/neues Zertifikat des CertificateValidationServer ...
			if (certificateBase64 != null)
			{
				try (InputStream is = new ByteArrayInputStream(
						Base64.getDecoder().decode(certificateBase64.replaceAll("[\r\n]", ""))))
				{
					CertificateFactory certificateFactory = CertificateFactory.getInstance("X509", "BC");
					certificates.add(certificateFactory.generateCertificate(is));
				}
			}
		}
		catch (Exception ex)
		{
			LOG.error("could not parse certificate", ex);
		}
		return certificates;
	}


	public boolean isConfigComplete()
	{
		LOG.trace("");
		// This parses both certificates again on every call.
		return Utils.notEmpty(url) && !this.getCertificates().isEmpty();
	}


	@Override
	public String toString()
	{
		// The full Base64 text of both certificates is included, and the constructor's trace log
		// prints it.
		StringBuilder sb = new StringBuilder();
		sb.append("\nurl=");
		sb.append(url);
		sb.append("\nprotokoll=");
		sb.append(verifyProtocolType);
		sb.append("\ncert_1=");
		sb.append(defaultCertificateBase64);
		sb.append("\ncert_2=");
		sb.append(certificateBase64);
		sb.append("\n");
		return sb.toString();
	}


	@Override
	public int hashCode()
	{
		// The same four fields as in equals, so equal objects always have equal hash codes.
		return Objects.hash(this.certificateBase64, this.defaultCertificateBase64, this.url, this.verifyProtocolType);
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof CertificateValidationServer))
			return false;
		CertificateValidationServer other = (CertificateValidationServer) obj;
		return Objects.equals(this.certificateBase64, other.certificateBase64)
				&& Objects.equals(this.defaultCertificateBase64, other.defaultCertificateBase64)
				&& Objects.equals(this.url, other.url) && this.verifyProtocolType == other.verifyProtocolType;
	}
}
