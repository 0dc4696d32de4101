/*
 * Console entry point that signs through the REST signer instance. main parses the arguments into
 * SignParams, runs the signing flow inherited from Sign and exits with a numeric code. A parameter
 * error is logged and turned into its error code's return code. A run result of -1 is reported as
 * ErrorCode.OK's code.
 */
package de.dalrefen.ecard.client.integrated.sign;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.integrated.SignerIntergratedInstanceRest;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignRest extends Sign {

  private static final Logger LOG = LogManager.getLogger(SignRest.class);

  public static void main(String[] args) {
    System.exit(run(args));
  }

  public static int runSigner( SignParams multiParams ) {
    int aResultCode = -1;
    
    SignRest instance = new SignRest();
    aResultCode = instance.run(multiParams);
      
    if (aResultCode == -1) {
      aResultCode = ErrorCode.OK.getReturnCode();
    }
    
    return aResultCode;
  }
  public static int run(String[] args) {

    SignParams multiParams = null;

    int aResultCode = -1;

    try {
      multiParams = new SignParams(args);
      
      aResultCode = runSigner( multiParams );
      
    } catch (SignerException ex) {
      LOG.error(ex, ex);
      aResultCode = ex.getErrorCode().getReturnCode();
    }

    return aResultCode;
  }

  /**
   * Ignores the parameters and always creates a REST instance.
   */
  @Override
  protected SignerIntegratedInstance getSignerInstance( AbstractIntegratedParams params ) {
    return new SignerIntergratedInstanceRest();
  }


  /**
   * Checks the connection against the address from getRestUrl.
   */
  @Override
  protected boolean checkSignerInstanceConnection() {
    return checkSignerInstanceConnection( getRestUrl() );
  }
  
}
