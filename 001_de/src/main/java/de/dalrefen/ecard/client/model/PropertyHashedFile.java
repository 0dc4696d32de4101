package de.dalrefen.ecard.client.model;

import de.drariren.csl.uom.validate.commons.MajorTotalResult;

import java.io.File;

/**
 * A {@link HashedFile} with a verification status and a protocol type
 *
 */
public class PropertyHashedFile extends HashedFile {

  private static final long serialVersionUID = -7326694791237258260L;

  public static final String PROTOCOL_TYPE_HTML = "html";
  public static final String PROTOCOL_TYPE_PDF = "pdf";

  public static enum HashedFileStatus {
    GREEN, YELLOW, RED;
  }

  /**
   * YELLOW is the default; the File-only constructor never sets the status, so files built that
   * way stay YELLOW.
   */
  private HashedFileStatus hashedFileStatus = HashedFileStatus.YELLOW;
  private String protocolType = PROTOCOL_TYPE_HTML;

  /**
   * @param orgFile the original file
   * @param orgFileHash the original file hash
   * @param result the result of the verification. can be null
   */
  public PropertyHashedFile(File orgFile, byte[] orgFileHash, MajorTotalResult result, String protocolType) {
    super(orgFile, orgFileHash);
    // The protocol type is stored as given, so passing null replaces the html default with null.
    this.protocolType = protocolType;
    setHashedFileStatus(result);
  }

  /**
   * @param orgFile the original file
   */
  public PropertyHashedFile(File orgFile, String protocolType) {
    super(orgFile);
    this.protocolType = protocolType;
  }

  public HashedFileStatus getHashedFileStatus() {
    return hashedFileStatus;
  }

  /**
   * Only TOTAL_PASSED gives GREEN and only TOTAL_FAILED gives RED; null and every other result
   * give YELLOW.
   */
  private void setHashedFileStatus(MajorTotalResult major) {
    if (major == null) {
      this.hashedFileStatus = HashedFileStatus.YELLOW;
    } else if (major == MajorTotalResult.TOTAL_PASSED) {
      this.hashedFileStatus = HashedFileStatus.GREEN;
    } else if (major == MajorTotalResult.TOTAL_FAILED) {
      this.hashedFileStatus = HashedFileStatus.RED;
    } else {
      this.hashedFileStatus = HashedFileStatus.YELLOW;
    }
  }

  public String getProtocolType() {
    return protocolType;
  }

  /**
   * Equality and hash come from HashedFile alone, so status and protocol type play no part in
   * comparisons.
   */
  @Override
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
