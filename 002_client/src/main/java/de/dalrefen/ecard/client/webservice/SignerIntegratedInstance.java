/*
 * Exposes a Signer as an RPC-style SOAP service and forwards each operation to it. Every operation
 * first checks signerInstance and, when it is null, returns a neutral value (false, an empty
 * string, an empty list or a FrameworkStatus in state none) instead of failing. The processing
 * operations, sign, verify, encrypt, decrypt and their request-object forms, set the Document
 * singleton's application policy to hideAfterProcess before delegating. SignerInstanceServer
 * creates and publishes the instance and swaps its Signer later through the package-private
 * setSignerInstance.
 */
package de.dalrefen.ecard.client.webservice;

import de.dalrefen.ecard.client.gui.Signer;
import de.dalrefen.ecard.client.model.ApplicationPolicy;
import de.dalrefen.ecard.client.model.BooleanTriState;
import de.dalrefen.ecard.client.model.CardReader;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.webservice.dynamic.DecryptRequest;
import de.dalrefen.ecard.client.webservice.dynamic.EncryptRequest;
import de.dalrefen.ecard.client.webservice.dynamic.SignRequest;
import de.dalrefen.ecard.client.webservice.dynamic.VerifyRequest;

import java.util.Collections;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@WebService(targetNamespace = "drariren")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class SignerIntegratedInstance implements SignerFunctionHandler {

	/**
	 * logger instance
	 */
	private static final Logger LOG = LogManager.getLogger(SignerIntegratedInstance.class);


	/**
	 * Protected so the REST subclass works on the same Signer; null until SignerInstanceServer
	 * supplies one.
	 */
	protected Signer signerInstance;

	public SignerIntegratedInstance(Signer signer) {
		signerInstance = signer;
	}

	/**
	 * Without a Signer this reports state none instead of null, so callers can poll status before
	 * startup has finished.
	 */
	public FrameworkStatus getStatus() {
		if (signerInstance != null) {
			FrameworkStatus status = signerInstance.getStatus();
			LOG.debug("FrameworkStatus {}",status.getState());
			return status;
		} else {
			LOG.debug("FrameworkStatus : none (signerInstance == null)");
			return new FrameworkStatus(FrameworkStatus.FrameworkState.none);
		}
	}
	
	/**
	 * Gives an empty string when no Signer is attached.
	 */
	public String getVersion() {	
		LOG.debug("getVersion:BEGIN");
		if (signerInstance != null) {					
			String version  = signerInstance.getVersion();
			LOG.info("getVersion:retrun {}",version);
			return version;
		} else {	
			 LOG.debug("getVersion:return  (signerInstance == null)");
			return "";
		}
	}
	
	/**
	 * False both when the Signer rejects the card and when no Signer is attached, so the return
	 * value alone does not tell the two cases apart.
	 */
	public boolean checkCard(
			@WebParam(name = "serialNumber") String serialNumber) {
		LOG.debug("checkCard:BEGIN");
		if (signerInstance != null) {
			boolean checkCard = signerInstance.checkCard(serialNumber);
			LOG.debug("checkCard:return {}",checkCard);
			return checkCard;
		} else {
			LOG.debug("checkCard:return false (signerInstance == null)");
			return false;
		}
	}
	
	/**
	 * Left out of the SOAP contract; Java callers get a list that is never null, empty when the
	 * Signer is missing or returns null.
	 */
	@WebMethod(exclude = true)
	public List<CardReader> getAvailableCardReader() {
		LOG.info("getAvailableCardReader:BEGIN");
		if (signerInstance != null) {
			List<CardReader> availableCardReader = signerInstance.getAvailableCardReader();			
			if ( availableCardReader != null)			
				return availableCardReader;
			 else {	
				 LOG.info("getAvailableCardReader:return empty array (array was null)");
			     return Collections.emptyList();
				
			}
		}
		else {
			 LOG.info("getAvailableCardReader:return empty array(signerInstace == null)");
			 return Collections.emptyList();
		}
	}

	/**
	 * SOAP-Operation getAvailableCardReader: RPC kann keine java.util.List binden, daher als Array.
	 */
	@WebMethod(operationName = "getAvailableCardReader")
	public CardReader[] getAvailableCardReaderArray() {
		// Because the list is never null, SOAP clients get an empty array rather than null in both
		// fallback cases.
		return getAvailableCardReader().toArray(new CardReader[0]);
	}

	/**
	 * Part names here (serialNumber, inputFiles, signatureFormat) differ from those on
	 * SignerFunctionHandler.sign, and SOAP clients must use these; all arguments go to the Signer
	 * unchanged and in the same order.
	 */
	@Override
	public boolean sign(
			@WebParam(name = "serialNumber") String serialnumber,
			@WebParam(name = "inputFiles") String[] inputFile,
			@WebParam(name = "targetFolderType") TargetFolderType targetFolderType,
			@WebParam(name = "outputFolder") String outputFolder,
			@WebParam(name = "signatureFormat") SignatureType signatureType,		
			@WebParam(name = "pdfSignatureType") PDFSignatureType pdfSignatureType,
			@WebParam(name = "advancedPDFReason") String advancedPDFReason,
			@WebParam(name = "createTimestamp") BooleanTriState createTimestamp,			
			@WebParam(name = "processPolicy") ProcessPolicy processPolicy,
			@WebParam(name = "licenceXML") String licenceXML,
			@WebParam(name = "configuration") String configurationXML) {
		boolean sign = false;
		if (signerInstance != null) {
			LOG.info("sign_:BEGIN");
			// Set before delegation so the Signer processes under this policy; it stays on the
			// shared Document singleton afterwards, while the null branch leaves it untouched.
			Document.getInstance().setApplicationPolicy(ApplicationPolicy.hideAfterProcess);
			sign = signerInstance.sign(serialnumber, inputFile, targetFolderType,outputFolder, signatureType,pdfSignatureType,advancedPDFReason, createTimestamp, processPolicy, licenceXML, configurationXML);		
			LOG.info("sign_:return {}",sign);	
			return sign;
		} else {
			LOG.info("sign_:return false (signerInstance == null)");
			return false;
		}
	}
	
	@Override
	public boolean verify(
			@WebParam(name = "inputFiles") String[] inputFile,
			@WebParam(name = "targetFolderType") TargetFolderType targetFolderType,
			@WebParam(name = "outputFolder") String outputFolder,			
			@WebParam(name = "processPolicy") ProcessPolicy processPolicy,
			@WebParam(name = "licenceXML") String licenceXML,
			@WebParam(name = "configuration") String configurationXML) {
		// Unlike the other operations it takes no card reader serial number; the false default is
		// returned as is when no Signer is attached.
		boolean verify = false;
		if (signerInstance != null) {
			LOG.info("verify:BEGIN");
			Document.getInstance().setApplicationPolicy(ApplicationPolicy.hideAfterProcess);			
			verify = signerInstance.verify(inputFile,targetFolderType,outputFolder, processPolicy, licenceXML, configurationXML);						
			LOG.info("verify:return {}",verify);	
			return verify;
		} else {
			LOG.info("verify:return false (signerInstance == null)");
			return false;
		}
	}
	
	@Override
	public boolean decrypt(
			@WebParam(name = "serialNumber") String serialnumber,
			@WebParam(name = "inputFiles") String[] inputFiles,
			@WebParam(name = "targetFolderType") TargetFolderType targetFolderType,
			@WebParam(name = "outputFolder") String outputFolder,
			@WebParam(name = "extractZipArchiv") BooleanTriState extractZipArchiv,
			@WebParam(name = "processPolicy") ProcessPolicy processPolicy,
			@WebParam(name = "licenceXML") String licenceXML,
			@WebParam(name = "configuration") String configurationXML) {
		boolean decrypt = false;
		if (signerInstance != null) {
			LOG.info("decrypt:BEGIN");		
			Document.getInstance().setApplicationPolicy(ApplicationPolicy.hideAfterProcess);			
			// extractZipArchiv is passed through as a tri-state, so how an unset value is treated
			// is left to the Signer.
			decrypt = signerInstance.decrypt(serialnumber, inputFiles, targetFolderType, outputFolder,extractZipArchiv, processPolicy, licenceXML, configurationXML);						
			LOG.info("decrypt:return {}",decrypt);	
			return decrypt;
		} else {
			LOG.info("decrypt:return false (signerInstance == null)");
			return false;
		}
	}
	
	@Override
	public boolean encrypt(
			@WebParam(name = "serialNumber") String serialnumber,
			@WebParam(name = "inputFiles") String[] inputFile,
			@WebParam(name = "targetFolderType") TargetFolderType targetFolderType,
			@WebParam(name = "outputFolder") String outputFolder,
			@WebParam(name = "createZipArchivBeforeEncrypt") BooleanTriState createZipArchiv,
			@WebParam(name = "processPolicy") ProcessPolicy processPolicy,
			@WebParam(name = "licenceXML") String licenceXML,
			@WebParam(name = "configuration") String configurationXML) {
		
		boolean encrypt = false;
		if (signerInstance != null) {
			LOG.info("encrypt:BEGIN");
			Document.getInstance().setApplicationPolicy(ApplicationPolicy.hideAfterProcess);			
			// The parameter createZipArchiv carries the part named createZipArchivBeforeEncrypt
			// and is passed on unchanged.
			encrypt = signerInstance.encrypt(serialnumber, inputFile, targetFolderType,outputFolder, createZipArchiv, processPolicy, licenceXML, configurationXML);			
			LOG.info("encrypt:return {}",encrypt);	
			return encrypt;
		} else {
			LOG.info("encrypt:return false (SignerInstance == null)");
			return false;
		}
	}
	
	/**
	 * Public and not excluded, so it is a SOAP operation too; false when no Signer is attached.
	 */
	public boolean reinitCards() {
		LOG.info("reinitCards:BEGIN");
		if (signerInstance != null) {
			final boolean reinitCards = signerInstance.reinitCards();
			LOG.info("reinitCards:return {}",reinitCards);
			return reinitCards;
		} else {
			LOG.info("reinitCards:false (signerInstace == null)");
			return false;
		}
	}
	
	/**
	 * Package-private so it stays out of the SOAP contract; SignerInstanceServer calls it under
	 * its own lock when a new Signer arrives.
	 */
	void setSignerInstance(Signer signer)
	{
		signerInstance = signer;
	}

	@Override
	public void killInstance() {	
		// Only delegates; the Signer reference is kept, so later calls still reach the same
		// instance.
		LOG.info("killInstance:BEGIN");
		if (signerInstance != null) {
			signerInstance.killInstance();
			LOG.info("killInstance:END");
		} else {
			LOG.info("killInstance:END (signerInstace == null)");
		}
		
		
	}
	
	@Override
	public boolean signRequest(@WebParam(name = "signRequest") SignRequest signRequest) {
		
	    LOG.info("signRequest:BEGIN");
	    // The finally block logs END on every exit, including when the Signer throws; the
	    // exception still reaches the caller.
	    try {
	        if (signerInstance != null) {
	            Document.getInstance().setApplicationPolicy(ApplicationPolicy.hideAfterProcess);
	            // The request object goes through unchanged, null included, so checking its
	            // content is up to the Signer.
	            return signerInstance.signRequest(signRequest);
	        }
	        LOG.info("signerInstace == null");
	        return false;
	    } finally {
	        LOG.info("signRequest:END");
	    }
	}
	
	@Override
    public boolean verifyRequest(@WebParam(name = "verifyRequest") VerifyRequest verifyRequest) {
        
        LOG.info("verifyRequest:BEGIN");
        try {
            // Same pattern as signRequest: policy first, then delegation, with END logged in
            // finally.
            if (signerInstance != null) {
                Document.getInstance().setApplicationPolicy(ApplicationPolicy.hideAfterProcess);
                return signerInstance.verifyRequest(verifyRequest);
            }
            LOG.info("signerInstace == null");
            return false;
        } finally {
            LOG.info("verifyRequest:END");
        }
    }
	
	@Override
    public boolean encryptRequest(@WebParam(name = "encryptRequest") EncryptRequest encryptRequest) {
        LOG.info("encryptRequest:BEGIN");
        try {
            // Same pattern as signRequest; false without a Signer.
            if (signerInstance != null) {
                Document.getInstance().setApplicationPolicy(ApplicationPolicy.hideAfterProcess);
                return signerInstance.encryptRequest(encryptRequest);
            }
            LOG.info("signerInstace == null");
            return false;
        } finally {
            LOG.info("encryptRequest:END");
        }
    }
	
	@Override
    public boolean decryptRequest(@WebParam(name = "decryptRequest") DecryptRequest decryptRequest) {
        LOG.info("decryptRequest:BEGIN");
        try {
            // Same pattern as signRequest; false without a Signer, and any exception from the
            // Signer propagates after END is logged.
            if (signerInstance != null) {
                Document.getInstance().setApplicationPolicy(ApplicationPolicy.hideAfterProcess);
                return signerInstance.decryptRequest(decryptRequest);
            }
            LOG.info("signerInstace == null");
            return false;
        } finally {
            LOG.info("decryptRequest:END");
        }
    }
	
}
