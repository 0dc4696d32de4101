/*
 * Runs the same command-line flow as Encrypt, but redeclares the static run and runEncrypt so they
 * create an EncryptRest. Its overrides supply a SignerIntergratedInstanceRest as the signer
 * instance and check the connection against getRestUrl(). Static methods are hidden, not
 * overridden, so calling Encrypt.run would still build a plain Encrypt.
 */
package de.dalrefen.ecard.client.integrated.encrypt;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EncryptRest extends Encrypt {

	private static final Logger LOG = LogManager.getLogger(EncryptRest.class);

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		// Calls this class's run, so the REST variant is used.
		System.exit(run(args));
	}

	public static int runEncrypt(EncryptParams multiParams) {

		EncryptRest instance = null;
		int a_ResultCode = -1;

		instance = new EncryptRest();
		a_ResultCode = instance.run(multiParams);

		if (a_ResultCode == -1) {
			a_ResultCode = ErrorCode.OK.getReturnCode();
		}
		return a_ResultCode;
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
	protected SignerIntegratedInstance getSignerInstance(AbstractIntegratedParams params) {
		return new SignerIntergratedInstanceRest();
	}

	@Override
	protected boolean checkSignerInstanceConnection() {
		return checkSignerInstanceConnection(getRestUrl());
	}

}
