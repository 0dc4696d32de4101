/*
 * Runs encryption from the command line. main passes the arguments to run, which parses them into
 * EncryptParams and hands them to runEncrypt. runEncrypt creates an instance and calls the
 * inherited run(params). The overridden callDrarirenSigner copies the parsed values into an
 * EncryptRequest and sends it through the signer instance. A SignerException during parsing is
 * logged and turned into its error code's return code.
 */
package de.dalrefen.ecard.client.integrated.encrypt;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedCaller;
import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.EncryptRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Encrypt extends AbstractIntegratedCaller {

	private static final Logger LOG = LogManager.getLogger(Encrypt.class);

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		// The code returned by run becomes the process exit status.
		System.exit(run(args));
	}

	public static int runEncrypt(EncryptParams multiParams) {

		Encrypt instance = null;
		int aResultCode = -1;

		instance = new Encrypt();
		aResultCode = instance.run(multiParams);

		// If the instance run still leaves -1, the OK return code is reported instead.
		if (aResultCode == -1) {
			aResultCode = ErrorCode.OK.getReturnCode();
		}
		return aResultCode;
	}

	public static int run(String[] args) {
		EncryptParams multiParams = null;
		int aResultCode = -1;
		try {
			multiParams = new EncryptParams(args);
			aResultCode = runEncrypt(multiParams);
		} catch (SignerException ex) {
			LOG.error(ex,ex);
			aResultCode = ex.getErrorCode().getReturnCode();
		}
		return aResultCode;
	}

	@Override
	protected boolean callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance signerInstance)
			throws IllegalArgumentException {
		// Only EncryptParams carries the serial numbers and encryption type read below, so any
		// other type is rejected before the cast.
		if (!(params instanceof EncryptParams)) {
			throw new IllegalArgumentException("Es muss vom Typ EncryptParams sein");
		}

		EncryptParams encryptParams = (EncryptParams) params;

		// Create a Request-Object for the createEncrypt Call
		EncryptRequest encryptRequest = new EncryptRequest();
		// Each -serialnumber and -source value from the command line is appended, in the order
		// given.
		encryptRequest.getSerialnumber().addAll(encryptParams.getSerialNumbers());
		encryptRequest.getInputFiles().addAll(encryptParams.getSource());
		encryptRequest.setTargetFolderType(encryptParams.getTargetFolderType());
		encryptRequest.setOutputFolder(encryptParams.getDest());
		encryptRequest.setCreateZipArchivBeforeEncrypt(encryptParams.isCreateZipArchivBeforeEncrypt());
		encryptRequest.setProcessPolicy(encryptParams.getProcessPolicy());
		encryptRequest.setLicenceXML(encryptParams.getLicenceXML());
		encryptRequest.setConfigurationXML(encryptParams.getConfigurationXML());
		encryptRequest.setEncryptionType(encryptParams.getEncryptionType());

		// The boolean from encryptRequest is returned unchanged.
		return signerInstance.encryptRequest(encryptRequest);
	}

	@Override
	protected boolean couldHideAfterProcess() {
		return true;
	}
}
