/*
 * Holds the certificate validation server settings for the verify process and keeps the shared
 * SignerValidationProcessor singleton pointed at that same server. load builds a new server from
 * the process XML section and hands it to the processor, and store writes the server's URL, both
 * certificates and its protocol type back into the section. setValidationService swaps the server
 * at runtime by resetting the processor singleton, carrying its other services across and
 * reconfiguring its proxy. The cvs field is shared by all of these methods, so whichever ran last
 * decides what the processor validates against.
 */
package de.dalrefen.ecard.client.verify.control.process.impl;

import de.dalrefen.ecard.client.control.process.ProcessConfigI;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.VerifyProtocolType;
import de.drariren.csl.server.AuthService;
import de.drariren.csl.server.BNotK;
import de.drariren.csl.server.CertificateValidationServer;
import de.drariren.csl.server.ProxyServer;
import de.drariren.csl.server.SignService;
import de.drariren.csl.server.TimestampService;

import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyConfig implements ProcessConfigI {
    
    private final static Logger log = LoggerFactory.getLogger(VerifyConfig.class);
    private final static org.apache.logging.log4j.Logger LOG = LogManager.getLogger(VerifyConfig.class);
    
    /**
     * Starts with a default server so getters work before any load; load and setValidationService
     * replace it.
     */
    private CertificateValidationServer cvs = new CertificateValidationServer();
  
    public VerifyConfig(){
    }
    
    /**
     * A null argument leaves the current server and processor untouched, while an empty properties
     * set still replaces the server with one built from no entries.
     */
    public void load(XMLProperties props) {
        LOG.info("load root/process/verify");
        LOG.trace(props);
        if (props == null) {
            LOG.info("Keine XML root/process/verify zum Laden gegeben.");
            return;
        }
        
        if(props.isEmpty()){
            LOG.info("XML root/process/verify ist leer -> CVS ueberschreiben");
        }

        LOG.info("");
        cvs =new CertificateValidationServer(props);
        LOG.trace("ValidationProcessor beim Start : set CVS");
        // The processor gets the freshly built server here so that validation and this config keep
        // using the same object.
        SignerValidationProcessor.getInstance().setServer(cvs);
        
        log.trace("VerifyConfig        <- Model-CVS...");
        log.trace("ValidationProcessor <- Model-CVS : {}", cvs);
        
    }
    
    /**
     * Writes a nested "verificationserver" section with keys url, certificate (the default
     * certificate) and certificate2, plus a top-level protocoltype holding the enum constant name.
     * Missing values become empty strings, so that load later sees the key instead of losing it.
     */
    public void store(XMLProperties props) {
        LOG.info("store root/process/verify");
        log.trace("Model-CVS -> XMLProperties...");
        XMLProperties.printEntrySet(props);


        XMLProperties verifyServerProperties = new XMLProperties();
        verifyServerProperties.setProperty("url",
                cvs.getUrl() == null ? "" : cvs.getUrl());
        verifyServerProperties.setProperty("certificate", 
                cvs.getDefaultCertificateBase64() == null ? "" : cvs.getDefaultCertificateBase64());        
        verifyServerProperties.setProperty("certificate2", 
                cvs.getCertificateBase64() == null ? "" : cvs.getCertificateBase64());
        props.addAll("verificationserver", verifyServerProperties);
        
        // The server's protocol type must be non-null here, since name() is called on it.
        props.setProperty("protocoltype", cvs.getVerifyProtocolType().name());
        
    }

    /**
     * Returns the validation service.
     * @return the validation service
     */
    public CertificateValidationServer getCertificateValidationServer(){
        log.trace("Model-CVS -> {}", cvs);
        return cvs;
    }
    
    /**
     * The processor is recreated rather than updated in place: the BNotK, auth, sign and timestamp
     * services are read from the old instance first, then set on the new one, because
     * resetInstance discards them.
     */
    public void setValidationService(final CertificateValidationServer validationService){
        log.trace("VerifyConfig        <- Model-CVS...");
        log.trace("ValidationProcessor <- Model-CVS : {}", validationService);
        
        this.cvs = validationService;
        
        SignerValidationProcessor oldInstance = SignerValidationProcessor.getInstance();
        BNotK bnotk = oldInstance.getBNotK();
        AuthService authService = oldInstance.getAuthService();
        SignService sService = oldInstance.getSignService();
        TimestampService tsService = oldInstance.getTimestampService();
        
        SignerValidationProcessor processorNew = SignerValidationProcessor.resetInstance();
        processorNew.setBNotK(bnotk);
        processorNew.setAuthService(authService);
        processorNew.setSignService(sService);
        processorNew.setTimestampService(tsService);
        
        // The proxy configuration is taken from the new instance and evaluated against the new
        // server's URL, which is why cvs is assigned above before this point.
        ProxyServer ps = processorNew.getProxyConfiguration();
        ps.evalAutoConfigUrl(cvs.getUrl());
        processorNew.setProxyServer(ps);
        
        processorNew.setServer(cvs);
    }

    /**
     * True only when the current server reports a complete configuration; the Options step uses
     * this when online verification is licensed.
     */
    public boolean isVerifyServerSet(){
        return cvs.isConfigComplete();
    }

    public VerifyProtocolType getVerifyProtocolType() {
        return cvs.getVerifyProtocolType();
    }
}
