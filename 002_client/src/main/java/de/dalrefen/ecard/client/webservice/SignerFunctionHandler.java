package de.dalrefen.ecard.client.webservice;

import de.dalrefen.ecard.client.model.BooleanTriState;
import de.dalrefen.ecard.client.model.FrameworkBaseInstanceHandler;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.webservice.dynamic.DecryptRequest;
import de.dalrefen.ecard.client.webservice.dynamic.EncryptRequest;
import de.dalrefen.ecard.client.webservice.dynamic.SignRequest;
import de.dalrefen.ecard.client.webservice.dynamic.VerifyRequest;

import javax.jws.WebParam;

public interface SignerFunctionHandler extends FrameworkBaseInstanceHandler {

    /**
	 * @param serialnumber
	 *            the serial number of the cardreader
	 * @param inputFile
	 *            the absolute path of the files(s) as string array
	 * @param targetFolderType
	 *            - the action with target folder type
	 * @param outputFolder
	 *            the absolute path of the output folder as string
	 * @param signatureType
	 *            the signature type
	 * @param pdfSignatureType
	 *            advanced pdf signature
	 * @param advancedPDFReason
	 *            reason for advanced pdf signature
	 * @param createTimestamp
	 *            add timestamp
	 * @param licenceXML
	 *            path of the licence as xml string
	 * @return true, if all files are signed
	 */
    boolean sign(@WebParam(name = "serialnumber") String serialnumber,
			@WebParam(name = "inputFile") String[] inputFile,
			@WebParam(name = "targetFolderType") TargetFolderType targetFolderType,
			@WebParam(name="outputFolder") String outputFolder,
			@WebParam(name = "signatureType") SignatureType signatureType,
			@WebParam(name = "pdfSignatureType") PDFSignatureType pdfSignatureType,
			@WebParam(name = "advancedPDFReason") String advancedPDFReason,
			@WebParam(name = "createTimestamp") BooleanTriState createTimestamp,
			@WebParam(name = "processPolicy") ProcessPolicy processPolicy,
			@WebParam(name = "licenceXML") String licenceXML,
			@WebParam(name = "configuration") String configuration);
    
    /**
     * sign based on a structured object
     * 
     * @param signRequest
     * @return true if all files are signed
     */
    boolean signRequest(@WebParam(name = "signRequest") SignRequest signRequest);

	/**
	 * 
	 * @param inputFiles
	 *            the absolute path of the files(s) as string array
	 * @param targetFolderType
	 *            - the action with target folder type
	 * @param outputFolder
	 *            the absolute path of the folder as string
	 * @param licenceXML
	 *            path of the licence as string
	 * @return true, if all verify operaton was sucessful
	 */
    boolean verify(@WebParam(name = "inputFiles") String[] inputFiles,
			@WebParam(name = "targetFolderType") TargetFolderType targetFolderType,
			@WebParam(name="outputFolder") String outputFolder,
			@WebParam(name = "processPolicy") ProcessPolicy processPolicy,
			@WebParam(name = "licenceXML") String licenceXML,
			@WebParam(name = "configuration") String configuration);
    
    /**
     * verify based on a structured object
     * 
     * @param verifyRequest
     * @return true if all documents are verify
     */
    boolean verifyRequest(@WebParam(name = "verifyRequest") VerifyRequest verifyRequest);
    
    /**
     * 
     * @param serialNumber
     * @param inputFiles
     *            the absolute path of the files(s) as string array
     * @param targetFolderType
     *            - the action with target folder type
     * @param outputFolder
     *            the absolute path of the output folder as string
     * @param createZipArchivBeforeEncrypt
     *            add all files to zip archiv
     * @param licenceXML
     *            path of the licence as xml string
     * @param configuration
     *            the configuration
     * @return true, if all encrypt operation is ok
     */
	boolean encrypt(@WebParam(name = "serialNumber") String serialNumber,
			@WebParam(name = "inputFiles") String[] inputFiles,
			@WebParam(name = "targetFolderType") TargetFolderType targetFolderType,
			@WebParam(name="outputFolder") String outputFolder,
			@WebParam(name = "createZipArchivBeforeEncrypt") BooleanTriState createZipArchivBeforeEncrypt,
			@WebParam(name = "processPolicy") ProcessPolicy processPolicy,
			@WebParam(name = "licenceXML") String licenceXML,
			@WebParam(name = "configuration") String configuration);
    
    /**
     * encrypts based on a structured object
     * 
     * @param encryptRequest
     * @return true if all files are encrypted
     */
    boolean encryptRequest(@WebParam(name = "encryptRequest") EncryptRequest encryptRequest);
    
	/**
	 * 
	 * @param serialNumber
	 * @param inputFiles
	 *            the absolute path of the files(s) as string array
	 * @param targetFolderType
	 *            - the action with target folder type
	 * @param outputFolder
	 *            the absolute path of the output folder as string
	 * @param extractZipArchiv
	 *            decrypt add all files from zip archiv
	 * @param licenceXML
	 *            path of the licence as xml string
	 * @param configuration
	 *            the configuration
	 * @return true, if all operation was sucessfull.
	 */
    boolean decrypt(@WebParam(name = "serialNumber") String serialNumber,
			@WebParam(name = "inputFiles") String[] inputFiles,
			@WebParam(name = "targetFolderType") TargetFolderType targetFolderType,
			@WebParam(name="outputFolder") String outputFolder,
			@WebParam(name = "extractZipArchiv") BooleanTriState extractZipArchiv,
			@WebParam(name = "processPolicy") ProcessPolicy processPolicy,
			@WebParam(name = "licenceXML") String licenceXML,
			@WebParam(name = "configuration") String configuration);
    
    /**
     * decrypt based on a structured object
     * 
     * @param decryptRequest
     * @return true if all files are decrypted
     */
    boolean decryptRequest(@WebParam(name = "decryptRequest") DecryptRequest decryptRequest);
    
	void killInstance();
}
