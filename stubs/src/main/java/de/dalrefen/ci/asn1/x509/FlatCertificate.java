// Stand-in for the displayable certificate interface of the maker's certificate library (ci).
package de.dalrefen.ci.asn1.x509;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.Flattable;
import de.dalrefen.ci.asn1.ParseException;

import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public interface FlatCertificate extends Flattable {

	byte[] getEncoded();

	String getSubjectCommonName();

	Date getNotAfter();

	/** In this order: name, issuer, validity end, then further rows. */
	List<Pair> getOverviewPairs(ResourceBundle labels, boolean shortDetails);

	class Factory {

		private Factory() {
		}

		/** Parses a DER or PEM X.509 certificate. */
		public static FlatCertificate generate(BSource source) throws ParseException {
			return new Certificate(source);
		}
	}
}
