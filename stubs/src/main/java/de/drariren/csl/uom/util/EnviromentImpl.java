// Stand-in for the maker's signature library (no registry serves it): what a plugin gets besides the request.
package de.drariren.csl.uom.util;

public class EnviromentImpl {
    private TempDataManagerImpl tempDataManager;

    public TempDataManagerImpl getTempDataManager() {
        return tempDataManager;
    }

    public void setTempDataManager(TempDataManagerImpl tempDataManager) {
        this.tempDataManager = tempDataManager;
    }
}
