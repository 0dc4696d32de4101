/*
 * Command-line entry point that asks the signer to reinitialise its cards. Arguments become
 * ReinitCardsParams, and a new instance runs them through the inherited run(params), where
 * callDrarirenSigner returns the result of reinitCards.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.model.error.SignerException;

/**
 * Klasse zum Reinitialisieren der Karten
 */
public class ReinitCards extends AbstractIntegratedGeneralCaller {

  public static void main(String[] args) {
    // Exit status 0 is used only for Boolean.TRUE. False, null or an Integer error code from a
    // parse failure all give -1.
    if (Boolean.TRUE.equals(run(args))) {
      System.exit(0);
    } else {
      System.exit(-1);
    }
  }

  public static Object runSigner(ReinitCardsParams params) {
    ReinitCards instance = new ReinitCards();
    return instance.run(params);
  }

  public static Object run(String[] args) {
    try {
      return runSigner(new ReinitCardsParams(args));
    } catch (SignerException aEx) {
      return aEx.getErrorCode().getReturnCode();
    }
  }

  @Override
  protected Object callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance signerInstance)
      throws IllegalArgumentException {
    return signerInstance.reinitCards();
  }
}
