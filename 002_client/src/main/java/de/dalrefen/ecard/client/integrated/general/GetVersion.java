/*
 * Command-line entry point that asks the signer for its version. Arguments are parsed into
 * GetVersionParams, and a new GetVersion runs them through the inherited run(params), which ends
 * in callDrarirenSigner forwarding to getVersion on the signer instance. A SignerException thrown
 * while parsing is turned into that error's return code, and main then treats that code as a
 * failure.
 */
package de.dalrefen.ecard.client.integrated.general;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.model.error.SignerException;

/**
 * Klasse zum Abfragen der Version des Signers
 */
public class GetVersion extends AbstractIntegratedGeneralCaller {

  public static void main(String[] args) {
    Object result = run(args);
    String version = result instanceof String ? (String) result : null;
    // Exit status 0 is used only for a non-empty String; an Integer error code or null ends with
    // -1.
    if (version != null && !version.equals("")) {
      System.out.println(version);
      System.exit(0);
    } else {
      System.exit(-1);
    }
  }

  public static Object runSigner(GetVersionParams params) {
    GetVersion instance = new GetVersion();
    return instance.run(params);
  }

  public static Object run(String[] args) {
    try {
      return runSigner(new GetVersionParams(args));
    } catch (SignerException aEx) {
      return aEx.getErrorCode().getReturnCode();
    }
  }

  @Override
  protected Object callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance signerInstance)
      throws IllegalArgumentException {
    return signerInstance.getVersion();
  }
}
