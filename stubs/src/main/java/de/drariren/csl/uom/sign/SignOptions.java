// Stand-in for the maker's signature library (no registry serves it): options of a sign request.
package de.drariren.csl.uom.sign;

import java.util.List;
import java.util.Set;

import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.Document;
import de.drariren.csl.uom.res.TimestampServiceResource;
import de.drariren.csl.uom.sign.ades.AdESSignCreationPolicy;

public interface SignOptions {
    /** @return the value of Plugin.PluginID.getID() */
    String getPluginID();

    SignatureType getSignatureType();

    AdESSignCreationPolicy getPolicy();

    /** @return accepted document classes, null = any */
    Set<Class<? extends Document>> getInputDocumentFormatClasses();

    /** @throws CoreException if the document is not of an accepted class */
    default void checkInput(Document document) throws CoreException {
        Set<Class<? extends Document>> classes = getInputDocumentFormatClasses();
        if (classes != null && classes.stream().noneMatch(c -> c.isInstance(document))) {
            throw new CoreException("document format not accepted: " + document.getClass().getSimpleName());
        }
    }

    /** @return the signer infos in the order added (the builder's instances) */
    List<SignerInfo> getSignerInfos();

    /** @return the service asked for signature timestamps, may be null */
    TimestampServiceResource getDefaultTimestampService();
}
