// Stand-in for the maker's card-verifiable-certificate constants: terminal type of signature terminals.
package de.dalrefen.common.asn1.cvc;

public final class SignatureTerminals {

	/** id-ST of BSI TR-03110. */
	public static final String OID_SIGNATURE_TERMINAL = "0.4.0.127.0.7.3.1.2.3";

	private SignatureTerminals() {
	}
}
