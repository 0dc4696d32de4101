// Stand-in for the maker's CHAT (certificate holder authorization template, BSI TR-03110): a terminal
// type and its access rights, as PACE would send them. The stand-in's cards use no PACE.
package de.dalrefen.common.asn1.cvc;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public final class CertificateHolderAuthorizationTemplate {

	private final ASN1ObjectIdentifier terminalType;
	private final byte[] chat;

	private CertificateHolderAuthorizationTemplate(ASN1ObjectIdentifier terminalType, byte[] chat) {
		this.terminalType = terminalType;
		this.chat = chat;
	}

	/** Throws IllegalArgumentException for a malformed OID. */
	public static CertificateHolderAuthorizationTemplate createFromOIDAndChatMatrix(String oid, byte[] chat) {
		return new CertificateHolderAuthorizationTemplate(new ASN1ObjectIdentifier(oid), chat.clone());
	}

	@Override
	public String toString() {
		return terminalType + " " + org.bouncycastle.util.encoders.Hex.toHexString(chat);
	}
}
