package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.model.error.SignerException;

/**
 * A process file which can be viewed
 *
**/
public interface ViewableProcessFile {
  boolean hasSeen();

  byte[] getDigest();

  boolean isUnchanged();

  /**
   * Marking a file as seen can fail with SignerException, which callers must handle.
   */
  void setSeen(boolean seen) throws SignerException;

  HashedFile getFile();
}
