package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.model.error.SignerException;

/**
 * Prüft über die Signer-Instanz die Karte mit der übergebenen Seriennummer.
 */
public class CheckCard extends AbstractIntegratedGeneralCaller {

    /**
     * Main-Methode, die aus der Konsole angestoßen werden kann.
     *
     * @param args Argumente der Kommandozeile
     */
    public static void main(String[] args) {
        // Exits 0 only when the signer returned Boolean.TRUE. FALSE and every error code exit -1.
        Object returnCode = CheckCard.run(args);
        if (Boolean.TRUE.equals(returnCode)) {
            System.exit(0);
        } else {
            System.exit(-1);
        }
    }

    /**
     * driverSignerAPI.run(inParams) is the inherited instance run, not the static run(String[]).
     */
    public static Object runSigner(CheckCardParams inParams) {
        CheckCard driverSignerAPI = new CheckCard();
        return driverSignerAPI.run(inParams);
    }

    /**
     * Dekodiert die Argumente und ruft den Signer auf.
     *
     * @param args Commandozeilen Argumente
     * @return Rückgabe vom Webservice Caller
     */
    public static Object run(String[] args) {
        try {
            return CheckCard.runSigner(new CheckCardParams(args));
        } catch (SignerException ex) {
            // Argument errors end here as the error code's return value; the signer is never
            // contacted.
            return ex.getErrorCode().getReturnCode();
        }
    }

    /*
     * Signer Caller
     */
    @Override
    protected Object callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance sigInst) throws IllegalArgumentException {
        CheckCardParams checkCardParams = null;
        // Only CheckCardParams carries a serial number, so any other params type is rejected.
        if (params instanceof CheckCardParams) {
            checkCardParams = (CheckCardParams) params;
            return sigInst.checkCard(checkCardParams.getSerialnumber());
        } else {
            throw new IllegalArgumentException("Es muss vom Typ CheckCardParams sein");
        }
    }
}
