/*
 * Runs the card check against the REST form of the signer instead of the WSDL web service. It
 * inherits the waiting logic and the checkCard call, and swaps the proxy and the reachability
 * probe. The static run and runSigner hide those of CheckCard, so the instance created is a
 * CheckCardRest. The process exit status is 0 only when the check result is Boolean.TRUE.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.error.SignerException;

public class CheckCardRest extends CheckCard {

    public static void main(String[] args) {
        Object returnCode = CheckCardRest.run(args);
        if (Boolean.TRUE.equals(returnCode)) {
            System.exit(0);
        } else {
            System.exit(-1);
        }
    }

    public static Object runSigner(CheckCardParams inParams) {
        CheckCardRest driverSignerAPI = new CheckCardRest();
        return driverSignerAPI.run(inParams);
    }

    public static Object run(String[] args) {
        try {
            return CheckCardRest.runSigner(new CheckCardParams(args));
        } catch (SignerException ex) {
            return ex.getErrorCode().getReturnCode();
        }
    }

    @Override
    protected SignerIntegratedInstance getSignerInstance(AbstractIntegratedParams params) {
        // The parameters, including any -webserviceURL, are ignored; a new REST instance is
        // returned on each call, so run's null check does not trigger.
        return new SignerIntergratedInstanceRest();
    }

    @Override
    protected boolean checkSignerInstanceConnection() {
        // The probe goes to the local REST address from getRestUrl, whose port SERVICEPORT can
        // change.
        return checkSignerInstanceConnection(getRestUrl());
    }

}
