/*
 * Decrypt client that talks to the signer over REST. It reuses Decrypt's request building but
 * supplies a REST signer instance and checks the connection against the REST URL. Its static main,
 * run and runDecrypt hide Decrypt's, so entering through this class constructs a DecryptRest
 * rather than a Decrypt.
 */
package de.dalrefen.ecard.client.integrated.decrypt;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * client <--> eCard - Signer. </br>
 * Es versendet einen DecryptRequest über REST an den Server.
 * 
 */
public final class DecryptRest extends Decrypt {
    /**
     * Logger for the class
     */
    private final static Logger LOG = LogManager.getLogger(DecryptRest.class);


    public static void main(String[] args) {
        System.exit(run(args));
    }

    public static int runDecrypt(DecryptParams multiParams) {
        int aResultCode = -1;
        DecryptRest instance = new DecryptRest();
        aResultCode = instance.run(multiParams);
        // As in Decrypt, a -1 result from the inherited run is reported as the OK return code.
        if(aResultCode == -1) {
            aResultCode = ErrorCode.OK.getReturnCode();
        }
        return aResultCode;
    }


    /**
     * Repeats Decrypt.run so that parsing leads to DecryptRest.runDecrypt.
     */
    public static int run(String[] args) {
        DecryptParams multiParams = null;
        int aResultCode = -1;
        try {
            multiParams = new DecryptParams(args);
            aResultCode = runDecrypt(multiParams);
        } catch (SignerException ex) {
            LOG.error(ex,ex);
            aResultCode = ex.getErrorCode().getReturnCode();
        }
        return aResultCode;
    }
    
    @Override
    protected SignerIntegratedInstance getSignerInstance(AbstractIntegratedParams params) {
        // A new REST signer instance is created on each call.
        return new SignerIntergratedInstanceRest();
    }

    @Override
    protected boolean checkSignerInstanceConnection() {
        // Delegates to the inherited URL-based check, using the address returned by getRestUrl.
        return checkSignerInstanceConnection(getRestUrl());
    }
}
