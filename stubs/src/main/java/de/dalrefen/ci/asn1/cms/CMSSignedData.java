// Stand-in for the CMS SignedData reader of the maker's certificate library (ci), on BouncyCastle's streaming parser.
package de.dalrefen.ci.asn1.cms;

import de.dalrefen.ci.asn1.ParseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class CMSSignedData {

	private final boolean envelopedContent;

	/** Reads only the head of the file, so large attached signatures are not loaded. */
	public CMSSignedData(File f) throws ParseException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
			CMSSignedDataParser parser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().build(), in);
			envelopedContent = parser.getSignedContent() != null;
		} catch (Exception e) {
			throw new ParseException("no CMS signed data: " + f, e);
		}
	}

	/** True when the signed data carries its content (attached), false when detached. */
	public boolean hasEnvelopedContent() {
		return envelopedContent;
	}
}
