/*
 * REST variant of card reinitialisation. It keeps ReinitCards' parsing and reinitCards call, and
 * swaps only the signer instance, for SignerIntergratedInstanceRest, and the connection check,
 * which now uses getRestUrl(). The static methods are repeated so that runSigner creates a
 * ReinitCardsRest; static methods cannot be overridden, so the parent's versions would create a
 * plain ReinitCards.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.error.SignerException;

/**
 * Klasse zum Reinitialisieren der Karten via REST.
 */
public class ReinitCardsRest extends ReinitCards {

  public static void main(String[] args) {
    if (Boolean.TRUE.equals(run(args))) {
      System.exit(0);
    } else {
      System.exit(-1);
    }
  }

  public static Object runSigner(ReinitCardsParams params) {
    ReinitCardsRest instance = new ReinitCardsRest();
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
  protected SignerIntegratedInstance getSignerInstance(AbstractIntegratedParams inParams) {
    // A new REST instance is returned, built without the parameters.
    return new SignerIntergratedInstanceRest();
  }

  @Override
  protected boolean checkSignerInstanceConnection() {
    return checkSignerInstanceConnection(getRestUrl());
  }
}
