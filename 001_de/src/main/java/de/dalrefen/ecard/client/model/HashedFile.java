package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.Utils;

import java.io.File;

/**
 * Erweitert ein File um den Digest des Files.
 * 
 */
public class HashedFile extends File
{
	private static final long serialVersionUID = 5642720394948134244L;

	// digest of file
	private byte[] originalHash;

	private boolean isPdfEncrypted = false;

	/**
	 * Konstruktor
	 * 
	 * @param orgFile File
	 * @param orgFileHash Digest der Datei
	 */
	public HashedFile(final File orgFile, final byte[] orgFileHash) 
	{
		// Only the absolute path is kept, so orgFile must not be null.
		super(orgFile.getAbsolutePath());
		this.originalHash = orgFileHash;
		// The encryption flag is computed once here and is not updated if the file changes later.
		isPdfEncrypted = Utils.isEncrypted(orgFile);
	}

	/**
	 * Konstruktor
	 * 
	 * @param orgFile Datei
	 */
	public HashedFile(final File orgFile) 
	{
		super(orgFile.getAbsolutePath());
		// The digest is taken from the file's content at construction time; the other constructor
		// stores the given digest as-is, even null.
		this.originalHash = Utils.createSHA256Hash(this);
		isPdfEncrypted = Utils.isEncrypted(orgFile);
	}

	/**
	 * @return true, wenn die Datei unveraendert ist
	 */
	public boolean isUnchanged()
	{
		// Recomputes SHA-256 over the whole file on every call.
		byte[] fileHash = Utils.createSHA256Hash(this);
		return Utils.checkSHA(fileHash, this.originalHash);
	}

	/**
	 * @return Digest der Datei
	 */
	public byte[] getDigest() 
	{
		return this.originalHash;
	}

	/**
	 * @param originalHash the originalHash to set
	 */
	public void setDigest(byte[] originalHash) {
		this.originalHash = originalHash;
	}

	@Override
	public boolean equals(final Object obj)
	{
		/**
		 * set to equality of super class
		 */
		return super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		/**
		 * set to hashcode of super class
		 */
		return super.hashCode();
	}
	
	public boolean isPdfEncrypted() {
		return isPdfEncrypted;
	}

}
