package de.dalrefen.ecard.client.integrated;

import de.dalrefen.ecard.client.webservice.client.service.ports.Application;
import de.dalrefen.ecard.client.webservice.client.service.ports.PortUtils;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * The no-argument constructor does not use this wsdlLocation; it passes a WSDL obtained from
 * PortUtils instead.
 */
@WebServiceClient(name = "SignerIntegratedInstanceService",
  targetNamespace = "drariren",
  wsdlLocation = "http://0.0.0.0:8088/signer?wsdl")
public class SignerIntegratedInstanceService extends Service {

  /**
   * The service name must match the service declared in the given WSDL.
   */
  public SignerIntegratedInstanceService(URL wsdlLocation, QName serviceName) {
    super(wsdlLocation, serviceName);
  }

  public SignerIntegratedInstanceService() {
    super(PortUtils.generateSignerServiceWSDL(Application.DRARIREN_INTEGRATED_SIGNER, false),
      new QName("drariren", "SignerIntegratedInstanceService"));
  }

  /**
   *
   * @return returns SignerIntegratedInstance
   */
  @WebEndpoint(name = "SignerIntegratedInstancePort")
  public SignerIntegratedInstance getSignerIntegratedInstancePort() {
    // This QName must match a port in the WSDL under namespace "drariren", otherwise getPort
    // fails.
    return super.getPort(new QName("drariren", "SignerIntegratedInstancePort"), SignerIntegratedInstance.class);
  }

  /**
   *
   * @param features A list of {@link javax.xml.ws.WebServiceFeature} to
   * configure on the proxy. Supported features not in the
   * <code>features</code> parameter will have their default values.
   * @return returns SignerIntegratedInstance
   */
  @WebEndpoint(name = "SignerIntegratedInstancePort")
  public SignerIntegratedInstance getSignerIntegratedInstancePort(WebServiceFeature... features) {
    return super.getPort(new QName("drariren", "SignerIntegratedInstancePort"), SignerIntegratedInstance.class, features);
  }

}
