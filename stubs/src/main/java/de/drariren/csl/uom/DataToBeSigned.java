// Stand-in for the maker's signature library (no registry serves it): one document of a sign request.
package de.drariren.csl.uom;

public interface DataToBeSigned {
    Document getDocument();
}
