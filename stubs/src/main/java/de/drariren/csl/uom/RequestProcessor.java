// Stand-in for the maker's signature library (no registry serves it): request processor SPI.
package de.drariren.csl.uom;

public interface RequestProcessor {
    void setInstanceProvider(InstanceProvider provider);

    enum ProcessorID {
        SIGN
    }
}
