// Stand-in for the maker's signature library (no registry serves it): a detached CMS signature with its content file.
package de.drariren.csl.sign.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import de.drariren.csl.cms.sign.doc.impl.CMSDetachedSignedDocumentImpl;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.impl.AbstractDocument;
import de.drariren.csl.uom.impl.FileDocumentImpl;

/** The document reads as the signature; its signers' message digests must match the content. */
public class DetachedSignedDocumentWithContentDocumentImpl extends AbstractDocument {
    private final CMSDetachedSignedDocumentImpl signature;
    private final FileDocumentImpl content;

    /**
     * @throws IllegalArgumentException if a signer's message digest does not match the content
     * @throws CoreException if the content cannot be read
     */
    public DetachedSignedDocumentWithContentDocumentImpl(CMSDetachedSignedDocumentImpl signature, FileDocumentImpl content)
            throws CoreException {
        super(signature.getId(), signature.getName(), signature.getMimeType());
        this.signature = signature;
        this.content = content;
        for (SignerInformation si : signature.getSignedData().getSignerInfos()) {
            Attribute md = si.getSignedAttributes() == null ? null : si.getSignedAttributes().get(CMSAttributes.messageDigest);
            if (md != null && !Arrays.equals(digest(si), ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets())) {
                throw new IllegalArgumentException("illegal content document not matching to detached signature document");
            }
        }
    }

    private byte[] digest(SignerInformation si) throws CoreException {
        try (InputStream in = content.getInputStream()) {
            DigestCalculator dc = new JcaDigestCalculatorProviderBuilder().build().get(si.getDigestAlgorithmID());
            try (OutputStream out = dc.getOutputStream()) {
                in.transferTo(out);
            }
            return dc.getDigest();
        } catch (IOException | org.bouncycastle.operator.OperatorCreationException e) {
            throw new CoreException(e);
        }
    }

    public CMSDetachedSignedDocumentImpl getSignatureDocument() {
        return signature;
    }

    public FileDocumentImpl getContentDocument() {
        return content;
    }

    @Override
    public InputStream getInputStream() {
        return signature.getInputStream();
    }
}
