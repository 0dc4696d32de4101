/*
 * Lists card readers through the REST form of the signer and shares the export and result logic of
 * GetAvailableCardReader. Only the proxy and the reachability probe differ. The static run and
 * runSigner hide those of the parent, so the instance created is a GetAvailableCardReaderRest. The
 * result mapping repeats the parent's: an Integer error code passes through, a non-empty list
 * gives OK, anything else gives UNKNOWN.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.CardReaderArray;

public class GetAvailableCardReaderRest extends GetAvailableCardReader {

    public static Object run(String[] args) {
        try {
            // The call resolves to this class's static runSigner, which is what makes the REST
            // overrides take effect.
            Object result = GetAvailableCardReaderRest.runSigner(new GetAvailableCardReaderParams(args));
            // A connection error comes back as its return code.
            if (result instanceof Integer) {
                return result;
            }
            CardReaderArray returnCardReaders = (CardReaderArray) result;
            if (returnCardReaders != null && returnCardReaders.getItem() != null && !returnCardReaders.getItem().isEmpty()) {
                return ErrorCode.OK.getReturnCode();

            } else {
                return ErrorCode.UNKNOWN.getReturnCode();
            }
        } catch (SignerException ex) {
            return ex.getErrorCode().getReturnCode();
        }

    }

    public static Object runSigner(GetAvailableCardReaderParams inParams) {
        GetAvailableCardReaderRest driverSignerAPI = new GetAvailableCardReaderRest();
        return driverSignerAPI.run(inParams);
    }

    public static void main(String[] args) {
        System.exit((Integer) GetAvailableCardReaderRest.run(args));
    }

    @Override
    protected SignerIntegratedInstance getSignerInstance(AbstractIntegratedParams params) {
        // -webserviceURL is ignored, and a new REST instance is returned on each call, so the null
        // check in run does not trigger.
        return new SignerIntergratedInstanceRest();
    }

    @Override
    protected boolean checkSignerInstanceConnection() {
        // The probe goes to the local REST address from getRestUrl, whose port SERVICEPORT can
        // change.
        return checkSignerInstanceConnection(getRestUrl());
    }

}
