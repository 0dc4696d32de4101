package de.dalrefen.ecard.client.integrated.verify;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class is used to realize the use case verify document using the REST
 * signer instance.
 *
 */
public class VerifyRest extends Verify {

    /**
     * Logger instance.
     */
    private static final Logger LOG = LogManager.getLogger(VerifyRest.class);

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        // Static methods are hidden, not overridden, so main, run and runVerify are repeated here.
        // The Verify versions would create a Verify and never use the REST instance.
        System.exit(run(args));
    }

    /**
     * Runs the verify function with the parameters of VerifyParams
     *
     * @param args parameters for verify
     * @return error code of verify
     */
    public static int runVerify(final VerifyParams args) {
        VerifyRest instance = null;
        int aResultCode = -1; // Ergebniscode

        // Creating VerifyRest makes the run use the overrides below for the signer instance and
        // the connection check.
        instance = new VerifyRest();

        aResultCode = instance.run(args);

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
     * Return {@link SignerIntergratedInstanceRest}.
     *
     * @param params parameters for the SignerIntergratedInstanceRest.
     * @return SignerIntergratedInstanceRest instance.
     */
    @Override
    protected SignerIntegratedInstance getSignerInstance(AbstractIntegratedParams params) {
        // A new REST instance is created on every call, and params are not used.
        return new SignerIntergratedInstanceRest();
    }

    @Override
    protected boolean checkSignerInstanceConnection() {
        // Checks the connection against getRestUrl() instead of using the inherited check.
        return checkSignerInstanceConnection(getRestUrl());
    }
}
