/*
 * Connects outside input to the signing process and to existing signature files. fillSignFormular
 * looks up the sign process in the document's process factory, takes its formular and overwrites
 * it with the given files and options. checkCMSDetachedMatch is independent of it: it compares the
 * message-digest attribute of a detached CMS signature with a fresh digest of a content file. The
 * two methods share no state.
 */
package de.dalrefen.ecard.client.sign.gui;

import de.dalrefen.ecard.client.AbstractProcessHelper;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.model.BooleanTriState;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.sign.control.process.impl.SignProcess;
import de.dalrefen.ecard.client.sign.model.formular.process.SignProcessFormular;
import de.dalrefen.ecard.client.sign.model.formular.process.impl.SignFormular;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

public class SignProcessHelper extends AbstractProcessHelper {

	private static final Logger LOG = LogManager.getLogger(SignProcessHelper.class);

	/**
	 * Returns null when no sign process is registered. A formular of another type is returned
	 * unchanged. Enum values useDefault and empty strings keep the form's current value.
	 */
	public ProcessFormular fillSignFormular(String serialnumber, String[] inputFile, TargetFolderType targetFolderType,
			String outputFolder, SignatureType signatureType, PDFSignatureType pdfSignatureType, String advancedPDFReason,
			String advancedPDFLocation, XMLSignatureType xmlSignatureType, BooleanTriState createTimestamp, boolean replaceFiles) {
		ProcessFormular processesFormular = null;
		final ProcessI process = Document.getInstance().getProcessFactory().getProcess(SignProcess.PROCESS_NAME);
		if (process != null) {
			processesFormular = Document.getInstance().getProcessFactory().getProcessesFormular(process);
			if (processesFormular instanceof SignProcessFormular) {
				final SignProcessFormular signFormular = (SignProcessFormular) processesFormular;
				// Every change below is made between this call and the removeBlockRequest call at
				// the end of the block.
				signFormular.addBlockRequest();
				signFormular.setSerialnumber(serialnumber);
				List<ProcessSignedFile> inputFileList = new ArrayList<ProcessSignedFile>();
				try {
					// A SignerException here is only logged, and the method goes on with whatever
					// the list holds.
					getInputfiles(inputFile, inputFileList, true);
				} catch (SignerException e) {
					LOG.error("", e);
				}
				// With replaceFiles the form's current files are dropped first, so only the new
				// inputs remain; otherwise the inputs are appended.
				if (replaceFiles) {
					signFormular.removeAllFiles();
				}
				// addSelectedFile keeps the hash of a downloaded file; files already listed are skipped.
				for (ProcessSignedFile processSignedFile : inputFileList) {
					// The duplicate check runs only on a SignFormular whose selected-file list is
					// not null. For any other SignProcessFormular, or a null list, every input
					// file is added.
					if (signFormular.getSelectedFiles() == null || !(signFormular instanceof SignFormular)
							|| !((SignFormular) signFormular).containSelectedFiles(processSignedFile)) {
						signFormular.addSelectedFile(processSignedFile);
					}
				}
				// useDefault keeps the form's value. A null argument is still passed to the
				// setter, because equals on the constant returns false for null.
				if (!TargetFolderType.useDefault.equals(targetFolderType)) {
					signFormular.setTargetFolderType(targetFolderType);
				}
				// Only the empty string is filtered, so a null outputFolder reaches
				// setTargetFolder; the same holds for reason and location below.
				if (!"".equals(outputFolder)) {
					signFormular.setTargetFolder(outputFolder);
				}
				if (!SignatureType.useDefault.equals(signatureType)) {
					signFormular.setSignatureType(signatureType);
				}
				if (!PDFSignatureType.useDefault.equals(pdfSignatureType)) {
					signFormular.setPDFSignatureType(pdfSignatureType);
				}
				if (!XMLSignatureType.useDefault.equals(xmlSignatureType)) {
					signFormular.setXMLSignatureType(xmlSignatureType);
				}
				if (!"".equals(advancedPDFReason)) {
					signFormular.setPDFSignatureReason(advancedPDFReason);
				}
				if (!"".equals(advancedPDFLocation)) {
					signFormular.setPDFSignatureLocation(advancedPDFLocation);
				}
				if (!BooleanTriState.useDefault.equals(createTimestamp)) {
					// useDefault was filtered out above, so yes sets true and any other value sets
					// false.
					signFormular.createTimestamp(BooleanTriState.yes.equals(createTimestamp));
				}
				signFormular.removeBlockRequest();
			}
		}
		LOG.info("fillSignFormular:return {}", processesFormular);
		return processesFormular;
	}

	/**
	 * Tells whether the detached CMS signature p7sFile was made over contentFile: true when the
	 * signature carries no content and the message digest of one signer equals the digest of the content.
	 */
	public static boolean checkCMSDetachedMatch(File contentFile, File p7sFile) {
		try {
			// The whole signature file is read into memory. Bytes that are not CMS make the
			// constructor throw, and the catch below turns that into false.
			CMSSignedData signedData = new CMSSignedData(Files.readAllBytes(p7sFile.toPath()));
			// A signature that embeds its own content is never matched against an external file.
			if (!signedData.isDetachedSignature()) {
				return false;
			}
			byte[] content = Files.readAllBytes(contentFile.toPath());
			for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
				// A signer with no signed attributes, or with no message-digest attribute, is
				// skipped instead of failing the check.
				Attribute digestAttribute = signer.getSignedAttributes() == null ? null
						: signer.getSignedAttributes().get(CMSAttributes.messageDigest);
				if (digestAttribute == null) {
					continue;
				}
				// The signer's digest algorithm OID is given to MessageDigest.getInstance. If no
				// provider knows it, the exception ends the whole check with false, even when a
				// later signer would match.
				MessageDigest digest = MessageDigest.getInstance(signer.getDigestAlgOID());
				byte[] contentDigest = digest.digest(content);
				// Only the first value of the attribute is compared.
				byte[] signedDigest = ASN1OctetString.getInstance(digestAttribute.getAttrValues().getObjectAt(0)).getOctets();
				if (Arrays.equals(contentDigest, signedDigest)) {
					return true;
				}
			}
		} catch (Exception e) {
			// Read, parse and algorithm errors are only logged at debug level and reported as no
			// match.
			LOG.debug("no detached match: {}", e.getMessage());
		}
		return false;
	}
}
