// Stand-in for the maker's signature library (no registry serves it): CMS (CAdES) sign plugin.
package de.drariren.csl.cms.sign.impl;

import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cms.CMSSignedData;

import de.drariren.csl.sign.impl.DetachedSignedDocumentWithContentDocumentImpl;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.SignedDataResponse;
import de.drariren.csl.uom.core.SignedDataResponseImpl;
import de.drariren.csl.uom.core.impl.SimpleSignedData;
import de.drariren.csl.uom.impl.UnparsedDocument;
import de.drariren.csl.uom.sign.SignOptions;
import de.drariren.csl.uom.sign.SignPlugin;
import de.drariren.csl.uom.sign.SignRequest;
import de.drariren.csl.uom.sign.SignatureType;
import de.drariren.csl.uom.util.EnviromentImpl;

/**
 * Signs one document: enveloped or detached, or adds signers to an existing detached signature
 * ({@link DetachedSignedDocumentWithContentDocumentImpl}). The signature document holds the CMS bytes.
 */
public class CMSSignPluginImpl implements SignPlugin {

    @Override
    public SignedDataResponse sign(SignRequest request, EnviromentImpl env) throws CoreException {
        SignOptions options = request.getOptions();
        Document doc = request.getDataToBeSigned().get(0).getDocument();
        options.checkInput(doc);
        boolean enveloped = options.getSignatureType() == SignatureType.ENVELOPED;
        CMSSignedData existing = null;
        Document content = doc;
        if (doc instanceof DetachedSignedDocumentWithContentDocumentImpl) {
            DetachedSignedDocumentWithContentDocumentImpl d = (DetachedSignedDocumentWithContentDocumentImpl) doc;
            existing = d.getSignatureDocument().getSignedData();
            content = d.getContentDocument();
        }
        try (InputStream in = content.getInputStream()) {
            CMSSignedData signed = CAdESSigner.sign(options, in, enveloped, existing, false);
            Document signature = new UnparsedDocument(doc.getId(), content.getName() + ".p7s", signed.getEncoded(ASN1Encoding.DL),
                    "application/pkcs7-signature");
            return new SignedDataResponseImpl(new SimpleSignedData(enveloped ? null : content, signature));
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException(e);
        }
    }
}
