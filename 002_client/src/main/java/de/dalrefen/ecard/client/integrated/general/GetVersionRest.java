/*
 * REST variant of the version query. It reuses GetVersion's parameter parsing and its
 * callDrarirenSigner, and replaces only the signer instance, with SignerIntergratedInstanceRest,
 * and the connection check, which now targets getRestUrl(). The static main, runSigner and run are
 * repeated because static methods are hidden, not overridden. Without them, a GetVersion instance
 * would run instead of a GetVersionRest one.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.error.SignerException;

/**
 * Klasse zum Abfragen der Version des Signers via REST
 */
public class GetVersionRest extends GetVersion {

  public static void main(String[] args) {
    Object result = run(args);
    String version = result instanceof String ? (String) result : null;
    if (version != null && !version.equals("")) {
      System.out.println(version);
      System.exit(0);
    } else {
      System.exit(-1);
    }
  }

  public static Object runSigner(GetVersionParams params) {
    GetVersionRest instance = new GetVersionRest();
    return instance.run(params);
  }

  public static Object run(String[] args) {
    try {
      return runSigner(new GetVersionParams(args));
    } catch (SignerException aEx) {
      return aEx.getErrorCode().getReturnCode();
    }
  }

  /**
   * The parameters are not passed to the REST instance.
   */
  @Override
  protected SignerIntegratedInstance getSignerInstance(AbstractIntegratedParams inParams) {
    return new SignerIntergratedInstanceRest();
  }

  @Override
  protected boolean checkSignerInstanceConnection() {
    return checkSignerInstanceConnection(getRestUrl());
  }
}
