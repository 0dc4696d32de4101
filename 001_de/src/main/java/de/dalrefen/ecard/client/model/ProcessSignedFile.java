/*
 * Carries a file of a signing process, optionally paired with a separate detached signature file,
 * and tracks whether the user has viewed it. Marking it seen compares the stored digest with the
 * file's current contents; marking it unseen drops the digest.
 */
package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deckt ein Detached-File ab
 */
public class ProcessSignedFile extends ProcessFile implements
		ViewableProcessFile {
	private static final Logger LOG = LogManager
			.getLogger(ProcessSignedFile.class);

	/**
	 * Detached signature file; may be null, and getDetachedFile then returns null.
	 */
	private File detached;
	private boolean seen = false;

	public boolean multipleCmsSignatures = false;

	protected ProcessSignedFile() {
		super();
	}
	
	public ProcessSignedFile(File f)
	{
		// A null digest goes to HashedFile, unless f is already a HashedFile, which keeps its own
		// digest.
		super(f, null);
	}
	
	public ProcessSignedFile(File f, byte []digest)
	{
		super(f, digest);
	}

	public ProcessSignedFile(File f, File d) {
		this(f);
		this.detached = d;
	}

	/**
	 * @return Detached-File
	 */
	public File getDetachedFile() {
		return this.detached != null ? this.detached.getAbsoluteFile() : null;
	}
	
	/**
	 * Uebergibt das detachte File (Signaturdatei)
	 * @param d File
	 */
	public void setDetachedFile(File d)
	{
		this.detached = d;
	}

	@Override
	public boolean hasSeen() {
		return this.seen;
	}
	
	@Override
	public void setSeen(boolean seen)
		throws SignerException
	{
		// The flag is set before the check, so it stays true even when the exception below is
		// thrown.
		this.seen = seen;
		// Passing false clears the digest to null instead of checking anything.
		if (seen)
		{
			// Check the changed file bit
			if (!getFile().isUnchanged())
			{
				// digest is regenerated, the user gets informed
				LOG.info("FileDigest wird neu erzeugt, da die Datei im Dateisystem veraendert wurde. " +
						"Benutzer wird informiert.");
				// The digest is refreshed before throwing, so a second call with true on the same
				// file contents passes without an exception.
				getFile().setDigest(Utils.createSHA256Hash(getFile()));
				throw new SignerException(ErrorCode.SHOWNFILE_CHANGED, getFile().getName(), null);
			}
		}
		else
			getFile().setDigest(null);
		
	}

	/**
	 * Gibt das File-Digest zurueck
	 */
	@Override
	public byte[] getDigest()
	{
		return getFile().getDigest();
	}
	
	/**
	 * @return true, wenn die Datei unveraendert ist
	 */
	@Override
	public boolean isUnchanged()
	{
		return getFile().isUnchanged();
	}
}
