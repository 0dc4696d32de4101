/*
 * Supplies one process-wide temp-data manager rooted in the step temp folder, paired with an
 * environment object that points back to it. Callers reach both through getInstance and
 * getEnviromentImpl.
 */
package de.drariren.csl;

import de.dalrefen.ecard.client.control.step.Step;
import de.drariren.csl.uom.util.EnviromentImpl;
import de.drariren.csl.uom.util.TempDataManagerImpl;

public class SignerTempDataManager extends TempDataManagerImpl {    
    private static SignerTempDataManager instance;
    
    final EnviromentImpl env = new EnviromentImpl();
    
    /**
     * Creation happens inside a lock on the class, so concurrent first calls still produce a
     * single instance.
     */
    public static SignerTempDataManager getInstance(){
        synchronized(SignerTempDataManager.class){
            if (instance == null){
                instance = new SignerTempDataManager();
            }
        }
        return instance;
    }
    
    /**
     * Registers itself with env so the environment and this manager share the same temp folder
     * handling.
     */
    private SignerTempDataManager(){
        super(Step.getTempFolder());
        env.setTempDataManager(this);
    }
    
    public EnviromentImpl getEnviromentImpl() {
        return env;
    }
}
