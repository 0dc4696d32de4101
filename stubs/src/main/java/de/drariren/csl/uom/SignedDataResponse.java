// Stand-in for the maker's signature library (no registry serves it): answer of a sign plugin.
package de.drariren.csl.uom;

public interface SignedDataResponse extends Response<SignedData> {
    SignedData getSignedData();
}
