// Stand-in for the maker's signature library: reference (id, area, type) naming a timestamp service resource.
package de.drariren.csl.uom.res;

public record TimestampServiceResourceReference(String id, ResourceAreaType area, Class<TimestampServiceResource> type) {
}
