package de.dalrefen.ecard.client.integrated;

import de.dalrefen.ecard.client.webservice.client.CardReaderArray;
import de.dalrefen.ecard.client.webservice.client.DecryptRequest;
import de.dalrefen.ecard.client.webservice.client.EncryptRequest;
import de.dalrefen.ecard.client.webservice.client.FrameworkStatus;
import de.dalrefen.ecard.client.webservice.client.SignRequest;
import de.dalrefen.ecard.client.webservice.client.VerifyRequest;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.java.dev.jaxb.array.ObjectFactory;

/**
 * Web service interface of an integrated signer instance.
 */
@WebService(name = "SignerIntegratedInstance", targetNamespace = "drariren")
@SOAPBinding(style = SOAPBinding.Style.RPC)
@XmlSeeAlso({ObjectFactory.class, de.dalrefen.ecard.client.webservice.client.ObjectFactory.class})
public interface SignerIntegratedInstance {

  /**
   * kill the instance
   */
  @WebMethod
  public void killInstance();

  /**
   * get the version
   *
   * @return the version
   */
  @WebMethod
  @WebResult(partName = "return")
  public String getVersion();

  /**
   * is the certificate still on the reader
   *
   * @param serialNumber
   * @return
   */
  @WebMethod
  @WebResult(partName = "return")
  public boolean checkCard(@WebParam(partName = "serialNumber", name = "serialNumber") String serialNumber);

  // With RPC style each parameter and result is a named SOAP part, so the annotation names define
  // the wire contract. Renaming an operation, a partName or the interface changes what generated
  // clients and the service class in this package expect.
  @WebMethod
  @WebResult(partName = "return")
  public CardReaderArray getAvailableCardReader();

  // Takes no parameters; the boolean result travels in the part named "return", as for every other
  // operation here.
  @WebMethod
  @WebResult(partName = "return")
  public boolean reinitCards();

  /**
   * Verify a File in the File System.
   *
   * @param verifyRequest
   * @return
   */
  @WebMethod
  @WebResult(partName = "return")
  public boolean verifyRequest(@WebParam(partName = "verifyRequest", name = "verifyRequest") VerifyRequest verifyRequest);

  /**
   * decrypts one or more files.
   *
   * @param decryptRequest
   * @return
   */
  @WebMethod
  @WebResult(partName = "return")
  public boolean decryptRequest(@WebParam(partName = "decryptRequest", name = "decryptRequest") DecryptRequest decryptRequest);

  /**
   * encrypts one or more files.
   *
   * @param encryptRequest
   * @return
   */
  @WebMethod
  @WebResult(partName = "return")
  public boolean encryptRequest(@WebParam(partName = "encryptRequest", name = "encryptRequest") EncryptRequest encryptRequest);

  /**
   * Sign a File in the File System.
   *
   * @param signRequest
   * @return
   */
  @WebMethod
  @WebResult(partName = "return")
  public boolean signRequest(@WebParam(partName = "signRequest", name = "signRequest") SignRequest signRequest);

  /**
   * returns the status of the signer
   *
   * @return the status of the signer
   */
  @WebMethod
  @WebResult(partName = "return")
  public FrameworkStatus getStatus();

}
