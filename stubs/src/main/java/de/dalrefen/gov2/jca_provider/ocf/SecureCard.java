// Stand-in for the maker's secure-messaging card (PACE). No card of the stand-in is one, so the
// project's PACE path stays inert.
package de.dalrefen.gov2.jca_provider.ocf;

public interface SecureCard {

	enum SecurityProtocol {
		EAC2_PACE, EAC2_PACEPLUS
	}

	interface SecurityProtocolParameter {
	}

	interface SecurityProtocolResult<T> {

		boolean isSecurityProtocolSuccessfulAllocated();
	}

	/** The protocol the card service currently uses. */
	SecurityProtocol getSecurityProtocol();

	SecurityProtocolResult<?> allocateSecureContext(SecurityProtocol protocol, SecurityProtocolParameter parameter);
}
