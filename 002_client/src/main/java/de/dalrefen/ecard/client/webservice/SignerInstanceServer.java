/*
 * Starts a local integrated signing service on a background thread, either as a SOAP endpoint or
 * as a REST handler on a loopback HTTP server, but only when the licence returned by
 * enableGeneralIntegratedWS reports isEditable. The service object wraps a Signer that may be
 * supplied before or after startup through setSignerInstance; the lock on this object makes sure
 * the service ends up holding the latest one. For REST, findFreePort picks the port and, on
 * Windows, publishes it through the SERVICEPORT user variable, which a shutdown hook clears again.
 */
package de.dalrefen.ecard.client.webservice;

import com.sun.net.httpserver.HttpServer;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.Signer;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.dalrefen.ecard.client.webservice.client.service.ports.Application;
import de.dalrefen.ecard.client.webservice.client.service.ports.PortUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;

import javax.annotation.Resource;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignerInstanceServer
{

    private static final Logger LOG = LogManager.getLogger(SignerInstanceServer.class);

    @Resource
    WebServiceContext context;
    
    /**
     * Volatile so getSigner sees the latest Signer without taking the lock; it is written only
     * inside setSignerInstance under the lock.
     */
    private volatile Signer signer;
    
    /**
     * Assigned once by the startup thread, either the SOAP class or its REST subclass; it stays
     * null until then, and for good if the licence is not editable, so setSignerInstance must
     * check it.
     */
    private SignerIntegratedInstance integratedServer;
    
    /**
     * With these defaults findFreePort tries the even ports 8088, 8090, up to 8386, which is 150
     * candidates, because 8088 + 300 is the exclusive bound.
     */
    private static final int DEFAULT_FIRST_PORT = 8088;
    private static final int DEFAULT_PORTRANGE  =  300;
    
    
    static {
    	
    	
    	// Runs once when the class loads, before any instance or startup thread exists; getBundle
    	// throws MissingResourceException if the bundle is absent, which fails class
    	// initialisation.
    	String bundleName = "de.dalrefen.ecard.client.gui.signer_messages";
	    ResourceBundle signerResourceBundle = ResourceBundle.getBundle(bundleName);	    
	    Messages.addResourceBundle(bundleName, signerResourceBundle);
	    
	    
    	
    }

    public SignerInstanceServer(final boolean rest)
    {
    	
    	// Startup runs off the caller's thread, so the constructor returns before any service
    	// exists and the licence check and server creation do not block it.
    	Thread t = new Thread() {
    		 public void run() {
    			 
    			    LicenceTyp licence = ProductFunctions.getInstance().enableGeneralIntegratedWS();
    					
    					if(licence.isEditable())
    					{
    					    LOG.info("\nIntegratedWS wird als Thread gestartet.");
    	                    if (rest) 
    	                    {
    	                        createIntegratedRest();
    	                    } else {
    	                        createIntegratedWS();
    	                    }
    					}
        		 
        	 }};
    	
    	 t.start();
           
    }
    
    public Signer getSigner() {
        return signer;
    }

    /**
     * Create integrated WebServer
     */
    private void createIntegratedWS() {
        synchronized (this) {
            // Built under the same lock as setSignerInstance, so either the Signer already set is
            // captured here or a later one is pushed through the setter; signer may still be null,
            // in which case each operation returns its fallback value.
            integratedServer = new SignerIntegratedInstance(signer);
        }
        Endpoint endpoint = Endpoint.create(integratedServer);
        URL url = PortUtils.generateSignerServiceWSDL(
                Application.DRARIREN_INTEGRATED_SIGNER, true);
        endpoint.publish(url.toExternalForm());
        LOG.info("Published on {}", url);
    }

    private void createIntegratedRest() {
    	
    	InetSocketAddress isa = null; 
    	
    	try {  		
        synchronized (this) {
            integratedServer = new SignerIntegratedInstanceRest(signer);
        }
        
		// Binds to the loopback address only; a backlog of 0 leaves the system default.
		isa = new InetSocketAddress(InetAddress.getLoopbackAddress(), findFreePort());
        HttpServer hs = HttpServer.create(isa, 0);
        // The cast holds because integratedServer was just assigned a
        // SignerIntegratedInstanceRest; requests under /rest are served on a pool of 25 threads.
        hs.createContext("/rest", (SignerIntegratedInstanceRest) integratedServer);
        hs.setExecutor(Executors.newFixedThreadPool(25));
        hs.start();

        LOG.info("REST server started on {}", isa);
    	} catch (IOException e) {
    		LOG.error("Failed to start REST server.", e);
    		// Clears SERVICEPORT on Windows, since findFreePort may already have written it before
    		// the start failed.
    		unsetServiceport();
    	}
    	
    }

    /**
     * Finds a free network port for the signer
     */
    int findFreePort()
    {
    	
    	
    	Map<String, String>  systemGetEnv  = System.getenv();
    	
    	
    	int firstPort = DEFAULT_FIRST_PORT;
    	
    	try {
    		// The FIRSTPORT system property wins over the environment variable of that name; if
    		// neither is set, parseInt(null) throws NumberFormatException and the default applies,
    		// as it does for non-numeric text.
    		firstPort = Integer.parseInt(System.getProperty("FIRSTPORT",systemGetEnv.get("FIRSTPORT")));
    		LOG.info("System env FIRSTPORT= {}", firstPort);
    	}
    	catch (NumberFormatException ex) {
    		firstPort = DEFAULT_FIRST_PORT;
    		LOG.info("System env FIRSTPORT don't found. The default FIRSTPORT is used : FIRSTPORT = {}", DEFAULT_FIRST_PORT);
        }
    	
    	int portRange = DEFAULT_PORTRANGE;
    	
    	try {
    		portRange  = Integer.parseInt(System.getProperty("PORTRANGE", systemGetEnv.get("PORTRANGE")));
    		LOG.info("System env PORTRANGE= {}", portRange);
    	}
        catch (NumberFormatException ex) {
        	portRange  = DEFAULT_PORTRANGE;
        	LOG.info("System env PORTRANGE don't found, the default PORTRANGE is used : PORTRANGE = {}", portRange);
        }
        
        
    	
        // find free port, trying every second port from firstPort on
        for (int i = firstPort; i < (firstPort + portRange); i += 2)
        {
            try
            {
                // Checks a port by binding it on all interfaces and closing it at once; the
                // returned port is unbound, and HttpServer.create binds it again later.
                ServerSocket s = new ServerSocket(i);
                s.close();
                LOG.debug("found free port Port {}", i);
                try {
                    String os = System.getProperty("os.name").toLowerCase();                   
                    if (os.contains("windows"))
                    {
                    	// setx stores the value for processes started later, not for this JVM; the
                    	// shutdown hook is added only if exec did not throw.
                    	Runtime.getRuntime().exec("setx SERVICEPORT "+i);
                    	LOG.info("Free port {} written to environment variable SERVICEPORT.", i);
                    	Runtime.getRuntime().addShutdownHook(new Thread() {

							@Override
							public void run() {
								
								System.err.println("\nSHUTDOWN-HOOK\n");	
								unsetServiceport();
							} 
                    		
                    	});
                    }
                    
                } catch (IOException e) {
                	// A failed setx is only logged; the port is still returned.
                	LOG.error("Failed to write SERVICEPORT port {} to env.SERVICEPORT", i); 
                }
                return i;
            } catch (IOException exc) {
            	LOG.info(exc.getMessage());
            }
        }
        // When every candidate is busy, the default is returned without being checked.
        return DEFAULT_FIRST_PORT;
    }
    
    /**
     * Called from the shutdown hook and after a failed REST start; on systems other than Windows
     * it only prints the marker line.
     */
    private void unsetServiceport()
    {
    	System.err.println("\nSHUTDOWN-HOOK GO\n");	
    	 try {
 			String os = System.getProperty("os.name").toLowerCase();                   
 	         if (os.contains("windows")) {
 	        	 System.err.println("\nSHUTDOWN-HOOK GOIN\n");	
 	        	Runtime.getRuntime().exec("setx SERVICEPORT \"\"");
 	         }
 		} catch (IOException e1) {
 			LOG.error("",e1 );
 		} 
    	
    }

    public void setSignerInstance(Signer client)
    {
        // Null is ignored, so an attached Signer cannot be removed through this method.
        if(client == null)
            return;
        // Pairs with the creation blocks, so a server built concurrently either captures this
        // Signer or receives it below.
        synchronized (this) {
            signer = client;
            if (integratedServer != null)
                integratedServer.setSignerInstance(signer);
        }
    }

}
