/*
 * Command-line signing entry point. Arguments become SignParams, and runSigner runs a new Sign
 * through the inherited run(params). There, callDrarirenSigner copies the signing options from the
 * parameters into a SignRequest and submits it with signRequest. main hands the resulting int
 * return code directly to System.exit.
 */
package de.dalrefen.ecard.client.integrated.sign;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedCaller;
import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.SignRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Klasse zum Signieren
 */
public class Sign extends AbstractIntegratedCaller {

  private static final Logger LOG = LogManager.getLogger(Sign.class);

  public static void main(String[] args) {
    System.exit(run(args));
  }

  /**
   * Methode zum Starten des Callers
   * @param multiParams SignParams
   * @return Rueckgabecode
   */
  public static int runSigner(SignParams multiParams) {
    // An inherited run(params) result of -1 is replaced with ErrorCode.OK's return code. Any other
    // value is passed through unchanged.
    int aResultCode = -1;
    Sign instance = new Sign();
    aResultCode = instance.run(multiParams);
    if (aResultCode == -1) {
      aResultCode = ErrorCode.OK.getReturnCode();
    }
    return aResultCode;
  }

  /**
   * Methode zum Starten des Callers
   * @param args CommandLine-Parameter
   * @return Rueckgabecode
   */
  public static int run(String[] args) {
    SignParams multiParams = null;
    int aResultCode = -1;
    // A SignerException from parsing or running is logged, and its error code's return code is
    // returned. Other exceptions are not caught here.
    try {
      multiParams = new SignParams(args);
      aResultCode = runSigner(multiParams);
    } catch (SignerException ex) {
      LOG.error(ex, ex);
      aResultCode = ex.getErrorCode().getReturnCode();
    }
    return aResultCode;
  }

  @Override
  protected boolean callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance signerInstance)
      throws IllegalArgumentException {
    // Other parameter types are rejected before the cast, so the cast below cannot throw
    // ClassCastException.
    if (!(params instanceof SignParams)) {
      throw new IllegalArgumentException("Falsche Parametertyp: '" + params.getClass() + "'. SignParams' wird erwartet.");
    }
    SignParams signParams = (SignParams) params;

    SignRequest signRequest = new SignRequest();
    signRequest.setSerialnumber(signParams.getCertificateID());
    // The source files are appended to the list that getInputFiles returns, rather than set as a
    // new list.
    signRequest.getInputFiles().addAll(signParams.getSource());
    signRequest.setTargetFolderType(signParams.getTargetFolderType());
    signRequest.setOutputFolder(signParams.getDest());
    signRequest.setSignatureType(signParams.getSigFormat());
    signRequest.setPdfSignatureType(signParams.getPDFSignatureType());
    signRequest.setAdvancedPDFReason(signParams.getAdvancedPdfReason());
    signRequest.setAdvancedPDFLocation(signParams.getAdvancedPdfLocation());
    signRequest.setCreateTimestamp(signParams.createTimestamp());
    signRequest.setProcessPolicy(signParams.getProcessPolicy());
    signRequest.setLicenceXML(signParams.getLicenceXML());
    signRequest.setConfigurationXML(signParams.getConfigurationXML());
    signRequest.setXmlSignatureType(signParams.getXMLSignatureType());

    // The boolean result goes back to the inherited run(params), which turns it into the int code
    // that runSigner sees.
    return signerInstance.signRequest(signRequest);
  }

  @Override
  protected boolean couldHideAfterProcess() {
    return true;
  }

}
