package de.dalrefen.ecard.client.integrated.verify;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedCaller;
import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.VerifyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class is used to realize the use case verify document.
 *
 */
public class Verify extends AbstractIntegratedCaller {

    /**
     * Logger instance.
     */
    private static final Logger LOG = LogManager.getLogger(Verify.class);

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        // The process exit status is the result code from run.
        System.exit(run(args));
    }

    /**
     * Runs the verify function with the parameters of VerifyParams
     *
     * @param args parameters for verify
     * @return error code of verify
     */
    public static int runVerify(final VerifyParams args) {
        Verify instance = null;
        int aResultCode = -1; // Ergebniscode

        instance = new Verify();

        aResultCode = instance.run(args);

        // A result of -1 from run is reported as the return code of ErrorCode.OK, so this method
        // never returns -1.
        if (aResultCode == -1) {
            aResultCode = ErrorCode.OK.getReturnCode();
        }

        return aResultCode;
    }

    /**
     * Run the verify function with the parameters of the command line.
     *
     * @param args the command line parameters
     * @return the error code of verify
     */
    public static int run(final String[] args) {
        VerifyParams params = null; // Parameter
        int aResultCode = -1; // Ergebniscode

        try {
            params = new VerifyParams(args);
            aResultCode = runVerify(params);
        } catch (SignerException ex) {
            LOG.error(ex, ex);
            aResultCode = ex.getErrorCode().getReturnCode();
        }

        return aResultCode;
    }

    /**
     * Calls the VerifyRequest on the drariren-signer.
     *
     * @param args the arguments of the request.
     * @param signerInstance the signer instance used for request.
     * @return the result of the verify request.
     * @throws IllegalArgumentException If args are not of type VerifyParams.
     */
    @Override
    protected boolean callDrarirenSigner(AbstractIntegratedParams args, SignerIntegratedInstance signerInstance) throws IllegalArgumentException {
        // instanceof is false for null, so a null args also ends in IllegalArgumentException
        // rather than a cast failure.
        if (!(args instanceof VerifyParams)) {
            throw new IllegalArgumentException("Es muss vom Typ VerifyParams sein");
        }
        final VerifyParams verifyParams = (VerifyParams) args;
        final VerifyRequest verifyRequest = new VerifyRequest();
        // Every source entry is passed on, in the order the -source options were given.
        verifyRequest.getInputFiles().addAll(verifyParams.getSource());
        verifyRequest.setTargetFolderType(verifyParams.getTargetFolderType());
        verifyRequest.setOutputFolder(verifyParams.getDest());
        verifyRequest.setProcessPolicy(verifyParams.getProcessPolicy());
        verifyRequest.setLicenceXML(verifyParams.getLicenceXML());
        verifyRequest.setConfigurationXML(verifyParams.getConfigurationXML());
        return signerInstance.verifyRequest(verifyRequest);
    }

    /**
     * Verify does not hide the signer gui after the process finished.
     *
     * @return always false.
     */
    @Override
    protected boolean couldHideAfterProcess() {
        return false;
    }

}
