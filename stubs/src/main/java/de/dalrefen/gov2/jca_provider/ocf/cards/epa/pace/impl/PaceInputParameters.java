// Stand-in for the maker's PACE input (password reference, password, CHAT, certificate description),
// as the PC/SC EstablishPACEChannel call takes it. The stand-in's cards use no PACE.
package de.dalrefen.gov2.jca_provider.ocf.cards.epa.pace.impl;

import de.dalrefen.common.asn1.cvc.CertificateHolderAuthorizationTemplate;
import de.dalrefen.gov2.jca_provider.ocf.SecureCard;

public class PaceInputParameters implements SecureCard.SecurityProtocolParameter {

	private final int passwordReference;
	private final byte[] password;
	private final CertificateHolderAuthorizationTemplate chat;
	private final byte[] certificateDescription;

	public PaceInputParameters(int passwordReference, byte[] password, CertificateHolderAuthorizationTemplate chat,
			byte[] certificateDescription) {
		this.passwordReference = passwordReference;
		this.password = password;
		this.chat = chat;
		this.certificateDescription = certificateDescription;
	}

	@Override
	public String toString() {
		return "PACE password " + passwordReference + (password == null ? " (asked)" : "") + ", CHAT " + chat
				+ (certificateDescription == null ? "" : ", with certificate description");
	}
}
