/*
 * Runs one decryption from command-line arguments or from a prepared DecryptParams. run parses the
 * arguments into DecryptParams, and runDecrypt creates an instance and hands the parameters to the
 * inherited run. The base class then calls callDrarirenSigner with a signer instance, which copies
 * every parameter into a DecryptRequest and submits it. A SignerException ends up as that
 * exception's numeric return code, which main passes to System.exit.
 */
package de.dalrefen.ecard.client.integrated.decrypt;

import de.dalrefen.ecard.client.integrated.AbstractIntegratedCaller;
import de.dalrefen.ecard.client.integrated.AbstractIntegratedParams;
import de.dalrefen.ecard.client.integrated.SignerIntegratedInstance;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.webservice.client.DecryptRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * client <--> eCard - Signer. </br>
 * Es versendet einen Decrypt-Request an den ECard-Server.  
 *
 */
public class Decrypt extends AbstractIntegratedCaller {

    private static final Logger LOG = LogManager.getLogger(Decrypt.class);
    
    
    /**
     * API
     * 
     * @param args
     */
    public static void main(String args[]) {
        System.exit(run(args));
    }


    public static int runDecrypt(DecryptParams multiParams) {
        Decrypt instance = null;
        int aResultCode = -1;
        instance = new Decrypt();
        aResultCode = instance.run(multiParams);
        // The inherited run can return -1, and that value is reported as the OK return code, so a
        // caller never gets -1 from this method.
        if(aResultCode == -1) {
            aResultCode = ErrorCode.OK.getReturnCode();
        }
        return aResultCode;
    }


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
    protected boolean callDrarirenSigner(AbstractIntegratedParams params, SignerIntegratedInstance signerInstance) throws IllegalArgumentException {
        // The base class passes the parameters as the abstract type, so a wrong subclass is
        // rejected before the cast.
        if( ! (params instanceof DecryptParams)) {
            throw new IllegalArgumentException("Es muss vom Typ DecryptParams sein");
        }
        DecryptParams decryptParams = (DecryptParams)params;
        
        DecryptRequest decryptRequest = new DecryptRequest();
        decryptRequest.setSerialnumber(decryptParams.getCertificateID());
        // Sources are appended to the request's own input file list, one entry per -source
        // argument.
        decryptRequest.getInputFiles().addAll(decryptParams.getSource());
        decryptRequest.setTargetFolderType(decryptParams.getTargetFolderType());
        decryptRequest.setOutputFolder(decryptParams.getDest());
        decryptRequest.setExtractZipArchiv(decryptParams.isExtractZipArchiv());
        decryptRequest.setProcessPolicy(decryptParams.getProcessPolicy());
        decryptRequest.setLicenceXML(decryptParams.getLicenceXML());
        decryptRequest.setConfigurationXML(decryptParams.getConfigurationXML());
        decryptRequest.setDecryptionType(decryptParams.getDecryptionType());
        
        // The boolean from the signer instance is returned unchanged as this call's result.
        return signerInstance.decryptRequest(decryptRequest);
    }


    @Override
    protected boolean couldHideAfterProcess() {
        return true;
    }

}
